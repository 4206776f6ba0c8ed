package org.brarimex.foundation3.xml;

import java.util.List;
import java.util.regex.Pattern;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Static helpers for XML text and dom4j elements.
 */
public class XmlUtils {

    /** Inline code elements whose content is native code, not text. */
    private static final String[] CODE_ELEMENTS = { "bpt", "ept", "ph", "it" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /** Their names in the TM form, in the same order ("it" keeps its name). */
    private static final String[] TM_CODE_ELEMENTS = { "bx", "ex", "x", "it" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    private static final Pattern NMTOKEN = Pattern.compile("[\\p{L}\\p{Nd}\\p{Mn}\\p{Mc}\\p{Nl}._:\\-\\u00B7]+"); //$NON-NLS-1$

    private XmlUtils() {
    }

    /**
     * Escapes &amp;, &lt; and &gt;.
     */
    public static String encodeXmlEntities(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                result.append("&amp;"); //$NON-NLS-1$
                break;
            case '<':
                result.append("&lt;"); //$NON-NLS-1$
                break;
            case '>':
                result.append("&gt;"); //$NON-NLS-1$
                break;
            default:
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * @return the markup of the element's content, without the element's own tags.
     */
    public static String getInnerXml(Element element) {
        StringBuilder result = new StringBuilder();
        for (Node node : content(element)) {
            appendXml(result, node);
        }
        return result.toString();
    }

    /**
     * @return the element's content in the TM form: bpt, ept and ph become bx, ex and x, it keeps its
     *         name, and all four lose their content. The element itself is not changed.
     */
    public static String getInnerXmlForTm(Element element) {
        StringBuilder result = new StringBuilder();
        for (Node node : content(element)) {
            int index = node instanceof Element ? codeIndex((Element) node) : -1;
            if (index >= 0) {
                Element copy = ((Element) node).createCopy();
                copy.clearContent();
                copy.setName(TM_CODE_ELEMENTS[index]);
                result.append(copy.asXML());
            } else {
                appendXml(result, node);
            }
        }
        return result.toString();
    }

    /**
     * @return the text of the element and its descendants, leaving out the native code held by inline
     *         code elements (bpt, ept, ph, it).
     */
    public static String getInnerText(Element element) {
        StringBuilder result = new StringBuilder();
        appendText(result, element);
        return result.toString();
    }

    /**
     * @return true when the value is a valid XML NMTOKEN.
     */
    public static boolean isNMTOKEN(String value) {
        return value != null && NMTOKEN.matcher(value).matches();
    }

    @SuppressWarnings("unchecked")
    private static List<Node> content(Element element) {
        return element.content();
    }

    private static void appendXml(StringBuilder result, Node node) {
        if (node.getNodeType() == Node.TEXT_NODE) {
            result.append(encodeXmlEntities(node.getText()));
        } else {
            result.append(node.asXML());
        }
    }

    private static void appendText(StringBuilder result, Element element) {
        for (Node node : content(element)) {
            if (node instanceof Element) {
                if (codeIndex((Element) node) < 0) {
                    appendText(result, (Element) node);
                }
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                result.append(node.getText());
            }
        }
    }

    private static int codeIndex(Element element) {
        for (int i = 0; i < CODE_ELEMENTS.length; i++) {
            if (CODE_ELEMENTS[i].equals(element.getName())) {
                return i;
            }
        }
        return -1;
    }
}
