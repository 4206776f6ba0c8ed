/*
 * Holds the element tag names and attribute names of a document whose root element is "txml", the
 * fixed values some attributes take, option keys, and three arrays of attribute names. The String
 * fields are compile-time constants, so other classes that use them get the literal inlined and
 * must be recompiled when a value here changes. The arrays are built once when the interface is
 * initialised.
 */
package org.brarimex.foundation3.txml;

/**
 * Holds only constants, so a class implementing it can use every name unqualified; the two nested
 * interfaces keep element and attribute names apart where the same string is used for both.
 */
public interface ElementNames {
    /**
     * Tag names are matched as exact strings, so case and spelling must match the document.
     */
    public interface Element {
        public static final String ROOT = "txml";

        public static final String SKELETON = "skeleton";

        public static final String TRANSLATABLE = "translatable";

        public static final String LOCALIZABLE = "localizable";

        public static final String SEGMENT = "segment";

        /**
         * The constant name and its value differ: the tag written and read is "ws".
         */
        public static final String SPACE = "ws";

        public static final String SOURCE = "source";

        public static final String TARGET = "target";

        public static final String REVISIONS = "revisions";

        public static final String REVISION = "revision";

        public static final String COMMENTS = "comments";

        public static final String COMMENT = "comment";

        public static final String REVIEW = "review";

        public static final String GRADES = "grades";

        public static final String GRADE = "grade";

        public static final String BPT = "bpt";

        public static final String EPT = "ept";

        public static final String PH = "ph";

        public static final String IT = "it";

        public static final String UT = "ut";

        public static final String SUB = "sub";
    }

    /**
     * Holds attribute names, and after some of them the values that attribute takes. A value
     * constant shares its attribute's name as a prefix, as with POS_BEGIN and POS_END for POS.
     */
    public interface Attribute {
        public static final String VERSION = "version";

        /**
         * A value for the VERSION attribute, not an attribute name.
         */
        public static final String VERSION_VALUE = "1.0";

        public static final String MULTIFILE = "multifile";

        public static final String SPLITFILE = "splitfile";

        public static final String SPLITFILESEQUENCE = "splitfilesequence";

        public static final String FREQUENTSFILE = "frequentsfile";

        public static final String OUTFORREVIEW = "outforreview";

        public static final String CREATEDBY = "createdby";

        public static final String EDITEDBY = "editedby";

        public static final String SEGTYPE = "segtype";

        public static final String SEGTYPE_PARAGRAPH = "paragraph";

        public static final String SEGTYPE_SENTENCE = "sentence";

        public static final String POS = "pos";

        public static final String POS_BEGIN = "begin";

        public static final String POS_END = "end";

        public static final String LOCTYPE = "loctype";

        /**
         * Both values equal the strings of Element.TRANSLATABLE and Element.LOCALIZABLE, so a
         * loctype value can be compared with a tag name directly.
         */
        public static final String LOCTYPE_TRANSLATABLE = "translatable";

        public static final String LOCTYPE_LOCALIZABLE = "localizable";

        public static final String ERASABLE = "erasable";

        /**
         * ERASABLE and MOVABLE take "yes"/"no", while LOCKED takes "true"/"false"; testing LOCKED
         * against "yes" never matches.
         */
        public static final String ERASABLE_YES = "yes";

        public static final String ERASABLE_NO = "no";

        public static final String MOVABLE = "movable";

        public static final String MOVABLE_YES = "yes";

        public static final String MOVABLE_NO = "no";

        public static final String LOCKED = "locked";

        public static final String LOCKED_TRUE = "true";

        public static final String LOCKED_FALSE = "false";

        /**
         * No attribute name declared here is paired by prefix with these comment type values, nor
         * with the revision type values below.
         */
        public static final String COMMENT_TYPE_TEXT = "text";

        public static final String COMMENT_TYPE_QUESTION = "question";

        public static final String COMMENT_TYPE_IMPORTANT = "important";

        /**
         * The first two values equal Element.SOURCE and Element.TARGET.
         */
        public static final String REVISION_TYPE_SOURCE = "source";

        public static final String REVISION_TYPE_TARGET = "target";

        public static final String REVISION_TYPE_SOURCETARGET = "sourcetarget";

        public static final String LOCALE = "locale";

        public static final String TARGETLOCALE = "targetlocale";

        public static final String DATATYPE = "datatype";

        public static final String TYPE = "type";

        public static final String TYPE_PARAGRAPH = "paragraph";

        /**
         * From here on several names are camelCase; XML attribute names are case-sensitive, so
         * "targetencoding" would not match.
         */
        public static final String TARGETENCODING = "targetEncoding";

        public static final String BLOCKID = "blockId";

        public static final String SEGMENTID = "segmentId";

        public static final String SUBID = "subId";

        public static final String WORDCOUNT = "wordcount";

        public static final String LOCWORDCOUNT = "locwordcount";

        public static final String MAXLEN = "maxlen";

        public static final String SCORE = "score";

        /**
         * Holds the same string as Element.GRADE; the nested interface, not the value, tells which
         * is meant.
         */
        public static final String GRADE = "grade";

        public static final String GOLDEN = "golden";

        public static final String SECONDARY = "secondary";

        public static final String CREATIONID = "creationid";

        public static final String CREATIONDATE = "creationdate";

        public static final String CHANGEID = "changeid";

        public static final String CHANGEDATE = "changedate";

        public static final String CANMERGE = "canmerge";

        public static final String MERGED = "merged";

        public static final String EDITOROPTIONS = "editoroptions";

        public static final String X = "x";

        public static final String I = "i";

        public static final String PHASE_GROUP = "phase-group";

        public static final String TOOL_GROUP = "tool-group";

        public static final String REPETITION = "repetition";

        public static final String SEGINFO = "seginfo";

        public static final String PHASE_NAME = "phase-name";

        public static final String TOOL_NAME = "tool-name";

        public static final String TOOL_VERSION = "tool-version";

        public static final String PROPID = "propid";

        public static final String USETM = "usetm";

        public static final String NUMBEREXTRACTION = "numberExtraction";

        public static final String SEGMENTATIONONBREAK = "segmentationOnBreak";

        public static final String FONT_PLACEABLES = "fontPlaceables";

        /**
         * The constant name is plural but the key is the singular "footnotePlaceable"; code
         * reading the document depends on the string.
         */
        public static final String FOOTNOTE_PLACEABLES = "footnotePlaceable";

        public static final String TABPLACEABLE = "tabPlaceable";

        public static final String PLACEABLES_OPTIMIZATION = "placeablesOptimization";

        public static final String ACCEPT_TRACK_CHANGES = "acceptTrackChanges";

        public static final String EXTRACT_HIDDEN_TEXT = "extractHiddenText";

        public static final String EXTRACT_SMART_TAGS = "extractSmartTags";

        public static final String EXTRACT_INDEX_MARKERS = "extractIndexMarkers";

        public static final String EXTRACT_WORDCOMMENTS = "extractWordComments";

        public static final String EXTRACT_EQUATIONS = "extractEquations";

        public static final String EXTRACT_DROPDOWNLIST = "extractDropDownList";
       
        public static final String TRANSLATE_NOTES_PAGE = "translateNotesPage";

        public static final String TRANSLATE_MASTER_SLIDES = "translateMasterSlides";
        
        public static final String TRANSLATE_MASTER_SLIDES_PPTX = "translateMasterSlidesPptx";
        
        public static final String TRANSLATE_HIDDEN_SLIDES = "translateHiddenSlides";

        public static final String TRANSLATE_SLIDE_CONTENT = "translateSlideContent";

        /**
         * A dotted key, unlike the camelCase NUMBEREXTRACTION above; both appear in
         * predefinedTxmlAttributes as separate names.
         */
        public static final String NUMBER_EXTRACTION_REGEXP = "office.number.extraction.regexp";

        public static final String EXCEL_CONFIG_FILE = "excel_config_file";

        public static final String EXCEL_CONFIG_FILE_CONTENT = "excel_config_file_content";

        public static final String FILE_NAME = "file_name";

        public static final String FILE_EXTENSION = "file_extension";

        public static final String FILE_MD5SUM = "file_md5sum";

        public static final String FILTERS_VERSION = "filters_version";

        public static final String TEMP_FILE_NAME = "temp_file_name";

        /**
         * The key is "md5Checksum", distinct from FILE_MD5SUM's "file_md5sum"; both are listed
         * among the root attributes.
         */
        public static final String PD_CHECKSUM = "md5Checksum";

        public static final String DISPLAYTEXT = "display-text";

        /**
         * The key written is the short form "autoprop".
         */
        public static final String AUTOPROPAGATED = "autoprop";

        public static final String MODIFIED = "modified";

        public static final String GTMT = "gtmt";

        public static final String UNCONFIRMED = "unconfirmed";

        public static final String CONTEXT_URL = "context_url";

        public static final String ID = "id";

        /**
         * OPTIONS and the two separators below are the only delimiters declared for option
         * strings; two pairs joined with them read "eol=unix;allowEmptyTargets=true".
         */
        public static final String OPTIONS = "options";

        public static final String OPTION_SEPARATOR = ";";

        public static final String OPTION_VALUE_SEPARATOR = "=";

        public static final String QAMODEL = "qamodel";

        /**
         * Each dotted converter key is paired with a short OPTIONS_ key holding the same last
         * word, as preserveEol with eol.
         */
        public static final String CONVERTER_FILEOPTIONS_PRESERVEEOL = "converter.extractor.options.preserveEol";

        /**
         * Takes one of the three values that follow.
         */
        public static final String OPTIONS_EOL = "eol";

        public static final String EOL_DOS = "dos";

        public static final String EOL_MAC = "mac";

        public static final String EOL_UNIX = "unix";

        public static final String CONVERTER_FILEOPTIONS_ALLOWEMPTYTARGETS = "converter.extractor.options.allowEmptyTargets";

        public static final String OPTIONS_ALLOWEMPTYTARGETS = "allowEmptyTargets";

        public static final String CONVERTER_FILEOPTIONS_DISABLEEDITSOURCE = "converter.extractor.options.disableEditSource";

        public static final String OPTIONS_DISABLEEDITSOURCE = "disableEditSource";

        /**
         * These hyphenated keys are not in any of the arrays below.
         */
        public static final String OPTIONS_XLIFF_GROUP_RESNAME_WHITELIST = "group-resname-whitelist";

        public static final String OPTIONS_XLIFF_GROUP_RESNAME_BLACKLIST = "group-resname-blacklist";

        public static final String OPTIONS_XLIFF_TRANSUNIT_RESNAME_WHITELIST = "transunit-resname-whitelist";

        public static final String OPTIONS_XLIFF_TRANSUNIT_RESNAME_BLACKLIST = "transunit-resname-blacklist";

        public static final String OPTIONS_XLIFF_HANDLE_EKTRON_REQUIRED = "handle-ektron-required";
    }

    /**
     * Forty-nine names, none repeated; none of the dotted converter keys, ID, TYPE, TOOL_NAME,
     * TOOL_VERSION or SEGINFO is included. final fixes only the array reference, so writing into
     * an element would change the list for every reader.
     */
    public static final String[] predefinedTxmlAttributes = { Attribute.VERSION,
            Attribute.CREATEDBY, Attribute.EDITEDBY, Attribute.LOCALE,
            Attribute.TARGETLOCALE, Attribute.DATATYPE,
            Attribute.TARGETENCODING, Attribute.SEGTYPE, Attribute.WORDCOUNT,
            Attribute.LOCWORDCOUNT, Attribute.PROPID, Attribute.USETM,
            Attribute.OPTIONS, Attribute.EDITOROPTIONS,
            Attribute.MULTIFILE, Attribute.SPLITFILE,
            Attribute.SPLITFILESEQUENCE, Attribute.FREQUENTSFILE,
            Attribute.OUTFORREVIEW, Attribute.QAMODEL,
            Attribute.NUMBEREXTRACTION, Attribute.SEGMENTATIONONBREAK,
            Attribute.FONT_PLACEABLES, Attribute.FOOTNOTE_PLACEABLES,
            Attribute.TABPLACEABLE, Attribute.PLACEABLES_OPTIMIZATION,
            Attribute.ACCEPT_TRACK_CHANGES, Attribute.EXTRACT_HIDDEN_TEXT,
            Attribute.EXTRACT_SMART_TAGS, Attribute.EXTRACT_INDEX_MARKERS,
            Attribute.EXTRACT_WORDCOMMENTS, Attribute.EXTRACT_EQUATIONS,
            Attribute.EXTRACT_DROPDOWNLIST,Attribute.TRANSLATE_NOTES_PAGE, Attribute.TRANSLATE_MASTER_SLIDES,
            		Attribute.TRANSLATE_MASTER_SLIDES_PPTX,Attribute.TRANSLATE_HIDDEN_SLIDES, Attribute.TRANSLATE_SLIDE_CONTENT,

            Attribute.NUMBER_EXTRACTION_REGEXP,
            Attribute.EXCEL_CONFIG_FILE,
            Attribute.EXCEL_CONFIG_FILE_CONTENT,
            Attribute.FILE_NAME,
            Attribute.FILE_EXTENSION,
            Attribute.FILE_MD5SUM,
            Attribute.FILTERS_VERSION,
            Attribute.PD_CHECKSUM,
            Attribute.TEMP_FILE_NAME,
            Attribute.PHASE_GROUP,
            Attribute.TOOL_GROUP
    };

    /**
     * Overlaps the root list on DATATYPE and WORDCOUNT and the segment list on WORDCOUNT and
     * MAXLEN, so membership alone does not tell which element a name came from. The trailing comma
     * is legal and adds no entry.
     */
    public static final String[] predefinedTranslatableAttributes = {
            Attribute.BLOCKID, Attribute.DATATYPE, Attribute.TYPE,
            Attribute.WORDCOUNT, Attribute.MAXLEN, Attribute.SUBID,
            Attribute.CANMERGE, Attribute.MERGED, };

    /**
     * Nine names; LOCKED here takes the LOCKED_TRUE/LOCKED_FALSE values, and REPETITION is the
     * only one of the names declared after the GOLDEN attribute's group that is listed.
     */
    public static final String[] predefinedSegmentAttributes = {
            Attribute.SEGMENTID, Attribute.WORDCOUNT, Attribute.LOCKED,
            Attribute.MODIFIED, Attribute.UNCONFIRMED,
            Attribute.AUTOPROPAGATED, Attribute.GTMT, Attribute.MAXLEN,
            Attribute.REPETITION };

}
