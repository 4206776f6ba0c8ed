/*
 * Maps XLIFF datatype codes to enum constants and back. A static block fills LOOKUP from every
 * constant, get looks up a code exactly, and normalizeDatatype turns any input into either a known
 * code or a custom code with an x- prefix.
 */
package org.brarimex.foundation3.xliff;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum XliffDatatypeEnum {

    ACTIVE_SERVER_PAGE("asp"),
    C_PLUS_PLUS_SOURCE("cpp"),
    C_SHARP("csharp"),
    C_SOURCE("c"),
    C_STRING("cstring"),
    CHANNEL_DEFINITION_FORMAT("cdf"),
    COLD_FUSION("cfm"),
    CSV("csv"),
    DATABASE("database"),
    DOCUMENT_FOOTER("documentfooter"),
    DOCUMENT_HEADER("documentheader"),
    FILE_DIALOG("filedialog"),
    FORM("form"),
    GNU_MACHINE_OBJECT("mo"),
    GNU_PORTABLE_OBJECT("po"),
    HTML("html"),
    HTML_BODY("htmlbody"),
    INTERLEAF("interleaf"),
    J_SCRIPT_SOURCE("jscript"),
    JAVA_CLASS("javaclass"),
    JAVA_LIST_RESOURCE_BUNDLE("javalistresourcebundle"),
    JAVA_PROPERTY_RESOURCE_BUNDLE("javapropertyresourcebundle"),
    JAVA_SCRIPT_SOURCE("javascript"),
    LAYOUT("layout"),
    LISP_SOURCE("lisp"),
    MARGIN("margin"),
    MARKER_INTERCHANGE_FORMAT("mif"),
    MENU_FILE("menufile"),
    MESSAGE_FILE("messagefile"),
    MESSAGE_LIBRARIAN_STRINGS("msglib"),
    MIMETYPE("mimetype"),
    PAGE_FOOTER("pagefooter"),
    PAGE_HEADER("pageheader"),
    PARAMETERS("parameters"),
    PASCAL_SOURCE("pascal"),
    PHP("php"),
    PLAIN_TEXT("plaintext"),
    REPORT("report"),
    RTF("rtf"),
    SCALABLE_VECTOR_GRAPHIC("svg"),
    STANDARD_GENERALIZED_MARKUP_LANGUAGE("sgml"),
    STANDARD_GENERALIZED_MARKUP_LANGUAGE_DTD("sgmldtd"),
    VISUAL_BASIC_SCRIPT("vbscript"),
    WARNING("warning"),
    WIN32_RESOURCES("winres"),
    WINDOWS_DOT_NET_BINARY_RESOURCES("resources"),
    WINDOWS_DOT_NET_RESOURCES("resx"),
    WINDOWS_INI("ini"),
    XHTML("xhtml"),
    XML("xml"),
    XML_DTD("xmldtd"),
    XSL("xsl"),
    XUL_ELEMENTS("xul");

    /**
     * Keyed by dataType(); every code is distinct, so no constant overwrites another, and the map
     * is only written during class initialization.
     */
    private static final Map<String, XliffDatatypeEnum> LOOKUP = new HashMap<>();

    static {
        // Runs after all constants are constructed, so dataType() already returns each code here.
        for (XliffDatatypeEnum datatype : EnumSet.allOf(XliffDatatypeEnum.class)) {
            LOOKUP.put(datatype.dataType(), datatype);
        }
    }

    /**
     * Matching is case-sensitive: "html" finds HTML, but "HTML" returns null, as does any unknown
     * code or null.
     */
    public static XliffDatatypeEnum get(String code) {
        return LOOKUP.get(code);
    }

    /**
     * Examples: "x-foo" is returned unchanged, "csv" stays "csv", while "CSV" and "foo" become
     * "x-CSV" and "x-foo"; a null argument throws NullPointerException at startsWith.
     */
    public static String normalizeDatatype(String datatype) {
        if (!datatype.startsWith(XliffConstants.CUSTOM_ATTRIBUTE_PREFIX)) {
            XliffDatatypeEnum datatypeEnum = get(datatype);
            if (datatypeEnum == null) {
                return XliffConstants.CUSTOM_ATTRIBUTE_PREFIX + datatype;
            }

            return datatypeEnum.dataType();
        }

        return datatype;
    }

    private String _value;

    XliffDatatypeEnum(String value) {
        _value = value;
    }

    public String dataType() {
        return _value;
    }

    /**
     * Returns the code rather than the constant name, so concatenating C_SHARP gives "csharp";
     * name() still gives "C_SHARP".
     */
    @Override
    public String toString() {
        return _value;
    }

}
