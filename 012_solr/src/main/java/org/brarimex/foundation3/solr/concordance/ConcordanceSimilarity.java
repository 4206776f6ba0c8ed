/*
 * Supplies a Lucene similarity whose index-time norm comes from ConcordanceNgramCalculator, fed
 * with the field's final position, token length and overlap count from the inversion state. Its
 * scorer hook returns null.
 */
package org.brarimex.foundation3.solr.concordance;

import org.apache.lucene.index.FieldInvertState;
import org.apache.lucene.search.CollectionStatistics;
import org.apache.lucene.search.TermStatistics;
import org.apache.lucene.search.similarities.Similarity;

public class ConcordanceSimilarity extends Similarity {

    /**
     * The class has no instance fields, so this one shared object can serve every caller.
     */
    public static final Similarity INSTANCE = new ConcordanceSimilarity();

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.lucene.search.similarities.Similarity#computeNorm(org.apache.lucene.index.
     * FieldInvertState)
     */
    @Override
    public long computeNorm(FieldInvertState state) {
        return ConcordanceNgramCalculator.computeNorm(state.getPosition(), state.getLength(),
                state.getNumOverlap());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.lucene.search.similarities.Similarity#scorer(float,
     * org.apache.lucene.search.CollectionStatistics,
     * org.apache.lucene.search.TermStatistics[])
     */
    @Override
    public SimScorer scorer(float boost, CollectionStatistics collectionStats,
            TermStatistics... termStats) {
        return null;
    }
}
