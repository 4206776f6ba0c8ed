package org.brarimex.foundation3.xliff;

/**
 * Each constant maps to the literal attribute name written in the XML. attribute() returns that
 * text, which differs from the constant's name().
 */
public enum XliffAttribute {

	ALT_TRANS_TYPE("alttranstype"), //$NON-NLS-1$
	ANNOTATES("annotates"), //$NON-NLS-1$
	APPROVED("approved"), //$NON-NLS-1$
	/**
	 * Values starting with "gs4tr:" are prefixed names held as plain strings. The xmlns:gs4tr
	 * declaration (GS4TR_NAMESPACE) must be in scope where they are written.
	 */
	AUTOPROPAGATED("gs4tr:autopropagated"), //$NON-NLS-1$
	CAN_MERGE("gs4tr:can-merge"), //$NON-NLS-1$
	CAN_EDIT_SOURCE("gs4tr:can-edit-source"), //$NON-NLS-1$
	COMPANY_NAME("company-name"), //$NON-NLS-1$
	CONTACT_NAME("contact-name"), //$NON-NLS-1$
	CONTACT_EMAIL("contact-email"), //$NON-NLS-1$
	CONTACT_PHONE("contact-phone"), //$NON-NLS-1$
	CTYPE("ctype"), //$NON-NLS-1$
	DATATYPE("datatype"), //$NON-NLS-1$
	DATE("date"), //$NON-NLS-1$
	/**
	 * The name of the default namespace declaration, not an ordinary attribute.
	 */
	DEFAULT_NAMESPACE("xmlns"), //$NON-NLS-1$
	EDITOR_OPTIONS("gs4tr:editor-options"), //$NON-NLS-1$
	EDIT_STATUS("gs4tr:editStatus"), //$NON-NLS-1$
	EQUIVALENT_TEXT("equiv-text"), //$NON-NLS-1$
	EXTRADATA("extradata"), //$NON-NLS-1$
	EXTYPE("extype"), //$NON-NLS-1$
	FILE_LEVEL_INFO("gs4tr:fileLevelInfo"), //$NON-NLS-1$
	FILTER_CONFIGURATION("gs4tr:filter-configuration"), //$NON-NLS-1$
	FILTERS_VERSION("gs4tr:filters-version"), //$NON-NLS-1$
	UUID("gs4tr:uuid"), // $NON-NLS-1$
	FROM("from"), //$NON-NLS-1$
	REVIEW_GRADE("grade"), //$NON-NLS-1$
	REVIEW_GRADE_ID("gId"), //$NON-NLS-1$
	GS4TR_PHASE_NAME("gs4tr:phase-name"), //$NON-NLS-1$
	GS4TR_NAMESPACE("xmlns:gs4tr"), //$NON-NLS-1$
	HEIGHT("gs4tr:height"), //$NON-NLS-1$
	ID_ATTRIBUTE("id"), //$NON-NLS-1$
	JOB_ID("job-id"), //$NON-NLS-1$
	LOCKED("gs4tr:locked"), //$NON-NLS-1$
	MARKED_FOR_MT("gs4tr:marked-for-mt"), //$NON-NLS-1$
	MARKER_ID("mid"), //$NON-NLS-1$
	MARKER_TYPE("mtype"), //$NON-NLS-1$
	MATCH_QUALITY("match-quality"), //$NON-NLS-1$
	MAXLEN("gs4tr:maxlen"), //$NON-NLS-1$
	/**
	 * A _NONAMESPACE constant has the same local name as its gs4tr: partner but no prefix. In XML
	 * the two are different attributes.
	 */
	MAXLEN_NONAMESPACE("maxlen"), //$NON-NLS-1$
	MIF_PARAID("gs4tr:mifParaId"), //$NON-NLS-1$
	MIF_PARAID_NONAMESPACE("mifParaId"), //$NON-NLS-1$
	MIF_NONPARAID("gs4tr:mifNonParaId"), //$NON-NLS-1$
	MIF_NONPARAID_NONAMESPACE("mifNonParaId"), //$NON-NLS-1$
	MIF_PARASPLIT("gs4tr:mifParaSplit"), //$NON-NLS-1$
	MIF_PARASPLIT_NONAMESPACE("mifParaSplit"), //$NON-NLS-1$
	MIF_PARASTRINGSTART("gs4tr:mifParaStringStart"), //$NON-NLS-1$
	MIF_PARASTRINGSTART_NONAMESPACE("mifParaStringStart"), //$NON-NLS-1$
	MIF_PARASTRINGEND("gs4tr:mifParaStringEnd"), //$NON-NLS-1$
	MIF_PARASTRINGEND_NONAMESPACE("mifParaStringEnd"), //$NON-NLS-1$
	MIF_PARAPLACEABLESTART("gs4tr:mifParaPlaceableStart"), //$NON-NLS-1$
	MIF_PARAPLACEABLESTART_NONAMESPACE("mifParaPlaceableStart"), //$NON-NLS-1$
	MODIFIED("gs4tr:modified"), //$NON-NLS-1$
	ORIGINAL_FILE("original"), //$NON-NLS-1$
	MERGED("gs4tr:merged"), //$NON-NLS-1$
	EMPTY("gs4tr:empty"), //$NON-NLS-1$
	OFFLINE_TM("gs4tr:offline-tm"), //$NON-NLS-1$
	ORIGINALBLOCK("gs4tr:originalblock"), //$NON-NLS-1$
	OUT_FOR_REVIEW("gs4tr:out-for-review"), //$NON-NLS-1$
	PHASE_NAME("phase-name"), //$NON-NLS-1$
	POS("pos"), //$NON-NLS-1$
	PROCCES_NAME("process-name"), //$NON-NLS-1$
	QA_MODEL("gs4tr:qa-model"), //$NON-NLS-1$
	REPETITION("gs4tr:repetition"), //$NON-NLS-1$
	REPLACEMENT("gs4tr:replacement"), //$NON-NLS-1$
	REPSCORE("gs4tr:repscore"), //$NON-NLS-1$
	REFERENCE_ID("rid"), //$NON-NLS-1$
	RESOURCE_NAME("resname"), //$NON-NLS-1$
	RESOURCE_TYPE("restype"), //$NON-NLS-1$
	REVIEW_SCORE("score"), //$NON-NLS-1$
	SCORE("gs4tr:score"), //$NON-NLS-1$
	SECONDARY("gs4tr:secondary"), //$NON-NLS-1$
	SECONDARY_NONAMESPACE("secondary"), //$NON-NLS-1$
	SEGINFO("gs4tr:seginfo"), //$NON-NLS-1$
	SEGINFO_NONAMESPACE("seginfo"), //$NON-NLS-1$
	SEGMENT_ID("segmentid"), // $NON-NLS-1$
	SEGMENT_NOTE_ID("snid"), //$NON-NLS-1$
	SEGMENT_NOTE_TYPE("segment-note-type"), //$NON-NLS-1$
	SEGMENTATION_TYPE("segType"), //$NON-NLS-1$
	SEGMENTED("gs4tr:segmented"), //$NON-NLS-1$
	SEGTYPE("gs4tr:segtype"), //$NON-NLS-1$
	SIMPLIFIER("gs4tr:simplifier"), //$NON-NLS-1$
	SKELETON_HREF_ATTRIBUTE("href"), //$NON-NLS-1$
	SOURCE_LOCALE("source-language"), //$NON-NLS-1$
	SPLIT_FILE("gs4tr:split-file"), //$NON-NLS-1$
	SPLIT_FILE_SEQUENCE("gs4tr:split-file-sequence"), //$NON-NLS-1$
	STATE("state"), //$NON-NLS-1$
	STATE_QUALIFIER("state-qualifier"), //$NON-NLS-1$
	SUBID("xid"), //$NON-NLS-1$
	TARGETENCODING("gs4tr:target-encoding"), //$NON-NLS-1$
	TARGETEOL("gs4tr:target-eol"), //$NON-NLS-1$
	TARGETENCODING_NONAMESPACE("target-encoding"), //$NON-NLS-1$
	TARGET_LOCALE("target-language"), //$NON-NLS-1$
	TIMESTAMP("timestamp"), //$NON-NLS-1$
	TOOL_ID("tool-id"), //$NON-NLS-1$
	TOOL_NAME("tool-name"), //$NON-NLS-1$
	TOOL_VERSION("tool-version"), //$NON-NLS-1$
	TOTAL_SEGMENT_COUNT("gs4tr:total-segment-count"), //$NON-NLS-1$
	TRANSLATE("translate"), //$NON-NLS-1$
	TRANSLATED_SEGMENT_COUNT("gs4tr:translated-segment-count"), //$NON-NLS-1$
	UNCONFIRMED("gs4tr:unconfirmed"), //$NON-NLS-1$
	USER_ATTRIBUTES("gs4tr:user-attributes"), //$NON-NLS-1$
	SYSTEM_ATTRIBUTES("gs4tr:system-attributes"), //$NON-NLS-1$
	USER_ATTRIBUTES_NONAMESPACE("user-attributes"), //$NON-NLS-1$
	VERSION("version"), //$NON-NLS-1$
	MD5CHECKSUM("gs4tr:md5checksum"), //$NON-NLS-1$
	WIDTH("gs4tr:width"), //$NON-NLS-1$
	WORDCOUNT("gs4tr:wordcount"), //$NON-NLS-1$
	WORDCOUNT_NONAMESPACE("wordcount"), //$NON-NLS-1$
	X("gs4tr:x"), //$NON-NLS-1$
	/**
	 * A namespace URI, not an attribute name. It is the value of xmlns in XLIFF 1.2 documents.
	 */
	XLIFF_SCHEMA_URI("urn:oasis:names:tc:xliff:document:1.2"), //$NON-NLS-1$
	/**
	 * The xml prefix is predefined, so this name needs no declaration.
	 */
	XML_SPACE("xml:space"), //$NON-NLS-1$
	GS4TR_USER_NAME("gs4tr:username"), // $NON-NLS-1$
	GS4TR_TIMESTAMP("gs4tr:timestamp"), //$NON-NLS-1$
	Y("gs4tr:y"), //$NON-NLS-1$
	GS4TR_DISPLAY_TEXT("gs4tr:display-text"), //$NON-NLS-1$
	DISPLAY_TEXT("display-text"), // $NON-NLS-1$
	GS4TR_PLACEABLE_REQUIRED("gs4tr:required"), //$NON-NLS-1$
	PLACEABLE_REQUIRED("required"), //$NON-NLS-1$
	GS4TR_PLACEABLE_FAKE("gs4tr:fake"), //$NON-NLS-1$
	PLACEABLE_FAKE("fake"), //$NON-NLS-1$
	ENGINE("gs4tr:engine"), //$NON-NLS-1$
	/**
	 * GS4TR_STATE and GS4TR_STATE_QUALIFIER are separate attributes from the unprefixed STATE and
	 * STATE_QUALIFIER.
	 */
	GS4TR_STATE("gs4tr:state"), //$NON-NLS-1$
	GS4TR_STATE_QUALIFIER("gs4tr:state-qualifier"), //$NON-NLS-1$
	GS4TR_HIDDEN("gs4tr:hidden"), //$NON-NLS-1$
	XLIFF_MODULE_VERSION("gs4tr:xliff-module-version"), //$NON-NLS-1$
	TOTAL_HIDDEN_SEGMENT_COUNT("gs4tr:total-hidden-segment-count"), //$NON-NLS-1$
	TOTAL_HIDDEN_SEGMENT_WORDCOUNT("gs4tr:total-hidden-segment-wordcount"), //$NON-NLS-1$
	TOTAL_TRANSLATED_HIDDEN_SEGMENT_COUNT("gs4tr:total-translated-hidden-segment-count"); //$NON-NLS-1$

	private String _attribute;

	XliffAttribute(String attribute) {
		_attribute = attribute;
	}

	/**
	 * Includes any prefix, e.g. "gs4tr:locked" for LOCKED.
	 */
	public String attribute() {
		return _attribute;
	}

}
