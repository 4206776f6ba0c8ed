/*
 * Wraps a dom4j element and gives subclasses shared attribute handling: reading and adding XML
 * attributes, serializing the element, and keeping a map of its custom attributes. During
 * construction the subclass first registers its predefined attribute names with the helper. The
 * wrapped element is then stored, and the helper builds the custom map from every attribute whose
 * qualified name is not predefined. Later calls to addCustomAttributes write to both the XML
 * element and that map.
 */
package org.brarimex.foundation3.tbx;

import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Abstract class that implements common functions for TBX elements.
 */
abstract class AbstractTbxElement implements TbxElement {

    /**
     * Helper class used to manage custom attributes.
     */
    private CustomAttributeHelper _customAttributeHelper = new CustomAttributeHelper(this);

    /**
     * Custom attributes of the element.
     */
    private Map<String, String> _customAttributes;

    /**
     * Wrapped DOM4J element.
     */
    private Element _xmlElement;

    /**
     * Constructor.
     * 
     * @param xmlElement
     */
    public AbstractTbxElement(final Element xmlElement) {
        // Runs before the element is stored and before subclass fields are set, so implementations
        // should only register names with the helper. Registering first matters because the
        // snapshot below leaves out only names already listed.
        populatePredefinedAttributes(getCustomAttributeHelper());
        _xmlElement = xmlElement;
        // Needs the element assigned just above, since the helper reads attributes back through
        // this object. The map is filled once here, so attributes added later through addAttribute
        // alone do not appear in it.
        _customAttributes = getCustomAttributeHelper().getCustomAttributes();
    }

    /**
     * Add XmlElement attribute.
     * 
     * @param name
     *            qualified name of the attribute
     * @param value
     *            attribute value
     */
    @Override
    public void addAttribute(final String name,
                             final String value) {
        _xmlElement.addAttribute(name, value);
    }

    @Override
    public void addCustomAttributes(final Map<String, String> customAttributes) {
        getCustomAttributeHelper().addCustomAttributes(customAttributes);
    }

    @Override
    public String attributeValue(String attributeName) {
        // The attribute must be present, since its value is read straight from the returned
        // attribute object.
        return _xmlElement.attribute(attributeName).getValue();
    }

    @Override
    public List<Attribute> attributes() {
        return _xmlElement.attributes();
    }

    @Override
    public Map<String, String> getCustomAttributes() {
        return _customAttributes;
    }

    public String getID() {

        String id = null;

        try {

            // dom4j returns null when the attribute is absent, so an element without an id yields
            // null.
            id = getXmlElement().attributeValue(TbxAttribute.ID.attribute());

        } catch (NumberFormatException nfe) {
            return null;
        }

        return id;
    }

    public String getMarkerID() {

        String result = null;

        try {

            result = getXmlElement().attributeValue(TbxAttribute.MARKER.attribute());

        } catch (NumberFormatException nfe) {
            return null;
        }

        return result;
    }

    @Override
    public String getXml() {
        return _xmlElement.asXML();
    }

    private CustomAttributeHelper getCustomAttributeHelper() {
        return _customAttributeHelper;
    }

    protected Element getXmlElement() {
        return _xmlElement;
    }

    /**
     * Abstract method used to populate predefined attributes.
     */
    protected abstract void populatePredefinedAttributes(CustomAttributeHelper customAttributeHelper);
}
