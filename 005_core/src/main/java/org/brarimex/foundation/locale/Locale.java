package org.brarimex.foundation.locale;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * A locale identified by a BCP-47 style code such as "en-US", "zh-Hant-TW" or "de".
 * Instances are values: two locales with the same code are equal.
 */
public class Locale implements Serializable {

    private static final long serialVersionUID = 2894420516409113466L;

    private static final Pattern LANGUAGE = Pattern.compile("[a-zA-Z]{2,8}"); //$NON-NLS-1$
    private static final Pattern SCRIPT = Pattern.compile("[a-zA-Z]{4}"); //$NON-NLS-1$
    private static final Pattern REGION = Pattern.compile("[a-zA-Z]{2}|[0-9]{3}"); //$NON-NLS-1$
    private static final Pattern VARIANT = Pattern.compile("[a-zA-Z0-9]{1,8}"); //$NON-NLS-1$

    public static final Locale US = makeLocale("en-US"); //$NON-NLS-1$
    public static final Locale GERMAN = makeLocale("de"); //$NON-NLS-1$
    public static final Locale FRENCH = makeLocale("fr"); //$NON-NLS-1$

    private final String _code;
    private final String _language;
    private final String _script;
    private final String _country;

    private Locale(String language, String script, String country, String code) {
        _language = language;
        _script = script;
        _country = country;
        _code = code;
    }

    /**
     * Parses a locale code; "_" is accepted as separator and letter case is normalised
     * ("EN_us" gives "en-US").
     *
     * @throws LocaleException when the code is null or malformed.
     */
    public static Locale makeLocale(String code) {
        if (code == null || code.trim().isEmpty()) {
            throw new LocaleException("Empty locale code."); //$NON-NLS-1$
        }
        String[] parts = code.trim().split("[-_]", -1); //$NON-NLS-1$
        if (!LANGUAGE.matcher(parts[0]).matches()) {
            throw new LocaleException("Invalid locale code: " + code); //$NON-NLS-1$
        }
        String language = parts[0].toLowerCase(java.util.Locale.ROOT);
        String script = null;
        String country = null;
        StringBuilder normalized = new StringBuilder(language);
        int i = 1;
        if (i < parts.length && SCRIPT.matcher(parts[i]).matches()) {
            script = parts[i].substring(0, 1).toUpperCase(java.util.Locale.ROOT) + parts[i].substring(1).toLowerCase(java.util.Locale.ROOT);
            normalized.append('-').append(script);
            i++;
        }
        if (i < parts.length && REGION.matcher(parts[i]).matches()) {
            country = parts[i].toUpperCase(java.util.Locale.ROOT);
            normalized.append('-').append(country);
            i++;
        }
        for (; i < parts.length; i++) {
            if (!VARIANT.matcher(parts[i]).matches()) {
                throw new LocaleException("Invalid locale code: " + code); //$NON-NLS-1$
            }
            normalized.append('-').append(parts[i]);
        }
        return new Locale(language, script, country, normalized.toString());
    }

    /** @return the normalised code, e.g. "en-US". */
    public String getCode() {
        return _code;
    }

    /** @return the lower-case language subtag, e.g. "en". */
    public String getLanguage() {
        return _language;
    }

    /** @return the IANA (BCP-47) form of the code: language lower case, region upper case. */
    public String toIANALocaleCode() {
        return _code;
    }

    /** @return the English display name, e.g. "English (United States)". */
    public String getDisplayName() {
        return java.util.Locale.forLanguageTag(_code).getDisplayName(java.util.Locale.ENGLISH);
    }

    /** @return true for Chinese, Japanese and Korean. */
    public boolean isFarEast() {
        return isChinese() || "ja".equals(_language) || "ko".equals(_language); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public boolean isHebrew() {
        return "he".equals(_language) || "iw".equals(_language); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public boolean isChinese() {
        return "zh".equals(_language); //$NON-NLS-1$
    }

    /** @return true for Chinese written in traditional characters (Hant, or Taiwan, Hong Kong, Macao). */
    public boolean isChineseTraditional() {
        if (!isChinese()) {
            return false;
        }
        if (_script != null) {
            return "Hant".equals(_script); //$NON-NLS-1$
        }
        return "TW".equals(_country) || "HK".equals(_country) || "MO".equals(_country); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Locale && _code.equals(((Locale) obj)._code);
    }

    @Override
    public int hashCode() {
        return _code.hashCode();
    }

    @Override
    public String toString() {
        return _code;
    }
}
