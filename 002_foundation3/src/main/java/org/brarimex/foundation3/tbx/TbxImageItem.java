package org.brarimex.foundation3.tbx;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.brarimex.foundation3.placeables.TextHolder;

/**
 * Represents a tbx image item element
 */
public class TbxImageItem extends AbstractTbxElement implements TbxContentHolder {

	private List<TextHolder> _content;
	private String _type;

	/**
	 * Constructor that takes in the XML snippet that we care about
	 *
	 * @param xmlElement
	 *            the XML snippet this object is representing
	 */
	public TbxImageItem(Element xmlElement) {
		super(xmlElement);

		Attribute type = getXmlElement().attribute(TbxAttribute.TYPE.attribute());
		// A missing type becomes "N/A", never null.
		_type = type != null ? type.getValue() : "N/A";

		// Each item gets its own helper, so open bpt/bx types from another item never pair with an
		// ept/ex here.
		TbxPlaceableHelper helper = new TbxPlaceableHelper();
		// Converted once, here. A child element that is not a supported placeable, or a node that
		// is neither element nor text, makes the constructor throw.
		_content = helper.convertElementContentToTextHolderList(xmlElement.content());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.brarimex.foundation3.tbx.TbxContentHolder#getContent()
	 */
	@Override
	public List<TextHolder> getContent() {
		return _content;
	}

	/**
	 * @return the image item element type;
	 */
	public String getType() {
		return _type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.brarimex.foundation3.tbx.AbstractTbxElement#populatePredefinedAttributes(org.brarimex.foundation3.tbx.CustomAttributeHelper
	 * )
	 */
	@Override
	protected void populatePredefinedAttributes(CustomAttributeHelper customAttributeHelper) {
		// nothing to do here
	}
}
