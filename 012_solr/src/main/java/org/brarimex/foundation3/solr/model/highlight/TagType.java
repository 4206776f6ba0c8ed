package org.brarimex.foundation3.solr.model.highlight;

import org.apache.commons.lang.Validate;

/**
 * The TagType class contains utility methods for work with tags and their bits.
 * 
 */
public enum TagType
{

    /**
     * A query tag for query phrase.
     */
    PHRASE,

    /**
     * A query tag for query word.
     */
    WORD,

    /**
     * A query tag for query partial (not full) word.
     */
    PARTIAL,

    /**
     * A query tag for query substring (not word to word at least).
     */
    SUBSTRING,

    /**
     * A cluster tag for contains case.
     */
    CASE,

    /**
     * A cluster tag for contains exact.
     */
    EXACT,

    /**
     * A cluster tag for contains fold exact.
     */
    FOLDEXACT,

    /**
     * A cluster tag for contains stem.
     */
    STEM,

    /**
     * A cluster tag for contains fold stem.
     */
    FOLDSTEM,

    /**
     * A cluster tag for contains fuzzy.
     */
    FUZZY,

    /**
     * A cluster tag for contains fold fuzzy.
     */
    FOLDFUZZY,

    /**
     * A cluster tag for contains lemma.
     */
    LEMMA,

    /**
     * A cluster tag for contains fold lemma.
     */
    FOLDLEMMA,

    /**
     * A cluster tag for query has phrase or word up (over words).
     */
    QUERYUP,

    /**
     * A cluster tag for match has phrase or word up (over words).
     */
    MATCHUP;

    /**
     * An index position in all tags.
     */
    public static final int INDEX = CASE.ordinal();

    /**
     * Each constant is the int bit at its ordinal, so at most 32 constants fit; beyond that the
     * shift would wrap and reuse low bits. Reordering or inserting constants changes every stored
     * tag value. INDEX is 4: PHRASE to SUBSTRING use bits 0 to 3, and the cluster tags start at
     * bit 4.
     */
    static
    {
        Validate.isTrue(values().length <= Integer.SIZE);
    }

    /**
     * Append string representation of tag integer.
     * 
     * @param builder
     *            builder
     * @param i
     *            tag integer
     */
    public static void append(StringBuilder builder, int i)
    {
        builder.append('[');
        // mark is the position just after '[', so commas go only between names. toText(3) gives
        // "[PHRASE,WORD]" and toText(0) gives "[]".
        int mark = builder.length();
        for (TagType type : values())
        {
            if (type.is(i))
            {
                if (builder.length() != mark)
                {
                    builder.append(',');
                }
                builder.append(type.name());
            }
        }
        builder.append(']');
    }

    /**
     * Disable existed bits by list.
     * 
     * @param i
     *            existed bits
     * @param types
     *            tags
     * @return tags with disabled bits
     */
    public static int disable(int i, TagType... types)
    {
        // A null array leaves the bits unchanged; enable behaves the same way.
        if (null != types)
        {
            for (TagType type : types)
            {
                i = type.disable(i);
            }
        }
        return i;
    }
    
    /**
     * Enable existed bits by list.
     * 
     * @param i
     *            existed bits
     * @param types
     *            tags
     * @return tags with enabled bits
     */
    public static int enable(int i, TagType... types)
    {
        if (null != types)
        {
            for (TagType type : types)
            {
                i = type.enable(i);
            }
        }
        return i;
    }
    
    /**
     * Calculate new tags integer based on tag list.
     * 
     * @param types
     *            tag list
     * 
     * @return tags integer
     */
    public static int newTags(TagType... types)
    {
        // For example, newTags(PHRASE, CASE) is 1 | 16 = 17.
        return enable(0, types);
    }
    
    /**
     * Get string representation of tag integer.
     * 
     * @param i
     *            tag integer
     * @return string with tags
     */
    public static String toText(int i)
    {
        StringBuilder builder = new StringBuilder(64);
        append(builder, i);
        return builder.toString();
    }
    
    /**
     * Disable bit.
     * 
     * @param i
     *            integer
     * @return integer number with disabled bit
     */
    public int disable(int i)
    {
        // Clears only bit 1 << ordinal; for example, CASE.disable(17) gives 1.
        return i & (~(1 << this.ordinal()));
    }
    
    /**
     * Enable bit.
     * 
     * @param i
     *            integer
     * @return integer number with enabled bit
     */
    public int enable(int i)
    {
        return i | (1 << this.ordinal());
    }
    
    /**
     * Get bit.
     * 
     * @return integer with enabled bit.
     */
    public int get()
    {
        return 1 << this.ordinal();
    }
    
    /**
     * Check if tag is set.
     * 
     * @param i
     *            integer number with all tags
     * 
     * @return true if bit is enabled
     */
    public boolean is(int i)
    {
        return (i & (1 << this.ordinal())) != 0;
    }
}
