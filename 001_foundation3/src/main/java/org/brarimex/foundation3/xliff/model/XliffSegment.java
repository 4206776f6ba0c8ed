package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffTag;
import org.brarimex.foundation3.xliff.XliffUtils;

/**
 * One segment of a paragraph: a &lt;trans-unit&gt; with its source, optional target, the
 * whitespace before and after it (gs4tr:ws elements inside the trans-unit) and its revisions
 * (alt-trans elements). Every change is made on the element at once.
 */
public class XliffSegment extends XliffElement {

	/**
	 * The alt-trans types that hold an earlier version of the segment.
	 */
	private static final String[] REVISION_TYPES = { XliffAltTransTypeEnum.PREVIOUS_VERSION.getType(),
			XliffAltTransTypeEnum.PREVIOUS_SOURCE_VERSION.getType(),
			XliffAltTransTypeEnum.PREVIOUS_REVIEW_VERSION.getType(),
			XliffAltTransTypeEnum.PREVIOUS_STATE_VERSION.getType() };

	private Element _segmentElement;

	private XliffParagraph _paragraph;

	XliffSegment(Element segmentElement, XliffParagraph paragraph) {
		_segmentElement = segmentElement;
		_paragraph = paragraph;
	}

	public String getId() {
		return getXmlElement().attributeValue(XliffAttribute.ID_ATTRIBUTE.attribute());
	}

	public XliffParagraph getParagraph() {
		return _paragraph;
	}

	public XliffSegmentSource getSource() {
		return new XliffSegmentSource(getXmlElement(), getParagraph());
	}

	/**
	 * Null when the segment has no target.
	 */
	public XliffSegmentTarget getTarget() {
		Element target = getXmlElement().element(XliffTag.TARGET.tag());
		return target == null ? null : new XliffSegmentTarget(target, getParagraph());
	}

	/**
	 * Null when there is no whitespace before the segment.
	 */
	public XliffWhitespace getBeforeWhitespace() {
		return createWhitespace(XliffUtils.getLeadingWsElement(getXmlElement()));
	}

	/**
	 * Null when there is no whitespace after the segment.
	 */
	public XliffWhitespace getAfterWhitespace() {
		return createWhitespace(XliffUtils.getTrailingWsElement(getXmlElement()));
	}

	/**
	 * The earlier versions of the source and the target, newest first: dated ones (gs4tr:timestamp)
	 * by date, then undated ones in document order.
	 */
	public List<XliffAltTranslation> getAllSegmentRevision() {
		List<Element> revisions = new ArrayList<Element>();
		Map<Element, Long> times = new HashMap<Element, Long>();
		for (Object child : getXmlElement().elements(XliffTag.ALT_TRANS.tag())) {
			Element altTrans = (Element) child;
			if (ArrayUtils.contains(REVISION_TYPES, altTrans.attributeValue(XliffAttribute.ALT_TRANS_TYPE.attribute()))) {
				revisions.add(altTrans);
				times.put(altTrans, getRevisionTime(altTrans));
			}
		}
		// List.sort is stable, so equal dates and undated revisions keep their order.
		revisions.sort((first, second) -> Long.compare(times.get(second), times.get(first)));

		List<XliffAltTranslation> result = new ArrayList<XliffAltTranslation>(revisions.size());
		for (Element revision : revisions) {
			result.add(new XliffAltTranslation(revision, getParagraph()));
		}
		return result;
	}

	public boolean isHidden() {
		return Boolean.parseBoolean(getXmlElement().attributeValue(XliffAttribute.GS4TR_HIDDEN.attribute()));
	}

	/**
	 * True when the source holds a merged-paragraph placeable, that is when text of the next
	 * paragraph was merged into this segment.
	 */
	public boolean isMergedAcrossParagraph() {
		return getSource().hasMergedParagraphPlaceable();
	}

	/**
	 * Sets gs4tr:locked to "true", or removes it.
	 */
	public void updateLocked(boolean locked) {
		getXmlElement().addAttribute(XliffAttribute.LOCKED.attribute(), locked ? Boolean.TRUE.toString() : null);
	}

	/**
	 * Sets gs4tr:unconfirmed to "true", or removes it.
	 */
	public void setUnconfirmed(boolean unconfirmed) {
		getXmlElement().addAttribute(XliffAttribute.UNCONFIRMED.attribute(),
				unconfirmed ? Boolean.TRUE.toString() : null);
	}

	/**
	 * Takes the segment out of the simplified state: the gs4tr:simplifier mark is removed.
	 */
	public void unsimplify() {
		getXmlElement().addAttribute(XliffAttribute.SIMPLIFIER.attribute(), null);
	}

	/**
	 * Replaces the target content; a missing target is created right after the source.
	 */
	public void updateTarget(TranslatableContentBuilder.TranslatableContent content) {
		XliffSegmentTarget target = getTarget();
		if (target == null) {
			Element segmentElement = getXmlElement();
			Element targetElement = DocumentHelper.createElement(new QName(XliffTag.TARGET.tag(),
					segmentElement.getNamespace()));
			List<Object> segmentContent = segmentElement.content();
			segmentContent.add(segmentContent.indexOf(segmentElement.element(XliffTag.SOURCE.tag())) + 1,
					targetElement);
			target = new XliffSegmentTarget(targetElement, getParagraph());
		}
		target.update(content);
	}

	@Override
	protected Element getXmlElement() {
		return _segmentElement;
	}

	private XliffWhitespace createWhitespace(Element whitespaceElement) {
		return whitespaceElement == null ? null : new XliffWhitespace(whitespaceElement, getParagraph());
	}

	/**
	 * The gs4tr:timestamp of a revision in milliseconds, or Long.MIN_VALUE when it is absent or
	 * unreadable.
	 */
	private static long getRevisionTime(Element revision) {
		Date date = XliffSegmentRevision.parseTimestamp(revision.attributeValue(XliffAttribute.GS4TR_TIMESTAMP.attribute()));
		return date == null ? Long.MIN_VALUE : date.getTime();
	}
}
