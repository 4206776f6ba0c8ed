/*
 * Lists element names of the DCA form of TBX. tag() and toString both return the bare XML name, so
 * a constant can be compared with an element's getName() or joined into a path.
 */
package org.brarimex.foundation3.tbx;

/**
 * Enum used for DCA tags.
 */
public enum TbxDcaTag {

	CONCEPT_ENTRY("conceptEntry"),
	ADMIN_GROUP("adminGrp"),
	BODY("body"),
	DESCRIPTION("descrip"),
	DESCRIPTION_GROUP("descripGrp"),
	ENCODING_DESCRIPTION("encodingDesc"),
	FILE_DESCRIPTION("fileDesc"),
	HEADER("martifHeader"),
	LANGUAGE_SEC("langSec"),
	NTIG("ntig"),
	PARAGRAPH("p"),
	SOURCE_DESCRIPTION("sourceDesc"),
	TERM("term"),
	TERM_ENTRY("termEntry"),
	TERM_GROUP("termGrp"),
	TERM_NOTE("termNote"),
	TEXT("text"),
	TIG("tig"),
	TITLE("title"),
	TITLE_STAMP("titleStmt"),
	/**
	 * TbxAuxInfoIteratorHelper checks for this name to add the enclosing element's descriptions to
	 * a termSec's list.
	 */
	TERM_SEC("termSec"),
	TBX("tbx"),
    /**
     * Takes its name from TbxConstants.STYLE, so the two stay equal.
     */
    STYLE(TbxConstants.STYLE);

    private String _value;

    private TbxDcaTag(String value) {
        _value = value;
    }

    /**
     * Returns the String expression of the TBX tag.
     * 
     * @return tbx tag
     */
    public String tag() {
    	return _value;
    }

    @Override
    public String toString() {
        return tag();
    }
}
