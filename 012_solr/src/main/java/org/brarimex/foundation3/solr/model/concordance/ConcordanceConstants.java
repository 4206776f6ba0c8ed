package org.brarimex.foundation3.solr.model.concordance;

/**
 * The ConcordanceConstants class contains configuration constants for concordance.
 *
 */
public class ConcordanceConstants
{

    /**
     * Boosting multiplier for exact match case (on synonyms).
     */
    public static final float CASE_MATCH_INCREMENT = 0.0005f;

    /**
     * Multiplier for CJK languages (whole field boosting)
     */
    public static final float CJK_WEIGHT = 0.8f;

    /**
     * Boosting multiplier for higher phrase match
     */
    public static final float PHRASE_INCREMENT = 0.4f;

    /**
     * Default multiplier for any field and any language (whole field boosting)
     */
    public static final float DEFAULT_MULTIPLIER = 1.0f;

    /**
     * Multiplier for any field and any language (whole field boosting)
     */
    public static final float DEFAULT_WEIGHT = 0.7f;

    /**
     * An exact match mask bit.
     */
    public static final int EXACT_MASK = 3;

    /**
     * A case sensitive bits mask.
     */
    public static final int CS_MASK = 240;

    /**
     * A skip mask bit.
     */
    public static final int SKIP_MASK = 12;

    /**
     * A position field value for the first ngram token in the sequence of ngram tokens for a particular word.
     */
    public static final int FIRST_NGRAM_POSITION_INCREMENT = 1;

    /**
     * Bonus for an exact match.
     */
    public static final float EXACT_MATCH_INCREMENT = 0.9f;

    /**
     * Bonus for exact match and some skip of internal letters.
     */
    public static final float SKIP_MATCH_INCREMENT = 0.1f;

    /**
     * A mask bit for an end of the word.
     */
    public static final int END_OF_WORD_MASK = 1;

    /**
     * A mask bit for an end of the word when is skipped.
     */
    public static final int END_SKIPPED_MASK = 4;

    /**
     * Large sloppy phrase position increment (in word offsets).
     */
    public static final int LARGE_SLOPPY_POSITION_INCREMENT = 380;

    /**
     * Maximal value for the ngram size.
     */
    public static final int MAX_NGRAM_SIZE = 4;

    /**
     * Minimal value for the ngram size.
     */
    public static final int MIN_NGRAM_SIZE = 3;

    /**
     * Default multiplier for most non-max scores
     */
    public static final float NON_MAX_SCORE_MULTIPLIER = 0.01f;

    /**
     * Multiplier for numbers language (whole field boosting)
     */
    public static final float NUMBER_WEIGHT = 0.6f;

    /**
     * A position field value for all ngram tokens after the first ngram token in the sequence of ngram tokens for a particular word.
     */
    public static final int NEXT_NGRAM_POSITION_INCREMENT = 0;

    /**
     * Small sloppy phrase position increment (in word offsets).
     */
    public static final int SMALL_SLOPPY_POSITION_INCREMENT = 253;

    /**
     * Multiplier for symbols language (whole field boosting)
     */
    public static final float SYMBOL_WEIGHT = 0.4f;

    /**
     * Bottom (lowest) sloppy phrase increment.
     */
    public static final float BOTTOM_SLOP_INCREMENT = 0.04f;

    /**
     * Medium sloppy phrase increment.
     */
    public static final float MID_SLOP_INCREMENT = 0.08f;

    /**
     * Top (highest) sloppy phrase increment.
     */
    public static final float TOP_SLOP_INCREMENT = 0.2f;

    /**
     * A mask bit for a start of the word.
     */
    public static final int START_OF_WORD_MASK = 2;

    /**
     * A mask bit for a start of the word when is skipped.
     */
    public static final int START_SKIPPED_MASK = 8;

    /**
     * A position field value for all word tokens.
     */
    public static final int WORD_POSITION_INCREMENT = 127;

}
