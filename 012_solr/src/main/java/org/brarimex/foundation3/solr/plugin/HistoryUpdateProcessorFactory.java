/*
 * Deprecated factory that creates a new HistoryUpdateProcessor for each update request and chains
 * it before the next processor.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorFactory;
import org.brarimex.foundation3.solr.history.HistoryUpdateProcessor;

@Deprecated
public class HistoryUpdateProcessorFactory extends UpdateRequestProcessorFactory {

    @Override
    public UpdateRequestProcessor getInstance(SolrQueryRequest req, SolrQueryResponse rsp, UpdateRequestProcessor next) {
        // Only the next processor is passed on, so the request and response are not seen by it.
        return new HistoryUpdateProcessor(next);
    }

}
