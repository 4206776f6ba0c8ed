package org.brarimex.foundation3.solr.update;

import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.DistributedUpdateProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessor;

/**
 * Solr's distributed processor for a standalone core. It versions each command and, for the
 * atomic update that ContextInitializer sets up, loads the stored document before the merging
 * processors that follow it run.
 */
public class FoundationDistributedUpdateProcessor extends DistributedUpdateProcessor {

	public FoundationDistributedUpdateProcessor(SolrQueryRequest req, SolrQueryResponse rsp,
			UpdateRequestProcessor next) {
		super(req, rsp, next);
	}
}
