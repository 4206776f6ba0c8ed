/*
 * Wraps one add command as a single-element iterator. It stamps the given id into _id_ and
 * attaches an empty _current_ field when current is true.
 */
package org.brarimex.foundation3.solr.update;

import java.util.Iterator;

import org.apache.solr.common.SolrInputField;
import org.apache.solr.update.AddUpdateCommand;
import org.brarimex.foundation3.solr.model.update.ExtendedAddUpdateCommand;

/**
 * Iterator over add command
 * 
 *
 */
class SimpleAddIterator implements Iterator<ExtendedAddUpdateCommand> {
	private ExtendedAddUpdateCommand _cmd;

	SimpleAddIterator(AddUpdateCommand cmd, String id, boolean current) {
		_cmd = new ExtendedAddUpdateCommand(cmd, current ? new SolrInputField("_current_") : null);
		UpdateProcessorHelper.field(_cmd.solrDoc, "_id_", id);
	}

	@Override
	public boolean hasNext() {
		return _cmd != null;
	}

	@Override
	public ExtendedAddUpdateCommand next() {
		ExtendedAddUpdateCommand cmd = _cmd;
		// Clearing _cmd makes the iterator yield once; a further next returns null.
		_cmd = null;
		return cmd;
	}
}
