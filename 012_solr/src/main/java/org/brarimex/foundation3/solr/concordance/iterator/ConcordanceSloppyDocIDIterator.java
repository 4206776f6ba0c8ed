/*
 * Iterates the union of several WordNgramScorers, keeping them in a binary min-heap ordered by
 * current doc id so that the scorer on the lowest document sits at index 0. nextDoc and advance
 * move only the root scorer forward, sift it down with heapAdjust, and repeat until the root shows
 * a new document or reaches the target. Scorers that run out are dropped through heapRemoveRoot.
 * The first _numScorers slots of _heap form the live heap and must already be in heap order when
 * they are passed in. On each document reached, _scorer.sloppy() is called so the scorer can act
 * on the sub-scorers' state for that document.
 */
package org.brarimex.foundation3.solr.concordance.iterator;

import java.io.IOException;

import org.apache.lucene.search.DocIdSetIterator;
import org.brarimex.foundation3.solr.concordance.ConcordanceSloppyScorer;
import org.brarimex.foundation3.solr.concordance.WordNgramScorer;

public class ConcordanceSloppyDocIDIterator extends DocIdSetIterator {

    /** WordNgramScorers for sloppy intersection. */
    private WordNgramScorer[] _heap;

    /** current document for all sub scorers */
    private int _matchDoc = -1;

    /** number of scorers still in the heap */
    private int _numScorers;

    /** the concordance sloppy scorer notified on each match */
    private ConcordanceSloppyScorer _scorer;

    public ConcordanceSloppyDocIDIterator(int numScorers, WordNgramScorer[] heap, int matchDoc,
            ConcordanceSloppyScorer concordanceSloppyScorer) {

        _numScorers = numScorers;
        _heap = heap;
        _matchDoc = matchDoc;
        _scorer = concordanceSloppyScorer;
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

        // Once exhausted, the iterator stays exhausted and does not touch the sub-iterators again.
        if (_matchDoc == NO_MORE_DOCS) {
            return done();
        }

        int docID;
        // Repeats until the lowest doc among the live scorers reaches target. An exhausted root is
        // removed instead of sifted down, and when it was the last live scorer the whole iteration
        // ends.
        do {
            if (_heap[0].iterator().advance(target) != NO_MORE_DOCS)
                heapAdjust();
            else {
                if (!heapRemoveRoot()) {
                    return done();
                }
            }
        } while ((docID = _heap[0].docID()) < target);

        if (docID == NO_MORE_DOCS) {
            return done();
        }

        _matchDoc = docID;

        _scorer.sloppy();
        return _matchDoc;
    }

    /**
     * the summed estimated cost of all sub scorers
     * 
     * @return cost
     */
    @Override
    public long cost() {

        // Sums over the whole array, so scorers already removed from the heap still count.
        long sum = 0;
        for (int i = 0; i < _heap.length; i++) {
            sum += _heap[i].iterator().cost();
        }
        return sum;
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

        if (_matchDoc == NO_MORE_DOCS) {
            return done();
        }

        // Every scorer sitting on the current doc must move past it. The loop advances the root
        // again and again until the heap root is on a different doc, so three scorers on doc 7
        // take three passes.
        int old = _heap[0].docID();

        int docID;
        do {
            if (_heap[0].iterator().nextDoc() != NO_MORE_DOCS)
                heapAdjust();
            else {
                if (!heapRemoveRoot()) {
                    return done();
                }
            }
        } while ((docID = _heap[0].docID()) == old);

        if (docID == NO_MORE_DOCS) {
            return done();
        }

        _matchDoc = docID;

        _scorer.sloppy();
        return _matchDoc;
    }

    private final void heapAdjust() {
        WordNgramScorer scorer = _heap[0];
        int doc = scorer.docID();
        int i = 0;

        int num = _numScorers;

        // Sift-down: i has a left child while i <= num/2 - 1, so num 5 gives parents 0 and 1. The
        // scorer swaps with the smaller child and stops when neither child is strictly smaller, so
        // ties leave it in place.
        while (i <= (num >> 1) - 1) {

            int lchild = (i << 1) + 1;

            WordNgramScorer lscorer = _heap[lchild];
            int ldoc = lscorer.docID();
            // A missing right child counts as Integer.MAX_VALUE so it never wins the comparison.
            int rdoc = Integer.MAX_VALUE;

            int rchild = (i << 1) + 2;

            WordNgramScorer rscorer = null;
            if (rchild < num) {
                rscorer = _heap[rchild];
                rdoc = rscorer.docID();
            }

            if (ldoc < doc) {
                if (rdoc < ldoc) {
                    _heap[i] = rscorer;
                    _heap[rchild] = scorer;
                    i = rchild;
                } else {
                    _heap[i] = lscorer;
                    _heap[lchild] = scorer;
                    i = lchild;
                }
            } else if (rdoc < doc) {
                _heap[i] = rscorer;
                _heap[rchild] = scorer;
                i = rchild;
            } else {
                return;
            }
        }
    }

    private final boolean heapRemoveRoot() {

        // With one live scorer there is nothing to promote, and returning false tells the caller
        // to finish.
        if (_numScorers == 1) {

            _numScorers = 0;

            return false;
        } else {

            _numScorers--;

            // The exhausted root is swapped to the first slot past the live range, so it stays in
            // the array, and in cost, but outside the heap.
            WordNgramScorer temp = _heap[0];
            _heap[0] = _heap[_numScorers];
            _heap[_numScorers] = temp;

            heapAdjust();
            return true;
        }
    }

    protected int done() {
        return _matchDoc = NO_MORE_DOCS;

    }
}
