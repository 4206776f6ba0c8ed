/*
 * TF-IDF similarity with a logarithmic idf, a square-root tf, and a length norm equal to the raw
 * term count.
 */
package org.brarimex.foundation3.solr.subdocument;

import org.apache.lucene.search.similarities.Similarity;
import org.apache.lucene.search.similarities.TFIDFSimilarity;

public class SubdocumentSimilarity extends TFIDFSimilarity {

    public static final Similarity INSTANCE = new SubdocumentSimilarity();

    @Override
    public float idf(long docFreq, long numDocs) {
        // For example, 100 documents and docFreq 9 give ln(100 / 10) + 1 ≈ 3.30.
        return (float) (Math.log((double) numDocs / (double) (docFreq + 1)) + 1.0);
    }

    @Override
    public float lengthNorm(final int termCount) {
        int numTerms = termCount;
        // Counts outside 0..255 become 0, so 300 gives 0 while 12 gives 12.
        if (numTerms > 255 || numTerms < 0) {
            numTerms = 0;
        }
        return numTerms;
    }

    @Override
    public float tf(final float freq) {
        // For example, freq 9 gives 3.
        return (float) Math.sqrt(freq);
    }
}
