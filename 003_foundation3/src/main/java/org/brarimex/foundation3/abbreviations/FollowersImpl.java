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
 * The Class FollowersImpl.
 */
public class FollowersImpl implements Followers {

	/** The logger. */
	private static final Logger LOG = LoggerFactory.getLogger(FollowersImpl.class);

	/** The locale. */
	private Locale locale;

	/** The tokens. */
	private String[] tokens = ArrayUtils.EMPTY_STRING_ARRAY;

	/** The pattern. */
	private Pattern pattern = null;

	/**
	 * Constructor for FollowersImpl
	 *
	 * @param locale
	 * @param config
	 * @param breaking
	 */
	public FollowersImpl(Locale locale, Configuration config, boolean breaking) {
		this.locale = locale;
		// The flag only chooses which configuration key supplies the tokens.
		String key = (breaking) ?
				Followers.KEY_BREAKINGFOLLOWERS :
				Followers.KEY_FOLLOWERS;
		String[] tokens = ConfigurationHelper.getStringArray(config, key, locale);
		setFollowers(tokens);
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
	public String[] getFollowers() {
		return tokens;
	}

	/**
	 * Sets the tokens.
	 *
	 * @param newTokens the new tokens
	 */
	@Override
	public void setFollowers(String[] newTokens) {
		tokens = newTokens;
		// Clearing the cached pattern makes the next getRegexp rebuild it from the new tokens.
		pattern = null;
	}

	/**
	 * We want to get rid of "may be null" situations.
	 *
	 * @return the boolean
	 */
	private boolean haveFollowers() {
		// A null or empty array, or an empty first token, yields no pattern, and getRegexp returns
		// null.
		if (ArrayUtils.isEmpty(getFollowers())) {
			return false;
		}
		if ((getFollowers().length >= 1) && StringUtils.isEmpty(getFollowers()[0])) {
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
		if ((pattern == null) && haveFollowers()) {
			final String regexp = getRegexpString();
			try {
				pattern = Pattern.compile(regexp);
			} catch (final PatternSyntaxException ex) {
				LOG.error("Error in follower regexp `" + regexp + "': " + ex.getMessage());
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
		final String[] follows = getFollowers();
		result.append("^(");
		for (int i = 0, max = follows.length; i < max; i++) {
			final String follow = follows[i];
			// Only dots are escaped; other regex metacharacters in a token keep their meaning and
			// can make compiling fail.
			result.append(follow.replaceAll("\\.", "\\\\."));
			if ((i < max - 1) && !StringUtils.isEmpty(follows[i + 1])) {
				result.append("|");
			}
		}
		// Example: {"a", "b"} gives ^(a|b)\b, a follower at the start of the text ending at a word
		// boundary.
		result.append(")\\b");
		return result.toString();
	}

}
