package org.brarimex.foundation3.solr.util;

import com.ibm.icu.util.ULocale;

import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;

/**
 * Encodes and decodes the typed segments of field names (see FieldNameBuilder and
 * FieldNameIterator). No writer emits the '_' separator: strings keep ASCII letters and digits and
 * write any other char as '$' and four hex digits, bytes and type codes are hex, numbers decimal
 * and locales use '-' between their parts. A reader takes the segment at the iterator's position
 * and moves the iterator to the start of the next one.
 */
public class FieldUtils {

    /**
     * A 5-bit group with this value ends the list of token stream types.
     */
    private static final long END = 0x1FL;

    private static final int GROUP_BITS = 5;

    private static final int MAX_GROUPS = 64 / GROUP_BITS;

    private static final char[] HEX = UniqueIdentifier.DIGITS;

    /**
     * Packs the ordinals 5 bits each, the first type in the lowest group. Unused groups are all
     * ones, so the list ends at the first group of 31. At most 12 types fit.
     */
    public static Long enumToTypes(TokenStreamType[] types) {
        if (types.length > MAX_GROUPS) {
            throw new IllegalArgumentException();
        }
        long result = -1L;
        for (int i = types.length - 1; i >= 0; i--) {
            result = (result << GROUP_BITS) | types[i].ordinal();
        }
        return result;
    }

    /**
     * Reads the locale segment that follows offset segments of the field name, folded to a
     * language and an optional region. A name without a locale there gives the root locale.
     */
    public static ULocale extractLocale(String fieldName, int offset) {
        FieldNameIterator ite = newIterator().text(fieldName).skip(offset);
        if (!ite.isLocale()) {
            return ICUHelper.root();
        }
        StringBuilder builder = ite.getBuilder();
        ite.nextLocale(builder);
        ICUHelper.foldLocale(builder);
        return new ULocale(builder.toString());
    }

    public static FieldNameBuilder newBuilder() {
        return new FieldNameBuilder();
    }

    public static FieldNameIterator newIterator() {
        return new FieldNameIterator();
    }

    public static TextFormatter newTextFormatter() {
        return new TextFormatter();
    }

    public static Long tokenStreamsToTypes(TokenStreamType... types) {
        return enumToTypes(types);
    }

    static byte[] readBytes(FieldNameIterator ite, Void unused) {
        CharSequence text = ite.getText();
        int start = ite.getPosition();
        int end = end(ite);
        if (((end - start) & 1) != 0) {
            throw new IllegalArgumentException();
        }
        byte[] result = new byte[(end - start) / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((hex(text.charAt(start + 2 * i)) << 4) | hex(text.charAt(start + 2 * i + 1)));
        }
        return result;
    }

    static StringBuilder readLocale(FieldNameIterator ite, StringBuilder builder) {
        return readUnchecked(ite, builder);
    }

    static Long readLong(FieldNameIterator ite, Void unused) {
        String value = segment(ite);
        return value.isEmpty() ? null : Long.valueOf(value);
    }

    static StringBuilder readString(FieldNameIterator ite, StringBuilder builder) {
        CharSequence text = ite.getText();
        int start = ite.getPosition();
        int end = end(ite);
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '$') {
                if (i + 4 >= end) {
                    throw new IllegalArgumentException();
                }
                c = (char) ((hex(text.charAt(i + 1)) << 12) | (hex(text.charAt(i + 2)) << 8)
                        | (hex(text.charAt(i + 3)) << 4) | hex(text.charAt(i + 4)));
                i += 4;
            }
            builder.append(c);
        }
        return builder;
    }

    static Long readTypes(FieldNameIterator ite, Void unused) {
        String value = segment(ite);
        return value.isEmpty() ? null : Long.parseUnsignedLong(value, 16);
    }

    static StringBuilder readUnchecked(FieldNameIterator ite, StringBuilder builder) {
        CharSequence text = ite.getText();
        int start = ite.getPosition();
        return builder.append(text, start, end(ite));
    }

    static void writeBytes(FieldNameBuilder builder, byte[] value) {
        if (value != null) {
            StringBuilder sb = builder.internal();
            for (byte b : value) {
                sb.append(HEX[(b & 0xF0) >>> 4]).append(HEX[b & 0x0F]);
            }
        }
    }

    /**
     * Accepts letters, digits, '-' and '_', and writes '_' as '-', so "en_US" and "en-US" both give
     * "en-US".
     */
    static void writeLocale(FieldNameBuilder builder, CharSequence value) {
        if (value != null) {
            StringBuilder sb = builder.internal();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '_') {
                    c = '-';
                } else if (c != '-' && !isAlphanumeric(c)) {
                    throw new IllegalArgumentException();
                }
                sb.append(c);
            }
        }
    }

    static void writeLong(FieldNameBuilder builder, Long value) {
        if (value != null) {
            builder.internal().append(value.longValue());
        }
    }

    static void writeString(FieldNameBuilder builder, CharSequence value) {
        if (value != null) {
            StringBuilder sb = builder.internal();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (isAlphanumeric(c)) {
                    sb.append(c);
                } else {
                    sb.append('$').append(HEX[(c >>> 12) & 0xF]).append(HEX[(c >>> 8) & 0xF])
                            .append(HEX[(c >>> 4) & 0xF]).append(HEX[c & 0xF]);
                }
            }
        }
    }

    static void writeTypes(FieldNameBuilder builder, Long value) {
        if (value != null) {
            builder.internal().append(Long.toHexString(value.longValue()));
        }
    }

    /**
     * The text is written as it is, and a '_' in it is rejected.
     */
    static void writeUnchecked(FieldNameBuilder builder, CharSequence value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                if (value.charAt(i) == '_') {
                    throw new IllegalArgumentException();
                }
            }
            builder.internal().append(value);
        }
    }

    /**
     * Returns the end of the current segment and moves the iterator past its separator, or to
     * length + 1 at the end of the text.
     */
    private static int end(FieldNameIterator ite) {
        CharSequence text = ite.getText();
        int end = ite.getPosition();
        while (end < text.length() && text.charAt(end) != '_') {
            end++;
        }
        ite.setPosition(end + 1);
        return end;
    }

    private static int hex(char c) {
        int digit = Character.digit(c, 16);
        if (digit < 0) {
            throw new IllegalArgumentException();
        }
        return digit;
    }

    private static boolean isAlphanumeric(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    private static String segment(FieldNameIterator ite) {
        int start = ite.getPosition();
        return ite.getText().subSequence(start, end(ite)).toString();
    }

    private FieldUtils() {
    }
}
