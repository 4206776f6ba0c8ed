/*
 * Wraps a descrip element and exposes its type attribute and its mixed content, converted to
 * TextHolder objects. The type attribute is registered as predefined, so it stays out of the
 * custom attribute map.
 */
package org.brarimex.foundation3.tbx;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.brarimex.foundation3.placeables.TextHolder;

/**
 * This class used for wrapping TBX Description.
 */
public class TbxDescription extends AbstractTbxElement implements TbxContentHolder {

    private List<TextHolder> _content;

    private String _type;

    public TbxDescription(Element xmlElement) {
        super(xmlElement);

        Attribute type = getXmlElement().attribute(TbxAttribute.TYPE.attribute());
        // Read once here, falling back to "N/A" when the attribute is absent; it is not refreshed
        // if the attribute changes later.
        _type = (type != null ? type.getValue() : TbxConstants.DEFAULT_TYPE);

        TbxPlaceableHelper placeableHelper = new TbxPlaceableHelper();
        _content = placeableHelper.convertElementContentToTextHolderList(xmlElement.content());
    }

    /**
     * Gets the Description content.
     *
     * @return
     */
    @Override
    public List<TextHolder> getContent() {
        return _content;
    }

    public void setContent(String content) {
        Element xml = getXmlElement();

        // Removes every child node, both text and nested elements, while attributes stay. The
        // TextHolder list is then rebuilt so that getContent matches the XML.
        xml.clearContent();
        // add the new content
        xml.addText(content);
        // update the TextHolder list
        TbxPlaceableHelper placeableHelper = new TbxPlaceableHelper();
        _content = placeableHelper.convertElementContentToTextHolderList(xml.content());
    }

    /**
     * Gets the Description type.
     *
     * @return
     */
    public String getType() {
        return _type;
    }

    public void setType(TbxDescriptionTypes tbxDescriptionTypes) {
    }

    @Override
    protected void populatePredefinedAttributes(CustomAttributeHelper customAttributeHelper) {
        // Called from the base constructor before the custom attributes are collected, so the type
        // attribute is left out of them.
        customAttributeHelper.getPreDefinedAttributes().add(TbxAttribute.TYPE.attribute());
    }
}
