/*
 * Lists 30 token stream kinds; class loading fails with IllegalArgumentException if 32 or more are
 * declared.
 */
package org.brarimex.foundation3.solr.model.analyzer;

import org.apache.commons.lang.Validate;

public enum TokenStreamType {

    STANDARD, FSTANDARD, THAI, JAPANESE, WHITESPACE, KEYWORD, SIMPLE, ATTRIBUTE, CHARACTER, CONCORDANCE, UUID, TAGTYPE,

    LOWERCASE, CASEFOLD, STEM, FOLD, KANA_COMBINE, NORM_NFKC_CF, NORM_NFKC, NORM_NFC, FULL_SHINGLE, IGNORE_SPECIAL_CHARACTERS,

    /**
     * Applies to ULOWERCASE only, not to the constants after it.
     */
    @Deprecated
    ULOWERCASE, SUB_JAPANESE, SUB_ITALIAN, SUB_FRENCH, SUB_KOREAN, SUB_LAO, SUB_HEBREW, SUB_DOCUMENT,;

    static {
        Validate.isTrue(values().length < 32);
    }

}
