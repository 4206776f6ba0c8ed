/*
 * Scores documents of one segment that contain the weight's term, iterating the term's postings
 * with frequencies and positions. The constructor looks up those postings and falls back to an
 * empty postings enum when the segment has no state, field or term. It wraps them in a
 * SubScorerDocSetIdIterator that docID and iterator expose, while scores come from the weight's
 * SimScorer.
 */
package org.brarimex.foundation3.solr.subdocument;

import java.io.IOException;
import java.util.Collection;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.TermState;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.similarities.Similarity;
import org.apache.lucene.util.BytesRef;
import org.brarimex.foundation3.solr.subdocument.iterator.SubScorerDocSetIdIterator;

/**
 * Scores the documents containing the term of its weight
 */
public class SubScorer extends Scorer
{
    private final Similarity.SimScorer _docScorer;
    private final SubScorerDocSetIdIterator _iterator;
    private final PostingsEnum _postings;

    SubScorer(final SubWeight weight, final LeafReaderContext atomicReaderContext) throws IOException
    {
        super(weight);

        _docScorer = weight.getSimScorer();

        // The segment's state only tells whether the term occurs here; the postings come from
        // seeking the term bytes again.
        final TermState state = weight.getTermStates().get(atomicReaderContext);

        if (state == null)
        {
            _postings = getEmptyPosting();
        }
        else
        {
            final Terms terms = atomicReaderContext.reader().terms(weight.getTerm().field());
            if (terms != null)
            {
                final TermsEnum termsEnum = atomicReaderContext.reader().terms(weight.getTerm().field()).iterator();

                if (termsEnum != null && termsEnum.seekExact(weight.getTerm().bytes()))
                {
                    // Frequencies and positions are requested so callers reading getPostings can
                    // walk the term's positions.
                    _postings = termsEnum.postings(null, PostingsEnum.FREQS | PostingsEnum.POSITIONS);

                    if (_postings == null)
                    {
                        // A term found by seekExact must yield postings; the bundle message is
                        // formatted with the field and the term text.
                        throw new IllegalStateException(String.format(Messages.getString("SubScorer.0"), //$NON-NLS-1$
                                weight.getTerm().field(), weight.getTerm().text()));
                    }
                }
                else
                {
                    _postings = getEmptyPosting();
                }
            }
            else
            {
                _postings = getEmptyPosting();
            }
        }

        _iterator = new SubScorerDocSetIdIterator(_postings, -1);
    }

    @SuppressWarnings("resource")
    @Override
    public int docID()
    {
        return _iterator.docID();
    }

    public Collection<Integer> getIds()
    {
        return ((SubWeight) getWeight()).getIds();
    }

    @SuppressWarnings("unused")
    @Override
    public float getMaxScore(final int i) throws IOException
    {
        // No upper bound is computed; 0 is returned for every range.
        return 0;
    }

    public PostingsEnum getPostings()
    {
        return _postings;
    }

    @SuppressWarnings("unused")
    @Override
    public DocIdSetIterator iterator()
    {
        return _iterator;
    }

    @Override
    public float score() throws IOException
    {
        // Uses the term's total frequency from the weight's TermStates with a norm of 1, not the
        // current document's frequency, so every matching document gets the same score.
        return _docScorer.score(((SubWeight) getWeight()).getTermStates().totalTermFreq(), 1);
    }

    private PostingsEnum getEmptyPosting()
    {
        // An iterator that is exhausted from the start, since Integer.MAX_VALUE is
        // DocIdSetIterator.NO_MORE_DOCS; freq, cost, positions and offsets are 0 and there is no
        // payload.
        return new PostingsEnum()
        {
            @Override
            public int advance(@SuppressWarnings("unused") final int target) throws IOException
            {
                return Integer.MAX_VALUE;
            }

            @Override
            public long cost()
            {
                return 0;
            }

            @Override
            public int docID()
            {
                return Integer.MAX_VALUE;
            }

            @Override
            public int endOffset() throws IOException
            {
                return 0;
            }

            @Override
            public int freq() throws IOException
            {
                return 0;
            }

            @Override
            public BytesRef getPayload() throws IOException
            {
                return null;
            }

            @Override
            public int nextDoc() throws IOException
            {
                return Integer.MAX_VALUE;
            }

            @SuppressWarnings("unused")
            @Override
            public int nextPosition() throws IOException
            {
                return 0;
            }

            @Override
            public int startOffset() throws IOException
            {
                return 0;
            }

        };
    }
}
