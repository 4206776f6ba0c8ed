/*
 * Adapts an additional-fields extractor to the Solr update chain: init builds one
 * AdditionalFieldsExtractor from the factory's configuration, and every getInstance call wraps the
 * next processor in a new AdditionalFieldsUpdateProcessor that shares that extractor.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorFactory;
import org.brarimex.foundation3.solr.update.AdditionalFieldsExtractor;
import org.brarimex.foundation3.solr.update.AdditionalFieldsUpdateProcessor;

/**
 * This class adapts AdditionalFieldsExtractor to UpdateRequestProcessorFactory API.
 * 
 */
public class AdditionalFieldsUpdateProcessorFactory extends UpdateRequestProcessorFactory {
	/**
	 * Built once in init and shared by every processor this factory creates; it stays null until
	 * init has run.
	 */
	private AdditionalFieldsExtractor _extractor;

	@Override
	public UpdateRequestProcessor getInstance(SolrQueryRequest req, SolrQueryResponse rsp, UpdateRequestProcessor next) {
		return new AdditionalFieldsUpdateProcessor(_extractor, next);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void init(NamedList args) {
		_extractor = AdditionalFieldsExtractor.newInstance(args);
		super.init(args);
	}
}
