/*
 * Deprecated factory that builds a new HistoryPredistributeUpdateProcessor for every update
 * request. Each processor gets the request, the response and the next processor in the chain.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorFactory;
import org.brarimex.foundation3.solr.history.HistoryPredistributeUpdateProcessor;

@Deprecated
public class HistoryPredistributeUpdateProcessorFactory extends UpdateRequestProcessorFactory {

	@Override
	public UpdateRequestProcessor getInstance(SolrQueryRequest req, SolrQueryResponse rsp,
			UpdateRequestProcessor next) {
		// A fresh processor is made per call; the factory itself keeps no state.
		return new HistoryPredistributeUpdateProcessor(req, rsp, next);
	};

}
