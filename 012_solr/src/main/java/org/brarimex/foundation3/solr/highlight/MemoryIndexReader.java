/*
 * Read-only Lucene LeafReader over exactly one in-memory document, backed by a sorted
 * TermNodeIndex of terms and their occurrences. A single field, "CONTENT", is exposed, yet terms()
 * returns the same term set for any field name asked. Terms enumerate in index order. Each term
 * gives a postings enum that yields document 0 once and walks the term's occurrence nodes for
 * position, offsets and payload. Norms come from the caller; stored fields, doc values, points,
 * vectors and metadata are null, and closing does nothing.
 */
package org.brarimex.foundation3.solr.highlight;

import java.io.IOException;
import java.util.Iterator;

import org.apache.lucene.index.BinaryDocValues;
import org.apache.lucene.index.ByteVectorValues;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.FloatVectorValues;
import org.apache.lucene.index.ImpactsEnum;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafMetaData;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.OrdTermState;
import org.apache.lucene.index.PointValues;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.SortedDocValues;
import org.apache.lucene.index.SortedNumericDocValues;
import org.apache.lucene.index.SortedSetDocValues;
import org.apache.lucene.index.StoredFieldVisitor;
import org.apache.lucene.index.StoredFields;
import org.apache.lucene.index.TermState;
import org.apache.lucene.index.TermVectors;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.AttributeSource;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;

class MemoryIndexReader extends LeafReader {

    /**
     * Field view that is also returned as the term vectors of document 0.
     */
    static class MemoryFields extends Fields {

        final MemoryTerms _terms;

        MemoryFields(TermNodeIndex nodes) {
            super();
            _terms = new MemoryTerms(nodes);
        }

        @Override
        public Iterator<String> iterator() {
            // Yields "CONTENT" once; a further next() returns null instead of throwing
            // NoSuchElementException.
            return new Iterator<String>() {
                boolean flag = true;

                @Override
                public boolean hasNext() {
                    return flag;
                }

                @Override
                public String next() {
                    if (flag) {
                        flag = false;
                        return "CONTENT"; //$NON-NLS-1$
                    }
                    return null;
                }
            };
        }

        @Override
        public int size() {
            return 1;
        }

        /**
         * The field name is ignored.
         */
        @Override
        public Terms terms(String field) {
            return _terms;
        }
    }

    /**
     * Postings for one term: the document sequence is just 0 then Integer.MAX_VALUE, Lucene's
     * NO_MORE_DOCS. Positions come from the term's occurrence nodes in array order.
     */
    static class MemoryPostingsEnum extends PostingsEnum {

        /**
         * -1 before positioning, 0 on the document, Integer.MAX_VALUE once exhausted.
         */
        int _doc = -1;
        final TermNodeIndex.InfoNode[] _infos;
        /**
         * Index of the current occurrence; -1 until nextPosition is first called.
         */
        int _pointer = -1;

        MemoryPostingsEnum(TermNodeIndex.InfoNode[] infos) {
            super();
            _infos = infos;
        }

        /**
         * Any target of 0 or less lands on document 0; a larger target exhausts the enum, since no
         * other document exists.
         */
        @Override
        public int advance(int target) throws IOException {
            if (target <= 0) {
                _doc = 0;
                return 0;
            }
            _doc = Integer.MAX_VALUE;
            return Integer.MAX_VALUE;
        }

        @Override
        public long cost() {
            return 0;
        }

        @Override
        public int docID() {
            return _doc;
        }

        @Override
        public int endOffset() throws IOException {
            return _infos[_pointer].end;
        }

        /**
         * Frequency is the number of occurrence nodes, e.g. 3 for a term seen three times.
         */
        @Override
        public int freq() throws IOException {
            return _infos.length;
        }

        @Override
        public BytesRef getPayload() throws IOException {
            return _infos[_pointer].payload;
        }

        /**
         * The first call gives document 0, and every later call exhausts the enum.
         */
        @Override
        public int nextDoc() throws IOException {
            if (_doc < 0) {
                _doc = 0;
                return _doc;
            }
            _doc = Integer.MAX_VALUE;
            return Integer.MAX_VALUE;
        }

        /**
         * The pre-increment makes the first call read node 0, so at most freq() calls are allowed.
         * Offsets and payload read the node chosen by the latest call, so at least one call must
         * come first.
         */
        @Override
        public int nextPosition() throws IOException {
            return _infos[++_pointer].position;
        }

        @Override
        public int startOffset() throws IOException {
            return _infos[_pointer].start;
        }
    }

    /**
     * Term statistics for the one field; every term's document frequency is 1.
     */
    static class MemoryTerms extends Terms {

        final TermNodeIndex _nodes;

        MemoryTerms(TermNodeIndex nodes) {
            super();
            this._nodes = nodes;
        }

        /**
         * 1 if any term exists, 0 for an empty index.
         */
        @Override
        public int getDocCount() {
            return size() > 0 ? 1 : 0;
        }

        /**
         * Each term appears in exactly the one document, so the sum equals the term count.
         */
        @Override
        public long getSumDocFreq() {
            return size();
        }

        /**
         * Total occurrences over all terms, e.g. two terms with 2 and 3 nodes give 5.
         */
        @Override
        public long getSumTotalTermFreq() {
            int result = 0;
            for (int i = 0; i < _nodes.size(); i++) {
                result += _nodes.get(i).infos.length;
            }
            return result;
        }

        @Override
        public boolean hasFreqs() {
            return true;
        }

        @Override
        public boolean hasOffsets() {
            return true;
        }

        @Override
        public boolean hasPayloads() {
            return true;
        }

        @Override
        public boolean hasPositions() {
            return true;
        }

        @Override
        public TermsEnum iterator() {
            return new MemoryTermsEnum(_nodes);
        }

        @Override
        public long size() {
            return _nodes.size();
        }
    }

    /**
     * Cursor over the sorted term nodes that uses the node index as the ordinal.
     */
    static class MemoryTermsEnum extends TermsEnum {

        final TermNodeIndex _nodes;
        /**
         * -1 before the first next(), so next() starts at ordinal 0.
         */
        int _ord = -1;

        MemoryTermsEnum(TermNodeIndex nodes) {
            super();
            _nodes = nodes;
        }

        @Override
        public AttributeSource attributes() {
            return new AttributeSource();
        }

        @Override
        public int docFreq() {
            return 1;
        }

        @Override
        public ImpactsEnum impacts(int flags) throws IOException {
            return null;
        }

        @Override
        public BytesRef next() {
            _ord++;
            if (_ord >= _nodes.size()) {
                return null;
            }
            return _nodes.get(_ord).term;
        }

        @Override
        public long ord() {
            return _ord;
        }

        /**
         * Creates a fresh enum on each call and ignores reuse and flags; returns null once the
         * cursor is past the last term.
         */
        @Override
        public PostingsEnum postings(PostingsEnum reuse, int flags) {
            if (_ord < _nodes.size()) {
                return new MemoryPostingsEnum(_nodes.get(_ord).infos);
            }
            return null;
        }

        /**
         * binarySearch returns -(insertion point)-1 on a miss. Example: -3 decodes to ordinal 2,
         * which is END when there are 2 terms and otherwise NOT_FOUND positioned on the next
         * larger term.
         */
        @Override
        public SeekStatus seekCeil(BytesRef text) {
            _ord = _nodes.binarySearch(text);
            if (_ord < 0) {
                _ord = -_ord - 1;
                if (_ord >= _nodes.size()) {
                    return SeekStatus.END;
                }
                return SeekStatus.NOT_FOUND;
            }
            return SeekStatus.FOUND;
        }

        /**
         * On a miss the ordinal keeps the negative search result, so the cursor must be
         * repositioned before term() or postings() is used.
         */
        @Override
        public boolean seekExact(BytesRef text) {
            _ord = _nodes.binarySearch(text);
            return _ord >= 0;
        }

        /**
         * The state must come from termState() of an enum over the same index, since only its
         * ordinal is used.
         */
        @Override
        public void seekExact(BytesRef term, TermState state) throws IOException {
            seekExact(((OrdTermState) state).ord);
        }

        @Override
        public void seekExact(long ord) {
            _ord = (int) ord;
        }

        @Override
        public BytesRef term() {
            if (_ord < _nodes.size()) {
                return _nodes.get(_ord).term;
            }
            return null;
        }

        /**
         * Captures only the ordinal, which is enough for seekExact(BytesRef, TermState) to restore
         * the position.
         */
        @Override
        public TermState termState() throws IOException {
            OrdTermState ts = new OrdTermState();
            ts.ord = this._ord;
            return ts;
        }

        /**
         * Occurrences of the current term; needs a valid position.
         */
        @Override
        public long totalTermFreq() {
            return _nodes.get(_ord).infos.length;
        }
    }

    /**
     * Single field view shared by getTermVectors(0) and terms().
     */
    private final MemoryFields _fields;
    /**
     * Caller-supplied norms, returned for every field name.
     */
    private final NumericDocValues _norms;

    MemoryIndexReader(TermNodeIndex nodes, NumericDocValues norms) {
        super();
        _norms = norms;
        _fields = new MemoryFields(nodes);
    }

    @Override
    public void checkIntegrity() throws IOException {
        // IGNORE
    }

    @Override
    public void document(int docID, StoredFieldVisitor visitor) {
        // IGNORE
    }

    @Override
    public StoredFields storedFields() throws IOException {
        return null;
    }

    @Override
    public BinaryDocValues getBinaryDocValues(String field) {
        return null;
    }

    @Override
    protected void doClose() {
        // IGNORE
    }

    @Override
    public IndexReader.CacheHelper getCoreCacheHelper() {
        return null;
    }

    @Override
    public FieldInfos getFieldInfos() {
        return null;
    }

    /**
     * Null live docs tells Lucene no document is deleted, so document 0 counts as live.
     */
    @Override
    public Bits getLiveDocs() {
        return null;
    }

    @Override
    public LeafMetaData getMetaData() {
        return null;
    }

    @Override
    public NumericDocValues getNormValues(String field) {
        return _norms;
    }

    @Override
    public FloatVectorValues getFloatVectorValues(String field) throws IOException {
        return null;
    }

    @Override
    public ByteVectorValues getByteVectorValues(String field) throws IOException {
        return null;
    }

    @Override
    public TopDocs searchNearestVectors(String field, float[] target, int k, Bits acceptDocs, int visitedLimit)
            throws IOException {
        return null;
    }

    @Override
    public TopDocs searchNearestVectors(String field, byte[] target, int k, Bits acceptDocs, int visitedLimit)
            throws IOException {
        return null;
    }

    @Override
    public NumericDocValues getNumericDocValues(String field) {
        return null;
    }

    @Override
    public PointValues getPointValues(String field) throws IOException {
        return null;
    }

    @Override
    public IndexReader.CacheHelper getReaderCacheHelper() {
        return null;
    }

    @Override
    public SortedDocValues getSortedDocValues(String field) {
        return null;
    }

    @Override
    public SortedNumericDocValues getSortedNumericDocValues(String field) {
        return null;
    }

    @Override
    public SortedSetDocValues getSortedSetDocValues(String field) {
        return null;
    }

    /**
     * Only document 0 exists; any other id gets no vectors.
     */
    @Override
    public Fields getTermVectors(int docID) {
        if (docID == 0) {
            return _fields;
        }
        return null;
    }

    @Override
    public TermVectors termVectors() throws IOException {
        return null;
    }

    /**
     * Exactly one document, and none is deleted.
     */
    @Override
    public int maxDoc() {
        return 1;
    }

    @Override
    public int numDocs() {
        return 1;
    }

    /**
     * Delegates to MemoryFields, which ignores the field name.
     */
    @Override
    public Terms terms(String field) throws IOException {
        return _fields.terms(field);
    }

}
