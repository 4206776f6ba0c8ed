package org.brarimex.foundation3.xliff.handler;

import java.util.Map;

import org.dom4j.Element;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.xml.sax.Attributes;

/**
 * Copies SAX attributes by their raw (prefixed) names. The parsers used here are not namespace
 * aware, so "gs4tr:locked" and "xmlns:gs4tr" reach these methods as plain names.
 */
public class XliffHandlerUtils {

	private XliffHandlerUtils() {
	}

	/**
	 * Copies every attribute, namespace declarations included. They stay plain attributes, so the
	 * element keeps no namespace and the declarations are written back as they were read.
	 */
	public static void addAttributesToElementNoNS(Element element, Attributes attributes) {
		for (int i = 0, max = attributes.getLength(); i < max; i++) {
			element.addAttribute(attributes.getQName(i), attributes.getValue(i));
		}
	}

	/**
	 * Copies every attribute except the namespace declarations (xmlns and xmlns:*).
	 */
	public static void addAttributesToElement(Element element, Attributes attributes) {
		for (int i = 0, max = attributes.getLength(); i < max; i++) {
			String name = attributes.getQName(i);
			if (!isNamespaceDeclaration(name)) {
				element.addAttribute(name, attributes.getValue(i));
			}
		}
	}

	/**
	 * Puts every attribute into the map under its raw name; a later value replaces an earlier one.
	 */
	public static void addAttributesToMap(Map<String, String> map, Attributes attributes) {
		for (int i = 0, max = attributes.getLength(); i < max; i++) {
			map.put(attributes.getQName(i), attributes.getValue(i));
		}
	}

	private static boolean isNamespaceDeclaration(String name) {
		String xmlns = XliffAttribute.DEFAULT_NAMESPACE.attribute();
		return name.equals(xmlns) || name.startsWith(xmlns + ':');
	}
}
