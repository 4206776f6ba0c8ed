/*
 * Shared constants for XLIFF reading and writing: markup tokens and entity strings, namespace and
 * schema identifiers, file-extension and file-mode strings, Excel header and footer keys, and
 * skeleton placeholder markers with the pattern that finds them. Some values are built from others
 * when the class loads, such as the namespace declaration, the whitespace attribute name and the
 * XML header, so changing a base constant changes them too. DEFAULT_MAXLEN is the only field that
 * is not final.
 */
package org.brarimex.foundation3.xliff;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * All XLIFF element, attribute, namespace and other string constants go here.
 * 
 */

public class XliffConstants {
    public static final String ID_DELIMITER = "-";

    public static final char NEW_LINE_STRING = '\n';

    // Number of bytes to get an ID for units, segments, sources, targets
    public static final int DEFAULT_ID_BYTE_LENGTH = 19;

    public static final int DEFAULT_ARRAY_LENGTH = 1024;

    public static final int FIRST_INDEX = 0;
    /**
     * Minus one is what String.indexOf and List.indexOf return when nothing is found, so results
     * of those calls can be compared with this value.
     */
    public static final int NEGATIVE_INDEX = -1;

    public static final String ANNOTATES_SOURCE = "source";

    public static final String ANNOTATES_TARGET = "target";

    /**
     * Byte forms of markup characters suit scanning raw UTF-8 data, where each ASCII character is
     * encoded as exactly one byte of the same value.
     */
    public static final byte CLOSE_TAG = 62; // >
    // XML related constants
    public static final String CURRENT_VERSION = "1.2";

    public static final String CUSTOM_ATTRIBUTE_PREFIX = "x-";

    public static final String DEFAULT_ID = "N/A";

    public static final String GS4TR_PREFIX = "gs4tr";

    // XLIFF specific extension constants
    public static final String GS4TR_URI = "http://www.brarimex.org/schema/xliff-ext";

    /**
     * Concatenated when the class loads into the attribute text xmlns:gs4tr="..." with GS4TR_URI
     * inside the quotes, ready to place in an element start tag.
     */
    public static final String GS4TR_NAMESPACE = "xmlns:" + GS4TR_PREFIX + "=\"" + GS4TR_URI + "\"";

    public static final String GS4TR_SCHEMA_URI = "http://www.brarimex.org/schema/xliff-ext";

    public static final byte NEW_LINE = 10; // \n

    public static final String NOT_SEGMENTED_INDEX = "0"; // XLIFF standard
                                                          // index value

    public static final byte OPEN_TAG = 60; // <

    public static final String SEGMENT_DEFAULT_ID = "1"; // usually the first
                                                         // segment

    // Paragraph constants
    public static final String PARAGRAPH_RESOURCE_TYPE = "x-paragraph"; // <trans-unit
                                                                        // type
                                                                        // will be
                                                                        // equal to
                                                                        // this
                                                                        // constant

    public static final String PARAGRAPH_ID_PREFIX = "paragraph-"; // ID
                                                                   // prefix

    public static final String PAGE_ID_PREFIX = "page-";

    // Page constants
    public static final String PAGE_RESOUCE_TYPE = "x-page";

    /**
     * Mode strings for java.io.RandomAccessFile: "r" opens read-only and fails on a missing file,
     * while "rw" opens for reading and writing and creates the file if absent.
     */
    public static final String READ_MODE = "r"; // RandomAccessFile constant.

    public static final String READ_WRITE_MODE = "rw";

    public static final String SEGMENT_MARKER = "seg"; // <trans-unit
                                                       // extension type will be
                                                       // equal to this
                                                       // constant
    /**
     * XLIFF spec related constants
     */
    public static final String UTF_8_CHARSET = "UTF-8";

    // whitespace replacement
    public static final String WHITESPACE_CHARACTER = " ";

    public static final String WHITESPACE = CUSTOM_ATTRIBUTE_PREFIX + "whitespace"; // "x-whitespace";

    public static final String WHITESPACE_DEFAULT = "default";

    public static final String WHITESPACE_PRESERVE = "preserve";

    public static final String XLIFF_SCHEMA_URI = "urn:oasis:names:tc:xliff:document:1.2";

    /**
     * Evaluates to <?xml version="1.0" encoding="UTF-8"?>, taking the encoding name from
     * UTF_8_CHARSET.
     */
    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"" + UTF_8_CHARSET + "\"?>";

    public static final String XML_INSTANCE_VALUE = "http://www.w3.org/2001/XMLSchema-instance";

    // Default XLIFF extension
    public static final String DEFAULT_XLIFF_EXTENSION = ".txlf";

    public static final String DEFAULT_XLIFF_EXTENSION_NO_DOT = "txlf";

    public static final String SHEETNAME_EXTENDED_TYPE = "sheetname";

    public static final String EXCEL_HEADER = "header";

    public static final String FIRST_PAGE_EXCEL_HEADER = "firstPageHeader";

    public static final String ODD_EXCEL_HEADER = "oddHeader";

    public static final String EVEN_EXCEL_HEADER = "evenHeader";

    public static final String EXCEL_FOOTER = "footer";

    public static final String FIRST_PAGE_EXCEL_FOOTER = "firstPageFooter";

    public static final String ODD_EXCEL_FOOTER = "oddFooter";

    public static final String EVEN_EXCEL_FOOTER = "evenFooter";

    /**
     * The five entities XML predefines, used to escape <, >, &, ' and " in text and attribute
     * values.
     */
    public static final String LESS_THEN_ENTITY = "&lt;";
    public static final String GREATER_THEN_ENTITY = "&gt;";
    public static final String AMPERSAND_ENTITY = "&amp;";
    public static final String SINGLE_QUOTE_ENTITY = "&apos;";
    public static final String DOUBLE_QUOTE_ENTITY = "&quot;";

    /**
     * Numeric references for line feed, carriage return and tab; written into attribute values,
     * they survive the XML attribute-value normalization that turns those literal characters into
     * spaces.
     */
    public static final String LINE_FEED_ENTITY = "&#10;";
    public static final String CARRIAGE_RETURN_ENTITY = "&#13;";
    public static final String TAB_ENTITY = "&#09;";

    public static final String NUMERIC_ENTITY_START = "&#";
    /**
     * 59 is ';', which closes an entity begun with NUMERIC_ENTITY_START, as in "&#10;".
     */
    public static final char ENTITY_END = 59;

    //	Handlebar tokens for use in skeleton sections
    public static final String SKELETON_PID_MARKER_START = "\ufffc{";
    public static final String SKELETON_PID_MARKER_END = "}\ufffc";

    /**
     * Group 1 captures the ID and allows only letters, digits, hyphens and underscores, so the
     * example above yields p-12 while an ID containing a space does not match; the reluctant +?
     * stops at the first closing marker.
     */
    public static final Pattern re_skeletonPids = Pattern.compile(Pattern.quote(SKELETON_PID_MARKER_START)
            + "([-_A-Za-z0-9]+?)" + Pattern.quote(SKELETON_PID_MARKER_END), Pattern.DOTALL);

    public static final String USERNAME_UNKNOWN = "unknown";

    public static final String HYPHEN = "-";

    public static final String UNDERSCORE = "_";

    // default xliff module version
    public static final String DEFAULT_XLIFF_MODULE_VERSION = "<5.7.0";

    /**
     * Unlike every other field here, this one is not final, so any code can reassign it and all
     * later readers see the new value.
     */
    public static int DEFAULT_MAXLEN = -1;

    /**
     * Pieces for writing markup by hand: name + EQUALS_DOUBLE_QUOTE + value + DOUBLE_QUOTE gives
     * name="value", and LESS_THAN_SLASH + tag + GREATER_THAN_CHAR gives </tag>.
     */
    public static final char LESS_THAN_CHAR = '<';
    public static final char GREATER_THAN_CHAR = '>';
    public static final String LESS_THAN_SLASH = "</";
    public static final String SLASH_GREATER_THAN = "/>";
    public static final char DOUBLE_QUOTE = '"';
    public static final String EQUALS_DOUBLE_QUOTE = "=\"";

    /**
     * A single-entry immutable map that turns on the Xerces disallow-doctype-decl feature; a
     * parser configured with it rejects any input that contains a DOCTYPE declaration, so no DTD
     * or entity declared there is processed.
     */
    public static final Map<String, Boolean> XXE_PREVENTING_FEATURES_MAP = Collections
            .singletonMap("http://apache.org/xml/features/disallow-doctype-decl", true);
}
