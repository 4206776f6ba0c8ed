/*
 * Builds one HistoryDocumentMerger from the factory config in init and hands it, along with the
 * response and next processor, to a new RevisionHistoryUpdateProcessor for each update request.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorFactory;
import org.brarimex.foundation3.solr.update.HistoryDocumentMerger;
import org.brarimex.foundation3.solr.update.RevisionHistoryUpdateProcessor;

public class RevisionHistoryUpdateProcessorFactory extends UpdateRequestProcessorFactory {

	/**
	 * Shared by every processor created here; stays null until init runs.
	 */
	private HistoryDocumentMerger _merger;

	@Override
	public UpdateRequestProcessor getInstance(SolrQueryRequest req, SolrQueryResponse rsp,
			UpdateRequestProcessor next) {
		return new RevisionHistoryUpdateProcessor(rsp, next, _merger);
	}

	@Override
	public void init(NamedList args) {
		// Created from the same args that go on to the base init.
		_merger = HistoryDocumentMerger.newInstance(args);
		super.init(args);
	}
}
