/*
 * Puts a ContextRemoveUpdateProcessor into the update chain; the factory holds no state and takes
 * no configuration, and each getInstance call wraps the next processor in a new instance, returned
 * with its concrete type.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorFactory;
import org.brarimex.foundation3.solr.update.ContextRemoveUpdateProcessor;

/**
 * This class adapts ContextRemoveUpdateProcessor to UpdateRequestProcessorFactory API.
 * 
 */
public class ContextRemoveUpdateProcessorFactory extends UpdateRequestProcessorFactory {
	@Override
	public ContextRemoveUpdateProcessor getInstance(SolrQueryRequest req, SolrQueryResponse rsp,
			UpdateRequestProcessor next) {
		return new ContextRemoveUpdateProcessor(next);
	}

}
