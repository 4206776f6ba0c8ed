/*
 * Splits an element's attributes into predefined ones, whose qualified names the owning element
 * registers in a list, and custom ones, which are all the rest. It reads and writes attributes
 * through the TbxElement it was given, so the owner must already answer attributes() when
 * getCustomAttributes is called.
 */
package org.brarimex.foundation3.tbx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;

/**
 * Helper class used to manage custom attributes for TBX elements.
 */
public class CustomAttributeHelper {

    /**
     * Reference to the TBX element.
     */
    private TbxElement _element;

    /**
     * List of predefined attributes names.
     */
    private List<String> _preDefinedAttributes = new ArrayList<String>();

    /**
     * Constructor.
     * 
     * @param element
     */
    public CustomAttributeHelper(TbxElement element) {
        // Only stores the reference; the owning element may still be under construction here, so
        // nothing is read from it yet.
        _element = element;

    }

    public void addCustomAttributes(final Map<String, String> customAttributes) {
        Set<Map.Entry<String, String>> entries = customAttributes.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String name = entry.getKey();
            // Predefined names are skipped only for the XML; the putAll below copies every entry,
            // predefined ones included, into the element's map. The map passed in must not be
            // null.
            if (getPreDefinedAttributes().contains(name)) {
                continue;
            }
            getElement().addAttribute(name, entry.getValue());
        }
        getElement().getCustomAttributes().putAll(customAttributes);
    }

    /**
     * Gets custom attributes for the current element.
     * 
     * @return
     */
    public Map<String, String> getCustomAttributes() {
        List<Attribute> attributes = getElement().attributes();
        Map<String, String> customAttributes = new HashMap<String, String>();
        for (Attribute attribute : attributes) {
            // Matching uses the qualified name. Example: with "id" predefined, attributes id="7"
            // and gs4tr:markerID="m1" give the map {gs4tr:markerID=m1}.
            String name = attribute.getQualifiedName();
            if (getPreDefinedAttributes().contains(name)) {
                continue;
            }
            customAttributes.put(name, attribute.getValue());
        }
        return customAttributes;
    }

    public TbxElement getElement() {
        return _element;
    }

    public List<String> getPreDefinedAttributes() {
        return _preDefinedAttributes;
    }
}
