/*
 * Finds documents where all terms of a word n-gram occur at aligned relative positions, and
 * records each match position as a ConcordanceMatchInfo. nextDoc and advance move the cheapest
 * postings, then doNext leapfrogs all holders to a common document. setValidPosition then
 * leapfrogs positions, each shifted by its holder's phrase offset, so equal values mean the terms
 * line up. Each alignment goes through makeInfo and fillCurrentState, which build a mask from the
 * payloads and keep the info only if it shares no bits with _mask. Callers then walk the infos
 * with resetInfoIndex, getNextInfo and getCurrentPosition.
 */
package org.brarimex.foundation3.solr.concordance.iterator;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.util.BytesRef;
import org.brarimex.foundation3.solr.concordance.Messages;
import org.brarimex.foundation3.solr.concordance.WordNgramCalculator;
import org.brarimex.foundation3.solr.concordance.WordNgramScorer;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceMatchInfo;

public class WordNgramDocIdSetIterator extends DocIdSetIterator {

    /**
     * Receives a reset for each document, a multiplier for each accepted info, and the info count
     * when calculate is called.
     */
    private WordNgramCalculator _calculator;

    /** Cost of scorer set */
    private long _cost = 0;

    /** Iteration is done for this scorer. */
    private boolean _done = false;

    /** First holder, only used to get offset. */
    private WordNgramScorer.PostingsHolder _firstHolder;

    /** Postings holders. */
    private WordNgramScorer.PostingsHolder[] _holders;

    /** Number of valid info items. */
    private int _infoCount = 0;

    /** Index of the current info. */
    private int _infoIndex = 0;

    /** Match info objects for concordance match positions. */
    private ConcordanceMatchInfo[] _infos = new ConcordanceMatchInfo[8];

    /** Last holder, only used to get offset. */
    private WordNgramScorer.PostingsHolder _lastHolder;

    /** Mask of info bits that reject a match. */
    private int _mask;

    /** Current ID for the matching document. */
    private int _matchDoc = -1;

    /**
     * Subtracted from each info start in getCurrentPosition; it is set through setOffset.
     */
    private int _offset;

    /** Number of term repeated in this phrases. */
    private int _repeat;

    /** The word position length of the phrase */
    private int _wordPositionLength;

    public WordNgramDocIdSetIterator(WordNgramScorer.PostingsHolder[] holders, int repeat,
            WordNgramCalculator calculator, int correction) {

        // A null holder array gives an iterator that is already exhausted and never reads
        // postings.
        if (holders == null) {
            _done = true;
            _wordPositionLength = 0;
        } else {
            // The first and last holders and the word length are taken before the sort, while the
            // array is still in phrase order. This way the start and end character offsets come
            // from the phrase's first and last terms.
            _firstHolder = holders[0];
            _lastHolder = holders[holders.length - 1];
            _wordPositionLength = correction + _lastHolder.getOffset();

            // Ascending cost puts the rarest term first; that holder leads doc iteration and
            // supplies _cost.
            Arrays.sort(holders, new Comparator<WordNgramScorer.PostingsHolder>() {

                @Override
                public int compare(WordNgramScorer.PostingsHolder o1, WordNgramScorer.PostingsHolder o2) {

                    return Long.signum(o1.getCost() - o2.getCost());
                }
            });

            _cost = holders[0].getPostings().cost();
        }
        _holders = holders;
        _repeat = repeat;
        _calculator = calculator;
    }

    @Override
    public int advance(int target) throws IOException {

        if (_done) {
            return done();
        }

        return doNext(_holders[0].getPostings().advance(target));
    }

    /**
     * This method is intended for phrase scoring
     * 
     * @return matching value float
     */
    public float calculate() {

        return _calculator.calculate(_infoCount);
    }

    @Override
    public long cost() {

        return _cost;
    }

    @Override
    public int docID() {

        return _matchDoc;
    }

    /**
     * get the start position of the current info, minus the offset
     * 
     * @return position, or -1 if there is no current info
     */
    public int getCurrentPosition() {

        // After resetInfoIndex the index is -1, which means no info has been read yet.
        if (_infoIndex < 0) {
            return -1;
        }

        return _infos[_infoIndex].getStart() - _offset;
    }

    /**
     * get the info object
     * 
     * @return current match info
     */
    public ConcordanceMatchInfo getInfo() {

        return _infos[_infoIndex];
    }

    /**
     * get the number of valid infos
     * 
     * @return info count
     */
    public int getInfoCount() {

        return _infoCount;
    }

    public int getInfoIndex() {
        return _infoIndex;
    }

    public ConcordanceMatchInfo[] getInfos() {
        return _infos;
    }

    /**
     * Pre-increments the index, and past the last info it steps back so the index stays on the
     * last valid one. For example, with count 2 and index 1, the index goes to 2, fails the check,
     * returns to 1 and the method gives null.
     */
    public ConcordanceMatchInfo getNextInfo() {

        if (++_infoIndex < _infoCount) {
            return _infos[_infoIndex];
        }

        _infoIndex--;
        return null;
    }

    public int getOffset() {
        return _offset;
    }

    public int getRepeat() {
        return _repeat;
    }

    /**
     * get the score multiplier
     * 
     * @return score multipler
     */
    public float getScoreMultiplier() {

        return _calculator.getScoreMultiplier();
    }

    /**
     * get the word position length
     * 
     * @return word position length
     */
    public int getWordPositionLength() {

        return _wordPositionLength;
    }

    public int infoCount() {
        return _infoCount;
    }

    @Override
    public int nextDoc() throws IOException {

        if (_done) {
            return done();
        }

        return doNext(_holders[0].getPostings().nextDoc());
    }

    /**
     * reset the info index
     */
    public void resetInfoIndex() {

        _infoIndex = -1;
    }

    /**
     * set the mask
     * 
     * @param mask
     */
    public void setMask(int mask) {
        _mask = mask;
    }

    /**
     * set the offset
     * 
     * @param offset
     */
    public void setOffset(int offset) {
        _offset = offset;
    }

    private int doNext(int root) throws IOException {

        if (root == NO_MORE_DOCS) {
            return done();
        }

        int count = 0;

        for (;;) {

            // All holders agree on root, but the document counts only if at least one accepted
            // position match exists; otherwise the lead holder moves on.
            if (count == _holders.length) {

                if (setValidPosition()) {
                    _matchDoc = root;
                    return root;
                }

                root = _holders[0].getPostings().nextDoc();
                if (root == NO_MORE_DOCS) {
                    return done();
                }

                count = 0;

                continue;
            }

            PostingsEnum post = _holders[count].getPostings();
            // Resets position state so that setValidPosition reads each holder from its first
            // position in this document.
            _holders[count].setIndex(0);
            _holders[count].setPos(-1);

            int doc = post.docID();

            // A holder behind root is advanced and then rechecked with the same count. A holder
            // ahead of root becomes the new root, and the scan restarts from holder 0.
            if (doc < root) {

                if (post.advance(root) == NO_MORE_DOCS) {
                    return done();
                }

            } else if (doc > root) {
                count = 0;
                root = doc;
            } else {
                count++;
            }
        }
    }

    private int done() {

        // _done makes later nextDoc and advance calls return NO_MORE_DOCS directly, and clearing
        // _infoCount stops stale infos from being reported.
        _done = true;
        _infoCount = 0;
        return _matchDoc = NO_MORE_DOCS;
    }

    /**
     * fill the current state
     * 
     * @param start
     * @return result of fill current state
     * @throws IOException
     */
    private boolean fillCurrentState(int start) throws IOException {

        ConcordanceMatchInfo info = makeInfo(start);
        // The info is accepted only if none of its bits are in _mask. A rejected info does not
        // raise _infoCount, so the next info reuses its slot.
        if ((_mask & info.getMask()) == 0) {
            _calculator.addScoreMultiplier(info);
            _infoCount++;
            return true;
        }

        return false;
    }

    private ConcordanceMatchInfo makeInfo(int start) throws IOException {

        int result = 0;
        for (WordNgramScorer.PostingsHolder holder : _holders) {

            int mask = holder.getMask();

            PostingsEnum p = holder.getPostings();

            BytesRef ref = p.getPayload();
            // Every holder must be on a position carrying at least one payload byte; otherwise an
            // IOException is thrown.
            if (ref == null || ref.bytes == null || ref.length < 1) {
                throw new IOException(Messages.getString("WordNgramScorer.2")); //$NON-NLS-1$
            }

            int payload = ref.bytes[ref.offset] & 0xFF;

            // Each holder's first payload byte is XORed with its mask, and the results are ORed
            // across holders. For example, payload 0x05 with mask 0x01 gives 0x04, and a _mask
            // containing 0x04 then rejects the match.
            result |= (payload ^ mask);

        }

        // The array doubles when full, for example from 8 to 16, and existing objects are reused
        // across documents.
        if (_infoCount == _infos.length) {
            _infos = Arrays.copyOf(_infos, _infoCount * 2);
        }

        ConcordanceMatchInfo info = _infos[_infoCount];
        if (info == null) {
            info = new ConcordanceMatchInfo();
            _infos[_infoCount] = info;
        }
        info.setStart(start);
        info.setEnd(start + _wordPositionLength);
        info.setMask(result);
        info.setStartOffset(_firstHolder.getPostings().startOffset());
        info.setEndOffset(_lastHolder.getPostings().endOffset());

        return info;
    }

    private boolean positionIncremented(int id) throws IOException {

        WordNgramScorer.PostingsHolder holder = _holders[id];
        PostingsEnum postings = holder.getPostings();

        // The index counts positions already read, so this returns false once all freq positions
        // are used.
        if (holder.getIndex() >= postings.freq()) {
            return false;
        }

        // Subtracting the offset maps each term back to the phrase start. A term at offset 2 read
        // at position 7 gives 5, which matches a first term at 5.
        holder.setPos(postings.nextPosition() - holder.getOffset());
        holder.setIndex(holder.getIndex() + 1);
        return true;
    }

    /**
     * Rebuilds the infos and the calculator state for the current document, returning true if any
     * aligned position was accepted.
     */
    private boolean setValidPosition() throws IOException {
        _infoCount = 0;

        int count = 0;
        int root = 0;
        boolean result = false;
        _calculator.reset();

        // Holder 0 is moved first. The others are still at -1, below it, so the loop moves them
        // forward.
        if (!positionIncremented(0)) {
            return result;
        }

        for (;;) {

            if (count == _holders.length) {
                // Only holder 0 moves on and the others catch up through the loop. Once any info
                // has been accepted, result stays true.
                result = fillCurrentState(_holders[0].getPos()) || result;

                count = 0;
                root = 0;

                if (positionIncremented(0)) {
                    continue;
                }

                return result;

            }

            // Uses the same leapfrog as doNext, but over positions, and it ends as soon as any
            // holder runs out of positions.
            if (_holders[count].getPos() < _holders[root].getPos()) {
                if (!positionIncremented(count)) {
                    return result;
                }
            } else if (_holders[count].getPos() > _holders[root].getPos()) {
                root = count;
                count = 0;
            } else {
                count++;
            }
        }

    }
}
