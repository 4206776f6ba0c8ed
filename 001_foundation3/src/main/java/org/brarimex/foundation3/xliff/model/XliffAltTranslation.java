package org.brarimex.foundation3.xliff.model;

import org.dom4j.Element;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffTag;

/**
 * Wraps one &lt;alt-trans&gt; of a segment. A revision of the segment source has alttranstype
 * "x-previous-source-version" and holds the old source; a revision of the target
 * ("previous-version" and the other previous-* types) holds the old target.
 */
public class XliffAltTranslation extends XliffElement {

	private Element _altTransElement;

	private XliffParagraph _paragraph;

	XliffAltTranslation(Element altTransElement, XliffParagraph paragraph) {
		_altTransElement = altTransElement;
		_paragraph = paragraph;
	}

	private String getAltTransType() {
		return getXmlElement().attributeValue(XliffAttribute.ALT_TRANS_TYPE.attribute());
	}

	public boolean isSourceRevision() {
		return XliffAltTransTypeEnum.PREVIOUS_SOURCE_VERSION.getType().equals(getAltTransType());
	}

	/**
	 * The source of the alternative; it throws XliffMissingElementException when there is none.
	 */
	public XliffSource getSource() {
		return new XliffSource(getXmlElement(), _paragraph);
	}

	/**
	 * The target of the alternative, or null when there is none.
	 */
	public XliffTarget getTarget() {
		Element target = getXmlElement().element(XliffTag.TARGET.tag());
		return target == null ? null : new XliffTarget(target, _paragraph);
	}

	@Override
	protected Element getXmlElement() {
		return _altTransElement;
	}
}
