/*
 * Maps each TBX element kind to its literal XML tag name; callers join these names with "/" and
 * "|" to build XPath queries over a dom4j document.
 */
package org.brarimex.foundation3.tbx;

/**
 * Enumeration for storing tbx-specific tag names.
 */
public enum TbxTag
{
    ADMIN("admin"),
    REF_OBJECT("refObject"),
    ITEM("item"),
    ADMIN_GROUP("adminGrp"),
    BODY("body"),
    DESCRIPTION("descrip"),
    DESCRIPTION_GROUP("descripGrp"),
    ENCODING_DESCRIPTION("encodingDesc"),
    FILE_DESCRIPTION("fileDesc"),
    HEADER("martifHeader"),
    LANGUAGE_SET("langSet"),
    NTIG("ntig"),
    PARAGRAPH("p"),
    ROOT("martif"),
    SOURCE_DESCRIPTION("sourceDesc"),
    TERM("term"),
    TERM_ENTRY("termEntry"),
    TERM_GROUP("termGrp"),
    TERM_NOTE("termNote"),
    TEXT("text"),
    TIG("tig"),
    TITLE("title"),
    TITLE_STAMP("titleStmt");

    private String _value;

    private TbxTag(String value)
    {
        this._value = value;
    }

    public String tag()
    {
        return _value;
    }

    /**
     * Returns the XML name, so concatenating a constant yields "termEntry" rather than the
     * constant name "TERM_ENTRY".
     */
    @Override
    public String toString()
    {
        return tag();
    }
}
