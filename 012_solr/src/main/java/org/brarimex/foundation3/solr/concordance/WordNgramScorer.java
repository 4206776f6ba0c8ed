/*
 * Implements a Lucene scorer for one word n-gram query. PostingsHolder bundles each term's
 * postings with a fixed cost, an offset within the word and a boundary mask, plus mutable index
 * and position cursors. The scorer owns a WordNgramDocIdSetIterator built from the holders, the
 * repeat count, the calculator and the offset correction. It forwards doc ids, match infos,
 * offsets, masks and the score to that iterator.
 */
package org.brarimex.foundation3.solr.concordance;

import java.io.IOException;

import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Weight;
import org.brarimex.foundation3.solr.concordance.iterator.WordNgramDocIdSetIterator;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceMatchInfo;

public class WordNgramScorer extends Scorer {

    public static class PostingsHolder {
        /**
         * Captured from postings.cost() when the holder is built, so it stays fixed while the enum
         * advances.
         */
        final long cost;

        int index = 0;

        /**
         * Combines the case-fold bits with 2 for the first chunk, 1 for the last chunk, and 8 or 4
         * for skipped start or end, as set by WordNgramQuery.
         */
        final int mask;

        /**
         * Gives the start of this term's chunk within the word, in code points. For example, a
         * ten-code-point word gives 0, 4 and 6, where 6 is the overlapping tail.
         */
        final int offset;

        /**
         * Starts at -1, below any Lucene position, until setPos stores one.
         */
        int pos = -1;

        final PostingsEnum postings;

        PostingsHolder(long cost, PostingsEnum postings, int offset, int mask) {
            this.cost = cost;
            this.postings = postings;
            this.offset = offset;
            this.mask = mask;
        }

        /**
         * gets the estimated cost of this postings enum, using
         * {@link org.apache.lucene.search.DocIdSetIterator#cost()}
         */
        public long getCost() {
            return cost;
        }

        public int getIndex() {
            return index;
        }

        public int getMask() {
            return mask;
        }

        public int getOffset() {
            return offset;
        }

        public int getPos() {
            return pos;
        }

        /**
         * @return the postings
         */
        public PostingsEnum getPostings() {
            return postings;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }
    }

    private WordNgramDocIdSetIterator _iterator;

    public WordNgramScorer(Weight weight, WordNgramCalculator calculator, PostingsHolder[] holders,
            int correction, int repeat) throws IOException {
        super(weight);
        // The iterator is built right away, so any IOException it raises surfaces from this
        // constructor.
        _iterator = new WordNgramDocIdSetIterator(holders, repeat, calculator, correction);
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

    public int getCurrentPosition() {
        return _iterator.getCurrentPosition();
    }

    public ConcordanceMatchInfo getInfo() {
        return _iterator.getInfo();
    }

    public int getInfoCount() {
        return _iterator.getInfoCount();
    }

    public int getInfoIndex() {
        return _iterator.getInfoIndex();
    }

    public ConcordanceMatchInfo[] getInfos() {
        return _iterator.getInfos();
    }

    public ConcordanceMatchInfo getNextInfo() {
        return _iterator.getNextInfo();
    }

    public int getOffset() {
        return _iterator.getOffset();
    }

    public int getRepeat() {
        return _iterator.getRepeat();
    }

    public int getWordPositionLength() {
        return _iterator.getWordPositionLength();
    }

    @Override
    public DocIdSetIterator iterator() {
        return _iterator;
    }

    @Override
    public float getMaxScore(int upTo) throws IOException {
        return 0;
    }

    public void resetInfoIndex() {
        _iterator.resetInfoIndex();
    }

    @Override
    public float score() throws IOException {
        // The score comes from the iterator, which holds the calculator given here.
        return _iterator.calculate();
    }

    public void setMask(int mask) {
        _iterator.setMask(mask);
    }

    public void setOffset(int offset) {
        _iterator.setOffset(offset);
    }

    float getScoreMultiplier() {
        // Package-private access lets WordNgramQuery's explain report the multiplier.
        return _iterator.getScoreMultiplier();
    }
}
