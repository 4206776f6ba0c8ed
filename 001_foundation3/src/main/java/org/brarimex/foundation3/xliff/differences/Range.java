/*
 * Value type for a character interval. Equality, hashing and ordering all use both offset and
 * length, so they agree with one another.
 */
package org.brarimex.foundation3.xliff.differences;

import java.io.Serializable;

/**
 * <p>
 * Range represents a interval (offset, length).
 * </p>
 * <p>
 * Natural ordering of Range by offset following by length
 * </p>
 * 
 */
public class Range implements Comparable<Range>, Serializable {

	private static final long serialVersionUID = 1L;
	private int _length;
	private int _offset;

	public Range(int offset, int length) {
		_offset = offset;
		_length = length;
	}

	@Override
	public int compareTo(Range range) {
		// A null argument returns -1 instead of throwing. Example: 2:1 against 2:3 has equal
		// offsets and the shorter length, so it gives -1.
		if (range == null) {
			return -1;
		}

		int rangeOffset = range.getOffset();
		int rangeLength = range.getLength();
		if (_offset < rangeOffset) {
			return -1;
		}
		if (_offset > rangeOffset) {
			return 1;
		}
		if (_length < rangeLength) {
			return -1;
		}
		if (_length > rangeLength) {
			return 1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so an instance of a subclass never equals a plain
		// Range.
		if (getClass() != obj.getClass())
			return false;
		Range other = (Range) obj;
		if (_length != other._length)
			return false;
		if (_offset != other._offset)
			return false;
		return true;
	}

	public int getLength() {
		return _length;
	}

	public int getOffset() {
		return _offset;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + _length;
		result = prime * result + _offset;
		return result;
	}

	/**
	 * Both fields can be set, so a Range changed while it is held in a hash-based or sorted
	 * collection ends up out of place there.
	 */
	public void setLength(int length) {
		_length = length;
	}

	public void setOffset(int offset) {
		_offset = offset;
	}

	@Override
	public String toString() {
		return _offset + ":" + _length;
	}
}
