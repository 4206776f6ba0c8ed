package org.brarimex.foundation3.solr.update;

import java.util.Collections;
import java.util.Iterator;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.DeleteUpdateCommand;

/**
 * Prepares each command for the context update chain. An add keeps only its _id_ and _context_:
 * all other fields move into the context as _payload_, and the context is sent as a "set" command
 * so Solr's atomic update loads the stored document and adds the context to it. The merging
 * processors then apply the payload to the stored document.
 */
public class ContextInitializer {

	/**
	 * Request parameters that a document's context takes when it has no entry of that name.
	 */
	private static final String[] PARAMS = { "_command_", "_revision_", "_session_", "_value_", "_return_", "_fresh_",
			"_nouid_", "q", "fq", "rows", "start", "sort" };

	private static final String TIMEOUT = "timeout";

	/**
	 * Reads the "timeout" argument in milliseconds. Without it the processors never time out.
	 */
	public static ContextInitializer newInstance(NamedList<Object> args) {
		int timeout = UpdateProcessorHelper.getIntValue(args, TIMEOUT);
		return new ContextInitializer(timeout < 0 ? Long.MAX_VALUE : timeout);
	}

	private final long _timeout;

	ContextInitializer(long timeout) {
		_timeout = timeout;
	}

	/**
	 * Returns the document's _id_, or null when it has none.
	 */
	String setupAdd(AddUpdateCommand cmd) {
		SolrInputDocument doc = cmd.solrDoc;
		NamedList<Object> context = UpdateProcessorHelper.getContext(doc);
		SolrParams params = cmd.getReq().getParams();
		for (String name : PARAMS) {
			String[] values = params.getParams(name);
			if (values != null && context.get(name) == null) {
				for (String value : values) {
					context.add(name, value);
				}
			}
		}
		SolrInputDocument payload = new SolrInputDocument();
		for (Iterator<SolrInputField> ite = doc.iterator(); ite.hasNext();) {
			SolrInputField sif = ite.next();
			if (!"_id_".equals(sif.getName()) && !"_context_".equals(sif.getName())) {
				payload.put(sif.getName(), sif);
				ite.remove();
			}
		}
		context.remove("_payload_");
		context.add("_payload_", payload);
		UpdateProcessorHelper.field(doc, "_context_", Collections.singletonMap("set", context));
		return UpdateProcessorHelper.getStringValue(doc, "_id_");
	}

	/**
	 * Returns the id, or the query of a delete by query, to report with the command.
	 */
	String setupDelete(DeleteUpdateCommand cmd) {
		return cmd.isDeleteById() ? cmd.getId() : cmd.getQuery();
	}

	long timeout() {
		return _timeout;
	}
}
