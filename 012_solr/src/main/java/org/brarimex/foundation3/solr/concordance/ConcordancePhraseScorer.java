package org.brarimex.foundation3.solr.concordance;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Weight;
import org.brarimex.foundation3.solr.concordance.iterator.ConcordancePhraseDocIdIterator;

/**
 * Scores documents in which all words of the phrase match at consecutive
 * positions.
 */
public class ConcordancePhraseScorer extends BaseConcordanceScorer {

    private static final Comparator<WordNgramScorer> COMPARATOR = new Comparator<WordNgramScorer>() {

        @Override
        public int compare(WordNgramScorer o1, WordNgramScorer o2) {
            // Sorts the cheapest iterator first, so the phrase iterator leads with the rarest
            // word.
            return Long.signum(o1.iterator()
                                 .cost()
                    - o2.iterator()
                        .cost());
        }

    };

    private ConcordancePhraseDocIdIterator _iterator;

    private WordNgramScorer[] _sorted;

    /**
     * Sorts the sub-scorers by cost and sets up the phrase docId iterator over
     * them.
     */
    public ConcordancePhraseScorer(Weight weight, boolean needsScores, WordNgramScorer[] subScorers) {
        super(weight, needsScores, subScorers);
        // A copy is sorted, so subScorers() keeps word order, which the offsets and masks were
        // assigned by. Only the iteration order changes.
        _sorted = Arrays.copyOf(subScorers, subScorers.length);
        Arrays.sort(_sorted, COMPARATOR);
        _iterator = new ConcordancePhraseDocIdIterator(_sorted, this);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.lucene.search.Scorer#docID()
     */
    @Override
    public int docID() {
        return _iterator.docID();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.lucene.search.Scorer#getMaxScore(int)
     */
    @Override
    public float getMaxScore(int upTo) throws IOException {
        return 0.0f;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.lucene.search.Scorer#iterator()
     */
    @Override
    public DocIdSetIterator iterator() {
        return _iterator;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.lucene.search.Scorer#score()
     */
    @Override
    public float score() throws IOException {
        // The score is computed again on each call, from the sub-scorers' current state.
        return calculator().phrase(this);
    }
}
