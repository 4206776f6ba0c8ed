/*
 * Combines the per-term SubScorers of one index leaf into a single scorer. Document iteration is
 * delegated to a SubDocumentDocSetIdIterator built over the sub-scorers and the field norms.
 * score() sums the sub-scorers that sit on the iterator's current document and scales the sum by
 * the iterator's frequency.
 */
package org.brarimex.foundation3.solr.subdocument;

import java.io.IOException;

import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Weight;
import org.brarimex.foundation3.solr.subdocument.iterator.SubDocumentDocSetIdIterator;

public class SubdocumentScorer extends Scorer {

    private DocIdSetIterator _iterator;

    private int _numScorers;

    private final SubScorer[] _scorers;

    protected SubdocumentScorer(Weight weight,
                                SubScorer[] scorers,
                                NumericDocValues norm) {
        super(weight);
        // Without sub-scorers, the iterator gets none and _numScorers stays zero, so score() adds
        // nothing.
        if (scorers == null) {
            this._scorers = null;
            this._iterator = new SubDocumentDocSetIdIterator(null, 0, Integer.MAX_VALUE, null, 0);
        } else {
            this._iterator = new SubDocumentDocSetIdIterator(scorers, scorers.length, -1, norm, 0);
            this._scorers = scorers;
            this._numScorers = scorers.length;
        }
    }

    @Override
    public int docID() {
        return _iterator.docID();
    }

    public float getMaxScore(int upTo) throws IOException {
        // Reporting no upper bound means callers cannot skip documents by maximum score.
        return Float.POSITIVE_INFINITY;
    }

    @Override
    public DocIdSetIterator iterator() {
        return _iterator;
    }

    @Override
    public float score() throws IOException {
        float sum = 0f;
        // Only sub-scorers positioned on the current document contribute. Sub-scores 1.5 and 0.5
        // with frequency 4 give 2.0 × √4 = 4.0.
        for (int i = 0; i < this._numScorers; ++i) {
            if (this._scorers[i].docID() == this._iterator.docID()) {
                sum += this._scorers[i].score();
            }
        }
        return sum * (float) Math.sqrt(((SubDocumentDocSetIdIterator) _iterator).getFreq());
    }

}
