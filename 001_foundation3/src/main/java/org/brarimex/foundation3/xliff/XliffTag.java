package org.brarimex.foundation3.xliff;

/**
 * Each constant maps to the literal element name written in the XML. tag() returns that text,
 * prefix included for the gs4tr extension elements.
 */
public enum XliffTag {

	ROOT("xliff"), //$NON-NLS-1$
	FILE("file"), //$NON-NLS-1$
	HEADER("header"), //$NON-NLS-1$
	GROUP("group"), //$NON-NLS-1$
	SEGMENT("trans-unit"), //$NON-NLS-1$
	SOURCE("source"), //$NON-NLS-1$
	TARGET("target"), //$NON-NLS-1$
	MARKER("mrk"), //$NON-NLS-1$
	NOTE("note"), //$NON-NLS-1$
	PHASE_GROUP("phase-group"), //$NON-NLS-1$
	PHASE("phase"), //$NON-NLS-1$
	TOOL("tool"), //$NON-NLS-1$
	SKELETON("skl"), //$NON-NLS-1$
	INTERNAL_FILE("internal-file"), //$NON-NLS-1$
	GLOSSARY("glossary"), //$NON-NLS-1$
	ALT_TRANS("alt-trans"), //$NON-NLS-1$
	/**
	 * Extension elements, held as prefixed names. The xmlns:gs4tr declaration must be in scope
	 * where they are written.
	 */
	REVIEW("gs4tr:review"), //$NON-NLS-1$
	REVIEW_NOTE("gs4tr:note"), //$NON-NLS-1$
	GRADE("gs4tr:grade"), //$NON-NLS-1$
	SEGMENT_NOTE("gs4tr:segment-note"), //$NON-NLS-1$
	SEGMENT_REVISION("gs4tr:segment-revision"), //$NON-NLS-1$
	/**
	 * Whitespace around a segment, held inside its trans-unit. The pos attribute tells whether it
	 * comes before or after the segment (XliffWhitespacePositionEnum).
	 */
	WHITESPACE("gs4tr:ws"); //$NON-NLS-1$

	private String _tag;

	XliffTag(String tag) {
		_tag = tag;
	}

	public String tag() {
		return _tag;
	}
}
