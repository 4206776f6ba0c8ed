package org.brarimex.foundation3.solr.update;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.lucene.index.IndexableField;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.util.SimpleOrderedMap;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.transform.DocTransformer;
import org.apache.solr.schema.SchemaField;
import org.brarimex.foundation3.solr.model.update.RevisionDocumentHolder;
import org.brarimex.foundation3.solr.util.HistoryEncoder;
import org.brarimex.foundation3.solr.util.UniqueIdentifier;

/**
 * Replaces the encoded _history_ entries of each returned document with readable ones under the
 * transformer's name, oldest first. Each entry names its revision, command, visibility, whether it
 * is still buffered, its session and its payload: the prior values of the fields the revision
 * changed, or the pending fields of a buffered one.
 */
public class ContextHistoryDocTransformer extends DocTransformer {

	private final String _name;

	private final SolrQueryRequest _req;

	public ContextHistoryDocTransformer(SolrQueryRequest req, String name) {
		_req = req;
		_name = name;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void transform(SolrDocument doc, int docid) throws IOException {
		Object value = doc.remove("_history_");
		if (value == null) {
			return;
		}
		Collection<?> values = value instanceof Collection ? (Collection<?>) value : List.of(value);
		List<SimpleOrderedMap<Object>> result = new ArrayList<>(values.size());
		for (Object obj : values) {
			// Stored values can arrive as Lucene fields; the schema type turns them into bytes.
			if (obj instanceof IndexableField) {
				SchemaField sf = _req.getSchema().getField(((IndexableField) obj).name());
				obj = sf.getType().toObject((IndexableField) obj);
			}
			RevisionDocumentHolder holder = HistoryEncoder.decodeRevisionDocumentHolder(obj);
			UniqueIdentifier session = holder.getSession();
			SimpleOrderedMap<Object> entry = new SimpleOrderedMap<>();
			entry.add("_revision_", holder.getRevision());
			entry.add("_command_", holder.getType() != null ? holder.getType().param() : null);
			entry.add("visible", holder.isVisible());
			entry.add("buffered", HistoryEncoder.isBuffered(obj));
			entry.add("_session_", session != null ? session.string() : null);
			entry.add("_payload_", holder.getPayload());
			result.add(entry);
		}
		doc.setField(_name, result);
	}
}
