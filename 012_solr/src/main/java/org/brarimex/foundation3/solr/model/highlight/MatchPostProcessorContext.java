package org.brarimex.foundation3.solr.model.highlight;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.mutable.MutableInt;

/**
 * The MatchPostProcessorContext class keeps context for postprocessing.
 * 
 */
public class MatchPostProcessorContext {
	private final Map<MatchRange, MutableInt> _infos;

	private float _score;

	public MatchPostProcessorContext() {
		// The TreeMap keeps ranges in MatchRange's natural order, which is also the order toString
		// prints them. MatchRange therefore has to be Comparable.
		this._infos = new TreeMap<MatchRange, MutableInt>();
		_score = 0.0f;
	}

	/**
	 * Clear context.
	 */
	public void clear() {
		_infos.clear();
		_score = 0.0f;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MatchPostProcessorContext other = (MatchPostProcessorContext) obj;
		if (_infos == null) {
			if (other._infos != null) {
				return false;
			}
		} else if (!_infos.equals(other._infos)) {
			return false;
		}
		if (Float.floatToIntBits(_score) != Float.floatToIntBits(other._score)) {
			return false;
		}
		return true;
	}

	/**
	 * Get integer tags information for requested range or null.
	 * 
	 * @param range
	 *            match range
	 * 
	 * @return mutable integer
	 */
	public MutableInt get(MatchRange range) {
		// Returns the stored MutableInt itself, so changing it changes the context. Returns null
		// when the range has no entry.
		return _infos.get(range);
	}

	/**
	 * @return the infos
	 */
	public Map<MatchRange, MutableInt> getInfos() {
		// This is the live map, not a copy.
		return _infos;
	}

	/**
	 * @return the score
	 */
	public float getScore() {
		return _score;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_infos == null) ? 0 : _infos.hashCode());
		result = prime * result + Float.floatToIntBits(_score);
		return result;
	}

	/**
	 * Merge bits for requested index/offset forming new range with replacement.
	 * 
	 * @param range
	 *            match range
	 * @param tags
	 *            tag bits
	 */
	public void merge(MatchRange range, int tags) {
		MutableInt temp = _infos.get(range);
		if (temp == null) {
			temp = new MutableInt(0);
			_infos.put(range, temp);
		}
		// Bits are only ever added here, never cleared. A new range starts at 0, so merge(r, 5)
		// followed by merge(r, 2) leaves 7.
		temp.setValue(temp.intValue() | tags);
	}

	/**
	 * Put tags info into context.
	 * 
	 * @param range
	 *            match range
	 * @param info
	 *            tags info in mutable int
	 * 
	 * @return previous value or null
	 */
	public MutableInt put(MatchRange range, MutableInt info) {
		return _infos.put(range, info);
	}

	/**
	 * @param score
	 *            the score to set
	 */
	public void setScore(float score) {
		this._score = score;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append('{').append("score=").append(this._score);
		for (Map.Entry<MatchRange, MutableInt> entry : _infos.entrySet()) {
			builder.append(',').append(entry.getKey()).append('=');
			// Prints, for example, {score=0.5,<range>=[WORD,CASE]}.
			TagType.append(builder, entry.getValue().intValue());
		}
		builder.append('}');
		return builder.toString();
	}
}
