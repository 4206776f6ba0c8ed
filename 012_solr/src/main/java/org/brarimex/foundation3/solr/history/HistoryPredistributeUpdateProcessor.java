/*
 * Prepares add and delete commands for revision history, passes them to the next update processor,
 * and records errors from further down the chain in the Solr response instead of throwing them.
 * Each add gets an _id_ when it has none and has its _revision_ command read: skip drops the
 * command, and add with history kept stamps a _session_. Each delete by query is narrowed by the
 * request's fq filters. The protected methods are hooks for subclasses.
 */
package org.brarimex.foundation3.solr.history;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.DeleteUpdateCommand;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.brarimex.foundation3.solr.model.update.SolrUpdateProcessorException;
import org.brarimex.foundation3.solr.util.SolrExceptionMapper;
import org.brarimex.foundation3.solr.util.SolrQueryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class HistoryPredistributeUpdateProcessor extends UpdateRequestProcessor {
	private static final String GS4TR_SOLR_ID_FIELDS = "gs4tr.solr.id.fields";
	private static final Logger LOG = LoggerFactory.getLogger(HistoryPredistributeUpdateProcessor.class);
	private String _collectionName;
	/**
	 * Starts at -1 and goes up at the start of every add and delete, so it is the zero-based index
	 * of the current command within the request, even for an add with no document.
	 */
	private int _count;
	private SolrParams _params;
	private SolrQueryResponse _rsp;

	public HistoryPredistributeUpdateProcessor(SolrQueryRequest req, SolrQueryResponse rsp,
			UpdateRequestProcessor next) {
		super(next);
		_collectionName = getCollectionName(req);
		_rsp = rsp;
		_params = getParams(req);
		_count = -1;
	}

	@Override
	public void processAdd(AddUpdateCommand cmd) throws IOException {
		_count += 1;
		SolrInputDocument doc = cmd.getSolrInputDocument();
		if (doc == null) {
			return;
		}
		long timestamp = makeTimestamp();
		boolean keepHistory = keepHistory(_params, doc, timestamp);
		handleId(doc, _params);
		Object obj = doc.getFieldValue("_revision_");
		boolean flag = false;
		String revVal = null;
		if (obj != null) {
			// An atomic update sends the field as a map, such as set to add, and the first map
			// value is taken as the command.
			if (obj instanceof Map<?, ?>) {
				revVal = ((Map<?, ?>) obj).values().iterator().next().toString();
			} else {
				revVal = obj.toString();
			}
			if (HistoryConstants.SKIP_COMMAND.equals(revVal)) {
				// A skip command returns without calling the next processor, so the document is
				// not passed on.
				return;
			}
			// Only the add command turns on the session stamp below.
			flag = HistoryConstants.ADD_REVISION_COMMAND.equals(revVal);
		}
		if (!keepHistory) {
			doc.removeField("_revision_");
		}
		preprocessSolrInputDocument(doc, _params, timestamp);
		String session = getSession(doc, _params, timestamp);
		if (keepHistory && flag) {
			if (session == null) {
				session = makeNewId();
			}
			doc.setField("_session_", session);
		} else {
			doc.removeField("_session_");
		}
		try {
			super.processAdd(cmd);
		} catch (Exception e) {
			// Downstream failures are logged and added to the response, and processAdd then
			// returns normally.
			handleException(timestamp, false, e);
		}
	}

	@Override
	public void processDelete(DeleteUpdateCommand cmd) throws IOException {
		_count += 1;
		long timestamp = makeTimestamp();
		// A delete by id passes through unchanged. A delete by query gets every fq filter plus the
		// query itself, each as a required nested clause when there is more than one, so fq type:a
		// with query *:* gives two required clauses.
		if (!cmd.isDeleteById()) {
			String[] fqs = _params.getParams("fq");
			List<String> queries = new ArrayList<>();
			if (fqs != null && fqs.length > 0) {
				queries.addAll(Arrays.asList(fqs));
			}
			queries.add(cmd.getQuery());
			preprocessDeleteQueries(queries, _params, timestamp);
			if (queries.size() > 1) {
				SolrQueryBuilder builder = SolrQueryBuilder.newInstance();
				for (String q : queries) {
					builder.mustNested(q);
				}
				cmd.setQuery(builder.buildQuery());
			} else {
				cmd.setQuery(queries.get(0));
			}
		}
		try {
			super.processDelete(cmd);
		} catch (Exception e) {
			handleException(timestamp, false, e);
		}
	}

	/**
	 * Uses the collection name, or the core name when the core has no collection.
	 */
	protected String getCollectionName(SolrQueryRequest req) {
		String result = req.getCore().getCoreDescriptor().getCollectionName();
		if (StringUtils.isEmpty(result)) {
			result = req.getCore().getName();
		}
		return result;
	}

	protected String[] getIdFields() {
		try {
			// Reads a comma-separated system property; returns null when it is unset, empty or
			// cannot be read.
			String prop = System.getProperty(GS4TR_SOLR_ID_FIELDS);
			if (StringUtils.isEmpty(prop)) {
				return null;
			}
			return prop.split(",");
		} catch (Exception e) {
			return null;
		}
	}

	protected SolrParams getParams(SolrQueryRequest req) {
		return req.getParams();
	}

	protected String getSession(SolrInputDocument doc, SolrParams params, long timestamp) {
		return null;
	}

	protected void handleException(long time, boolean onWrite, Exception e) {
		if (LOG.isErrorEnabled()) {
			LOG.error(e.getMessage(), e);
		}
		SolrUpdateProcessorException sbe = new SolrUpdateProcessorException(_collectionName, time, _count, e);
		SolrExceptionMapper.addExceptionToSolrQueryResponse(_rsp, sbe);
	}

	protected void handleId(SolrInputDocument doc, SolrParams params) {
		if (doc.getFieldValue("_id_") == null) {
			doc.setField("_id_", makeNewId());
		}
	}

	protected boolean keepHistory(SolrParams params, SolrInputDocument doc, long timestamp) {
		return true;
	}

	protected String makeNewId() {
		return UUID.randomUUID().toString();
	}

	protected long makeTimestamp() {
		return new Date().getTime();
	}

	protected void preprocessDeleteQueries(List<String> queries, SolrParams params, long timestamp) {
	}

	protected void preprocessSolrInputDocument(SolrInputDocument doc, SolrParams params, long timestamp) {
	}
}
