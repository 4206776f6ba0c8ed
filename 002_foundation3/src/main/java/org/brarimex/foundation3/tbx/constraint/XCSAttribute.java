package org.brarimex.foundation3.tbx.constraint;

/**
 * The XML attribute names written into the XCS document.
 */
public enum XCSAttribute {

	NAME("name"), //$NON-NLS-1$

	VERSION("version"), //$NON-NLS-1$

	LANG("xml:lang"), //$NON-NLS-1$

	DAT_CAT_ID("datcatId"), //$NON-NLS-1$

	DATA_TYPE("datatype"), //$NON-NLS-1$

	TARGET_TYPE("targetType"); //$NON-NLS-1$

	private String _value;

	private XCSAttribute(String value) {
		_value = value;
	}

	public String attribute() {
		return _value;
	}

	@Override
	public String toString() {
		return attribute();
	}
}
