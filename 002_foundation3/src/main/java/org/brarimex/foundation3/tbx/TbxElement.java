package org.brarimex.foundation3.tbx;

import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;

/**
 * Shared view of a TBX XML element: custom attribute handling plus direct reads and writes of
 * attributes on the underlying dom4j element.
 */
public interface TbxElement {
	
	
    /**
     * Add a set of custom attributes to the element.
     * 
     * @param attributeMap a {@link Map} of attribute key and value pairs
     */
    void addCustomAttributes(Map<String, String> attributeMap);

    /**
     * Get the custom attributes currently associated with the element.  This only returns custom attrs.
     * 
     * @return a {@link Map} of attributes to the user mapped values associated to them
     */
    Map<String, String> getCustomAttributes();

    /**
     * Utility function for getting the XML of this element as returned by dom4j.
     * 
     * @return the xml value of the element
     */
    String getXml();
    
    void addAttribute(String name, String value);
    
    List<Attribute> attributes();
    
    String attributeValue(String attributeName);

}
