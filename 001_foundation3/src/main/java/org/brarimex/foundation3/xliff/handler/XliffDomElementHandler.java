/*
 * Builds a dom4j tree from SAX events for a whole XLIFF document, keeping direct references to the
 * root, file and header elements and collecting page and paragraph groups as they are met.
 * startElement attaches each new element to the element on top of _parentStack and pushes it,
 * characters adds text to that top element, and endElement pops it, so the stack mirrors the
 * nesting of open tags. The root tag must be the first start tag, because every other branch peeks
 * the stack and would throw EmptyStackException on an empty one. Results are read through the
 * getters once the parse has ended.
 */
package org.brarimex.foundation3.xliff.handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffTag;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XliffDomElementHandler extends DefaultHandler {

	/**
	 * Open elements, innermost on top; text, processing instructions and new children all go to
	 * the top element.
	 */
	private Stack<Element> _parentStack = new Stack<Element>();
	private Element _rootElement;
	private Element _fileElement;
	private Element _headerElement;
	private List<Element> _pageElementslist = new ArrayList<Element>();
	private List<Element> _paragraphElementslist = new ArrayList<Element>();
	/**
	 * Maps a paragraph group's id to its index in _paragraphElementslist, in the order the
	 * paragraphs were met; a repeated id overwrites the earlier index.
	 */
	private Map<String, Integer> _paragraphPositionInList = new LinkedHashMap<String, Integer>();

	@Override
	public void characters(final char[] value, int offset, int count)
			throws SAXException {

		String text = new String(value, offset, count);
		Element parentElement = getParentStack().peek();
		parentElement.addText(text);
		// SAX may deliver one text run in several calls; normalize merges the adjacent text nodes
		// this produces into one.
		parentElement.normalize();
	}

	@Override
	public void endElement(String uri, String localName, String qname)
			throws SAXException {
		getParentStack().pop();
	}

	public Element getFileElement() {
		return _fileElement;
	}

	public Element getHeaderElement() {
    	return _headerElement;
    }

	public List<Element> getPageElementslist() {
		return _pageElementslist;
	}

	public List<Element> getParagraphElementslist() {
    	return _paragraphElementslist;
    }

	public Map<String, Integer> getParagraphPositionInList() {
		return _paragraphPositionInList;
	}

	public Element getRootElement() {
		return _rootElement;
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

		if (elementName.equals(XliffTag.ROOT.tag())) {
			// Only the root branch creates a Document; every other element hangs under it and
			// takes its parent's namespace through the QName.
			Document root = DocumentHelper.createDocument();
			root.addElement(XliffTag.ROOT.tag());

			XliffHandlerUtils.addAttributesToElementNoNS(
					root.getRootElement(), attributes);

			getParentStack().push(root.getRootElement());
			setRootElement(root.getRootElement());

		} else if (elementName.equals(XliffTag.FILE.tag())) {
			Element parentElement = getParentStack().peek();
			Element fileElement = parentElement.addElement(new QName(
					elementName, parentElement.getNamespace()));
			XliffHandlerUtils.addAttributesToElementNoNS(fileElement,
					attributes);
			getParentStack().push(fileElement);
			setFileElement(fileElement);

		} else if (elementName.equals(XliffTag.HEADER.tag())) {
			Element parentElement = getParentStack().peek();
			Element headerElement = parentElement.addElement(new QName(
					elementName, parentElement.getNamespace()));
			XliffHandlerUtils.addAttributesToElementNoNS(headerElement,
					attributes);
			getParentStack().push(headerElement);
			setHeaderElement(headerElement);

		} else if (elementName.equals(XliffTag.GROUP.tag())) {
			Element parentElement = getParentStack().peek();
			Element groupElement = parentElement.addElement(new QName(
					elementName, parentElement.getNamespace()));
			XliffHandlerUtils.addAttributesToElementNoNS(groupElement,
					attributes);
			getParentStack().push(groupElement);

			String restype = attributes
					.getValue(XliffAttribute.RESOURCE_TYPE.attribute());
			// Groups whose restype is blank or neither x-page nor x-paragraph stay in the tree but
			// are not listed.
			if (StringUtils.isNotBlank(restype)) {
				if ("x-page".equals(restype)) {
					_pageElementslist.add(groupElement);
				} else if ("x-paragraph".equals(restype)) {
					_paragraphElementslist.add(groupElement);

					String paragraphId = groupElement
							.attributeValue(XliffAttribute.ID_ATTRIBUTE
									.attribute());
					// The paragraph was just appended, so its index is the list size minus one;
					// for example, the third paragraph group gets 2.
					_paragraphPositionInList.put(paragraphId,
							getParagraphElementslist().size() - 1);
				}
			}

		} else {

			Element parentElement = getParentStack().peek();
			Element element = parentElement.addElement(new QName(elementName,
					parentElement.getNamespace()));

			XliffHandlerUtils.addAttributesToElementNoNS(element, attributes);
			getParentStack().push(element);
		}
	}

	private Stack<Element> getParentStack() {
		return _parentStack;
	}

	private void setFileElement(Element fileElement) {
		_fileElement = fileElement;
	}

	private void setHeaderElement(Element headerElement) {
		_headerElement = headerElement;
	}

	private void setRootElement(Element rootElement) {
		_rootElement = rootElement;
	}

}
