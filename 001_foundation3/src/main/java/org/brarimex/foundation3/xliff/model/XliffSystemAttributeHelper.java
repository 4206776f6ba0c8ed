/*
 * Keeps a set of named attributes both on a small XML element and in an insertion-ordered map,
 * parsing them from an XML string and serializing them back. The element holds every attribute set
 * through the add methods, but the map holds only those with non-blank values. serialize checks
 * the map to decide whether to write the element at all.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.brarimex.foundation3.xml.XmlParser;

public class XliffSystemAttributeHelper {

    private static final String ATTRS = "attrs";

    private Element _helper;

    private LinkedHashMap<String, String> _systemAttributes;

    /**
     * Blank input gives an empty attrs element; otherwise the parsed root, whatever its name,
     * becomes the helper, and all its attributes fill the map in document order, blank values
     * included.
     */
    public XliffSystemAttributeHelper(String xml) {
        super();

        _systemAttributes = new LinkedHashMap<String, String>();
        if (StringUtils.isNotBlank(xml)) {
            Document document = XmlParser.parseXml(xml);
            setHelper(document.getRootElement());

            Map<String, String> systemAttributes = getSystemAttributes();
            @SuppressWarnings("unchecked")
            List<Attribute> attributes = getHelper().attributes();
            for (Attribute attr : attributes) {
                systemAttributes.put(attr.getName(), attr.getValue());
            }
        } else {
            setHelper(DocumentHelper.createElement(ATTRS));
        }
    }

    public void addSystemAttribute(String key, String value) {
        getHelper().addAttribute(key, value);
        // A blank value is still set on the element but is kept out of the map; adding k with ""
        // removes k from the map while the element keeps k="".
        if (StringUtils.isNotBlank(value)) {
            getSystemAttributes().put(key, value);
        } else {
            getSystemAttributes().remove(key);
        }
    }

    public void addSystemAttributes(Map<String, String> attributes) {
        Element helper = getHelper();
        Map<String, String> systemAttributes = getSystemAttributes();

        for (Entry<String, String> entry : attributes.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            helper.addAttribute(key, value);
            if (StringUtils.isNotBlank(value)) {
                systemAttributes.put(key, value);
            } else {
                systemAttributes.remove(key);
            }
        }
    }

    public Map<String, String> getSystemAttributes() {
        return _systemAttributes;
    }

    public void removeUserAttribute(String key) {
        // In dom4j a null value removes the attribute from the element.
        getHelper().addAttribute(key, null);
        getSystemAttributes().remove(key);
    }

    public String serialize() {
        // Returns null when the map is empty, even if the element still holds attributes with
        // blank values.
        if (getSystemAttributes().isEmpty()) {
            return null;
        }
        return getHelper().asXML();
    }

    private Element getHelper() {
        return _helper;
    }

    private void setHelper(Element helper) {
        _helper = helper;
    }
}
