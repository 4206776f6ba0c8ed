package org.brarimex.foundation3.tbx;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple utility class for holding some string utilities for handling data from
 * TBX that might have trailing or leading white-space
 */
public class TbxStringUtils
{
    private static final String CR = "\r";
    private static final String FF = "\f";
    private static final String FS = "\u2007";
    private static final String HT = "\t";
    private static final String LB_U2028 = "\u2028";
    private static final String LB_U2029 = "\u2029";
    private static final String NBSP = "\u00A0";
    private static final String NL = "\n";
    private static final String NNBSP = "\u202F";
    private static final String RO = "\u2218";
    private static final String SPACE = " ";
    private static final String ZWS = "\u200B";

    /**
     * Every character in this class is replaced by a single space, newline included.
     */
    private static final Pattern SPECIAL_CHARS_REGEX = Pattern.compile("[" + CR + FF + HT + NL + LB_U2028 + LB_U2029
            + NBSP + RO + FS + NNBSP + ZWS + "]");

    private static final Pattern SPECIAL_CHARS_REGEX_WITHOUT_NEW_LINE = Pattern.compile("["
            + CR + FF + HT + LB_U2028 + LB_U2029
            + NBSP + RO + FS + NNBSP + ZWS + "]");

    /**
     * Term names replace only figure space, narrow no-break space and zero-width space. NBSP is
     * kept and handled separately.
     */
    private static final Pattern TERM_NAME_SPECIAL_CHARS_REGEX = Pattern.compile("[" + FS + NNBSP + ZWS + "]");

    /**
     * Trim whitespace from a string. This is mainly intended for use with
     * string read in directly from TBX, where it is likely to have leading or
     * trailing whitespace or multiple whitespace characters in a row.
     * 
     * @param all
     *            the string to trim
     * @return the trimmed string
     */
    public static String trimTermName(String all)
    {
        String result = replaceTermNameSpecialCharacters(all).trim();
        result = result.replaceAll("\\s+", SPACE);

        result = trimNbspFromStartAndEnd(result).trim();
        result = result.replaceAll("(" + NBSP + ")+", NBSP);
        return result;
    }

	/**
	 * Trim whitespace from a string. This is mainly intended for use with string read in directly from TBX, where it is likely to
	 * have leading or trailing whitespaces or multiple whitespace characters in a row.
	 *
	 * @param all
	 *            string to trim
	 *
	 * @return trimmed string (but retain any (with or without white-space around) newline characters)
	 */
	public static String trimTextExcludingNewLine(String all) {
		String result = replaceBrakingLineCharactersWithoutNewLine(all).trim();
		result = result.trim();
		// Any whitespace run that contains newlines collapses to one "\n". For example
		// "a\r\n\r\nb" turns into "a \n \nb", then into "a\nb".
		result = result.replaceAll("((\\s)*(\n)+(\\s)*)+", "\n");
		// Only runs of plain spaces collapse; they stand for the replaced special characters.
		result = result.replaceAll(" +", SPACE);

		return result;
	}

    /**
     * Trim whitespace from a string. This is mainly intended for use with
     * string read in directly from TBX, where it is likely to have leading or
     * trailing whitespace or multiple whitespace characters in a row.
     * 
     * @param all
     *            string to trim
     * @return trimmed string
     */
    public static String trimTextIncludingNewLine(String all)
    {
        // Newlines and the other special characters become spaces first, so "a\t\nb" turns into "a
        // b", then into "a b".
        String result = replaceBrakingLineCharacters(all).trim();
        result = result.replaceAll(" +", SPACE);

        return result;
    }

    private static String replaceBrakingLineCharacters(String cellValue)
    {
        Matcher matcher = SPECIAL_CHARS_REGEX.matcher(cellValue);

        // replaceAll resets the matcher, so the find() above does not cause the first match to be
        // skipped.
        if (matcher.find())
        {
            cellValue = matcher.replaceAll(SPACE);
        }

        return cellValue;
    }

    private static String replaceBrakingLineCharactersWithoutNewLine(String cellValue)
    {
        Matcher matcher = SPECIAL_CHARS_REGEX_WITHOUT_NEW_LINE.matcher(cellValue);

        if (matcher.find())
        {
            cellValue = matcher.replaceAll(SPACE);
        }

        return cellValue;
    }

    private static String replaceTermNameSpecialCharacters(String cellValue)
    {
        Matcher matcher = TERM_NAME_SPECIAL_CHARS_REGEX.matcher(cellValue);

        if (matcher.find())
        {
            cellValue = matcher.replaceAll(SPACE);
        }

        return cellValue;
    }

    private static String trimNbspFromStartAndEnd(String str)
    {
        // Strips runs of whitespace, NBSP and U+2218 from both ends only; inner characters are
        // kept.
        String regex = "[\\s\\u00A0\\u2218]+$";

        return str.replaceFirst(regex, "").replaceFirst("^[\\s\\u00A0\\u2218]+", "");
    }

}
