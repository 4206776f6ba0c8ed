/*
 * Holds shared TBX values: accepted file extensions, defaults, the XPath that finds descriptions,
 * and the xml and gs4tr prefixes and URIs used to build attribute names.
 */
package org.brarimex.foundation3.tbx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brarimex.foundation.locale.Locale;

/**
 * Class containing constants for the TBX format.
 */
public class TbxConstants {

    public static final List<String> ALLOWED_TBX_EXTENSIONS;
    static {
        ALLOWED_TBX_EXTENSIONS = new ArrayList<>(Arrays.asList("xml", "tbx"));
    }
    public static final int DEFAULT_ID = -1;

    public static final Locale DEFAULT_LANGUAGE = Locale.US;

    public static final String DEFAULT_ROOT_ATTRIBUTE = "TBX";

    /**
     * Type reported by TbxDescription when its element has no type attribute.
     */
    public static final String DEFAULT_TYPE = "N/A";

    /**
     * XPath union relative to a context element: its descrip children plus the descrip elements
     * inside its descripGrp children.
     */
    public static final String DESCRIPTION_NODES = TbxTag.DESCRIPTION.tag() + "|" + TbxTag.DESCRIPTION_GROUP.tag()
            + "/" + TbxTag.DESCRIPTION.tag();

    /**
     * Joined with attribute names in TbxAttribute, for example into "gs4tr:markerID".
     */
    public static final String GS4TR_PREFIX = "gs4tr";

    public static final String GS4TR_URI = "http://www.brarimex.org/schema/xliff-ext";

    public static final String STYLE = "style";

    public static final String TBX_1_0 = "TBX-1.0";

    public static final String TBX_DCA = "dca";

    public static final String XML_PREFIX = "xml";

    public static final String XML_URI = "http://www.w3.org/XML/1998/namespace";
}
