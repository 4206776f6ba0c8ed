/*
 * Maps alt-trans type strings to constants and normalizes free-form type strings so that any value
 * outside the standard set carries the x- prefix.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.HashMap;
import java.util.Map;

public enum XliffAltTransTypeEnum
{
    PROPOSAL("proposal"), PREVIOUS_VERSION("previous-version"), REJECTED("rejected"), REFERENCE("reference"), ACCEPTED(
            "accepted"), PREVIOUS_SOURCE_VERSION("x-previous-source-version"), PREVIOUS_REVIEW_VERSION(
                    "x-previous-review-version"), PREVIOUS_STATE_VERSION("x-previous-state-version");

    /**
     * Filled by the static block from each constant's string, so lookups match exact,
     * case-sensitive text.
     */
    private static final Map<String, XliffAltTransTypeEnum> VALUES = new HashMap<>();

    /**
     * Strings already starting with x- are returned as given, known standard values come back
     * unchanged, and anything else is prefixed, so "custom" becomes "x-custom". A null argument
     * throws NullPointerException at startsWith.
     */
    public static String normalizeAltTransType(String type)
    {
        // Custom vendor extension
        if (!type.startsWith("x-"))
        {
            XliffAltTransTypeEnum typeEnum = VALUES.get(type);
            if (typeEnum == null)
            {
                // Bad case. Trying to set non custom extension w/o standard
                // prefix. Add "x-" prefix
                return "x-".concat(type);
            }
            return typeEnum.getType();
        }
        return type;
    }

    static
    {
        for (XliffAltTransTypeEnum type : XliffAltTransTypeEnum.values())
        {
            VALUES.put(type.getType(), type);
        }
    }

    private String _type;

    XliffAltTransTypeEnum(String type)
    {
        this._type = type;
    }

    public String getType()
    {
        return _type;
    }
}
