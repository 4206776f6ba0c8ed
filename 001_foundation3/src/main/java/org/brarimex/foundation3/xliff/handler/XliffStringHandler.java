/*
 * Builds a dom4j element tree, not tied to any Document, from XML input. Each start tag creates a
 * standalone element, adds it to the element on top of _elementStack if there is one, and pushes
 * it; characters append text to the top element. Each end tag pops and records the popped element
 * as _rootElement. Because the last end tag closes the outermost element, getRootElement returns
 * the whole tree after a complete parse, but during a parse it returns whichever element closed
 * last.
 */
package org.brarimex.foundation3.xliff.handler;

import java.util.Stack;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XliffStringHandler extends DefaultHandler {

    private Stack<Element> _elementStack = new Stack<Element>();
    private Element _rootElement;

    @Override
    public void characters(final char[] value, int offset, int count)
            throws SAXException {
        String text = new String(value, offset, count);
        Element element = getElementStack().peek();
        element.addText(text);
    }

    @Override
    public void endElement(String uri, String localName, String elementName)
            throws SAXException {
        setRootElement(getElementStack().pop());
    }

    public Element getRootElement() {
        return _rootElement;
    }

    @Override
    public void processingInstruction(String target, String data)
            throws SAXException {
        Stack<Element> elementStack = getElementStack();
        // Processing instructions that arrive before the first element have no parent and are
        // dropped.
        if (!elementStack.isEmpty()) {
            Element parent = elementStack.peek();
            parent.addProcessingInstruction(target, data);
        }
    }

    @Override
    public void startElement(String uri, String localName, String elementName,
            Attributes attributes) throws SAXException {
        Element element = DocumentHelper.createElement(elementName);
        XliffHandlerUtils.addAttributesToElement(element, attributes);

        Stack<Element> elementStack = getElementStack();
        if (!elementStack.isEmpty()) {
            elementStack.peek().add(element);
        }

        getElementStack().push(element);
    }

    private Stack<Element> getElementStack() {
        return _elementStack;
    }

    private void setRootElement(Element rootElement) {
        _rootElement = rootElement;
    }
}
