/*
 * Scores concordance matches built from an array of word n-gram scorers. Document ids come from a
 * ConcordanceSingleDocIdSetIterator, which is given both the sub-scorers and this scorer. Scoring
 * is handed to the base class's calculator and match collection to its collector, each of which
 * receives this scorer.
 */
package org.brarimex.foundation3.solr.concordance;

import java.io.IOException;

import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Weight;
import org.brarimex.foundation3.solr.concordance.iterator.ConcordanceSingleDocIdSetIterator;

public class ConcordanceSingleScorer extends BaseConcordanceScorer {

    private ConcordanceSingleDocIdSetIterator _iterator;

    ConcordanceSingleScorer(Weight weight, boolean needsScores, WordNgramScorer[] subScorers) {
        super(weight, needsScores, subScorers);
        // The iterator gets a reference back to this scorer, and docID and iterator both read this
        // single instance, so it must exist before either is called.
        _iterator = new ConcordanceSingleDocIdSetIterator(subScorers, this);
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
        return 0;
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
        return calculator().single(this);
    }

    /**
     * Collects Single matches
     * 
     * @throws IOException
     */
    public void single() throws IOException {
        // Passes this scorer to the collector, which records its single matches.
        collector().single(this);
    }
}
