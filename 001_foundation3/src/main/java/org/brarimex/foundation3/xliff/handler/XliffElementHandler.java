/*
 * Parses an XLIFF fragment whose outermost element is a group or segment into a dom4j element held
 * in its own Document, read afterwards through getParsedElement. The first group or segment start
 * tag creates the Document and becomes the root; every later start tag is added under the element
 * on top of _parentStack and pushed, characters append text to that top element, and endElement
 * pops it. A fragment starting with any other element finds an empty stack, and peek throws
 * EmptyStackException. After one full parse the flag stays false and the stack is empty again, so
 * each parse needs a new instance.
 */
package org.brarimex.foundation3.xliff.handler;

import java.util.Stack;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.brarimex.foundation3.xliff.XliffTag;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XliffElementHandler extends DefaultHandler {
    /**
     * Set by the constructor and cleared once the root group or segment exists.
     */
    private boolean _firstElement;
    private Stack<Element> _parentStack = new Stack<Element>();
    /**
     * The outermost group or segment; it stays null if the parse never met one.
     */
    private Element _parsedElement;

    public XliffElementHandler() {
        setFirstElement(true);
    }

    @Override
    public void characters(final char[] value, int offset, int count)
            throws SAXException {

        String text = new String(value, offset, count);
        Element parentElement = getParentStack().peek();
        // There is no normalize call here, so text delivered in several calls may stay as several
        // adjacent text nodes.
        parentElement.addText(text);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        getParentStack().pop();
    }


    public Element getParsedElement() {
        return _parsedElement;
    }

    @Override
    public void processingInstruction(String target, String data)
            throws SAXException {
        
        Stack<Element> parentStack = getParentStack();
        // Processing instructions that arrive before the root element have no parent and are
        // dropped.
        if (!parentStack.isEmpty()) {
            Element parent = parentStack.peek();
            parent.addProcessingInstruction(target, data);
        }
    }

    @Override
    public void startElement(String uri, String localName, String elementName,
            Attributes attributes) throws SAXException {

        Element element;

        Document paragraph;

        // The first-element check means only the outermost group or segment starts a Document; for
        // example, in a group holding segments the group is the root, and each segment goes to the
        // general branch at the end.
        if (elementName.equals(XliffTag.GROUP.tag()) && isFirstElement()) {

            paragraph = DocumentHelper.createDocument();
            paragraph.addElement(XliffTag.GROUP.tag());
            XliffHandlerUtils.addAttributesToElement(paragraph.getRootElement(),
                    attributes);
            getParentStack().push(paragraph.getRootElement());
            setParsedElement(paragraph.getRootElement());
            setFirstElement(false);

        } else if (elementName.equals(XliffTag.SEGMENT.tag()) && isFirstElement()) {

            paragraph = DocumentHelper.createDocument();
            paragraph.addElement(XliffTag.SEGMENT.tag());
            XliffHandlerUtils.addAttributesToElement(paragraph.getRootElement(),
                    attributes);
            getParentStack().push(paragraph.getRootElement());
            setParsedElement(paragraph.getRootElement());
            setFirstElement(false);

        } else if (elementName.equals(XliffTag.SEGMENT_NOTE.tag())) {
            Element parentElement = getParentStack().peek();
            Element segmentNoteElement = parentElement
                    .addElement(new QName(XliffTag.SEGMENT_NOTE.tag()));
            XliffHandlerUtils.addAttributesToElement(segmentNoteElement,
                    attributes);
            getParentStack().push(segmentNoteElement);

        } else if (elementName.equals(XliffTag.SEGMENT_REVISION.tag())) {
            Element parentElement = getParentStack().peek();
            Element segmentRevisionElement = parentElement
                    .addElement(new QName(XliffTag.SEGMENT_REVISION.tag()));
            XliffHandlerUtils.addAttributesToElement(segmentRevisionElement,
                    attributes);
            getParentStack().push(segmentRevisionElement);

        } else if (elementName.equals(XliffTag.REVIEW.tag())) {
            Element parentElement = getParentStack().peek();
            Element segmentReviewElement = parentElement
                    .addElement(new QName(XliffTag.REVIEW.tag()));
            XliffHandlerUtils.addAttributesToElement(segmentReviewElement,
                    attributes);
            getParentStack().push(segmentReviewElement);

        } else if (elementName.equals(XliffTag.GRADE.tag())) {
            Element parentElement = getParentStack().peek();
            Element segmentReviewGradeElement = parentElement
                    .addElement(new QName(XliffTag.GRADE.tag()));
            XliffHandlerUtils.addAttributesToElement(segmentReviewGradeElement,
                    attributes);
            getParentStack().push(segmentReviewGradeElement);

        } else {
            element = getParentStack().peek()
                    .addElement(new QName(elementName));
            // Passes the parent's namespace to XliffUtils.setNamespaceLocally for the new element,
            // a step the four special branches above leave out.
            XliffUtils.setNamespaceLocally(element, element.getParent()
                    .getNamespace());
            XliffHandlerUtils.addAttributesToElement(element, attributes);
            getParentStack().push(element);
        }
    }

    private Stack<Element> getParentStack() {
        return _parentStack;
    }

    private boolean isFirstElement() {
        return _firstElement;
    }

    private void setFirstElement(boolean firstElement) {
        _firstElement = firstElement;
    }

    private void setParsedElement(Element element) {
        _parsedElement = element;
    }
}
