package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * List of replacement types for XLIFF Target
 */
public enum XliffTargetReplacement {

    // (2^0) tag replacement
    TAG(1, "tag"),

    // (2^1) email address replacement
    EMAIL(2, "email"),

    // (2^2) URL address replacement
    URL(4, "url"),

    // (2^3) numeric replacement
    NUMBER(8, "number"),

    // (2^4) punctuation replacement
    PUNCTUATION(16, "punctuation"),

    // (2^5) token replacement
    TOKEN(32, "token");

    /**
     * Each code is a distinct power of two, so a sum of distinct types is the same as their
     * bitwise OR.
     */
    private int _code;

    private String _value;

    /**
     * Mapping from code to replacement type
     */
    private static Map<Integer, XliffTargetReplacement> _replacementMap = new HashMap<>(8);

    static {
        _replacementMap.put(1, TAG);
        _replacementMap.put(2, EMAIL);
        _replacementMap.put(4, URL);
        _replacementMap.put(8, NUMBER);
        _replacementMap.put(16, PUNCTUATION);
        _replacementMap.put(32, TOKEN);
    }

    XliffTargetReplacement(int code, String value) {
        _code = code;
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    public long getCode() {
        return _code;
    }

    public static XliffTargetReplacement getReplacementByCode(int replacementCode) {
        return getReplacementMap().get(replacementCode);
    }

    /**
     * Parse replacement value to list of replacement types
     *
     * @param replacementValue - int value
     * @return List of replacement types
     */
    protected static List<XliffTargetReplacement> parseReplacementValue(int replacementValue) {
        TreeSet<Integer> allReplacementCodes = new TreeSet<>(getReplacementMap().keySet());
        List<Integer> usedReplacementCodes = new ArrayList<>();
        List<XliffTargetReplacement> usedReplacementTypes = new ArrayList<>();

        // Get all codes that have been used
        // Go from biggest number
        Iterator<Integer> descendingIterator = allReplacementCodes.descendingIterator();
        while (descendingIterator.hasNext()) {
            Integer code = descendingIterator.next();
            if (replacementValue >= code) {
                replacementValue -= code;
                usedReplacementCodes.add(code);
            }
        }

        // All codes add up to 63, so any value above 63 or any negative value leaves a remainder
        // and throws.
        if (replacementValue != 0) {
            // The value contains bits that match no known replacement type
            throw new IllegalArgumentException(Messages.getString("XliffTarget.6")); //$NON-NLS-1$
        }

        for (Integer replacementCode : usedReplacementCodes) {
            usedReplacementTypes.add(getReplacementByCode(replacementCode));
        }

        return usedReplacementTypes;
    }

    /**
     * Generate replacement value from replacement types
     *
     * @param replacementTypes - replacement types
     * @return int value
     */
    protected static int generateReplacementValue(List<XliffTargetReplacement> replacementTypes) {
        int replacementValue = 0;

        for (XliffTargetReplacement replacement : replacementTypes) {
            // Duplicates are added twice, so [TAG, TAG] gives 2, which parses back as EMAIL.
            replacementValue += replacement.getCode();
        }

        return replacementValue;
    }

    private static Map<Integer, XliffTargetReplacement> getReplacementMap() {
        return _replacementMap;
    }

}
