package org.brarimex.foundation3.solr.model.concordance;

/**
 * Enum that contains types for concordance.
 *
 */
public enum ConcordanceType
{
    /**
     * Default type for handling one word.
     */
    DEFAULT,

    /**
     * Phrase, more than one word.
     */
    PHRASE,

    /**
     * Such as email, url, number, path, uri.
     */
    EXACT

}
