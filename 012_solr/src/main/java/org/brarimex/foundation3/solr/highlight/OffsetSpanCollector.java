/*
 * Walks the spans of one query over the single in-memory document and turns each span into a
 * character range. collectLeaf records the start offset at the span's first position and the end
 * offset at its last, and can check each leaf term with a payload filter. collect merges a range
 * into the context with the given tags only when both offsets were found and every checked term
 * passed.
 */
package org.brarimex.foundation3.solr.highlight;

import java.io.IOException;

import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.spans.SpanCollector;
import org.apache.lucene.queries.spans.Spans;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorContext;
import org.brarimex.foundation3.solr.model.highlight.MatchRange;
import org.brarimex.foundation3.solr.model.highlight.PayloadTerm;

/**
 * 收集span的起止偏移量，并合并到context中
 */
class OffsetSpanCollector implements SpanCollector {
    
    private int _end = Integer.MAX_VALUE;
    
    private PayloadTermFilter _filter;
    
    //当前span中的所有term是否都通过了filter
    private boolean _pass;
    
    private MatchRange _range;
    
    private int _start = 0;

    @Override
    public void collectLeaf(PostingsEnum postings, int position, Term term)
            throws IOException {
        if (position == _start) {
            _range.setStart(postings.startOffset());
        }
        if (position == _end) {
            _range.setEnd(postings.endOffset());
        }
        if (_filter != null && _pass) {
            if (!_filter.check(new PayloadTerm(term, postings.getPayload()))) {
                _pass = false;
            }
        }
    }

    @Override
    public void reset() {
    }
    
    /**
     * 遍历所有span，将有效的偏移范围以tags合并到context
     */
    void collect(MatchPostProcessorContext context, Spans spans, int tags,
            PayloadTermFilter filter) throws IOException {
        _filter = filter;
        // Document 0 is the only document; advance returning Integer.MAX_VALUE means no more docs,
        // so there is no match.
        if (spans == null || spans.advance(0) == Integer.MAX_VALUE) {
            return;
        }
        while ((_start = spans.nextStartPosition()) != Integer.MAX_VALUE) {
            // endPosition is exclusive. A span over positions 3 and 4 has endPosition 5 and _end
            // 4, so the end offset comes from position 4.
            _end = spans.endPosition() - 1;
            _range = new MatchRange(-1, -1);
            _pass = true;
            spans.collect(this);
            if (_range.getStart() >= 0 && _range.getEnd() >= 0 && _pass) {
                context.merge(_range, tags);
            }
        }
    }

}
