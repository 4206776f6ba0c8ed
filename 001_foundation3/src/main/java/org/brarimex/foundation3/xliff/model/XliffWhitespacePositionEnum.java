/*
 * Two whitespace positions, BEFORE and AFTER, each holding the lowercase string that position()
 * returns.
 */
package org.brarimex.foundation3.xliff.model;

public enum XliffWhitespacePositionEnum {
    BEFORE("before"), AFTER("after"); //$NON-NLS-1$ //$NON-NLS-2$

    private String _position;

    private XliffWhitespacePositionEnum(String position) {
        _position = position;
    }

    public String position() {
        return _position;
    }
}
