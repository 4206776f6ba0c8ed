/*
 * Builds a Lucene query from analysed text and scores documents by summing per-term sub-weights.
 * getInstance runs the text through the field's analyzer, records the position of each non-empty
 * token under its term, and hands that map to a WeightExtractor. createWeight asks the extractor
 * for SubWeights, one per query term or per expanded index term, and wraps them in a Weight whose
 * per-leaf scorer combines their SubScorers in a SubdocumentScorer. The extractor is the only
 * state, so equality, hashing, cloning and printing all go through it.
 */
package org.brarimex.foundation3.solr.subdocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Weight;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;
import org.brarimex.foundation3.solr.analyzer.TokenExtractor;

public class SubdocumentQuery extends Query {

    private final WeightExtractor _extractor;

    public static SubdocumentQuery getInstance(final String fieldName,
                                               final String text,
                                               final Analyzer analyzer,
                                               final boolean shouldExpend) {
        // Null or empty text is rejected before any analysis is done.
        if (StringUtils.isEmpty(text)) {
            throw new IllegalStateException(org.brarimex.foundation3.solr.concordance.Messages.getString("SubdocumentQuery.0")); //$NON-NLS-1$
        }
        TokenExtractor extractor = LuceneAnalyzerBuilder.newTokenExtractor(analyzer, fieldName);
        List<Term> tokens = extractor.termsFromAnalysis(text);

        int i = 0;
        Map<Term, List<Integer>> result = new HashMap<>(tokens.size());
        for (Term term : tokens) {
            // Empty-byte terms are skipped without using up a position, so the kept tokens are
            // numbered consecutively. Analysed tokens a, (empty), b, a give the map a→[0, 2],
            // b→[1].
            if (0 == term.bytes().length) {
                continue;
            }
            // Repeated terms share one list, so each distinct term becomes one key holding all of
            // its positions in order.
            List<Integer> set = result.get(term);
            if (null == set) {
                set = new LinkedList<>();
                result.put(term, set);
            }
            set.add(i++);
        }
        return new SubdocumentQuery(new WeightExtractor(fieldName, result, shouldExpend));
    }

    public SubdocumentQuery(WeightExtractor extractor) {
        _extractor = extractor;
    }

    @Override
    public SubdocumentQuery clone() {
        // The copy shares the same extractor instance, which keeps it equal to the original.
        return new SubdocumentQuery(_extractor);
    }

    @Override
    public Weight createWeight(final IndexSearcher searcher, final ScoreMode scoreMode, final float boost)
                                                                                                           throws IOException {
        // Sub-weights are built once per createWeight call and are shared by every explain and
        // scorer call on the returned Weight.
        final List<SubWeight> weights = _extractor.extractWeights(this, searcher, scoreMode.needsScores());

        return new Weight(this) {
            @Override
            public Explanation explain(LeafReaderContext context, int doc) throws IOException {
                // With a single sub-weight, its explanation is returned as it is, without the
                // wrapping sum.
                if (weights.size() == 1) {
                    return weights.get(0).explain(context, doc);
                }
                // Otherwise a fresh scorer is advanced to doc, and a match is reported only when
                // it lands exactly on doc. The match carries the combined score and the
                // explanations of the sub-weights that match doc themselves.
                Scorer scorer = scorer(context);
                if (null != scorer) {
                    int newDoc = scorer.iterator().advance(doc);
                    if (newDoc == doc) {
                        float score = scorer.score();
                        List<Explanation> list = new ArrayList<Explanation>();
                        for (Weight w : weights) {
                            Explanation e = w.explain(context, doc);
                            if (e.isMatch()) {
                                list.add(e);
                            }
                        }
                        return Explanation.match(Float.valueOf(score), "SubDocumentQuery, sum of:", list); //$NON-NLS-1$
                    }
                }
                // Reached when the leaf has no scorer or the scorer skips past doc.
                return Explanation.noMatch(org.brarimex.foundation3.solr.concordance.Messages.getString("ConcordanceNgramQuery.3"), //$NON-NLS-1$
                                           new Explanation[0]);
            }

            @Override
            public boolean isCacheable(LeafReaderContext leafReaderContext) {
                // Returning false keeps Lucene's query cache from caching this weight's per-leaf
                // matches.
                return false;
            }

            @SuppressWarnings("resource")
            @Override
            public Scorer scorer(LeafReaderContext context) throws IOException {
                // With no sub-weights, scorers stays null and SubdocumentScorer takes its empty
                // branch. Otherwise one scorer per sub-weight is created for this leaf, in list
                // order, and the cast requires each one to be a SubScorer.
                SubScorer[] scorers = null;
                if (weights.size() > 0) {
                    scorers = new SubScorer[weights.size()];
                    int i = 0;
                    for (SubWeight weight : weights) {
                        scorers[i] = (SubScorer) weight.scorer(context);
                        i++;
                    }
                }
                // The norms of the query's field in this leaf go to the scorer along with the
                // sub-scorers.
                return new SubdocumentScorer(this, scorers, context.reader()
                                                                   .getNormValues(_extractor.getFieldName()));
            }
        };
    }

    @Override
    public void visit(QueryVisitor queryVisitor) {

    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the extractor, which compares field name, expand flag and the
        // term-to-positions map.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SubdocumentQuery other = (SubdocumentQuery) obj;
        if (_extractor == null) {
            if (other._extractor != null) return false;
        } else if (!_extractor.equals(other._extractor)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_extractor == null) ? 0 : _extractor.hashCode());
        return result;
    }

    @Override
    public String toString(String field) {
        // Produces text such as SDQ(body: a[0, 2] b[1]:S), ending in E when expanding and S
        // otherwise. The field argument is not used, and term order follows the map's iteration
        // order.
        StringBuilder builder = new StringBuilder("SDQ("); //$NON-NLS-1$
        builder.append(_extractor.getFieldName());
        builder.append(":"); //$NON-NLS-1$
        Map<Term, List<Integer>> tokens = _extractor.getTokens();
        for (Term term : tokens.keySet()) {
            builder.append(" "); //$NON-NLS-1$
            builder.append(term.text());
            builder.append(tokens.get(term).toString());
        }
        builder.append(":"); //$NON-NLS-1$
        builder.append(_extractor.isShouldExpand() ? "E" : "S");
        builder.append(")"); //$NON-NLS-1$
        return builder.toString();
    }

}
