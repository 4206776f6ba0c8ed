package org.brarimex.foundation3.abbreviations;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.configuration.ConfigurationHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class AbbreviationsImpl.
 */
public class AbbreviationsImpl implements Abbreviations {

	/** The logger. */
	private static final Logger LOG = LoggerFactory.getLogger(AbbreviationsImpl.class);

	/** The locale. */
	private Locale locale;

	/** The tokens. */
	private String[] tokens = ArrayUtils.EMPTY_STRING_ARRAY;

	/** The pattern. */
	private Pattern pattern = null;

	/**
	 * Constructor for AbbreviationsImpl
	 *
	 * @param locale
	 * @param config
	 */
	public AbbreviationsImpl(Locale locale, Configuration config) {
		this.locale = locale;
		String[] tokens = ConfigurationHelper.getStringArray(config, KEY_ABBREVIATIONS, locale);
		setAbbreviations(tokens);
	}

	/**
	 * Gets the locale.
	 *
	 * @return the locale
	 */
	@Override
	public Locale getLocale() {
		return this.locale;
	}

	/**
	 * Gets the tokens.
	 *
	 * @return the tokens
	 */
	@Override
	public String[] getAbbreviations() {
		return tokens;
	}

	/**
	 * Sets the tokens.
	 *
	 * @param newTokens the new tokens
	 */
	@Override
	public void setAbbreviations(String[] newTokens) {
		tokens = newTokens;
		// Clearing the cached pattern makes the next getRegexp rebuild it from the new tokens.
		pattern = null;
	}

	/**
	 * We want to get rid of "may be null" situations.
	 *
	 * @return the boolean
	 */
	private boolean haveAbbreviations() {
		// A null or empty array, or an empty first token, yields no pattern, and getRegexp returns
		// null.
		if (ArrayUtils.isEmpty(getAbbreviations())) {
			return false;
		}
		// First abbreviation can not be empty
		if ((getAbbreviations().length >= 1) && StringUtils.isEmpty(getAbbreviations()[0])) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the regexp.
	 *
	 * @return the regexp
	 */
	@Override
	public Pattern getRegexp() {
		if ((pattern == null) && haveAbbreviations()) {
			final String regexp = getRegexpString();
			try {
				pattern = Pattern.compile(regexp);
			} catch (final PatternSyntaxException ex) {
				LOG.error("Error in abbreviation regexp `" + regexp + "': " + ex.getMessage());
				// Stays null, so each later call retries the compile and logs the error again.
				pattern = null;
			}
		}
		return pattern;
	}

	/**
	 * Gets the regexp string.
	 *
	 * @return the regexp string
	 */
	private String getRegexpString() {
		final StringBuffer result = new StringBuffer();
		final String[] abbrs = getAbbreviations();
		result.append("\\b(");
		for (int i = 0, max = abbrs.length; i < max; i++) {
			final String abbr = abbrs[i];
			// Only dots are escaped; other regex metacharacters in a token keep their meaning and
			// can make compiling fail.
			result.append(abbr.replaceAll("\\.", "\\\\."));
			if ((i < max - 1) && !StringUtils.isEmpty(abbrs[i + 1])) {
				result.append("|");
			}
		}
		// Example: {"Dr.", "Mr."} gives \b(Dr\.|Mr\.)\s*$, an abbreviation at the end of the text,
		// trailing whitespace allowed.
		result.append(")\\s*$");
		return result.toString();
	}

}
