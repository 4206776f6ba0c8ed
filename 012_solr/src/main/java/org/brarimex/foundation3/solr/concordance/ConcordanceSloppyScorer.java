/*
 * Scores sloppy concordance matches over several word n-gram scorers. The scorer keeps its own
 * copy of the sub-scorer array, named heap. A ConcordanceSloppyDocIDIterator receives that copy,
 * its length and a starting value of -1. heap() and numScorers() expose the array and its count to
 * package code. Document ids come from the iterator, while scoring and collection go to the base
 * class's calculator and collector.
 */
package org.brarimex.foundation3.solr.concordance;

import java.io.IOException;
import java.util.Arrays;

import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Weight;
import org.brarimex.foundation3.solr.concordance.iterator.ConcordanceSloppyDocIDIterator;

public class ConcordanceSloppyScorer extends BaseConcordanceScorer {

    private WordNgramScorer[] _heap;

    private ConcordanceSloppyDocIDIterator _iterator;

    /**
     * Set once from the sub-scorer array length and never changed, so it stays correct even if
     * heap entries are reordered.
     */
    private int _numScorers;

    protected ConcordanceSloppyScorer(Weight weight, boolean needsScores,
            WordNgramScorer[] subScorers) {
        super(weight, needsScores, subScorers);
        _numScorers = subScorers.length;
        // A shallow copy, so reordering heap leaves the array held by the superclass in its
        // original order while both still point at the same scorers.
        _heap = Arrays.copyOf(subScorers, subScorers.length);
        _iterator = new ConcordanceSloppyDocIDIterator(subScorers.length, _heap, -1, this);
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
        // Scoring goes through the base calculator's sloppy method, with this scorer as the source
        // of heap and count.
        return calculator().sloppy(this);
    }

    /**
     * Collects Sloppy matches
     * 
     * @throws IOException
     */
    public void sloppy() throws IOException {
        collector().sloppy(this);
    }

    WordNgramScorer[] heap() {
        return _heap;
    }

    int numScorers() {
        return _numScorers;
    }
}
