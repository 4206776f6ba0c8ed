package org.brarimex.foundation3.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.brarimex.foundation3.core.utils.ObjectPool;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Pooled dom4j SAXReader that does not validate and resolves every external entity to empty content.
 * 
 */
public class XmlParser extends SAXReader implements EntityResolver
{
    private static final String DEFAULT_ENCODING = "UTF-8";

    private static ObjectPool<XmlParser> s_pool = new ObjectPool<XmlParser>(
            XmlParser.class);

    /**
     * This runs from a finally block, possibly with null when hire failed. Pool errors are ignored
     * so they never replace the parse result or its exception.
     */
    public static void fire(XmlParser p_object)
    {
        try
        {
            s_pool.freeInstance(p_object);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Get the document tree contents related to the xml.
     * 
     * @param document
     * @return
     */
    public static String getXmlContent(Document document)
    {
        // Pretty printing indents and trims text, so whitespace in text content may differ from
        // the document.
        OutputFormat format = OutputFormat.createPrettyPrint();
        StringWriter writer;
        XMLWriter xmlWriter;
        try
        {
            writer = new StringWriter();
            xmlWriter = new XMLWriter(writer, format);
            xmlWriter.write(document);
            // Closing flushes the XMLWriter; the buffer is read only after this.
            xmlWriter.close();
            writer.close();
            return writer.toString();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every hired parser must go back through fire; parseDocumentInternal does this in its finally
     * block.
     */
    public static XmlParser hire()
    {
        return s_pool.getInstance();
    }

    /**
     * Create a DOM object from an InputSource.
     * 
     * @param p_xml
     *            - The content of the file is parsed as a DOM object.
     * @return Parsed DOM object.
     */
    public static Document parseInputSource(final InputSource p_xml)
    {
        return parseDocumentInternal(new ParseDocumentCallback() {
            public Document parseInternal(XmlParser parser)
                    throws DocumentException
            {
                return parser.read(p_xml);
            }
        });
    }

    /**
     * Create a DOM object from an InputStream.
     * 
     * @param p_xml
     *            - The content of the file is parsed as a DOM object.
     * @return Parsed DOM object.
     */
    public static Document parseInputStream(final InputStream p_xml)
    {
        return parseDocumentInternal(new ParseDocumentCallback() {
            public Document parseInternal(XmlParser parser)
                    throws DocumentException
            {
                return parser.read(p_xml);
            }
        });
    }

    /**
     * Create a DOM object from a Reader.
     * 
     * @param p_xml
     *            - The content of the file is parsed as a DOM object.
     * @return Parsed DOM object.
     */
    public static Document parseReader(final Reader p_xml)
    {
        return parseDocumentInternal(new ParseDocumentCallback() {
            public Document parseInternal(XmlParser parser)
                    throws DocumentException
            {
                return parser.read(p_xml);
            }
        });
    }

    /**
     * Parsed xml
     * 
     * @param p_xml
     *            - Xml contents
     * @return dom object
     */
    public static Document parseXml(final String p_xml)
    {
        return parseDocumentInternal(new ParseDocumentCallback() {
            public Document parseInternal(XmlParser parser)
                    throws DocumentException
            {
                // parseString already wraps failures in a RuntimeException, which passes through
                // parseDocumentInternal unchanged.
                return parser.parseString(p_xml);
            }
        });
    }

    /**
     * Parsed xml files.
     * 
     * @param p_file
     *            file path
     * @return Parsed DOM object.
     */
    public static Document parseXmlFile(final String p_file)
    {
        return parseDocumentInternal(new ParseDocumentCallback() {
            public Document parseInternal(XmlParser parser)
                    throws DocumentException
            {
                InputStream stream = null;
                try
                {
                    stream = new FileInputStream(new File(p_file));
                    return parser.read(stream);
                }
                catch (FileNotFoundException ex)
                {
                    // A missing file is reported like a parse error, as a RuntimeException
                    // wrapping this DocumentException.
                    throw new DocumentException(ex);
                }
                finally
                {
                    IOUtils.closeQuietly(stream);
                }
            }
        });
    }

    /**
     * Parsed xml files with specified coding.
     * 
     * @param p_file
     *            file path
     * @return Parsed DOM object.
     */
    public static Document parseXmlFile(final String p_file, final String encoding)
    {
        return parseDocumentInternal(new ParseDocumentCallback() {
            public Document parseInternal(XmlParser parser)
                    throws DocumentException
            {
            	// dom4j applies this encoding to the InputSource it builds from the byte stream.
            	parser.setEncoding(encoding);
                InputStream stream = null;
                try
                {
                    stream = new FileInputStream(new File(p_file));
                    return parser.read(stream);
                }
                catch (FileNotFoundException ex)
                {
                    throw new DocumentException(ex);
                }
                finally
                {
                    parser.setEncoding(null);
                    IOUtils.closeQuietly(stream);
                }
            }
        });
    }

    /**
     * Parses an XML fragment by wrapping it in a root element.
     * 
     * @param p_xml
     *            string containing XML fragments.
     * @return the wrapping root element.
     */
    public static Element parseXmlFragment(final String p_xml)
    {
        return parseElementInternal(new ParseDocumentCallback() {
            public Document parseInternal(XmlParser parser)
                    throws DocumentException
            {
                // Capacity: 6 for "<root>" plus 7 for "</root>" is 13, so 15 leaves two spare, and
                // the buffer still grows if needed. A null fragment throws NullPointerException
                // here.
                StringBuffer xml = new StringBuffer(p_xml.length() + 15);
                // The wrapper allows several top-level elements or bare text, and an empty
                // fragment gives an empty root. A declaration inside the fragment cannot parse.
                xml.append("<root>").append(p_xml).append("</root>");
                return parser.parseString(xml.toString());
            }
        });
    }

    /**
     * Parsing xliff fragments.
     * 
     * @param p_xliff
     *            xliff fragments
     * @param namespace
     *            xliff attribute contains namespaces
     * @return the wrapping root element.
     */
    public static Element parseXliffFragment(final String p_xliff,
            final String namespace)
    {
        return parseElementInternal(new ParseDocumentCallback() {

            public Document parseInternal(XmlParser parser)
                    throws DocumentException
            {
                // Capacity: 6 for "<root ", 1 for ">" and 7 for "</root>" is 14, so 16 leaves two
                // spare.
                StringBuffer xml = new StringBuffer(p_xliff.length()
                        + namespace.length() + 16);
                // namespace is copied verbatim into the start tag, so it must be complete
                // attribute text. For example, xmlns:x="u" gives <root xmlns:x="u">.
                xml.append("<root ").append(namespace).append(">");
                xml.append(p_xliff).append("</root>");
                return parser.parseString(xml.toString());
            }
        });
    }

    /**
     * The xml formatting the output to the Writer, and default encoding is UTF-8
     * 
     * @param document
     * @param writer
     */
    public static void savePrettyXml(Document document, Writer writer)
    {
        savePrettyXml(document, writer, DEFAULT_ENCODING);
    }

    /**
     * Writes the document pretty-printed to the given Writer with the given encoding.
     * 
     * @param document
     *            dom4j document to write
     * @param writer
     * @param encoding
     */
    public static void savePrettyXml(Document document,
            Writer writer, String encoding)
    {
        // Set the format of the output
        OutputFormat format = OutputFormat.createPrettyPrint();
        // Set the encoding of the output
        format.setEncoding(encoding);
        // Write the document to the writer
        try
        {
            // With a Writer, the encoding only labels the XML declaration; the actual characters
            // depend on how the caller built the writer.
            XMLWriter xmlWriter = new XMLWriter(writer, format);
            xmlWriter.write(document);
            // Closing the XMLWriter also closes the caller's writer.
            xmlWriter.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static Document parseDocumentInternal(ParseDocumentCallback callback)
    {
        XmlParser parser = null;

        try
        {
            // hire is inside the try, so fire still runs, with null, if it throws.
            parser = XmlParser.hire();
            return callback.parseInternal(parser);
        }
        catch (DocumentException ex)
        {
            // Callers see only unchecked exceptions, with the DocumentException as the cause.
            throw new RuntimeException(ex);
        }
        finally
        {
            XmlParser.fire(parser);
        }
    }

    private static Element parseElementInternal(ParseDocumentCallback callback)
    {
        // For fragments this is the wrapping root element, not the fragment's own first element.
        return parseDocumentInternal(callback).getRootElement();
    }

    public XmlParser()
    {
        super();

        try
        {
            // Validation is off, and this object is its own entity resolver, so external DTDs and
            // entities are never fetched.
            setValidation(false);
            setEntityResolver(this);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Xml string is parsed into a DOM object.
     * 
     * @param p_xml
     *            - The need for resolution of xml.
     * @return DOM format of the xml.
     */
    public Document parseString(String p_xml)
    {
        try
        {
            return read(new StringReader(p_xml));
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public InputSource resolveEntity(String publicId, String systemId)
    {
        // Every external entity and DTD reads as empty, so they contribute no declarations or text
        // to the document.
        return new InputSource(new ByteArrayInputStream(new byte[0]));
    }

    /**
     * Lets each parse variant share the hire, fire and exception handling in
     * parseDocumentInternal.
     */
    private static interface ParseDocumentCallback
    {
        Document parseInternal(XmlParser parser) throws DocumentException;
    }
}
