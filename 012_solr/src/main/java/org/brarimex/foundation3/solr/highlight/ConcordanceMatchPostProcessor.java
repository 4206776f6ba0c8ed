/*
 * Runs concordance matching for highlighting. The factory turns the configuration's tag bits and
 * locale into a query context. match() analyzes the document text into a one-document in-memory
 * index, and query() builds an n-gram query from the query text. process() runs that query against
 * the in-memory index, and the collector merges tagged offset ranges into the caller's context;
 * when scoring is configured, the score is copied onto the context as well. process() depends on
 * both earlier steps: it reads the searcher filled by match() and the query built by query().
 */
package org.brarimex.foundation3.solr.highlight;

import com.ibm.icu.util.ULocale;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Weight;
import org.brarimex.foundation3.solr.IMatchPostProcessor;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;
import org.brarimex.foundation3.solr.concordance.BaseConcordanceScorer;
import org.brarimex.foundation3.solr.concordance.ConcordanceNgramQuery;
import org.brarimex.foundation3.solr.concordance.ConcordanceSimilarity;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceContext;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceType;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorConfiguration;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorContext;
import org.brarimex.foundation3.solr.model.highlight.TagType;
import org.brarimex.foundation3.solr.util.FieldUtils;
import org.brarimex.foundation3.solr.util.ICUHelper;
import org.brarimex.foundation3.solr.util.ReusableComponents;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConcordanceMatchPostProcessor extends MatchPostProcessor {

    /**
     * Type code that, together with the configured locale, forms the field name passed to the
     * analyzer in matchInternal.
     */
    private static final long CONCORDANCE_CODE = FieldUtils.tokenStreamsToTypes(TokenStreamType.CONCORDANCE);

    private static final Logger LOG = LoggerFactory.getLogger(ConcordanceMatchPostProcessor.class);

    private static final ConcordanceSimilarity SIMULARITY = new ConcordanceSimilarity();

    /**
     * The analysis field name is built here once, while the query context always targets
     * "CONTENT", the single field the in-memory reader exposes.
     */
    public static IMatchPostProcessor newInstanceConcordance(MatchPostProcessorConfiguration conf) {
        ConcordanceType type;
        int tagFilter = conf.getTags();
        try (ReusableComponents r = ReusableComponents.instance()) {
            String fieldName = r.builder().addTypes(CONCORDANCE_CODE).add(conf.getLocale()).toText();
            ConcordanceContext context = new ConcordanceContext();
            // Matching is case-sensitive only when CASE is requested without EXACT; CASE|EXACT
            // stays case-insensitive.
            context.setCaseSensitive(TagType.CASE.is(tagFilter) && !TagType.EXACT.is(tagFilter));
            context.setFieldName("CONTENT");
            // The pooled builder is reset first, then used to fold the locale's string form before
            // it becomes an ICU locale.
            StringBuilder b = r.builder().reset().internal();
            b.append(conf.getLocale().toString());
            ICUHelper.foldLocale(b);
            context.setLocale(new ULocale(b.toString()));
            // Type is picked from the range tags with priority PARTIAL, WORD, PHRASE: PARTIAL
            // gives DEFAULT, else WORD gives EXACT, else PHRASE gives PHRASE, and none of the
            // three gives null; for example PHRASE|EXACT yields PHRASE.
            type = ConcordanceType.DEFAULT;
            if (!TagType.PARTIAL.is(tagFilter)) {
                type = ConcordanceType.EXACT;
                if (!TagType.WORD.is(tagFilter)) {
                    type = ConcordanceType.PHRASE;
                    if (!TagType.PHRASE.is(tagFilter)) {
                        type = null;
                    }
                }
            }
            // Without EXACT or CASE in the filter, no range could pass the collector's filter, so
            // the type is cleared; for example WORD alone ends as null, and a null type makes
            // processInternal do nothing.
            if (!TagType.EXACT.is(tagFilter) && !TagType.CASE.is(tagFilter)) {
                type = null;
            }
            context.setType(type);
            return new ConcordanceMatchPostProcessor(conf, fieldName, context);
        }
    }

    /**
     * One collector serves every process call; each call points it at that call's context and
     * tags.
     */
    private final HighlightConcordanceMatchInfoCollector _collector;
    private final String _fieldName;
    /**
     * One-document index that matchInternal fills and processInternal searches.
     */
    private final MemoryIndexSearcher _searcher;
    /**
     * Built by queryInternal; stays null until query() has been given non-null text.
     */
    private ConcordanceNgramQuery _query;
    private final ConcordanceContext _queryContext;

    private ConcordanceMatchPostProcessor(MatchPostProcessorConfiguration conf, String fieldName,
            ConcordanceContext queryContext) {
        super(conf);
        _collector = new HighlightConcordanceMatchInfoCollector();
        _fieldName = fieldName;
        _searcher = MemoryIndexSearcher.newInstance(SIMULARITY);
        _queryContext = queryContext;
    }

    @Override
    void matchInternal(String text) throws Exception {
        // Tokenizes the text under the locale-specific field name and loads the tokens into the
        // in-memory searcher.
        Analyzer analyzer = LuceneAnalyzerBuilder.getDefaultAnalyzerInstance();
        _searcher.fill(analyzer.tokenStream(_fieldName, text));
    }

    @Override
    void processInternal(MatchPostProcessorContext context) throws Exception {
        int docId;
        // A null type means the tag filter admits no ranges, so the search is skipped and the
        // context is left untouched.
        if (_queryContext.getType() != null) {
            IndexSearcher searcher = _searcher.get();
            LeafReaderContext leafContext = (LeafReaderContext) searcher.getTopReaderContext();
            // Scores are computed only when the configuration asks for them.
            Weight weight = searcher.createWeight(_query,
                    getConf().isScore() ? ScoreMode.COMPLETE : ScoreMode.COMPLETE_NO_SCORES, 1.0f);
            if (LOG.isDebugEnabled()) {
                StringBuilder builder = new StringBuilder();
                builder.append("CONCORDANCE:").append('\n');
                builder.append("Match: ").append(getMatch()).append('\n');
                builder.append("Query: ").append(getQuery()).append('\n');
                builder.append("Type: ").append(_queryContext.getType().name()).append('\n');
                builder.append("Case: ").append(_queryContext.isCaseSensitive()).append('\n');
                // Explains document 0, the only document in the in-memory index.
                builder.append(weight.explain(leafContext, 0).toString());
                LOG.debug(builder.toString());
            }
            // The cast expects the concordance query's weight to produce a BaseConcordanceScorer;
            // the collector is configured before initializeCollection hands it to the scorer.
            BaseConcordanceScorer scorer = (BaseConcordanceScorer) weight.scorer(leafContext);
            _collector.context(context).tags(getConf().getTags());
            scorer.initializeCollection(_collector);
            // Advancing to 0 positions the scorer on the single document; Integer.MAX_VALUE means
            // the query did not match, and then no score is recorded.
            docId = scorer.iterator().advance(0);
            if (Integer.MAX_VALUE != docId && getConf().isScore()) {
                float scoreVal = scorer.score();
                context.setScore(scoreVal);
            }
        }
    }

    @Override
    void queryInternal(String text) throws Exception {
        // The text is stored on the shared context first because the query instance is built from
        // that context.
        _queryContext.setText(text);
        _query = ConcordanceNgramQuery.getInstance(_queryContext);
    }
}
