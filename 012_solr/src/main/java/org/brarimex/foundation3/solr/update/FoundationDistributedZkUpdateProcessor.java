package org.brarimex.foundation3.solr.update;

import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.DistributedZkUpdateProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessor;

/**
 * Solr's distributed processor for a core in a ZooKeeper-aware container: it forwards each command
 * to the shard leader and its replicas, as FoundationDistributedUpdateProcessor does for a
 * standalone core.
 */
public class FoundationDistributedZkUpdateProcessor extends DistributedZkUpdateProcessor {

	public FoundationDistributedZkUpdateProcessor(SolrQueryRequest req, SolrQueryResponse rsp,
			UpdateRequestProcessor next) {
		super(req, rsp, next);
	}
}
