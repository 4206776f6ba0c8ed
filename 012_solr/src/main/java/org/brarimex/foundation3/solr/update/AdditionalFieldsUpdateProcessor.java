/*
 * Runs the extractor on each added document, so the derived fields are already in it when the next
 * processor in the chain gets the add.
 */
package org.brarimex.foundation3.solr.update;

import java.io.IOException;

import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.processor.UpdateRequestProcessor;

/**
 * Adds the derived fields to each document before the add goes on.
 */
public class AdditionalFieldsUpdateProcessor extends UpdateRequestProcessor {
	private final AdditionalFieldsExtractor _extractor;

	public AdditionalFieldsUpdateProcessor(AdditionalFieldsExtractor extractor, UpdateRequestProcessor next) {
		super(next);
		_extractor = extractor;
	}

	@Override
	public void processAdd(AddUpdateCommand cmd) throws IOException {
		// The document is changed in place, and this must happen before super.processAdd passes
		// the command on.
		_extractor.extract(cmd.solrDoc);
		super.processAdd(cmd);
	}
}
