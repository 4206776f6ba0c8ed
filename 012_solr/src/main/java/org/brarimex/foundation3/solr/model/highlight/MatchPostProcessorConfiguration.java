package org.brarimex.foundation3.solr.model.highlight;

import org.brarimex.foundation.locale.Locale;

/**
 * The MatchPostProcessorConfiguration class contains configuration for
 * execution of postprocessor.
 * 
 */
public class MatchPostProcessorConfiguration {
	/**
	 * Equality and hash use all four fields, so changing any of them while the object is a key in
	 * a hash map or set makes it unfindable.
	 */
	private Locale _locale;

	private boolean _score;

	private int _tags;

	private MatchPostProcessorType _type;

	public MatchPostProcessorConfiguration() {
		// No tag bits are enabled until enable, enableAll or setTags is called.
		_tags = 0;
	}

	/**
	 * Disable bit by type.
	 * 
	 * @param type
	 *            tag type
	 */
	public void disable(TagType type) {
		// Clears only this tag's bit and keeps the others. Disabling a bit that is already clear
		// has no effect.
		_tags = type.disable(_tags);
	}

	/**
	 * Disable bit by types.
	 * 
	 * @param types
	 *            tag types
	 */
	public void disableAll(TagType... types) {
		for (TagType type : types) {
			disable(type);
		}
	}

	/**
	 * Enable bit by type.
	 * 
	 * @param type
	 *            tag type
	 */
	public void enable(TagType type) {
		_tags = type.enable(_tags);
	}

	/**
	 * Enable bit by types.
	 * 
	 * @param types
	 *            tag types
	 */
	public void enableAll(TagType... types) {
		for (TagType type : types) {
			enable(type);
		}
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
		MatchPostProcessorConfiguration other = (MatchPostProcessorConfiguration) obj;
		if (_locale == null) {
			if (other._locale != null) {
				return false;
			}
		} else if (!_locale.equals(other._locale)) {
			return false;
		}
		if (_score != other._score) {
			return false;
		}
		if (_tags != other._tags) {
			return false;
		}
		if (_type != other._type) {
			return false;
		}
		return true;
	}

	/**
	 * @return the locale
	 */
	public Locale getLocale() {
		return _locale;
	}

	/**
	 * Get integer with tags.
	 * 
	 * @return tags integer
	 */
	public int getTags() {
		return _tags;
	}

	/**
	 * @return the type
	 */
	public MatchPostProcessorType getType() {
		return _type;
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
		result = prime * result
				+ ((_locale == null) ? 0 : _locale.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (_score ? 1231 : 1237);
		result = prime * result + _tags;
		result = prime * result + ((_type == null) ? 0 : _type.hashCode());
		return result;
	}

	/**
	 * Check whether bit is enabled.
	 * 
	 * @param type
	 *            tag type
	 * 
	 * @return true if bit is enabled
	 */
	public boolean is(TagType type) {
		return type.is(_tags);
	}

	/**
	 * @return the score
	 */
	public boolean isScore() {
		return _score;
	}

	/**
	 * @param locale
	 *            the locale to set
	 */
	public void setLocale(Locale locale) {
		_locale = locale;
	}

	/**
	 * @param score
	 *            the score to set
	 */
	public void setScore(boolean score) {
		_score = score;
	}

	/**
	 * Set integer with tags.
	 * 
	 * @param tags
	 *            tags integer
	 */
	public void setTags(int tags) {
		_tags = tags;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(MatchPostProcessorType type) {
		_type = type;
	}
}
