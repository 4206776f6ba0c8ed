/*
 * Encodes string maps as "key=value" pairs joined by '&', escaping '=', '&' and '^' in keys and
 * values with a leading '^', and parses such text back into a map. The append methods write into a
 * caller's StringBuilder, and build turns that builder into the result. implodeAttributes and
 * makeAttribute chain append and build, and explodeAttributes reverses the encoding.
 */
package org.brarimex.foundation3.solr.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class AttributeFieldHelper {

    private static final char AMP = '&';
    private static final char CARET = '^';
    private static final char EQUALS = '=';

    /**
     * Keys are copied into a TreeSet, so pairs come out in sorted key order whatever the map's own
     * order; for example {b=2, a=x=y} gives "a=x^=y&b=2". A null or empty map appends nothing.
     */
    public static void append(StringBuilder builder, Map<String, String> attributes) {
        if (MapUtils.isNotEmpty(attributes)) {
            Set<String> keys = new TreeSet<String>();
            keys.addAll(attributes.keySet());
            for (String key : keys) {
                append(builder, key, attributes.get(key));
            }
        }
    }

    /**
     * A pair with a null or empty key or value is dropped silently. The '&' is written only when
     * the builder already holds text, so the first pair has no leading separator.
     */
    public static void append(StringBuilder builder, String key, String value) {
        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
            if (builder.length() > 0) {
                builder.append(AMP);
            }
            escapeStringInternal(key, builder);
            builder.append(EQUALS);
            escapeStringInternal(value, builder);
        }
    }

    /**
     * An empty builder yields null rather than "", so a map with no usable pairs comes back as
     * null.
     */
    public static String build(StringBuilder builder) {
        return builder.length() <= 0 ? null : builder.toString();
    }

    /**
     * Parses in one pass with the index running up to str.length(), so the end of the text acts
     * like a final '&'. A '^' makes the next character literal, so "a=1&b^&c=2" yields {a=1,
     * b&c=2}. Null or empty input returns null, and a repeated key replaces the earlier value.
     */
    public static Map<String, String> explodeAttributes(String str) {
        if (str != null && str.length() > 0) {
            Map<String, String> map = new HashMap<String, String>();
            StringBuilder sb = new StringBuilder();
            String key = null;
            for (int i = 0; i <= str.length(); i++) {
                char c;
                if (str.length() != i && (c = str.charAt(i)) != AMP) {
                    // A second '=' before '&' closes the pair is rejected, because the key has
                    // already been taken.
                    if (c == EQUALS) {
                        if (key != null) {
                            throw new RuntimeException(Messages.getString("AttributeFieldHelper.1")); //$NON-NLS-1$
                        }
                        key = sb.toString();
                        sb.setLength(0);
                    } else {
                        if (c == CARET) {
                            c = str.charAt(++i);
                        }
                        sb.append(c);
                    }
                } else {
                    // Empty segments such as the gap in "&&" are passed over. Text that had no '='
                    // before it has no key and is rejected.
                    if (sb.length() != 0) {
                        if (key == null) {
                            throw new RuntimeException(Messages.getString("AttributeFieldHelper.0")); //$NON-NLS-1$
                        }
                        map.put(key, sb.toString());
                        key = null;
                        sb.setLength(0);
                    }
                }
            }
            // Rejects input that produced no pair at all, or that ends with a key still waiting
            // for its value, such as "a=".
            if (map.isEmpty() || key != null || sb.length() > 0) {
                throw new RuntimeException(Messages.getString("AttributeFieldHelper.2")); //$NON-NLS-1$
            }
            return map;
        }
        return null;
    }

    public static String implodeAttributes(Map<String, String> attributes) {
        StringBuilder builder = new StringBuilder();
        append(builder, attributes);
        return build(builder);
    }

    public static String makeAttribute(String key, String value) {
        StringBuilder builder = new StringBuilder();
        append(builder, key, value);
        return build(builder);
    }

    /**
     * Escapes the key alone with no '=' and returns null for a null or empty key.
     */
    public static String makeAttribute(String key) {
        if (StringUtils.isNotEmpty(key)) {
            StringBuilder builder = new StringBuilder();
            escapeStringInternal(key, builder);
            return builder.toString();
        }
        return null;
    }

    /**
     * Each '=', '&' or '^' gets a '^' in front of it, so "a^b" is written "a^^b". Null input
     * appends nothing.
     */
    private static void escapeStringInternal(String str, StringBuilder builder) {
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if ((c == EQUALS) || (c == AMP) || (c == CARET)) {
                    // Do we want to check if already escaped here?
                    builder.append(CARET);
                }
                builder.append(c);
            }
        }
    }
}
