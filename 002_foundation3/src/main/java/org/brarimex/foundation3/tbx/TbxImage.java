package org.brarimex.foundation3.tbx;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Represents a tbx construct for image within notes 
 */
public class TbxImage extends AbstractTbxElement
{

    private String _attributeType;
    private String _id;
    private String _termEntryId;

    /**
     * Constructor that takes in the XML snippet that we care about
     * 
     * @param xmlElement
     *            the XML snippet this object is representing
     */
    public TbxImage(Element xmlElement)
    {
        super(xmlElement);

        // A missing id, termEntry id or type becomes the literal "N/A", never null, so the getters
        // cannot tell an absent attribute from one whose value is "N/A".
        Attribute id = getXmlElement().attribute(TbxAttribute.ID.attribute());
        _id = id  != null ? id.getValue() : "N/A";
        
        Attribute termEntryId = getXmlElement().attribute(TbxAttribute.TERMENTRY_ID.attribute());
        _termEntryId = termEntryId != null ? termEntryId.getValue() : "N/A";
        
        Attribute attributeType = getXmlElement().attribute(TbxAttribute.TYPE.attribute());
        _attributeType = attributeType != null ? attributeType.getValue() : "N/A";
    }

    /**
     * @return the value of the type attribute
     */
    public String getAttributeType()
    {
        return _attributeType;
    }

    /**
     * @return the ID for this element
     */
    public String getId()
    {
        return _id;
    }


    /**
     * @return a prepopulated iterator for this image's item elements
     */
    public TbxAuxInfoIteratorHelper.TbxImageItemIterator getImageItemIterator()
    {
        // A new helper is built on every call, so each call returns a fresh iterator that starts
        // at the first item.
        return (new TbxAuxInfoIteratorHelper(getXmlElement())).getImageItemIterator();
    }
    
    public String getTermEntryId()
    {
        return _termEntryId;
    }

    /* (non-Javadoc)
     * 
     * @see
     * org.brarimex.foundation3.tbx.AbstractTbxElement#populatePredefinedAttributes(org.brarimex.foundation3.tbx.CustomAttributeHelper
     * ) */
    @Override
    protected void populatePredefinedAttributes(CustomAttributeHelper customAttributeHelper)
    {
        // nothing to do here
    }
}
