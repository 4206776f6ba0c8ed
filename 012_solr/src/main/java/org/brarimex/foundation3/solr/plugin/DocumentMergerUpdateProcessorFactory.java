/*
 * Adapts a DocumentMerger to the Solr update chain: init builds one merger from the factory
 * configuration, and each getInstance call creates a DocumentMergerUpdateProcessor with the
 * current request, that shared merger and the next processor.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorFactory;
import org.brarimex.foundation3.solr.update.DocumentMerger;
import org.brarimex.foundation3.solr.update.DocumentMergerUpdateProcessor;

/**
 * This class adapts DocumentMergerUpdateProcessor to UpdateRequestProcessorFactory API.
 * 
 */
public class DocumentMergerUpdateProcessorFactory extends UpdateRequestProcessorFactory {
	/**
	 * Null until init runs, so getInstance relies on init having been called first.
	 */
	private DocumentMerger merger;

	@Override
	public UpdateRequestProcessor getInstance(SolrQueryRequest req, SolrQueryResponse rsp, UpdateRequestProcessor next) {
		return new DocumentMergerUpdateProcessor(req, merger, next);
	}

	@SuppressWarnings({"rawtypes"})
	@Override
	public void init(NamedList args) {
		merger = DocumentMerger.newInstance(args);
		super.init(args);
	}
}
