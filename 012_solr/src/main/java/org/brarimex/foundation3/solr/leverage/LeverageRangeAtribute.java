/*
 * Mutable bean for one numeric attribute range: field name, from and to bounds, whether each end
 * is inclusive, and a priority weight. Equality and hashing cover all six fields.
 */
package org.brarimex.foundation3.solr.leverage;

public class LeverageRangeAtribute {

	/**
	 * No constructor sets the field name; it is set only through setFieldName.
	 */
	private String _fieldName;
	
	private long _from;

	private boolean _includeEnd;

	private boolean _includeStart;

	private float _priority;

	private long _to;

	public LeverageRangeAtribute() {
	}

	/**
	 * Arguments go in the order from, includeEnd, includeStart, priority, to, so the end flag
	 * comes before the start flag.
	 */
	public LeverageRangeAtribute(long from, boolean includeEnd, boolean includeStart, float priority, long to) {
		super();
		_from = from;
		_includeEnd = includeEnd;
		_includeStart = includeStart;
		_priority = priority;
		_to = to;
	}
	
	/**
	 * Leaves priority at 0.
	 */
	public LeverageRangeAtribute(long from, boolean includeEnd, boolean includeStart, long to) {
		super();
		_from = from;
		_includeEnd = includeEnd;
		_includeStart = includeStart;
		_to = to;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LeverageRangeAtribute other = (LeverageRangeAtribute) obj;
		if (_fieldName == null) {
			if (other._fieldName != null)
				return false;
		} else if (!_fieldName.equals(other._fieldName))
			return false;
		if (_from != other._from)
			return false;
		if (_includeEnd != other._includeEnd)
			return false;
		if (_includeStart != other._includeStart)
			return false;
		// Compares float bit patterns, so NaN equals NaN while 0.0 and -0.0 differ, which matches
		// the hash.
		if (Float.floatToIntBits(_priority) != Float.floatToIntBits(other._priority))
			return false;
		if (_to != other._to)
			return false;
		return true;
	}

	public String getFieldName() {
		return _fieldName;
	}

	public long getFrom() {
		return _from;
	}

	public float getPriority() {
		return _priority;
	}

	public long getTo() {
		return _to;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_fieldName == null) ? 0 : _fieldName.hashCode());
		// Folds the long into an int by XOR of its high and low halves, following the
		// Long.hashCode pattern.
		result = prime * result + (int) (_from ^ (_from >>> 32));
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (_includeEnd ? 1231 : 1237);
		result = prime * result + (_includeStart ? 1231 : 1237);
		result = prime * result + Float.floatToIntBits(_priority);
		result = prime * result + (int) (_to ^ (_to >>> 32));
		return result;
	}

	public boolean isIncludeEnd() {
		return _includeEnd;
	}

	public boolean isIncludeStart() {
		return _includeStart;
	}

	public void setFieldName(String fieldName) {
		_fieldName = fieldName;
	}

	public void setFrom(long from) {
		_from = from;
	}

	public void setIncludeEnd(boolean includeEnd) {
		_includeEnd = includeEnd;
	}

	public void setIncludeStart(boolean includeStart) {
		_includeStart = includeStart;
	}

	public void setPriority(float priority) {
		_priority = priority;
	}

	public void setTo(long to) {
		_to = to;
	}
}
