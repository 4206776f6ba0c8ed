package org.brarimex.foundation3.solr.concordance;

import java.io.IOException;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.search.Scorer;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceMatchInfo;

/**
 * Class to hold and perform score calculations.
 */
class ConcordanceNgramCalculator {

    /**
     * Precomputed cache so lengthNorm values are not calculated in the hot
     * path of scoring.
     */
    private static final float[] NORM_TABLE = calculateLengthNormTable();

    /**
     * Use during initialization to pre-compute the array.
     */
    private static float[] calculateLengthNormTable() {
        // Values fall from 16/sqrt(256) = 1.0 at i = 0 to 16/sqrt(511), about 0.708, at i = 255.
        float[] result = new float[256];
        for (int i = 0; i < 256; i++) {
            result[i] = (float)(16f / Math.sqrt(i + 256f));
        }
        return result;
    }

    ConcordanceNgramCalculator() {
        // This is intentionally empty as we have no base work to do.
    }

    /**
     * Get the norm values for the current reader. The base implementation does
     * nothing; the scoring subclass keeps the values for use during scoring.
     */
    void addNormValues(LeafReaderContext context, String fieldName) throws IOException {
        // This is intentionally empty as we have no base work to do.
    }

    /**
     * Compute the norm value from the position, length and overlap, divided by
     * 126 and clamped to the range 0 to 255.
     */
    static long computeNorm(int position, int length, int numOverlap) {
        // Integer division truncates before clamping. For example, position 1000, length 0 and
        // overlap 1 give 1002 / 126 = 7.
        long numTerms = ((position - length) + (numOverlap + 1)) / 126;
        if (numTerms > 255) {
            numTerms = 255;
        }
        if (numTerms < 0) {
            numTerms = 0;
        }
        return numTerms;
    }

    /**
     * Get a retrieved co-ordination factor. We return a 0 since the base class
     * has no processing aspects.
     *
     * @return float
     */
    float getCoord() {
        return 0f;
    }

    /**
     * Get a retrieved multiplier value. We return a 0 since the base class has
     * no processing aspects.
     *
     * @return float
     */
    float getMultiplier() {
        return 0f;
    }

    /**
     * Get the norm values for the current reader. We return null here since
     * the subclass is responsible for retrieving them.
     *
     * @return NumericDocValues
     */
    NumericDocValues getNormValues() {
        return null;
    }

    /**
     * Return the index time lengthNorm value for the computed value above.
     *
     * @return float
     */
    static float lengthNorm(long length) {
        // Only the low 8 bits are used, so any value, including a negative one, indexes the
        // 256-entry table. 256 reads the same entry as 0.
        return NORM_TABLE[(int)length & 0xFF];
    }

    static ConcordanceNgramCalculator newInstance(boolean needsScores) {
        // Without scores, the base calculator returns 0 for every score and never loads norms.
        if (needsScores) {
            return new ScoringConcordanceNgramCalculator();
        }
        return new ConcordanceNgramCalculator();
    }

    /**
     * Calculate the phrase score.
     *
     * sqrt(phrase multiplier) * (sum sub-scorers) * lengthNorm
     *
     * @return float
     * @throws IOException
     */
    float phrase(ConcordancePhraseScorer scorer) throws IOException {
        return 0f;
    }

    /**
     * Calculate the single score.
     *
     * (single scorer) * lengthNorm
     *
     * @return float
     * @throws IOException
     */
    float single(ConcordanceSingleScorer scorer) throws IOException {
        return 0f;
    }

    /**
     * Calculate the sloppy score.
     *
     * sqrt(sloppy multiplier) * (sum sub-scorers) * coord * lengthNorm
     *
     * @return float
     * @throws IOException
     */
    float sloppy(ConcordanceSloppyScorer scorer) throws IOException {
        return 0f;
    }

    /**
     * The calculator used when scores are needed.
     */
    static class ScoringConcordanceNgramCalculator extends ConcordanceNgramCalculator {

        private float _coord;
        private float _multiplier;
        private NumericDocValues _normValues;
        private int _x;
        private int _y;

        ScoringConcordanceNgramCalculator() {
            _coord = 0f;
            // Holds -1 until phrase or calculateMultiplier assigns it.
            _multiplier = -1f;
        }

        @Override
        void addNormValues(LeafReaderContext context, String fieldName) throws IOException {
            _normValues = context.reader()
                                 .getNormValues(fieldName);
        }

        /**
         * Compute the best proximity multiplier over the match positions of the
         * given document.
         */
        void calculateMultiplier(WordNgramScorer[] scorers, int matchDoc) throws IOException {
            // Resets the cursor so nextPositionInfo walks every info of matchDoc from the first
            // sub-scorer.
            _x = 0;
            _y = -1;
            ConcordanceMatchInfo current = null;
            _multiplier = 0f;
            // Each info starts a chain in turn, and the highest chain count becomes the
            // multiplier. A lone info gives 1.0.
            while ((current = nextPositionInfo(scorers, matchDoc)) != null) {
                float count = 1f;
                int x = _x;
                int y = _y;
                ConcordanceMatchInfo last = current;
                // A chain continues while the next info starts no more than 127 + 253 = 380 past
                // the end of the last one.
                while (((current = nextPositionInfo(scorers, matchDoc)) != null) && ((last.getEnd() + 127 + 253) >= current.getStart())) {
                    // A gap of exactly 127 matches the spacing the query puts between word
                    // offsets. Three unflagged adjacent infos give 1 + 0.4 + 0.4 = 1.8.
                    if ((last.getEnd() + 126 + 1) == current.getStart()) {
                        // Modify score based on type of phrase

                        if (((last.getMask() & 0x0001) != 0) || ((current.getMask() & 0x000A) != 0)) {
                            // We give a smaller score than a perfect phrase since last or first was
                            // given.
                            count += 0.2f;
                        } else {
                            // Full increment for a valid phrase scenario.
                            count += 0.4f;
                        }
                    } else if ((last.getEnd() + 253) >= current.getStart()) {
                        count += 0.08f;
                    } else {
                        count += 0.04f;
                    }
                    last = current;
                }
                // Restoring the cursor to just after the chain start lets the next pass begin a
                // chain at the following info.
                _x = x;
                _y = y;
                if (count > _multiplier) {
                    _multiplier = count;
                }
            }
        }

        @Override
        float getCoord() {
            return _coord;
        }

        @Override
        float getMultiplier() {
            return _multiplier;
        }

        @Override
        NumericDocValues getNormValues() {
            return _normValues;
        }

        /**
         * Return the index time lengthNorm value for the computed value above.
         *
         * @return float
         * @throws IOException
         */
        float lengthNormValue(Scorer scorer) throws IOException {
            // addNormValues must have run for this reader before any score is computed.
            _normValues.advanceExact(scorer.docID());
            return lengthNorm(_normValues.longValue());
        }

        /**
         * Retrieve the current match information for the current document from
         * the list of sub-scorers.
         */
        ConcordanceMatchInfo nextPositionInfo(WordNgramScorer[] scorers, int matchDoc) {
            // _x indexes the sub-scorer and _y the info within it. Sub-scorers not on matchDoc are
            // skipped.
            while (_x < scorers.length) {
                if (scorers[_x].docID() != matchDoc) {
                    _x++;
                    _y = -1;
                } else {
                    _y++;
                    if (_y < scorers[_x].getInfoCount()) {
                        return scorers[_x].getInfos()[_y];
                    } else {
                        _x++;
                        _y = -1;
                    }
                }
            }
            return null;
        }

        /**
         * Calculate the phrase score.
         */
        @Override
        float phrase(ConcordancePhraseScorer scorer) throws IOException {
            WordNgramScorer[] subScorers = scorer.subScorers();
            // The multiplier is based on the number of sub-scorers (n)
            _multiplier = 1 + (0.4f * (scorer.subScorers().length - 1));
            // Sum the raw sub scorer scores.
            float sum = 0f;
            for (int i = 0; i < subScorers.length; i++) {
                sum += subScorers[i].score();
            }
            // Final score includes the sqrt of the multiplier and the length norm.
            return sum * (float)Math.sqrt(_multiplier) * lengthNormValue(scorer);
        }

        /**
         * Calculate the single score.
         */
        @Override
        float single(ConcordanceSingleScorer scorer) throws IOException {
            // Final score includes the single sub scorer score and the length norm.
            return scorer.subScorers()[0].score() * lengthNormValue(scorer);
        }

        /**
         * Calculate the coordination relative to the number of distinct members
         * that were found.
         */
        @Override
        float sloppy(ConcordanceSloppyScorer scorer) throws IOException {
            WordNgramScorer[] heap = scorer.heap();
            int matchDoc = scorer.docID();
            float sum = 0f;
            _coord = 0f;
            for (int i = 0; i < scorer.numScorers(); i++) {
                if (heap[i].docID() == matchDoc) {
                    // A word that occurs twice in the query but matched once adds 1 / 2 = 0.5.
                    float repeat = heap[i].getRepeat();
                    float count = heap[i].getInfoCount();
                    if (repeat > count) {
                        // This is where you have a scorer that may have matched a term in many places in the string,
                        // but not as many as it exists in the sub query.
                        _coord += (count) / repeat;
                    } else {
                        _coord += 1f;
                    }
                    sum += heap[i].score();
                }
            }
            // Divides by all sub-scorers, matched or not: 2 full matches out of 4 give 0.5.
            _coord /= heap.length;
            calculateMultiplier(scorer.subScorers(), matchDoc);
            return sum * (float)Math.sqrt(_multiplier) * _coord * lengthNormValue(scorer);
        }
    }
}
