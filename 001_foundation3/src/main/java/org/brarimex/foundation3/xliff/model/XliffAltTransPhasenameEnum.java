/*
 * Lists the phase names an alt-trans entry can carry; each constant holds the lowercase string
 * form returned by getValue.
 */
package org.brarimex.foundation3.xliff.model;

public enum XliffAltTransPhasenameEnum
{
    ANALYSIS("analysis"), EXTRACTFREQUENTS("extractfrequents"), PSEUDOEXPANSION("pseudoexpansion"), PSEUDOTRANSLATION("pseudotranslation"), TRANSLATION(
            "translation"), REVIEW("review"), CLEANUP("cleanup");

    private String _value;

    XliffAltTransPhasenameEnum(String value)
    {
        _value = value;
    }

    public String getValue()
    {
        return _value;
    }
}
