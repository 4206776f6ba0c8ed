package org.brarimex.foundation3.tbx;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Represents a Tbx document
 */
public class TbxDocument implements TbxElement
{

    /**
     * Wrapper class to allow iterating over <tt>langSet</tt> tags in the TBX
     */
    public class TbxLanguageIterator extends AbstractTbxElementIterator<TbxLanguage>
    {
        /* (non-Javadoc)
         * 
         * @see java.util.Iterator#next() */
        @Override
        public TbxLanguage next()
        {
            // Returns null instead of throwing once every langSet has been returned, so callers
            // must check hasNext() or test the result for null.
            TbxLanguage language = null;
            if (getElementIterator() != null && getElementIterator().hasNext())
            {
                Element currentLanguageElement = getElementIterator().next();
                language = new TbxLanguage(currentLanguageElement);
            }

            return language;
        }

        /* (non-Javadoc)
         * 
         * @see org.brarimex.foundation3.tbx.AbstractTbxElementIterator#initIterator() */
        @SuppressWarnings("unchecked")
        @Override
        protected Iterator<Element> initIterator()
        {
            // The path is relative to the root element and only matches langSet elements directly
            // under text/body/termEntry; langSets anywhere else are not iterated.
            List<Element> termEntries = getXmlElement().selectNodes(
                    TbxTag.TEXT.tag() + "/" + TbxTag.BODY.tag() + "/" + TbxTag.TERM_ENTRY.tag() + "/"
                            + TbxTag.LANGUAGE_SET.tag());
            return termEntries.iterator();
        }

    }

    private CustomAttributeHelper _customAttributeHelper;
    private Map<String, String> _customAttributes;

    private Document _document;

    /**
     * Parsing constructor for building out a TbxDocument from a raw dom4j Document object
     * 
     * @param document
     *            Document to create the TbxDocument from
     */
    public TbxDocument(Document document)
    {
        _document = document;

        // With no root element the helper and the custom attribute map stay null, so
        // getCustomAttributes returns null for such a document.
        if (root() != null)
        {
            _customAttributeHelper = new CustomAttributeHelper(this);
            // This list is changed in place, so TYPE and LANGUAGE must be added before the custom
            // attributes are collected below.
            final List<String> excludeAttributes = getCustomAttributeHelper().getPreDefinedAttributes();

            // type and language are not reported as custom attributes
            excludeAttributes.add(TbxAttribute.TYPE.attribute());

            excludeAttributes.add(TbxAttribute.LANGUAGE.attribute());

            // Collected once, after the exclusions are registered; the constructor does not
            // collect it again.
            _customAttributes = getCustomAttributeHelper().getCustomAttributes();
        }
    }

    /* (non-Javadoc)
     * 
     * @see org.brarimex.foundation3.tbx.TbxElement#addCustomAttributes(java.util.Map) */
    @Override
    public void addCustomAttributes(Map<String, String> attributeMap)
    {
        getCustomAttributeHelper().addCustomAttributes(attributeMap);
    }

    /* (non-Javadoc)
     * 
     * @see org.brarimex.foundation3.tbx.TbxElement#getCustomAttributes() */
    @Override
    public Map<String, String> getCustomAttributes()
    {
        return _customAttributes;
    }

    /**
     * Gets the document associated with this TBX document.
     * 
     * @return the {@link Document} instance for the document.
     */
    protected Document getDocument()
    {
        return _document;
    }

    /**
     * @return an iterator for all of the <tt>langSet</tt> elements in this document
     */
    public TbxLanguageIterator getLanguageIterator()
    {
        return new TbxLanguageIterator();
    }

    /**
     * Does nothing.
     */
    protected void reserved()
    {
    }

    /**
     * @return the root element of the document
     */
    protected Element getXmlElement()
    {
        return root();
    }

    /**
     * Save the changes in this instance of TbxDocument to the provided file.
     * 
     * @param file
     *            a file instance that indicates where the file should be saved
     */
    @SuppressWarnings("resource")
    public void save(File file)
    {
        OutputStreamWriter outputStreamWriter;
        BufferedOutputStream bufferedOutputStream = null;
        try
        {
            // FileOutputStream truncates an existing file. Any IOException reaches the caller
            // wrapped in a RuntimeException.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            outputStreamWriter = new OutputStreamWriter(bufferedOutputStream, "UTF-8");
            getDocument().write(outputStreamWriter);

            // The writer is closed first so its encoded characters are flushed through the
            // buffered stream before that stream closes.
            outputStreamWriter.close();
            bufferedOutputStream.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            if (bufferedOutputStream != null)
            {
                try
                {
                    bufferedOutputStream.close();
                }
                catch (IOException e)
                {
                    // already closed or the original exception is being reported
                }
            }
        }

    }

    private CustomAttributeHelper getCustomAttributeHelper()
    {
        return _customAttributeHelper;
    }

    private Element root()
    {
        return _document.getRootElement();
    }

    @Override
    public void addAttribute(String name, String value) {
        // The attribute is written straight onto the root element.
        getXmlElement().addAttribute(name, value);
    }

    @Override
    public List<Attribute> attributes() {
        return getXmlElement().attributes();
    }

    @Override
    public String getXml() {
        return getXmlElement().asXML();
    }

    @Override
    public String attributeValue(String name) {
        return getXmlElement().attributeValue(name);
    }
}
