/*
 * Maps each of two constants to the lowercase string that annotates() returns, one for source and
 * one for target.
 */
package org.brarimex.foundation3.xliff.model;

public enum XliffSegmentAnnotatesEnum {
    SOURCE("source"), TARGET("target");

    private String _annotates;

    XliffSegmentAnnotatesEnum(String annotates) {
        _annotates = annotates;
    }

    public String annotates() {
        return _annotates;
    }
}
