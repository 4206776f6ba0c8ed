/*
 * Static helpers for the analysis code: code point encoding and decoding in UTF-16 and UTF-8,
 * locale-aware case folding, ASCII locale-tag normalising, character classes by script, ICU
 * collation keys, and resolving a locale ID to the locale that ICU holds break-iterator or
 * collation data for. fixKey rewrites the low 5-bit TokenStreamType group of a packed key by
 * locale, and isStemmed scans the higher groups of the same key. The fold normalizer is built
 * lazily and cached in a volatile field; the other methods keep no state between calls.
 */
package org.brarimex.foundation3.solr.util;

import com.ibm.icu.impl.ICUData;
import com.ibm.icu.impl.ICUResourceBundle;
import com.ibm.icu.impl.UCaseProps;
import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UScript;
import com.ibm.icu.text.Normalizer2;
import com.ibm.icu.text.RawCollationKey;
import com.ibm.icu.text.RuleBasedCollator;
import com.ibm.icu.text.UTF16;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.function.IntConsumer;

import org.apache.lucene.analysis.icu.ICUFoldingFilter;
import org.apache.lucene.util.BytesRef;
import org.brarimex.foundation3.solr.model.analyzer.CharacterType;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;

public class ICUHelper {

    private static final String AZ_LANGUAGE = "az";

    /**
     * Number of leading code points that getCaseFoldMask records, and also the final left shift
     * applied to its mask.
     */
    private static final int CASE_MASK_SIZE = 4;

    // katakana-hiragana prolonged sound mark
    private static final int JAPANESE_LINE = 12540;

    private static final String JA_LANGUAGE = "ja";

    /**
     * Locale built from the empty ID and handed out by root(); it is a separate instance from
     * ULocale.ROOT, which the fixRoot methods return.
     */
    private static final ULocale ROOT_LOCALE;

    private static final String TH_LANGUAGE = "th";

    private static final String TR_LANGUAGE = "tr";

    static {
        ROOT_LOCALE = new ULocale("");
    }

    /**
     * Writes c as one char when it lies in the BMP and as a lead and trail surrogate pair
     * otherwise, so 0x1F600 becomes U+D83D U+DE00. A negative value or one above 0x10FFFF throws
     * IllegalArgumentException, and an IOException from the Appendable is rethrown unchecked.
     */
    public static void appendCodePoint(Appendable app, int c) {
        try {
            if (UCharacter.isBMP(c)) {
                app.append((char) c);
            } else if (UCharacter.isValidCodePoint(c)) {
                app.append(UTF16.getLeadSurrogate(c));
                app.append(UTF16.getTrailSurrogate(c));
            } else {
                throw new IllegalArgumentException();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends a normalised language or language_REGION form of the tag held in s from offset to
     * end. Two ASCII letters are lowercased, then, if a '-' or '_' follows, two more letters are
     * uppercased after '_'; text after the region is ignored. "EN-us" gives "en_US" and "fr" gives
     * "fr". "english" appends nothing because its third char is not a separator, and "en-u1"
     * appends only "en" because the language pair is written before the region is checked.
     */
    public static void appendLocaleFold(StringBuilder builder,
            CharSequence s,
            int offset,
            int end) {
        // An out-of-range slice appends nothing, and the separator check also rejects a slice
        // shorter than two chars, since offset+2 then lies past end.
        if (offset < 0 || end > s.length()) {
            return;
        } else if (invalidLocaleBreak(s, offset + 2, end)) {
            return;
        }

        char c1 = s.charAt(offset);
        char c2 = s.charAt(offset + 1);

        // lower returns '*' for anything that is not an ASCII letter, so digits or non-Latin
        // letters end the fold with nothing appended.
        if ((c1 = lower(c1)) == '*' || (c2 = lower(c2)) == '*') {
            return;
        }

        builder.append(c1).append(c2);

        // The region is taken only when the tag has five chars here and the next char is a
        // separator or the end; the separator at offset+2 was already checked. "en-USA" stops
        // after "en" because 'A' follows the region.
        if (invalidLocaleBreak(s, offset + 5, end)) {
            return;
        }

        c1 = s.charAt(offset + 3);
        c2 = s.charAt(offset + 4);

        if ((c1 = upper(c1)) == '*' || (c2 = upper(c2)) == '*') {
            return;
        }

        builder.append('_').append(c1).append(c2);
    }

    /**
     * Decodes the one code point whose UTF-8 sequence starts at offset, taking the length from the
     * lead byte: below 0x80 one byte, 0xC0-0xDF two, 0xE0-0xEF three, 0xF0-0xF7 four. A lead byte
     * of 0x80-0xBF or of 0xF8 and above throws IllegalArgumentException, as does any following
     * byte of 0xC0 or more.
     */
    public static int charAtUTF8(byte[] bytes, int offset) {
        int c = bytes[offset] & 0xFF;

        if (c < 0x80) {
            return c;
        }

        if (c < 0xE0) {
            if (c >= 0xC0) {
                return nextByte(c & 0x1F, bytes, offset + 1);
            }
        } else if (c < 0xF0) {
            return nextByte(nextByte(c & 0x0F, bytes, offset + 1),
                bytes,
                offset + 2);
        } else if (c < 0xF8) {
            return nextByte(nextByte(nextByte(c & 0x07, bytes, offset + 1),
                bytes,
                offset + 2), bytes, offset + 3);
        }

        throw new IllegalArgumentException();
    }

    /**
     * Number of UTF-8 bytes needed for code point c: 1 up to 0x7F, 2 up to 0x7FF, 3 up to 0xFFFF
     * and 4 up to 0x10FFFF, so 0x800 needs 3. Negative values and values above 0x10FFFF throw.
     */
    public static int countUTF8(int c) {
        if (c <= 0x7F) {
            if (c >= 0) {
                return 1;
            }
        } else if (c <= 0xFFFF) {
            return c <= 0x7FF ? 2 : 3;
        } else if (c <= 0x10FFFF) {
            return 4;
        }

        throw new IllegalArgumentException();
    }

    /**
     * Rewrites the low five bits of key, which hold a TokenStreamType ordinal, and keeps every
     * higher bit. Only SUB_DOCUMENT and STANDARD are rewritten; any other type comes back
     * unchanged. The choice is a prefix test on the locale's string form, tried in order, so
     * "ja_JP" with STANDARD becomes JAPANESE, and a locale with no listed prefix becomes
     * FSTANDARD.
     */
    public static Long fixKey(ULocale locale, Long key) {
        if ((key & 0x1FL) == TokenStreamType.SUB_DOCUMENT.ordinal()) {
            String s = locale.toString();

            // Italian and French get their SUB_ types only when no higher 5-bit group of the key
            // holds STEM; otherwise they fall through to the later tests.
            boolean stemmed = isStemmed(key);

            if (s.startsWith(JA_LANGUAGE)) {
                return (key & ~0x1FL)
                        | TokenStreamType.SUB_JAPANESE.ordinal();
            } else if (s.startsWith(TH_LANGUAGE)) {
                return (key & ~0x1FL)
                        | TokenStreamType.THAI.ordinal();
            } else if (!stemmed && s.startsWith(ULocale.ITALY.getLanguage())) {
                return (key & ~0x1FL)
                        | TokenStreamType.SUB_ITALIAN.ordinal();
            } else if (!stemmed && s.startsWith(ULocale.FRENCH.getLanguage())) {
                return (key & ~0x1FL)
                        | TokenStreamType.SUB_FRENCH.ordinal();
            } else if (s.startsWith(ULocale.KOREAN.getLanguage())) {
                return (key & ~0x1FL)
                        | TokenStreamType.SUB_KOREAN.ordinal();
            } else if (s.startsWith("lo")) {
                return (key & ~0x1FL)
                        | TokenStreamType.SUB_LAO.ordinal();
            } else if (s.startsWith("he")) {
                return (key & ~0x1FL)
                        | TokenStreamType.SUB_HEBREW.ordinal();
            } else {
                return (key & ~0x1FL)
                        | TokenStreamType.FSTANDARD.ordinal();
            }
        } else if ((key
                & 0x1FL) == TokenStreamType.STANDARD.ordinal()) {
            String s = locale.toString();

            if (s.startsWith(JA_LANGUAGE)) {
                return (key & ~0x1FL)
                        | TokenStreamType.JAPANESE.ordinal();
            } else if (s.startsWith(TH_LANGUAGE)) {
                return (key & ~0x1FL)
                        | TokenStreamType.THAI.ordinal();
            } else {
                return (key & ~0x1FL)
                        | TokenStreamType.FSTANDARD.ordinal();
            }
        }

        return key;
    }

    /**
     * Trims a builder holding a locale tag to language_REGION or to the bare language. If chars 3
     * and 4 are ASCII uppercase it keeps five chars and forces '_' at index 2, otherwise it keeps
     * two. "pt-BR-x" becomes "pt_BR" and "zh-Hant" becomes "zh"; builders shorter than five chars
     * are left as they are.
     */
    public static void foldLocale(StringBuilder builder) {
        if (builder.length() >= 5) {
            char c1 = builder.charAt(3);
            char c2 = builder.charAt(4);

            if ((c1 >= 'A' && c1 <= 'Z') && (c2 >= 'A' && c2 <= 'Z')) {
                builder.setLength(5);
                builder.setCharAt(2, '_');
            } else {
                builder.setLength(2);
            }
        }
    }

    /**
     * Passes each code point of a UTF-8 run to consumer in order, with the same lead-byte rules as
     * charAtUTF8. endOffset is added to offset, so it acts as the byte count of the run: offset 2
     * with endOffset 3 decodes bytes 2 to 4.
     */
    public static void foreachUTF8(byte[] bytes,
            int offset,
            int endOffset,
            IntConsumer consumer) {
        int copy = offset;
        offset += endOffset;

        while (offset != copy) {
            // Reached when a multi-byte sequence runs past the end of the run, since the loop
            // stops only when it lands exactly on the end.
            if (copy > offset) {
                throw new IllegalArgumentException();
            }

            int c = bytes[copy] & 0xFF;

            if (c < 0x80) {
                consumer.accept(c);
                copy += 1;
            } else if (c < 0xE0) {
                if (c >= 0xC0) {
                    consumer.accept(nextByte(c & 0x1F, bytes, copy + 1));
                    copy += 2;
                } else {
                    throw new IllegalArgumentException();
                }
            } else if (c < 0xF0) {
                consumer.accept(nextByte(nextByte(c & 0x0F, bytes, copy + 1),
                    bytes,
                    copy + 2));
                copy += 3;
            } else if (c < 0xF8) {
                consumer.accept(nextByte(nextByte(
                    nextByte(c & 0x07, bytes, copy + 1),
                    bytes,
                    copy + 2),
                    bytes,
                    copy + 3));
                copy += 4;
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Appends the full Unicode case folding of s to builder, one code point at a time, using the
     * given UCharacter fold options.
     */
    public static void fullFoldCase(CharSequence s,
            StringBuilder builder,
            int options) {
        int length = s.length();
        int i = 0;

        while (i < length) {
            int c = UTF16.charAt(s, i);
            i += UTF16.getCharCount(c);

            // toFullFolding returns the complement of c when c does not fold, a value no larger
            // than MAX_STRING_LENGTH when it has already appended a multi-char folding to builder,
            // and otherwise the single folded code point.
            c = UCaseProps.INSTANCE.toFullFolding(c, builder, options);

            if (c < 0) {
                builder.appendCodePoint(~c);
            } else if (c > UCaseProps.MAX_STRING_LENGTH) {
                builder.appendCodePoint(c);
            }
        }
    }

    public static int getCaseFoldMask(Appendable app,
            CharSequence s,
            int start,
            int limit,
            ULocale locale) {
        int options = foldCaseOptions(locale);

        int mask = 0;
        int counter = 0;
        int i = start;

        while (i < limit) {
            int c = UTF16.charAt(s, i);
            i += UTF16.getCharCount(c);

            int folded = UCaseProps.INSTANCE.fold(c, options);

            ICUHelper.appendCodePoint(app, folded);

            // one bit per leading character, set when folding changed it
            if (counter < CASE_MASK_SIZE) {
                mask = mask << 1;

                if (c != folded) {
                    mask++;
                }

                counter++;
            }
        }

        mask = mask << CASE_MASK_SIZE;

        return mask;
    }

    /**
     * Classifies a code point by testing whitespace first, then letters by script, then digits;
     * anything else is SYMBOL. The prolonged sound mark is not in the Hiragana or Katakana script,
     * so it is matched by value to count as KANA. Letters outside Han, Hangul, Hiragana and
     * Katakana are LETTER.
     */
    public static CharacterType getCharacterType(int c) {
        if (UCharacter.isWhitespace(c)) {
            return CharacterType.WHITESPACE;
        } else if (UCharacter.isLetter(c)) {
            int script = UScript.getScript(c);

            if (script == UScript.HAN) {
                return CharacterType.HAN;
            } else if (script == UScript.HANGUL) {
                return CharacterType.HANGUL;
            } else if (script == UScript.HIRAGANA || script == UScript.KATAKANA
                    || c == JAPANESE_LINE) {
                return CharacterType.KANA;
            } else {
                return CharacterType.LETTER;
            }
        } else if (UCharacter.isDigit(c)) {
            return CharacterType.DIGIT;
        } else {
            return CharacterType.SYMBOL;
        }
    }

    /**
     * Creates a binary-encoded collation key from a string.
     *
     * <p>
     * Encodes key string with
     * <ul>
     * <li>the specified ULocale loc</li>
     * <li>Non-ignorable alternate handling</li>
     * <li>No decomposition</li>
     * <li>Tertiary strength level with case level enabled</li>
     * </ul>
     *
     * @param loc the locale to use
     * @param key the key in string format
     *
     * @return BytesRef object which contains the binary-encoded collation key
     */
    public static BytesRef getCollationKey(ULocale loc, String key) {
        // Attributes are set on every call, so the key does not depend on how the collator was set
        // up before. Lowercase-first and numeric ordering are switched off as well as the
        // documented settings.
        RuleBasedCollator coll = ComponentCache.getRuleBasedCollator(loc);

        coll.setStrength(RuleBasedCollator.TERTIARY);
        coll.setDecomposition(RuleBasedCollator.NO_DECOMPOSITION);
        coll.setAlternateHandlingShifted(false);
        coll.setLowerCaseFirst(false);
        coll.setNumericCollation(false);
        coll.setCaseLevel(true);

        RawCollationKey rawKey = new RawCollationKey();
        coll.getRawCollationKey(key, rawKey);

        // Only the first size bytes of the raw key's buffer hold the key, so the slice is bounded
        // by size and not by the array length.
        return new BytesRef(rawKey.bytes, 0, rawKey.size);
    }

    /**
     * Loaded once, in COMPOSE mode, from the UTR#30 folding data that Lucene's ICU analysis module
     * ships beside ICUFoldingFilter; later calls return the same instance.
     */
    public static Normalizer2 getFoldNormalizerInstance() {
        // Double-checked locking: the unlocked read keeps later calls lock-free, and the second
        // check under the lock stops two threads that both saw null from loading the data twice.
        // The volatile field makes the built instance visible to other threads.
        if (FOLD_NORMALIZER == null) {
            synchronized (ICUHelper.class) {
                if (FOLD_NORMALIZER == null) {
                    FOLD_NORMALIZER = Normalizer2
                            .getInstance(ICUFoldingFilter.class
                                    .getResourceAsStream("utr30.nrm"),
                                "utr30.nrm",
                                Normalizer2.Mode.COMPOSE);
                }
            }
        }

        return FOLD_NORMALIZER;
    }

    /**
     * Returns false at the first code point with the Unicode lowercase property and true
     * otherwise, including for an empty sequence; uppercase and caseless letters, digits and
     * symbols all count as having no lowercase.
     */
    public static boolean hasNoLowerCase(CharSequence s) {
        int length = s.length();
        int i = 0;

        while (i < length) {
            int c = UTF16.charAt(s, i);
            i += UTF16.getCharCount(c);

            if (UCharacter.isULowercase(c)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isJapaneseVoiceCharacter(char c) {
        return c == 'く' || c == 'ぐ' || c == 'べ';
    }

    public static ULocale root() {
        return ROOT_LOCALE;
    }

    /**
     * Filled on first use by getFoldNormalizerInstance and never reset.
     */
    private static volatile Normalizer2 FOLD_NORMALIZER = null;

    /**
     * Reads the "default" entry of a collations table, with fallback, as the collation type, or
     * uses "standard" when the entry is missing.
     */
    private static String getDefaultType(ICUResourceBundle data) {
        String type = "standard";

        try {
            String defaultName =
                    data.getStringWithFallback("default");

            if (defaultName != null) {
                type = defaultName;
            }
        } catch (MissingResourceException ignored) {
        }

        return type;
    }

    /**
     * True when the tag cannot break at offset: the char there is neither '-' nor '_', or offset
     * lies past end. A break exactly at end counts as valid, so a tag may end there.
     */
    private static boolean invalidLocaleBreak(CharSequence s,
            int offset,
            int end) {
        if (offset < end) {
            char c = s.charAt(offset);
            return c != '-' && c != '_';
        }

        return offset > end;
    }

    /**
     * Looks for STEM in the 5-bit groups above the lowest one, shifting the key right by five bits
     * per step; the loop runs until a group matches or the shifted value equals -1.
     */
    private static boolean isStemmed(Long key) {
        key = key >> 5;

        while (key.longValue() != -1) {
            if ((key.longValue() & 0x1FL) == TokenStreamType.STEM
                    .ordinal()) {
                return true;
            }

            key = key >> 5;
        }

        return false;
    }

    /**
     * Picks fold options by locale prefix: "az" and "tr" use FOLD_CASE_EXCLUDE_SPECIAL_I, the
     * Turkic handling of dotted and dotless I, and every other locale uses default folding.
     */
    public static final int foldCaseOptions(ULocale locale) {
        String s = locale.toString();
        return s.startsWith(AZ_LANGUAGE) || s.startsWith(TR_LANGUAGE) ? UCharacter.FOLD_CASE_EXCLUDE_SPECIAL_I
                : UCharacter.FOLD_CASE_DEFAULT;
    }

    /**
     * Lowercases an ASCII letter. Any other char maps to '*', which callers take as a rejection
     * marker; upper mirrors this.
     */
    private static char lower(char c) {
        if (c >= 'A' && c <= 'Z') {
            c = (char) (c + ('a' - 'A'));
        } else if (c < 'a' || c > 'z') {
            return '*';
        }

        return c;
    }

    /**
     * Adds one continuation byte to the bits decoded so far by shifting them left six and adding
     * the byte's low six bits. For U+00E9, bytes C3 A9, the lead gives 0x03, then (0x03 << 6) |
     * 0x29 = 0xE9. A byte of 0xC0 or more is not taken as a continuation and throws.
     */
    private static int nextByte(int c, byte[] bytes, int offset) {
        if ((bytes[offset] & 0xFF) < 0xC0) {
            return (c << 6) | (bytes[offset] & 0x3F);
        }

        throw new IllegalArgumentException();
    }

    private static char upper(char c) {
        if (c >= 'a' && c <= 'z') {
            c = (char) (c - ('a' - 'A'));
        } else if (c < 'A' || c > 'Z') {
            return '*';
        }

        return c;
    }

    /**
     * Returns the locale of the break-iterator bundle that ICU resolves for localeID, so a more
     * specific ID collapses to the locale that holds data; a root result maps to ULocale.ROOT.
     */
    static ULocale collapseLocaleForBreakIterator(String localeID) {
        ICUResourceBundle bundle =
                ICUResourceBundle
                        .getBundleInstance(ICUData.ICU_BRKITR_BASE_NAME,
                            localeID,
                            ICUResourceBundle.ICU_DATA_CLASS_LOADER,
                            false);

        return fixRoot(bundle.getULocale());
    }

    static ULocale collapseLocaleForCollator(String localeID) {
        ICUResourceBundle bundle =
                ICUResourceBundle
                        .getBundleInstance(ICUData.ICU_COLLATION_BASE_NAME,
                            localeID,
                            ICUResourceBundle.ICU_DATA_CLASS_LOADER,
                            false);

        try {
            bundle = (ICUResourceBundle) bundle.get("collations");

            if (bundle == null) {
                return ULocale.ROOT;
            }

            String type = getDefaultType(bundle);
            // getWithFallback may find the type in a parent bundle, so the resulting locale can be
            // less specific than localeID.
            bundle = bundle.getWithFallback(type);

            if (bundle == null) {
                return ULocale.ROOT;
            }

            return fixRoot(bundle.getULocale(), type);
        } catch (MissingResourceException ignored) {
            return ULocale.ROOT;
        }
    }

    /**
     * Maps an empty or "root" locale name to ULocale.ROOT and returns any other locale as it is.
     */
    static ULocale fixRoot(ULocale locale) {
        String name = locale.getName();

        if (name.length() == 0 || name.equals("root")) {
            return ULocale.ROOT;
        }

        return locale;
    }

    /**
     * For a type other than "standard", builds name@collation=keyword as a new ULocale.
     */
    static ULocale fixRoot(ULocale locale,
            String keyword) {
        String name = locale.getName();

        if (name.length() == 0 || name.equals("root")) {
            return ULocale.ROOT;
        } else if ("standard".equals(keyword)) {
            return locale;
        }

        StringBuilder builder = new StringBuilder(20);

        builder
                .append(locale.getName())
                .append('@')
                .append("collation")
                .append('=')
                .append(keyword);

        return new ULocale(builder.toString());
    }
}
