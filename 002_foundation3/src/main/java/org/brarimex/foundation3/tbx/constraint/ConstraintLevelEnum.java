package org.brarimex.foundation3.tbx.constraint;

/**
 * The TBX levels a description may appear at; value() is the name written into the constraints.
 */
public enum ConstraintLevelEnum {

	TERM_ENTRY("termEntry"), //$NON-NLS-1$

	LANG_SET("langSet"), //$NON-NLS-1$

	TERM("term"); //$NON-NLS-1$

	private String _value;

	private ConstraintLevelEnum(String value) {
		_value = value;
	}

	public String value() {
		return _value;
	}
}
