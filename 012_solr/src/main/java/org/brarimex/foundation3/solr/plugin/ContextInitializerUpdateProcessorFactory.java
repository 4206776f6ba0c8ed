/*
 * Adapts a ContextInitializer to the Solr update chain: init builds the component once from the
 * factory configuration, and each getInstance call creates a ContextInitializerUpdateProcessor
 * with the request, response, next processor and that shared component. Implementing RunAlways
 * marks the factory to stay in the chain even when a request names only some processors.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorFactory;
import org.brarimex.foundation3.solr.update.ContextInitializer;
import org.brarimex.foundation3.solr.update.ContextInitializerUpdateProcessor;

/**
 * This class adapts ContextInitializer to UpdateRequestProcessorFactory API.
 * 
 */
public class ContextInitializerUpdateProcessorFactory extends UpdateRequestProcessorFactory
		implements UpdateRequestProcessorFactory.RunAlways {
	private ContextInitializer _component;

	@Override
	public UpdateRequestProcessor getInstance(SolrQueryRequest req, SolrQueryResponse rsp, UpdateRequestProcessor next) {
		return new ContextInitializerUpdateProcessor(req, rsp, next, _component);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void init(NamedList args) {
		_component = ContextInitializer.newInstance(args);
		super.init(args);
	}
}
