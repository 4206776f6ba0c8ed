/*
 * Element names for the XCS document that XCSConstraintFactory builds. Each constant carries its
 * literal tag string, which both tag() and toString() return.
 */
package org.brarimex.foundation3.tbx.constraint;

public enum XCSTag {

	HEADER("header"), //$NON-NLS-1$

	TITLE("title"), //$NON-NLS-1$

	/**
	 * Name of the root element, also used as the DOCTYPE name.
	 */
	TBXXCS("TBXXCS"), //$NON-NLS-1$

	LANGUAGES("languages"), //$NON-NLS-1$

	LANG_INFO("langInfo"), //$NON-NLS-1$

	LANG_CODE("langCode"), //$NON-NLS-1$

	LANG_NAME("langName"), //$NON-NLS-1$

	TERM_NOTE_SPEC("termNoteSpec"), //$NON-NLS-1$

	CONTENTS("contents"), //$NON-NLS-1$

	DESCRIPT_SPEC("descripSpec"), //$NON-NLS-1$

	LEVELS("levels"), //$NON-NLS-1$

	DAT_CAT_SET("datCatSet"), //$NON-NLS-1$

	DAT_CAT_DOC("datCatDoc"), //$NON-NLS-1$

	DAT_CAT_MAP("datCatMap"), //$NON-NLS-1$

	DAT_CAT_TOKEN("datCatToken"), //$NON-NLS-1$

	DAT_CAT_DISPLAY("datCatDisplay"); //$NON-NLS-1$

	private String _value;

	private XCSTag(String value) {
		_value = value;
	}

	public String tag() {
		return _value;
	}

	@Override
	public String toString() {
		return tag();
	}
}
