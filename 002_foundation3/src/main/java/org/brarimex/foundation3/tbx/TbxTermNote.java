package org.brarimex.foundation3.tbx;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.brarimex.foundation3.placeables.TextHolder;

/**
 * This class used for wrapping TBX term notes.
 */
public class TbxTermNote extends AbstractTbxElement implements TbxContentHolder {

    private List<TextHolder> _content;

    private String _type;

    public TbxTermNote(Element xmlElement) {
        super(xmlElement);

        Attribute type = getXmlElement().attribute(TbxAttribute.TYPE.attribute());
        _type = (type != null ? type.getValue() : TbxConstants.DEFAULT_TYPE);

        TbxPlaceableHelper placeableHelper = new TbxPlaceableHelper();
        _content = placeableHelper.convertElementContentToTextHolderList(xmlElement.content());
    }

    /**
     * Gets the term note content.
     *
     * @return
     */
    @Override
    public List<TextHolder> getContent() {
        return _content;
    }

    /**
     * Replaces the note content with plain text and rebuilds the content list.
     */
    public void setContent(String content) {
        Element xml = getXmlElement();

        xml.clearContent();
        xml.addText(content);
        TbxPlaceableHelper placeableHelper = new TbxPlaceableHelper();
        _content = placeableHelper.convertElementContentToTextHolderList(xml.content());
    }

    /**
     * Gets the term note type.
     *
     * @return
     */
    public String getType() {
        return _type;
    }

    @Override
    protected void populatePredefinedAttributes(CustomAttributeHelper customAttributeHelper) {
        customAttributeHelper.getPreDefinedAttributes().add(TbxAttribute.TYPE.attribute());
    }
}
