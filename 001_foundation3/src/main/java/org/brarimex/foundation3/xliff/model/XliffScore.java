package org.brarimex.foundation3.xliff.model;

/**
 * A match score from 0 to 100, or -1 for none.
 */
public class XliffScore {

	private int _value;

	public XliffScore(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
