/*
 * Checks that Locale.makeLocale canonicalises the case and separators of language, script and
 * region, matches the predefined constants, classifies Chinese, far-east and Hebrew locales, and
 * throws LocaleException for malformed codes.
 */
package org.brarimex.foundation.locale;

import static org.junit.Assert.*;

import org.junit.Test;

public class LocaleTest {

    @Test
    public void makeLocaleNormalisesCodes() {
        // An upper-case language, a lower-case region and an underscore still yield the code
        // en-US, and an object equal to Locale.US with the same hash code.
        Locale us = Locale.makeLocale("EN_us");
        assertEquals("en-US", us.getCode());
        assertEquals("en", us.getLanguage());
        assertEquals(Locale.US, us);
        assertEquals(Locale.US.hashCode(), us.hashCode());
        assertEquals("en-US", Locale.makeLocale("EN-us").toIANALocaleCode());
        assertEquals("English (United States)", us.getDisplayName());
        Locale tw = Locale.makeLocale("zh-hant-tw");
        assertEquals("zh-Hant-TW", tw.toString());
        assertTrue(tw.isChineseTraditional() && tw.isFarEast());
        assertTrue(Locale.makeLocale("zh_HK").isChineseTraditional());
        assertFalse(Locale.makeLocale("zh-CN").isChineseTraditional());
        // A Hans script with region TW is not traditional, while zh_HK without a script is.
        assertFalse(Locale.makeLocale("zh-Hans-TW").isChineseTraditional());
        assertTrue(Locale.makeLocale("ja").isFarEast());
        assertFalse(Locale.GERMAN.isFarEast() || Locale.GERMAN.isChinese());
        assertTrue(Locale.makeLocale("iw-IL").isHebrew() && Locale.makeLocale("he").isHebrew());
    }

    @Test
    public void makeLocaleRejectsMalformedCodes() {
        // Covers null, empty, blank, a one-letter language, a trailing separator, digits, a space
        // and an overlong subtag.
        for (String bad : new String[] { null, "", " ", "e", "en-", "12-US", "en US", "en-US-muchtoolong" }) {
            try {
                Locale.makeLocale(bad);
                fail(bad);
            } catch (LocaleException expected) {
                // unchecked, so callers without a throws clause can let it pass
            }
        }
    }
}
