/*
 * Drives the processor chain for sub-document matching. matchInternal indexes the text in every
 * processor, and queryInternal turns the query text into terms in every processor. processInternal
 * then runs each processor with one shared collector to merge matched ranges into the context.
 * Both inputs must be filled before processing, and a null chain makes all three methods do
 * nothing.
 */
package org.brarimex.foundation3.solr.highlight;

import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorConfiguration;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorContext;

class SubdocumentMatchPostProcessor extends MatchPostProcessor {
    
    /**
     * Keeps per-span state while collecting, so calls to processInternal on one instance must not
     * overlap.
     */
    private final OffsetSpanCollector _collector = new OffsetSpanCollector();
    
    private final SpanQueryProcessor _head;
    
    SubdocumentMatchPostProcessor(MatchPostProcessorConfiguration conf,
            SpanQueryProcessor head) {
        super(conf);
        this._head = head;
    }
    
    @Override
    void matchInternal(String text) throws Exception {
        SpanQueryProcessor p = _head;
        while (p != null) {
            p.fillMatch(text);
            p = p.getNext();
        }
    }
    
    static SubdocumentMatchPostProcessor newSubdocumentInstance(
            MatchPostProcessorConfiguration conf) {
        return new SubdocumentMatchPostProcessor(conf,
                SpanQueryProcessorBuilder.buildProcessors(conf));
    }
    
    @Override
    void processInternal(MatchPostProcessorContext context) throws Exception {
        SpanQueryProcessor p = _head;
        while (p != null) {
            p.process(context, _collector);
            p = p.getNext();
        }
    }
    
    @Override
    void queryInternal(String text) throws Exception {
        SpanQueryProcessor p = _head;
        while (p != null) {
            p.fillQuery(text);
            p = p.getNext();
        }
    }

}
