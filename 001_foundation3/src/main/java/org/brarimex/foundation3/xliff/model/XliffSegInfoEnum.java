/*
 * Lists the seg-info keys, each holding the attribute name used for it in the helper's XML and
 * map.
 */
package org.brarimex.foundation3.xliff.model;

public enum XliffSegInfoEnum {
	USERNAME("username"),
	TIMESTAMP("timestamp"),
	PHASENAME("phase-name"),
	TOOLNAME("tool-name"),
	TOOLVERSION("tool-version"),
	SET("set"),
	SM("sm");

	private String _name;

	private XliffSegInfoEnum(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
