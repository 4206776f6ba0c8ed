/*
 * Turns the query's term-to-positions map into the SubWeights that SubdocumentQuery scores with.
 * Without expansion, each distinct query term gets one SubWeight with statistics taken from the
 * whole index. With expansion, each query term is matched against the field's index terms through
 * FuzzyExpandingTermsEnum, and matches from all leaves are merged per index term. Each query
 * term's matches are then pruned to a fixed number before the next query term is processed. The
 * field, flag and token map are set once and drive equality, hashing and the query's text form.
 */
package org.brarimex.foundation3.solr.subdocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.IndexReaderContext;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermState;
import org.apache.lucene.index.TermStates;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.BytesRef;

public class WeightExtractor {

    /**
     * Holds one expanded index term. ids are the query positions it stands for, lastDiff and
     * lastTerm describe the latest query term that reached it, and termContext collects its
     * per-leaf term states.
     */
    private static class TermContextHolder {
        Set<Integer>      ids;
        int               lastDiff;
        Term              lastTerm;
        TermStates termContext = null;
    }

    /**
     * Number of expansions kept per query term once that term has more matches.
     */
    private static final int OPTIMIZATION_QUEUE_SIZE = 8;

    private final String              _fieldName;

    private final boolean                        _shouldExpand;

    /**
     * Maps each analysed query term to its token positions; SubdocumentQuery prints this map.
     */
    private final Map<Term, List<Integer>> _tokens;

    public WeightExtractor(final String fieldName,
                           final Map<Term, List<Integer>> tokens,
                           final boolean shouldExpand) {
        this._tokens = tokens;
        this._fieldName = fieldName;
        this._shouldExpand = shouldExpand;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        WeightExtractor other = (WeightExtractor) obj;
        if (_fieldName == null) {
            if (other._fieldName != null) return false;
        } else if (!_fieldName.equals(other._fieldName)) return false;
        if (_shouldExpand != other._shouldExpand) return false;
        if (_tokens == null) {
            if (other._tokens != null) return false;
        } else if (!_tokens.equals(other._tokens)) return false;
        return true;
    }

    public List<SubWeight> extractWeights(Query query, IndexSearcher searcher, boolean needScores)
                                                                                                 throws IOException {
        List<SubWeight> weights = new ArrayList<SubWeight>(this._tokens.size());
        if (this._shouldExpand) {
            expand(query, weights, searcher, needScores);
        } else {
            IndexReaderContext topContext = searcher.getTopReaderContext();
            for (Term term : this._tokens.keySet()) {
                // Statistics are requested from the top-level context, and the term's positions
                // list is passed on as it is.
                SubWeight weight = new SubWeight(query, term, searcher, TermStates.build(topContext, term, true), this._tokens.get(term));
                weights.add(weight);
            }
        }
        return weights;
    }

    public String getFieldName() {
        return _fieldName;
    }

    public Map<Term, List<Integer>> getTokens() {
        return _tokens;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_fieldName == null) ? 0 : _fieldName.hashCode());
        result = prime * result + (_shouldExpand ? 1231 : 1237);
        result = prime * result + ((_tokens == null) ? 0 : _tokens.hashCode());
        return result;
    }

    public boolean isShouldExpand() {
        return _shouldExpand;
    }

    @Override
    public String toString() {
        return "WeightExtractor [_tokens=" + _tokens + ", _fieldName=" + _fieldName + ", _shouldExpand="
               + _shouldExpand + "]";
    }

    private void expand(Query query, List<SubWeight> weights, IndexSearcher searcher, boolean needScores)
                                                                                                         throws IOException {
        // Keyed by the index term's bytes, so an index term reached from several query terms or
        // leaves gets one holder and, later, one SubWeight.
        Map<BytesRef, TermContextHolder> map = new HashMap<BytesRef, TermContextHolder>(this._tokens.size() * 2);
        for (Term term : this._tokens.keySet()) {
            IndexReaderContext contexts = searcher.getIndexReader()
                                                  .getContext();
            // count tallies every pair of leaf and matched term for this query term, so a term
            // present in two leaves counts twice.
            int count = 0;
            for (LeafReaderContext ctx : contexts.leaves()) {
                Terms terms = ctx.reader().terms(this._fieldName);
                if (terms == null) {
                    continue;
                }
                TermsEnum termsEnum = getTermsEnum(terms, term);

                BytesRef bytes;
                while ((bytes = termsEnum.next()) != null) {
                    TermContextHolder holder = map.get(bytes);
                    if (null == holder) {
                        // The enum reuses the BytesRef it returns, so the map key must be a
                        // private copy. Lookups with the reused bytes still find it because
                        // BytesRef equality compares content.
                        BytesRef deep = BytesRef.deepCopyOf(bytes);
                        holder = new TermContextHolder();
                        holder.ids = new HashSet<Integer>(2);
                        holder.termContext = new TermStates(contexts);
                        map.put(deep, holder);
                    }
                    // Positions accumulate across query terms, while lastDiff and lastTerm are
                    // overwritten by each one. lastDiff is a difference in byte length: a 5-byte
                    // query term and a 7-byte index term give 2.
                    holder.ids.addAll(this._tokens.get(term));
                    holder.lastDiff = Math.abs(term.bytes().length - bytes.length);
                    holder.lastTerm = term;
                    count++;
                    // A leaf's state is registered once, so a second query term that reaches the
                    // same index term in the same leaf does not register it again.
                    if (holder.termContext.get(ctx) == null) {
                        TermState state = termsEnum.termState();
                        long totalTermFreq = termsEnum.totalTermFreq();
                        int docFreq = termsEnum.docFreq();
                        holder.termContext.register(state, ctx.ord, docFreq, totalTermFreq);
                    }
                }
            }
            // Pruning runs per query term, before the next query term overwrites lastTerm on
            // shared holders.
            optimize(map, term, count);
        }
        for (Map.Entry<BytesRef, TermContextHolder> entry : map.entrySet()) {
            TermContextHolder holder = entry.getValue();
            // Holders whose positions were all removed by optimize produce no SubWeight.
            if ( !holder.ids.isEmpty()) {
                SubWeight weight = new SubWeight(query, new Term(this._fieldName, entry.getKey()), searcher,
                                                 holder.termContext, holder.ids);
                weights.add(weight);
            }
        }
    }

    private Comparator<TermContextHolder> getOptimizationComparator() {
        return new Comparator<WeightExtractor.TermContextHolder>() {

            @Override
            public int compare(TermContextHolder o1, TermContextHolder o2) {
                // A larger lastDiff sorts first, and on equal lastDiff a larger docFreq sorts
                // first. The head of the sorted list therefore holds the least preferred
                // expansions.
                int diff = o2.lastDiff - o1.lastDiff;
                if (diff > 0) {
                    return 1;
                }
                if (diff < 0) {
                    return -1;
                }
                return (int) Math.signum(o2.termContext.docFreq() - o1.termContext.docFreq());
            }
        };
    }

    private TermsEnum getTermsEnum(Terms terms, Term expandingTerm) throws IOException {
        return new FuzzyExpandingTermsEnum(terms.iterator(), expandingTerm);
    }

    // Keeps only the OPTIMIZATION_QUEUE_SIZE best-ranked expansions of the given term.
    private void optimize(Map<BytesRef, TermContextHolder> map, Term term, int count) {
        // Candidates are the holders whose latest query term is term, and the first size − 8 of
        // them in comparator order lose this term's positions. With 12 candidates, the 4 with the
        // largest length difference are stripped, with the highest docFreq losing ties. With 8 or
        // fewer candidates nothing changes, even when count exceeded 8. A stripped holder still
        // yields a SubWeight if positions from other query terms remain.
        if (count > OPTIMIZATION_QUEUE_SIZE) {
            List<TermContextHolder> values = new ArrayList<WeightExtractor.TermContextHolder>(count);
            for (TermContextHolder holder : map.values()) {
                if (term.equals(holder.lastTerm)) {
                    values.add(holder);
                }
            }
            Collections.sort(values, getOptimizationComparator());
            for (int i = 0; i < values.size() - OPTIMIZATION_QUEUE_SIZE; i++) {
                TermContextHolder info = values.get(i);
                info.ids.removeAll(this._tokens.get(term));
            }
        }
    }

}
