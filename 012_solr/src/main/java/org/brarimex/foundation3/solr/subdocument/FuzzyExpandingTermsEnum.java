package org.brarimex.foundation3.solr.subdocument;

import org.apache.lucene.index.FilteredTermsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.BytesRef;

/**
 * Expands a prefix query by enumerating the terms and checking if they are fuzzy the same as the term. It uses a dynamic length for the fuzzy comparator which is calculated using the length
 * of the term.
 */
public class FuzzyExpandingTermsEnum extends FilteredTermsEnum
{
    private final int _fuzzyLength;
    private final BytesRef _original;

    public FuzzyExpandingTermsEnum(final TermsEnum tenum, final Term originalTerm)
    {
        super(tenum);
        _original = originalTerm.bytes();
        _fuzzyLength = findFuzzyLength(_original);
        // Seeks to the shared prefix. Terms are sorted, so all terms starting with it follow in
        // one block.
        setInitialSeekTerm(new BytesRef(_original.bytes, _original.offset, _fuzzyLength));
    }

    /** This enumerator gets the first term greater or equal than prefix, so we only accept the fuzzy matches here so we avoid terms that only share the first bytes */
    @SuppressWarnings("resource")
    @Override
    protected AcceptStatus accept(final BytesRef term)
    {
        AcceptStatus status = AcceptStatus.NO;

        final int equalLength = numberOfEqualBytes(term, _original);
        // These terms do not match the prefix at all so we can already terminate here
        if (equalLength < _fuzzyLength)
        {
            status = AcceptStatus.END;
        }
        else
        {
            // the shared bytes must also cover the fuzzy length of the candidate term
            final int distance = findFuzzyLength(term);

            // Example: for "reindex" (prefix "rein"), "reins" needs 3 shared bytes and has 4, so
            // it is accepted. "reindexing" needs 7 and has 7, so it is accepted. "reinforcement"
            // needs 10 and has 4, so it is rejected.
            if (equalLength >= distance)
            {
                status = AcceptStatus.YES;
            }
        }

        return status;
    }

    /** Returns the name of the accept status for the given term */
    String asText(BytesRef term)
    {
        return accept(term).name();
    }

    /** Byte length of the term without its last characters; the more characters the term has, the more are dropped */
    static int findFuzzyLength(final BytesRef term)
    {
        // Counts characters by skipping UTF-8 continuation bytes. It then walks back from the end
        // until that many lead bytes are passed, so the cut always falls on a character boundary.
        final byte[] b = term.bytes;
        int start = term.offset;
        final int end = term.length + start;
        int count = 0;

        for (; start < end; start++)
        {
            // ignore the continuation bytes
            if (((b[start] & 0xC0) ^ 0x80) != 0)
            {
                count++;
            }
        }

        // Example: "reindex" has 7 characters, drops 3 and returns 4. Terms of up to 3 characters
        // keep every byte.
        int fuzzyLength = fuzzyDif(count);

        while (fuzzyLength > 0)
        {
            if (((b[--start] & 0xC0) ^ 0x80) != 0)
            {
                fuzzyLength--;
            }
        }

        return start - term.offset;
    }

    /**
     * 4 characters drop 1, 5 or 6 drop 2, 7 or more drop 3.
     */
    static int fuzzyDif(int count)
    {
        int dif = 0;

        if (count > 3)
        {
            if (count < 5)
            {
                dif = 1;
            }
            else if (count < 7)
            {
                dif = 2;
            }
            else
            {
                dif = 3;
            }
        }
        return dif;

    }

    /** Counts the leading bytes both terms have in common */
    static int numberOfEqualBytes(final BytesRef term1, final BytesRef term2)
    {
        // Compares bytes, so the count may stop inside a multi-byte character.
        int count = 0;

        final byte[] b1 = term1.bytes;
        final byte[] b2 = term2.bytes;
        final int n = Math.min(term1.length, term2.length);
        int pos1 = term1.offset;
        int pos2 = term2.offset;

        for (int i = 0; i < n; i++)
        {
            if (b1[pos1++] == b2[pos2++])
            {
                count++;
            }
            else
            {
                break;
            }
        }
        return count;
    }
}
