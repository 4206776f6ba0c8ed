package org.brarimex.foundation3.solr.concordance.iterator;

import java.io.IOException;

import org.apache.lucene.search.DocIdSetIterator;
import org.brarimex.foundation3.solr.concordance.ConcordancePhraseScorer;
import org.brarimex.foundation3.solr.concordance.WordNgramScorer;

/**
 * Intersects the sub scorers on document id, then lets the phrase scorer accept or reject each
 * common document. _sorted must hold at least one scorer, and the first one drives iteration.
 */
public class ConcordancePhraseDocIdIterator extends DocIdSetIterator {

    /** current document for all sub scorers */
    private int _matchDoc = -1;

    /** the concordance phrase scorer that validates phrase matches */
    private ConcordancePhraseScorer _scorer;

    private WordNgramScorer[] _sorted;

    public ConcordancePhraseDocIdIterator(WordNgramScorer[] sorted, ConcordancePhraseScorer scorer) {
        _sorted = sorted;
        _scorer = scorer;
    }

    /**
     * advance to a specified target document number
     * 
     * @param target
     * @return doc id
     * @throws IOException
     */
    @Override
    public int advance(int target) throws IOException {
        return doNext(_sorted[0].iterator().advance(target));
    }

    /**
     * the estimated cost of iterating the first sub scorer
     * 
     * @return cost
     */
    @Override
    public long cost() {

        // Only the first scorer is costed, since every match must also be one of its documents.
        return _sorted[0].iterator().cost();
    }

    /**
     * the current doc
     * 
     * @return doc id
     */
    @Override
    public int docID() {

        return _matchDoc;
    }

    /**
     * advance one document in the results set
     * 
     * @return doc id
     * @throws IOException
     */
    @Override
    public int nextDoc() throws IOException {

        return doNext(_sorted[0].iterator().nextDoc());

    }

    private int doNext(int root) throws IOException {

        if (root == NO_MORE_DOCS) {
            return done();
        }

        int count = 0;
        for (;;) {

            if (count == _sorted.length) {

                // Set before validation so docID() already reports the candidate while the phrase
                // scorer checks it.
                _matchDoc = root;

                if (_scorer.isValidPhraseMatch()) {
                    return _matchDoc;
                }

                // The candidate was rejected, so the driving scorer moves on and the round
                // restarts from the first scorer.
                root = _sorted[0].iterator().nextDoc();
                if (root == NO_MORE_DOCS) {
                    return done();
                }

                count = 0;

            } else {
                WordNgramScorer scorer = _sorted[count];

                // Every visited scorer is rewound to its first info, so a validated match is read
                // from the start.
                scorer.resetInfoIndex();

                int doc = scorer.docID();

                if (doc < root) {

                    // count is kept, so the same scorer is checked again on the next pass at its
                    // new document.
                    if (scorer.iterator().advance(root) == NO_MORE_DOCS) {
                        return done();
                    }

                } else if (doc > root) {
                    // A scorer ahead of root raises the candidate, and all scorers must be
                    // rechecked against it.
                    count = 0;
                    root = doc;
                } else {
                    count++;
                }
            }

        }
    }

    protected int done() {
        return _matchDoc = NO_MORE_DOCS;
    }

}
