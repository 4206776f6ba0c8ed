package org.brarimex.foundation3.solr.concordance;

import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Weight;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceMatchInfo;

abstract public class BaseConcordanceScorer extends Scorer {

    private final ConcordanceNgramCalculator _calculator;
    private BaseConcordanceMatchInfoCollector _collector;
    private final WordNgramScorer[] _subScorers;

    BaseConcordanceScorer(Weight weight, boolean needsScores, WordNgramScorer[] subScorers) {
        super(weight);
        // Starts with the no-op collector so phrase matches can be reported before
        // initializeCollection is called.
        _collector = BaseConcordanceMatchInfoCollector.NOOP_COLLECTOR;
        _subScorers = subScorers;
        _calculator = ConcordanceNgramCalculator.newInstance(needsScores);
    }

    /**
     * Initializes the collection of match information.
     */
    public void initializeCollection(BaseConcordanceMatchInfoCollector collector) {
        // Must not be null: isValidPhraseMatch calls it for every phrase it finds.
        _collector = collector;
    }

    /**
     * Calculate a valid phrase match given the current context. You know you
     * have a phrase match when all of the sub-scorers have the same position.
     * We find the maximum position and make sure all other scorers are equal to
     * that position.
     */
    public boolean isValidPhraseMatch() {
        WordNgramScorer[] subScorers = subScorers();
        int count = 0;
        int root = 0;
        int rootPos;
        boolean result = false;
        if (positionIncremented(root)) {
            rootPos = subScorers[root].getCurrentPosition();
        } else {
            return result;
        }
        // Each step does one of three things: it advances a scorer that lags, makes a scorer that
        // is ahead the new root, or counts one equal scorer. When all are equal the phrase is
        // reported and the scan restarts, so every phrase in the document is collected. The result
        // is true if at least one phrase was found.
        while (true) {
            if (count == subScorers.length) {
                _collector.phrase(this);
                count = 0;
                root = 0;
                result = true;
                if (!positionIncremented(root)) {
                    return result;
                }
            } else {
                int countPos = subScorers[count].getCurrentPosition();
                // If a lagging scorer runs out of matches, no later phrase can complete.
                if (countPos < rootPos) {
                    if (!positionIncremented(count)) {
                        return result;
                    }
                } else if (countPos > rootPos) {
                    // The comparison restarts from the first scorer against the higher position.
                    root = count;
                    rootPos = countPos;
                    count = 0;
                } else {
                    count++;
                }
            }
        }
    }

    public WordNgramScorer[] subScorers() {
        return _subScorers;
    }

    /**
     * Advances the given sub-scorer to its next match whose masked flags are
     * all clear.
     *
     * @return false when the sub-scorer has no more matches
     */
    private boolean positionIncremented(int id) {
        WordNgramScorer subScorer = subScorers()[id];
        int mask;
        // Skips every match whose masked flags are not all zero. Bit 0x04 and the 0xF0 bits are
        // never tested here.
        do {
            ConcordanceMatchInfo info = subScorer.getNextInfo();
            if (info == null) {
                return false;
            }
            mask = info.getMask();
            // The 0x08 bit is only tested when the offset is non-zero.
            if (subScorer.getOffset() != 0) {
                mask &= 0x0B;
            } else {
                mask &= 0x03;
            }
        } while (mask != 0);
        return true;
    }

    ConcordanceNgramCalculator calculator() {
        return _calculator;
    }

    BaseConcordanceMatchInfoCollector collector() {
        return _collector;
    }

}
