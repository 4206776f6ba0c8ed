/*
 * Tests the xml package end to end: the XmlUtils text and markup helpers on a parsed segment, DOM
 * and SAX parsing through the shared parser instances, and the named XSL transformation registry.
 * A second test checks that an encoding given for one file parse does not carry over to the next
 * parse. A third checks how SAX parsing reports failures: an unchecked exception thrown by the
 * handler reaches the caller as the same object, while malformed input comes back as a
 * RuntimeException whose cause is a SAXException.
 */
package org.brarimex.foundation3.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.brarimex.foundation3.xml.transformation.XmlXslTransform;
import org.brarimex.foundation3.xml.transformation.XslTransformInitParameters;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTest {

    /**
     * For each seg element the stylesheet writes its text and then the sep parameter, whose
     * default is the XPath string literal '-'. For two segs "a" and "ü" it gives "a-ü-" with no
     * parameters and "a|ü|" when sep is "|".
     */
    private static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:output method='text'/><xsl:param name='sep' select=\"'-'\"/>"
            + "<xsl:template match='/'><xsl:for-each select='//seg'><xsl:value-of select='.'/><xsl:value-of select='$sep'/>"
            + "</xsl:for-each></xsl:template></xsl:stylesheet>";

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so the files written
     * here do not outlive the test.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** Counts start tags. */
    static class Counter extends DefaultHandler {
        /**
         * Counts every start tag, including the root. For "<r><seg>a</seg><seg>b</seg></r>" that
         * is r plus two segs, which gives the 3 asserted below.
         */
        int _elements;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            _elements++;
        }
    }

    /**
     * Feeds the string through a StringReader, so the parser reads characters and does no byte
     * decoding.
     */
    private static void sax(String xml, DefaultHandler handler) {
        XmlSAXParser.getInstance().parse(new InputSource(new StringReader(xml)), handler);
    }

    /** Job 8: DOM and SAX parsing through the pools, and a named XSL transformation with and without parameters. */
    @Test
    public void parsesThroughThePoolsAndTransformsByName() throws Exception {
        // The DTD is never fetched: the parser resolves every external entity to nothing.
        Element seg = XmlParser.parseXml("<!DOCTYPE r SYSTEM 'http://127.0.0.1:9/r.dtd'><r><seg>a &amp; <ph x='1'>{1}</ph>b</seg></r>")
                .getRootElement().element("seg");
        // The text node is escaped again, so "&" comes back as "&amp;". The ph element keeps its
        // content, and its attribute is written with double quotes.
        assertEquals("a &amp; <ph x=\"1\">{1}</ph>b", XmlUtils.getInnerXml(seg));
        // ph is renamed to x and its content is cleared, so it is written as an empty element.
        assertEquals("a &amp; <x x=\"1\"/>b", XmlUtils.getInnerXmlForTm(seg));
        // The {1} inside ph is native code and is left out, which leaves "a & " followed by "b".
        assertEquals("a & b", XmlUtils.getInnerText(seg));
        // Escaping is not idempotent: the "&" of an existing "&amp;" is escaped again.
        assertEquals("x &lt;a&gt; &amp;amp;", XmlUtils.encodeXmlEntities("x <a> &amp;"));
        assertTrue(XmlUtils.isNMTOKEN("a-1.b:c_d"));
        // A space is not an NMTOKEN character, and the empty string fails because the pattern
        // needs at least one character.
        assertFalse(XmlUtils.isNMTOKEN("a b") || XmlUtils.isNMTOKEN(""));
        // The fragment mixes top-level text with elements, and both b elements must end up as
        // children of the returned element.
        assertEquals(2, XmlParser.parseXmlFragment("<b>1</b>text<b>2</b>").elements("b").size());
        org.w3c.dom.Document dom = XmlDocumentBuilder.getInstance().createDocument();
        // addRootElement returns the new root, and seg is added under it, so seg becomes the
        // document element's first child.
        XmlDocumentBuilder.addElement(dom, XmlDocumentBuilder.addRootElement(dom, "r"), "seg");
        assertEquals("seg", dom.getDocumentElement().getFirstChild().getNodeName());
        Counter counter = new Counter();
        sax("<r><seg>a</seg><seg>b</seg></r>", counter);
        assertEquals(3, counter._elements);

        File xsl = _tmp.newFile("segs.xsl");
        Files.write(xsl.toPath(), XSL.getBytes(StandardCharsets.UTF_8));
        XmlXslTransform registry = XmlXslTransform.getInstance();
        // The stylesheet is registered under the name "segs", which the transform calls below use
        // to select it.
        registry.addTransformation(new XslTransformInitParameters(xsl, "segs"));
        try {
            String xml = "<r><seg>a</seg><seg>ü</seg></r>";
            // The parameter map overrides the default separator. The ü checks that non-ASCII text
            // passes through the transformation unchanged.
            assertEquals("a|ü|", registry.transform("segs", new StringReader(xml), Collections.singletonMap("sep", "|")));
            assertEquals("a-ü-", registry.transform("segs", new StringReader(xml)));
            try {
                // No transformation is registered under "other", so the call must fail with a
                // RuntimeException.
                registry.transform("other", new StringReader(xml));
                fail();
            } catch (RuntimeException expected) {
            }
        } finally {
            // Runs in finally so the shared registry does not keep "segs" for later tests, and
            // checks that the removal reports success.
            assertTrue(registry.removeTransformation("segs"));
        }
    }

    /** The encoding given for one file does not stay on the pooled parser for the next parse. */
    @Test
    public void fileEncodingAppliesToItsOwnParseOnly() throws Exception {
        File latin = _tmp.newFile("latin.xml");
        // ü takes one byte in ISO-8859-1 and two in UTF-8. The file has no XML declaration, so
        // only the encoding passed to the parser lets it read the text correctly.
        Files.write(latin.toPath(), "<r>ü</r>".getBytes(StandardCharsets.ISO_8859_1));
        File utf8 = _tmp.newFile("utf8.xml");
        Files.write(utf8.toPath(), "<r>ü</r>".getBytes(StandardCharsets.UTF_8));
        assertEquals("ü", XmlParser.parseXmlFile(latin.getPath(), "ISO-8859-1").getRootElement().getText());
        // This parse passes no encoding. It must still read UTF-8, which shows the earlier
        // ISO-8859-1 setting did not stay on the pooled parser.
        assertEquals("ü", XmlParser.parseXmlFile(utf8.getPath()).getRootElement().getText());
    }

    /** A handler's own unchecked exception (a reader's stop) reaches the caller unchanged; parse errors are wrapped. */
    @Test
    public void saxPassesHandlerRuntimeExceptionsThrough() {
        IllegalStateException stop = new IllegalStateException("stopped by the user");
        try {
            sax("<r/>", new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // The same instance is thrown so that assertSame can check that no wrapping
                    // happened.
                    throw stop;
                }
            });
            fail();
        } catch (RuntimeException e) {
            assertSame(stop, e);
        }
        try {
            // The unclosed root element is a parse error, which the test expects as the cause of
            // the RuntimeException.
            sax("<r>", new Counter());
            fail();
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SAXException);
        }
    }
}
