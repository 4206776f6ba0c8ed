/*
 * Keeps user-defined name/value pairs that an element stores as a small XML string in its
 * USER_ATTRIBUTES attribute. The string's root attributes are parsed into an ordered map, and a
 * helper element carries the same pairs as attributes. Every change updates both, then sync writes
 * the helper's XML back to the element, or removes the attribute once the map is empty. Built from
 * a string there is no element, and serialize is the only output.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xml.XmlParser;

public class XliffUserAttributeHelper {

	private Element _element;
	private Element _helper;
	private LinkedHashMap<String, String> _userAttributes = new LinkedHashMap<String, String>();

	public XliffUserAttributeHelper(Element element) {
		_element = element;
		String xml = _element.attributeValue(XliffAttribute.USER_ATTRIBUTES.attribute());
		if (StringUtils.isNotBlank(xml)) {
			_helper = XmlParser.parseXml(xml).getRootElement();
			List<Attribute> attributes = _helper.attributes();
			for (Attribute attr : attributes) {
				_userAttributes.put(attr.getName(), attr.getValue());
			}
		} else {
			_helper = DocumentHelper.createElement("attrs");
		}
	}

	public XliffUserAttributeHelper(String xml) {
		if (StringUtils.isNotBlank(xml)) {
			_helper = XmlParser.parseXml(xml).getRootElement();
			List<Attribute> attributes = _helper.attributes();
			for (Attribute attr : attributes) {
				_userAttributes.put(attr.getName(), attr.getValue());
			}
		} else {
			_helper = DocumentHelper.createElement("attrs");
		}
	}

	/**
	 * A blank value removes the key from the map and from the helper, since dom4j drops an
	 * attribute set to null.
	 */
	public void addUserAttribute(String key, String value) {
		_helper.addAttribute(key, StringUtils.isNotBlank(value) ? value : null);
		if (StringUtils.isNotBlank(value)) {
			_userAttributes.put(key, value);
		} else {
			_userAttributes.remove(key);
		}
		sync();
	}

	public void addUserAttributes(Map<String, String> attributes) {
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			_helper.addAttribute(key, StringUtils.isNotBlank(value) ? value : null);
			if (StringUtils.isNotBlank(value)) {
				_userAttributes.put(key, value);
			} else {
				_userAttributes.remove(key);
			}
		}
		sync();
	}

	/**
	 * Returns the live map, so edits made through it reach neither the helper nor the element.
	 */
	public Map<String, String> getUserAttributes() {
		return _userAttributes;
	}

	public void removeUserAttribute(String key) {
		_helper.addAttribute(key, null);
		_userAttributes.remove(key);
		sync();
	}

	/**
	 * Example: after the last key is removed this returns null rather than an empty attrs element.
	 */
	public String serialize() {
		if (_userAttributes.isEmpty()) {
			return null;
		}
		return _helper.asXML();
	}

	private void sync() {
		if (_element == null) {
			return;
		}
		_element.addAttribute(XliffAttribute.USER_ATTRIBUTES.attribute(), _userAttributes.isEmpty() ? null : _helper.asXML());
	}

}
