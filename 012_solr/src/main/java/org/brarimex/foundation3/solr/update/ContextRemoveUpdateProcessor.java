/*
 * Removes the "_context_" field from each added document before passing it down the chain; other
 * commands pass through unchanged.
 */
package org.brarimex.foundation3.solr.update;

import java.io.IOException;

import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.processor.UpdateRequestProcessor;

public class ContextRemoveUpdateProcessor extends UpdateRequestProcessor {

	public ContextRemoveUpdateProcessor(final UpdateRequestProcessor next) {
		super(next);
	}

	@Override
	public void processAdd(final AddUpdateCommand cmd) throws IOException {
		cmd.solrDoc.removeField("_context_");
		super.processAdd(cmd);
	}

}
