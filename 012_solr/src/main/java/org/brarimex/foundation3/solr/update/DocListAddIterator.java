/*
 * Turns the hits of a search into a sequence of add commands, one per hit, each carrying that
 * hit's "_id_" from the index. Every hit but the last gets its own deep copy of the original
 * command's document and is flagged as not last in batch.
 */
package org.brarimex.foundation3.solr.update;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.search.DocIterator;
import org.apache.solr.search.DocList;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.update.AddUpdateCommand;
import org.brarimex.foundation3.solr.model.update.ExtendedAddUpdateCommand;
import org.brarimex.foundation3.solr.util.SolrDocumentBuilder;

class DocListAddIterator implements Iterator<ExtendedAddUpdateCommand> {

	/**
	 * Only the "_id_" stored field is loaded for each hit.
	 */
	private static final Set<String> ID_FIELD_SET;

	static {
		ID_FIELD_SET = new HashSet<>();
		ID_FIELD_SET.add("_id_");
	}

	private final AddUpdateCommand _cmd;

	private final boolean _current;

	private final DocIterator _ite;

	private final SolrIndexSearcher _searcher;

	public DocListAddIterator(final AddUpdateCommand cmd, final DocList list, final SolrIndexSearcher searcher,
			final boolean current) {
		_cmd = cmd;
		_ite = list.iterator();
		_searcher = searcher;
		_current = current;
	}

	@Override
	public boolean hasNext() {
		return _ite.hasNext();
	}

	@Override
	public ExtendedAddUpdateCommand next() {
		Document doc;
		try {
			doc = _searcher.doc(_ite.nextDoc(), ID_FIELD_SET);
		} catch (final IOException e) {
			// Iterator.next cannot declare IOException, so a failed load is rethrown unchecked.
			throw new RuntimeException(e.getMessage(), e);
		}
		final ExtendedAddUpdateCommand result = new ExtendedAddUpdateCommand(_cmd,
				_current ? new SolrInputField("_current_") : null);
		// This check runs after nextDoc, so it is false only for the last hit; with 3 hits,
		// commands 1 and 2 get copies.
		if (_ite.hasNext()) {
			result.solrDoc = (SolrInputDocument) SolrDocumentBuilder.deepCopy(_cmd.solrDoc);
			result.isLastDocInBatch = false;
		}
		final String id = doc.getField("_id_").stringValue();
		UpdateProcessorHelper.field(result.solrDoc, "_id_", id);
		return result;
	}

}
