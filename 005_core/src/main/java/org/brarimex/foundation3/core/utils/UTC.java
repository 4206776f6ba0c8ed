package org.brarimex.foundation3.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads and writes dates as UTC text: "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss" and
 * "yyyyMMdd'T'HHmmss'Z'". Parsing is strict and answers null for null or other text, so callers can
 * try the forms one after the other.
 */
public class UTC {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'"; //$NON-NLS-1$

    private static final String PATTERN_NO_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ss"; //$NON-NLS-1$

    private static final String PATTERN_NO_SEPARATORS = "yyyyMMdd'T'HHmmss'Z'"; //$NON-NLS-1$

    private UTC() {
    }

    public static Date parse(String value) {
        return parse(value, PATTERN);
    }

    public static Date parseNoTimezone(String value) {
        return parse(value, PATTERN_NO_TIMEZONE);
    }

    public static Date parseNoSeparators(String value) {
        return parse(value, PATTERN_NO_SEPARATORS);
    }

    public static String valueOf(Date date) {
        return createFormat(PATTERN).format(date);
    }

    public static String valueOfNoSeparators(Date date) {
        return createFormat(PATTERN_NO_SEPARATORS).format(date);
    }

    private static Date parse(String value, String pattern) {
        if (value == null || value.length() != pattern.replace("'", "").length()) { //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
        try {
            return createFormat(pattern).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat createFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
        return format;
    }
}
