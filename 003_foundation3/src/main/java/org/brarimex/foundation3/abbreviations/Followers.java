package org.brarimex.foundation3.abbreviations;

import java.util.regex.Pattern;

import org.brarimex.foundation.locale.Locale;

/**
 * The Interface Followers.
 */
public interface Followers {

	/** The Constant KEY_FOLLOWERS. */
	public static final String KEY_FOLLOWERS = "followers";

	/** The Constant KEY_BREAKINGFOLLOWERS. */
	public static final String KEY_BREAKINGFOLLOWERS = "breakingFollowers";

	/**
	 * Gets the locale.
	 *
	 * @return the locale
	 */
	public Locale getLocale();

	/**
	 * Gets the followers.
	 *
	 * @return the followers
	 */
	public String[] getFollowers();

	/**
	 * Sets the followers.
	 *
	 * @param newTokens the new followers
	 */
	public void setFollowers(String[] newTokens);

	/**
	 * Gets the regexp.
	 *
	 * @return the regexp
	 */
	public Pattern getRegexp();

}
