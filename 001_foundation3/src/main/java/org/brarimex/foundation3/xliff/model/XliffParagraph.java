package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.VisitorSupport;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffConstants;
import org.brarimex.foundation3.xliff.XliffListIteratorImpl;
import org.brarimex.foundation3.xliff.XliffTag;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.whitespacefixing.WhitespaceFixer;

/**
 * A paragraph: a &lt;group restype="x-paragraph"&gt; whose trans-units are its segments. Changes
 * are made on the element at once; {@link #update()} hands the translated-segment count on to the
 * document.
 */
public class XliffParagraph extends XliffElement {

	/**
	 * The segments of the paragraph as they are when the iterator is made. Hidden segments are
	 * left out unless the document uses them. Read-only: add, remove and set throw.
	 */
	public class XliffSegmentIterator extends XliffListIteratorImpl<XliffSegment> {

		private XliffSegmentIterator(List<XliffSegment> segments) {
			super(segments);
		}
	}

	private Element _paragraphElement;

	private ParagraphIdentifier _paragraphIdentifier;

	private XliffDocument _document;

	/**
	 * Targets that became non-empty less those that became empty since the last update.
	 */
	private int _translatedSegmentChange;

	public XliffParagraph(Element paragraphElement, ParagraphIdentifier paragraphIdentifier, XliffDocument document) {
		_paragraphElement = paragraphElement;
		_paragraphIdentifier = paragraphIdentifier;
		_document = document;
	}

	public XliffDocument getDocument() {
		return _document;
	}

	public String getId() {
		return getXmlElement().attributeValue(XliffAttribute.ID_ATTRIBUTE.attribute());
	}

	@Override
	public Element getXmlElement() {
		return _paragraphElement;
	}

	public String getExtype() {
		return getXmlElement().attributeValue(XliffAttribute.EXTYPE.attribute());
	}

	/**
	 * gs4tr:maxlen, or XliffConstants.DEFAULT_MAXLEN when it is absent.
	 */
	public int getMaxlen() {
		String maxlen = getXmlElement().attributeValue(XliffAttribute.MAXLEN.attribute());
		return maxlen == null ? XliffConstants.DEFAULT_MAXLEN : Integer.parseInt(maxlen);
	}

	/**
	 * The number of segments the segment iterator gives.
	 */
	public int getSegmentCount() {
		return getSegmentElements().size();
	}

	public XliffSegmentIterator getSegmentsIterator() {
		List<XliffSegment> segments = new ArrayList<XliffSegment>();
		for (Element segmentElement : getSegmentElements()) {
			segments.add(new XliffSegment(segmentElement, this));
		}
		return new XliffSegmentIterator(segments);
	}

	/**
	 * The first trans-unit, hidden or not; null when there is none.
	 */
	public XliffSegment getFirstSegment() {
		Element segmentElement = getXmlElement().element(XliffTag.SEGMENT.tag());
		return segmentElement == null ? null : new XliffSegment(segmentElement, this);
	}

	/**
	 * The trans-unit with the id, hidden or not; null when there is none.
	 */
	public XliffSegment getSegmentById(String segmentId) {
		for (Object child : getXmlElement().elements(XliffTag.SEGMENT.tag())) {
			Element segmentElement = (Element) child;
			if (segmentId.equals(segmentElement.attributeValue(XliffAttribute.ID_ATTRIBUTE.attribute()))) {
				return new XliffSegment(segmentElement, this);
			}
		}
		return null;
	}

	/**
	 * A paragraph on a detached deep copy of the element, with the same id and document. Changes to
	 * the copy leave the document untouched.
	 */
	public XliffParagraph copyParagraph() {
		return new XliffParagraph(getXmlElement().createCopy(), _paragraphIdentifier, getDocument());
	}

	/**
	 * True when no segment source holds any content.
	 */
	public boolean isEmpty() {
		for (XliffSegment segment : getSegmentsIterator()) {
			if (segment.getSource().getTextHolderIterator().hasNext()) {
				return false;
			}
		}
		return true;
	}

	public boolean isMerged() {
		return Boolean.parseBoolean(getXmlElement().attributeValue(XliffAttribute.MERGED.attribute()));
	}

	/**
	 * Sets gs4tr:merged to "true", or removes it.
	 */
	public void setMerged(boolean merged) {
		getXmlElement().addAttribute(XliffAttribute.MERGED.attribute(), merged ? Boolean.TRUE.toString() : null);
	}

	public boolean hasMergedParagraphPlaceable() {
		for (XliffSegment segment : getSegmentsIterator()) {
			if (segment.isMergedAcrossParagraph()) {
				return true;
			}
		}
		return false;
	}

	public void incrementTranslatedSegment() {
		_translatedSegmentChange++;
	}

	public void decrementTranslatedSegment() {
		_translatedSegmentChange--;
	}

	/**
	 * Hands the change of translated segments on to the document. The content itself is already
	 * in the document tree.
	 */
	public void update() {
		if (getDocument() != null && _translatedSegmentChange != 0) {
			getDocument().updateTranslatedSegmentCount(_translatedSegmentChange);
		}
		_translatedSegmentChange = 0;
	}

	/**
	 * Fixes the whitespace between segments for a Far East source or target language.
	 */
	public void updateFEWhitespace() {
		WhitespaceFixer.fixWhitespace(this);
	}

	/**
	 * Rebuilds the segments from parts alternating whitespace, segment, whitespace, ... The
	 * existing segments (those the iterator gives) are reused in order, keeping their ids, and their
	 * targets while their source stays the same; missing ones are added with new ids and extra ones
	 * removed. The first whitespace goes before the first segment, every other one after the segment
	 * before it. Unless empty segments are allowed, an empty segment is dropped and its whitespace
	 * joins the one before (one empty segment stays when nothing else is left).
	 */
	public void updateSegmentation(TranslatableContentBuilder.TranslatableContent[] parts, boolean allowEmptySegment) {
		String leadingWhitespace = ""; //$NON-NLS-1$
		List<String> sources = new ArrayList<String>();
		List<StringBuilder> trailingWhitespaces = new ArrayList<StringBuilder>();
		for (int i = 0; i < parts.length; i++) {
			String content = parts[i] == null ? "" : parts[i].getContent(); //$NON-NLS-1$
			boolean segment = i % 2 == 1;
			boolean lastSegment = i >= parts.length - 2;
			if (segment && (allowEmptySegment || StringUtils.isNotEmpty(content) || (sources.isEmpty() && lastSegment))) {
				sources.add(content);
				trailingWhitespaces.add(new StringBuilder());
			} else if (sources.isEmpty()) {
				leadingWhitespace += content;
			} else {
				trailingWhitespaces.get(trailingWhitespaces.size() - 1).append(content);
			}
		}

		List<Element> segmentElements = getSegmentElements();
		List<Object> paragraphContent = getXmlElement().content();
		Set<String> usedSegmentIds = null;
		Element previous = null;
		for (int k = 0; k < sources.size(); k++) {
			Element segmentElement;
			if (k < segmentElements.size()) {
				segmentElement = segmentElements.get(k);
			} else {
				if (usedSegmentIds == null) {
					usedSegmentIds = getUsedSegmentIds();
				}
				segmentElement = createSegmentElement(usedSegmentIds);
				int index = previous == null ? paragraphContent.size() : paragraphContent.indexOf(previous) + 1;
				paragraphContent.add(index, segmentElement);
			}
			XliffSegment segment = new XliffSegment(segmentElement, this);
			String oldSource = segment.getSource().getContentWithGenericIDS();
			replaceContent(segmentElement.element(XliffTag.SOURCE.tag()), XliffUtils.createSourceElement(sources.get(k)));
			if (!oldSource.equals(segment.getSource().getContentWithGenericIDS())) {
				removeTarget(segmentElement);
			}
			setWhitespace(segmentElement, XliffWhitespacePositionEnum.BEFORE, k == 0 ? leadingWhitespace : ""); //$NON-NLS-1$
			setWhitespace(segmentElement, XliffWhitespacePositionEnum.AFTER, trailingWhitespaces.get(k).toString());
			previous = segmentElement;
		}
		for (int k = sources.size(); k < segmentElements.size(); k++) {
			removeTarget(segmentElements.get(k));
			segmentElements.get(k).detach();
		}
	}

	/**
	 * Removes the segment's target, if any, and counts a translated one out.
	 */
	private void removeTarget(Element segmentElement) {
		XliffSegmentTarget target = new XliffSegment(segmentElement, this).getTarget();
		if (target != null) {
			if (!target.isEmpty()) {
				decrementTranslatedSegment();
			}
			segmentElement.element(XliffTag.TARGET.tag()).detach();
		}
	}

	/**
	 * The trans-units of the paragraph, less the hidden ones unless the document uses them.
	 */
	private List<Element> getSegmentElements() {
		boolean useHiddenSegments = getDocument() != null && getDocument().useHiddenSegments();
		List<Element> result = new ArrayList<Element>();
		for (Object child : getXmlElement().elements(XliffTag.SEGMENT.tag())) {
			XliffSegment segment = new XliffSegment((Element) child, this);
			if (useHiddenSegments || !segment.isHidden()) {
				result.add((Element) child);
			}
		}
		return result;
	}

	/**
	 * The ids of the trans-units in the document, or in the paragraph when it is in none.
	 */
	private Set<String> getUsedSegmentIds() {
		Element root = getXmlElement().getDocument() == null ? getXmlElement() : getXmlElement().getDocument()
				.getRootElement();
		final Set<String> ids = new HashSet<String>();
		root.accept(new VisitorSupport() {
			@Override
			public void visit(Element element) {
				if (element.getName().equals(XliffTag.SEGMENT.tag())) {
					ids.add(element.attributeValue(XliffAttribute.ID_ATTRIBUTE.attribute()));
				}
			}
		});
		return ids;
	}

	/**
	 * A new trans-unit with an empty source and an id not among the used ones, made from the
	 * paragraph id: "paragraph-1-3". The new id is added to the used ones.
	 */
	private Element createSegmentElement(Set<String> usedSegmentIds) {
		String segmentId;
		int number = 1;
		do {
			segmentId = getId() + XliffConstants.ID_DELIMITER + number++;
		} while (!usedSegmentIds.add(segmentId));

		Element segmentElement = DocumentHelper.createElement(new QName(XliffTag.SEGMENT.tag(), getXmlElement()
				.getNamespace()));
		segmentElement.addAttribute(XliffAttribute.ID_ATTRIBUTE.attribute(), segmentId);
		segmentElement.addElement(new QName(XliffTag.SOURCE.tag(), getXmlElement().getNamespace()));
		return segmentElement;
	}

	/**
	 * Gives the segment the whitespace content at the position; empty content removes the
	 * whitespace element.
	 */
	private void setWhitespace(Element segmentElement, XliffWhitespacePositionEnum position, String content) {
		Element whitespace = XliffUtils.getWsElement(segmentElement, position);
		if (content.isEmpty()) {
			if (whitespace != null) {
				whitespace.detach();
			}
			return;
		}
		if (whitespace == null) {
			whitespace = XliffUtils.createWsElement(segmentElement, position);
		}
		replaceContent(whitespace, XliffUtils.createWhitespaceElement(content));
	}

	private static void replaceContent(Element element, Element newContent) {
		List<Node> content = element.content();
		content.clear();
		content.addAll(newContent.content());
	}
}
