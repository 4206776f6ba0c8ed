package org.brarimex.foundation3.abbreviations;

import java.util.regex.Pattern;

import org.brarimex.foundation.locale.Locale;

/**
 * The Interface Abbreviations.
 */
public interface Abbreviations {

	/** The Constant KEY_ABBREVIATIONS. */
	public static final String KEY_ABBREVIATIONS = "abbreviations";

	/**
	 * Gets the locale.
	 *
	 * @return the locale
	 */
	public Locale getLocale();

	/**
	 * Gets the tokens.
	 *
	 * @return the tokens
	 */
	public String[] getAbbreviations();

	/**
	 * Sets the tokens.
	 *
	 * @param newTokens the new abbreviations
	 */
	public void setAbbreviations(String[] newTokens);

	/**
	 * Gets the regexp.
	 *
	 * @return the regexp
	 */
	public Pattern getRegexp();

}
