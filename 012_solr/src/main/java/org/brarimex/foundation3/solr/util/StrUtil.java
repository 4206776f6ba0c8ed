package org.brarimex.foundation3.solr.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits and escapes strings whose separators may be escaped with an escape character.
 */
public class StrUtil {

    /**
     * Puts esc in front of every character of text found in chars, which must be sorted in
     * ascending order. A null text gives null.
     */
    public static String escape(String text, char[] chars, char esc) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Arrays.binarySearch(chars, c) >= 0) {
                builder.append(esc);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Splits text on every sep that is not escaped by esc. The escapes stay in the parts, so
     * unescape them afterwards. "a\,b,c" split on ',' gives "a\,b" and "c". A null text gives
     * null.
     */
    public static String[] split(String text, char sep, char esc) {
        if (text == null) {
            return null;
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == esc) {
                ++i;
            } else if (c == sep) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Drops each esc and keeps the character after it, so "a\\b" gives "a\b". A trailing esc is
     * kept.
     */
    public static String unescape(String text, char esc) {
        if (text == null || text.indexOf(esc) < 0) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == esc && i + 1 < text.length()) {
                c = text.charAt(++i);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    private StrUtil() {
    }
}
