/*
 * Holds one analyzed text as a single-document in-memory index and exposes an IndexSearcher over
 * it, so span queries can run against that text. fill reads a token stream and records each
 * token's term, position, offsets and payload in the shared term index. It then computes one norm
 * with the searcher's similarity and stores it in the norm holder that the reader also sees. Each
 * fill replaces the earlier content, so fill must be called before searching through get.
 */
package org.brarimex.foundation3.solr.highlight;

import java.io.IOException;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TermToBytesRefAttribute;
import org.apache.lucene.index.FieldInvertState;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.similarities.Similarity;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.Version;

class MemoryIndexSearcher {
    
    /**
     * Shared with the reader built below; fill clears and refills it, so searches see only the
     * last filled text.
     */
    private TermNodeIndex _nodes = new TermNodeIndex();
    
    private ConstantNumericDocValues _norms = new ConstantNumericDocValues();
    
    /**
     * Relies on the two fields above being initialized first, by declaration order; otherwise the
     * reader would receive nulls.
     */
    private IndexSearcher _searcher = new IndexSearcher(
            new MemoryIndexReader(_nodes, _norms));
    
    MemoryIndexSearcher (Similarity sim) {
        _searcher.setSimilarity(sim);
    }
    
    MemoryIndexSearcher fill(TokenStream input) throws IOException {
        try (TokenStream stream = input) {
            _nodes.reset();
            TermToBytesRefAttribute termAtt = stream
                    .getAttribute(TermToBytesRefAttribute.class);
            PositionIncrementAttribute posAtt = stream
                    .addAttribute(PositionIncrementAttribute.class);
            OffsetAttribute offAtt = stream
                    .addAttribute(OffsetAttribute.class);
            PayloadAttribute payloadAtt = stream
                    .getAttribute(PayloadAttribute.class);
            stream.reset();
            // Starts at -1 so that a first token with increment 1 lands at position 0. For
            // example, increments 1,1,0 give positions 0,1,1, length 3 and numOverlap 1.
            int position = -1;
            int length = 0;
            int numOverlap = 0;
            while (stream.incrementToken()) {
                int inc = posAtt.getPositionIncrement();
                position += inc;
                length ++;
                if (inc == 0) {
                    numOverlap ++;
                }
                BytesRef term = termAtt.getBytesRef();
                BytesRef payload = null;
                if (payloadAtt != null) {
                    payload = payloadAtt.getPayload();
                    if (payload != null) {
                        // Copies are needed because the stream may reuse the attribute's bytes for
                        // the next token.
                        payload = BytesRef.deepCopyOf(payload);
                    }
                }
                _nodes.add(BytesRef.deepCopyOf(term),
                        position, offAtt.startOffset(), offAtt.endOffset(),
                        payload);
            }
            // The token stream contract requires end() after the last token; try-with-resources
            // then closes the stream.
            stream.end();
            //计算Norm
            FieldInvertState invertState = new FieldInvertState(Version.LATEST.major,"CONTENT",
                    null, position, length, numOverlap, 0, 1, 0);
            // The norm is built from the last position (1 in the example above), the token count
            // and the overlap count, and is read back through the shared norm holder.
            _norms.num = _searcher.getSimilarity().computeNorm(invertState);
            return this;
        }
    }
    
    IndexSearcher get() {
        return _searcher;
    }
    
    static MemoryIndexSearcher newInstance () {
        return newInstance(null);
    }
    
    /**
     * A null similarity falls back to the searcher's default.
     */
    static MemoryIndexSearcher newInstance (Similarity sim) {
        if (sim == null) {
            sim = IndexSearcher.getDefaultSimilarity();
        }
        return new MemoryIndexSearcher(sim);
    }
    
    //保存计算出的norm值
    static class ConstantNumericDocValues extends NumericDocValues {
        
        /**
         * Set by fill; longValue returns it whatever document is asked for.
         */
        long num;
        
        public ConstantNumericDocValues() {}

        @Override
        public int advance(int target) throws IOException {
            return 0;
        }

        @Override
        public long cost() {
            return 0;
        }

        @Override
        public int docID() {
            return 0;
        }

        @Override
        public long longValue() throws IOException {
            return num;
        }

        @Override
        public int nextDoc() throws IOException {
            return 0;
        }

        @Override
        public boolean advanceExact(int doc) throws IOException {
            return false;
        }
        
    }

}
