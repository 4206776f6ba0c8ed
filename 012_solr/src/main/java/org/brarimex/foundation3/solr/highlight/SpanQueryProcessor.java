/*
 * Handles one analyzed field. fillMatch indexes the match text into its in-memory searcher, and
 * fillQuery turns the query text into a term list; both use the default analyzer with the same
 * field name, so their terms are comparable. process then runs each query builder in its chain
 * against that index and hands the spans to the collector, which merges matched ranges into the
 * context. Both fill methods must run before process, and processors link through next into a
 * chain.
 */
package org.brarimex.foundation3.solr.highlight;

import java.io.IOException;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.queries.spans.SpanQuery;
import org.apache.lucene.queries.spans.SpanWeight;
import org.apache.lucene.queries.spans.Spans;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreMode;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorContext;

class SpanQueryProcessor {
    
    private String _fieldName;
    private TaggedQueryBuilder _head;
    private SpanQueryProcessor _next;
    
    private final MemoryIndexSearcher _searcher = MemoryIndexSearcher.newInstance();
    private final PayloadTermIndex _terms = new PayloadTermIndex();

    void fillMatch(String text) throws IOException {
        _searcher.fill(LuceneAnalyzerBuilder.getDefaultAnalyzerInstance()
                .tokenStream(_fieldName, text));
    }

    void fillQuery(String text) throws IOException {
        _terms.fill(
                LuceneAnalyzerBuilder.getDefaultAnalyzerInstance()
                        .tokenStream(_fieldName, text));
    }
    
    String getFieldName() {
        return _fieldName;
    }
    
    TaggedQueryBuilder getHead() {
        return _head;
    }
    
    SpanQueryProcessor getNext() {
        return _next;
    }
    
    /**
     * 对每个builder生成span查询，在内存索引上执行并收集匹配范围
     */
    void process(MatchPostProcessorContext context,
            OffsetSpanCollector collector) throws IOException {
        IndexSearcher searcher = _searcher.get();
        // The cast requires the in-memory reader's top context to be a leaf, so that single leaf
        // is queried directly.
        LeafReaderContext leafContext = (LeafReaderContext) searcher
                .getTopReaderContext();
        TaggedQueryBuilder builder = _head;
        while (builder != null) {
            SpanQuery query = builder.build(_terms, leafContext.reader());
            // A builder returns null when no usable query can be made from the terms, so it is
            // skipped.
            if (query != null) {
                SpanWeight weight = query.createWeight(searcher,
                        ScoreMode.COMPLETE_NO_SCORES, 1);
                // Offsets are requested because the collector reads start and end offsets from
                // these postings.
                Spans spans = weight.getSpans(leafContext,
                        SpanWeight.Postings.OFFSETS);
                collector.collect(context, spans, builder.getTags(),
                        builder.getMatchFilter());
            }
            builder = builder.getNext();
        }
    }
    
    void setFieldName(String fieldName) {
        _fieldName = fieldName;
    }
    
    void setHead(TaggedQueryBuilder head) {
        _head = head;
    }
    
    void setNext(SpanQueryProcessor next) {
        _next = next;
    }

}
