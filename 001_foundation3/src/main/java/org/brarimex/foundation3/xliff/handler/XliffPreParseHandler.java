/*
 * Scans the start of an XLIFF document to check that it is XLIFF, collect the attributes of its
 * file element, and copy its header into a detached dom4j element. startElement counts start tags
 * and aborts with a SAXException when the third one arrives and no root tag has been seen. It also
 * copies file attributes into _attributes and, from the header start on, builds header children on
 * _parentStack. characters buffers text only inside the header and outside internal-file, and
 * endElement gives that buffer to the closing element and then resets it. Closing the header pops
 * the header element itself and stores it for getHeader.
 */
package org.brarimex.foundation3.xliff.handler;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.brarimex.foundation3.xliff.XliffTag;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XliffPreParseHandler extends DefaultHandler {

    /**
     * Attributes of the file element, filled through XliffHandlerUtils.addAttributesToMap.
     */
    private Map<String, String> _attributes = new HashMap<String, String>();
    /**
     * One buffer shared by all header levels; it holds the text seen since the last header child
     * closed.
     */
    private StringBuffer _charactersBuffer;
    private boolean _foundXliff;
    private Element _headerElement;
    private boolean _inHeader;
    private boolean _inInternalFile;
    /**
     * Holds the header element at the bottom, with its open descendants above it.
     */
    private Stack<Element> _parentStack;
    /**
     * Counts down from DEFAULT_NUMBER_OF_TAGS with every start tag; past zero it only goes
     * negative and is never checked again.
     */
    private int _numberOfTagsRead;

    private static final int DEFAULT_NUMBER_OF_TAGS = 3;

    public XliffPreParseHandler() {
        setInHeader(false);
        _parentStack = new Stack<Element>();
        _numberOfTagsRead = DEFAULT_NUMBER_OF_TAGS; // Default number of 1st
                                                    // tags to read before
                                                    // terminating if no <xliff>
                                                    // element is present.

        setFoundXliff(false);
        setCharactersBuffer(new StringBuffer());
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text inside internal-file is dropped, so that element and its children are copied
        // without text.
        if (inHeader() && !inInternalFile()) {
            String characters = new String(ch, start, length);
            getCharactersBuffer().append(characters);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (name.equals(XliffTag.HEADER.tag())) {
            setInHeader(false);
            // The header sits at the bottom of the stack, so this pop returns it; the buffered
            // text is neither applied to it nor reset here.
            setHeaderElement(getParentStack().pop());
        } else if (inHeader()) {
            if (name.equals(XliffTag.INTERNAL_FILE.tag())) {
                setInInternalFile(false);
            }
            // End the current element in the header
            Element parent = getParentStack().pop();

            // Set characters if any
            StringBuffer charactersBuffer = getCharactersBuffer();
            String characters = charactersBuffer.toString();
            // Whitespace-only text is not set. Because the buffer is shared, text an element holds
            // before one of its children goes to that child when the child closes, and only text
            // after the child goes to the element.
            if (StringUtils.isNotBlank(characters)) {
                parent.setText(characters);
            }

            // Remember to reset the characters buffer
            setCharactersBuffer(new StringBuffer());
        }
    }

    /**
     * Returns the attributes of the file element present in the xliff file.
     */
    public Map<String, String> getAttributes() {
        return _attributes;
    }

    /**
     * Returns the header element present in the xliff document.
     */
    public Element getHeader() {
        return _headerElement;
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {

        // The root check runs before the count check, so a root tag that arrives as the third
        // start tag still passes.
        if (name.equals(XliffTag.ROOT.tag())) {
            setFoundXliff(true);
        }

        decreaseNumberOfTagsRead();
        // Example: with no root tag, the first two start tags leave the count at 2 and then 1, and
        // the third brings it to 0 and throws.
        if (getNumberOfTagsRead() == 0 && !isFoundXliff()) {
            throw new SAXException(
                    Messages.getString("XliffPreParseHandler.0")); //$NON-NLS-1$
        }

        if (name.equals(XliffTag.FILE.tag())) {
            // Reached <file>, get its attributes if any
            XliffHandlerUtils.addAttributesToMap(getAttributes(), attributes);
        } else if (name.equals(XliffTag.HEADER.tag())) {
            // We are now in the header
            setInHeader(true);
            // The element is created without a Document, so getHeader returns a standalone
            // element.
            Element headerElement = DocumentHelper.createElement(XliffTag.HEADER
                    .tag());
            getParentStack().push(headerElement);
        } else if (inHeader()) {
            if (name.equals(XliffTag.INTERNAL_FILE.tag())) {
                setInInternalFile(true);
            }
            Element parentElement = getParentStack().peek();
            Element childElement = parentElement.addElement(name);
            XliffHandlerUtils.addAttributesToElement(childElement, attributes);
            getParentStack().push(childElement);
        }
    }

    private void decreaseNumberOfTagsRead() {
        _numberOfTagsRead--;
    }

    private StringBuffer getCharactersBuffer() {
        return _charactersBuffer;
    }

    private int getNumberOfTagsRead() {
        return _numberOfTagsRead;
    }

    private Stack<Element> getParentStack() {
        return _parentStack;
    }

    private boolean inHeader() {
        return _inHeader;
    }

    private boolean inInternalFile() {
        return _inInternalFile;
    }

    private boolean isFoundXliff() {
        return _foundXliff;
    }

    private void setCharactersBuffer(StringBuffer charactersBuffer) {
        _charactersBuffer = charactersBuffer;
    }

    private void setFoundXliff(boolean foundXliff) {
        _foundXliff = foundXliff;
    }

    private void setHeaderElement(Element headerElement) {
        _headerElement = headerElement;
    }

    private void setInHeader(boolean inHeader) {
        _inHeader = inHeader;
    }

    private void setInInternalFile(boolean inInternalFile) {
        _inInternalFile = inInternalFile;
    }

}
