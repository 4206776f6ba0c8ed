/*
 * Carries a Solr add command together with an extra input field of updated history through update
 * processing.
 */
package org.brarimex.foundation3.solr.model.update;

import org.apache.solr.common.SolrInputField;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.update.AddUpdateCommand;

/**
 * The ExtendedAddUpdateCommand class is extended class that contains data for
 * history update field.
 * 
 */
public class ExtendedAddUpdateCommand extends AddUpdateCommand {

	public SolrInputField updatedHistory;

	public ExtendedAddUpdateCommand(AddUpdateCommand cmd,
			SolrInputField updatedHistory) {
		// The request goes to the super constructor; the rest of the state of cmd, including the
		// document reference, is then assigned field by field.
		super(cmd.getReq());
		setRoute(cmd.getRoute());
		setVersion(cmd.getVersion());
		setFlags(cmd.getFlags());
		commitWithin = cmd.commitWithin;
		overwrite = cmd.overwrite;
		isLastDocInBatch = cmd.isLastDocInBatch;
		solrDoc = cmd.solrDoc;
		updateTerm = cmd.updateTerm;
		this.updatedHistory = updatedHistory;
	}

	/**
	 * updatedHistory stays null with this constructor.
	 */
	public ExtendedAddUpdateCommand(SolrQueryRequest req) {
		super(req);
	}

}
