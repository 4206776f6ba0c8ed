package org.brarimex.foundation3.solr.model.highlight;

/**
 * The MatchRange class holds the start and end offsets of a match. Ranges are ordered by start,
 * then by end.
 * 
 */
public class MatchRange implements Comparable<MatchRange> {
	private int _end;

	private int _start;

	public MatchRange(int start, int end) {
		_start = start;
		_end = end;
	}

	@Override
	public int compareTo(MatchRange other) {
		int result = Integer.compare(_start, other._start);
		return result != 0 ? result : Integer.compare(_end, other._end);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		MatchRange other = (MatchRange) obj;
		return _start == other._start && _end == other._end;
	}

	/**
	 * @return the end offset
	 */
	public int getEnd() {
		return _end;
	}

	/**
	 * @return the start offset
	 */
	public int getStart() {
		return _start;
	}

	@Override
	public int hashCode() {
		return 31 * _start + _end;
	}

	/**
	 * @param end
	 *            the end offset to set
	 */
	public void setEnd(int end) {
		_end = end;
	}

	/**
	 * @param start
	 *            the start offset to set
	 */
	public void setStart(int start) {
		_start = start;
	}

	@Override
	public String toString() {
		return "[" + _start + "," + _end + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
