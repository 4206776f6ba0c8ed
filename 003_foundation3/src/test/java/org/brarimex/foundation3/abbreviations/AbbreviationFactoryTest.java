/*
 * Checks three AbbreviationFactory lookups: abbreviations, followers and breaking followers. Each
 * returns an object whose regular expression is tried on sample text. A null configuration uses
 * only the built-in settings. A user Configuration with the key abbreviations.en replaces the
 * English list instead of extending it, and setting the list to a single empty string leaves no
 * pattern at all.
 */
package org.brarimex.foundation3.abbreviations;

import static org.junit.Assert.*;

import java.util.regex.Pattern;

import org.apache.commons.configuration.BaseConfiguration;
import org.brarimex.foundation.locale.Locale;
import org.junit.Test;

public class AbbreviationFactoryTest {

    /** Job 1: patterns per locale from the shipped system settings, user settings over them. */
    @Test
    public void patternsPerLocaleFromSystemAndUserConfiguration() {
        AbbreviationFactory factory = new AbbreviationFactory();
        Pattern german = factory.getAbbreviations(Locale.makeLocale("de-DE"), null).getRegexp();
        assertTrue(german.matcher("siehe z.B. ").find());
        assertFalse(german.matcher("Hello Mr.").find());
        assertTrue(factory.getAbbreviations(Locale.US, null).getRegexp().matcher("Hello Mr.").find());
        assertFalse(factory.getAbbreviations(Locale.US, null).getRegexp().matcher("Hello Mrs").find());
        // Followers match a lowercase word, so capitalised Smith finds nothing. Breaking followers
        // must match The as a whole word, not as the start of Theory.
        assertTrue(factory.getFollowers(Locale.US, null).getRegexp().matcher("smith said").find());
        assertFalse(factory.getFollowers(Locale.US, null).getRegexp().matcher("Smith said").find());
        assertTrue(factory.getBreakingFollowers(Locale.US, null).getRegexp().matcher("The end").find());
        assertFalse(factory.getBreakingFollowers(Locale.US, null).getRegexp().matcher("Theory").find());

        BaseConfiguration user = new BaseConfiguration();
        user.setProperty("abbreviations.en", "approx.,Sr.");
        Abbreviations mine = factory.getAbbreviations(Locale.US, user);
        assertArrayEquals(new String[] { "approx.", "Sr." }, mine.getAbbreviations());
        assertTrue(mine.getRegexp().matcher("It is approx.").find());
        assertFalse(mine.getRegexp().matcher("Hello Mr.").find());
        mine.setAbbreviations(new String[] { "" });
        assertNull(mine.getRegexp());
    }
}
