/*
 * Applies revision commands carried in a document's _revision_ field and stores history as encoded
 * document snapshots in the multi-valued _history_ field. processAdd sends add to doAdd, which
 * appends a snapshot; clear to doClear, which keeps only the latest snapshot; and any other value
 * to doRevert, which restores an earlier snapshot and cuts the history after it. Subclasses can
 * override the field filters, the history limit and the hooks; with the defaults every field is
 * saved and restored.
 */
package org.brarimex.foundation3.solr.history;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.brarimex.foundation3.solr.util.ObjectEncoder;

@Deprecated
public class HistoryUpdateProcessor extends UpdateRequestProcessor {
	private static final String GS4TR_SOLR_HISTORY_LIMIT = "gs4tr.solr.history.limit";

	public HistoryUpdateProcessor(UpdateRequestProcessor next) {
		super(next);
	}

	@Override
	public void processAdd(AddUpdateCommand cmd) throws IOException {
		SolrInputDocument doc = cmd.getSolrInputDocument();
		preProcess(cmd);
		// An atomic update that leaves _revision_ untouched brings back the stored revision, the
		// last history position, as a number or, once committed, as its text. It is no command.
		Object value = doc.getFieldValue("_revision_");
		Collection<Object> history = doc.getFieldValues("_history_");
		String current = Integer.toString(history == null ? -1 : history.size() - 1);
		String revision = value instanceof String && !current.equals(value) ? (String) value : null;
		if (revision != null) {
			if (HistoryConstants.CLEAR_REVISION_COMMAND.equals(revision)) {
				doClear(doc);
			} else if (HistoryConstants.ADD_REVISION_COMMAND.equals(revision)) {
				doAdd(doc);
			} else {
				doRevert(cmd, revision);
			}
		}
		postProcess(cmd);
		super.processAdd(cmd);
	}

	private void clear(SolrInputDocument doc) {
		// Removes every field the revert filter accepts plus _session_; with the default filter
		// this empties the document, _history_ and _revision_ included.
		for (Iterator<String> ite = doc.keySet().iterator(); ite.hasNext();) {
			String fName = ite.next();
			if (shouldRevertFromHistoryField(fName) || "_session_".equals(fName)) {
				ite.remove();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void doAdd(SolrInputDocument doc) throws IOException {
		SolrInputDocument historyDoc = new SolrInputDocument();
		for (Iterator<String> ite = doc.keySet().iterator(); ite.hasNext();) {
			String fName = ite.next();
			// Saves every field the add filter accepts, and _session_ whatever the filter says,
			// but never _revision_ or _history_.
			if ((shouldAddToHistoryField(fName) || "_session_".equals(fName))
					&& (!"_revision_".equals(fName) && !"_history_".equals(fName))) {
				historyDoc.put(fName, doc.get(fName));
			}
		}
		SolrInputField historyField = doc.getField("_history_");
		if (historyField == null) {
			doc.addField("_history_", ObjectEncoder.encode(historyDoc));
		} else {
			Collection<Object> values = historyField.getValues();
			// At the limit the oldest snapshot is dropped first, so with a limit of 3 and 3
			// entries the history stays at 3 and _revision_ becomes 2.
			if (values.size() >= getHistoryLimit()) {
				Iterator<Object> iterator = values.iterator();
				iterator.next();
				iterator.remove();
			}
			values.add(ObjectEncoder.encode(historyDoc));
			historyField.setValue(values);
		}
		doc.setField("_revision_", doc.getFieldValues("_history_").size() - 1);
	}

	private void doClear(SolrInputDocument doc) {
		// The history is read before clear removes the field, so its values stay reachable through
		// coll.
		List<?> coll = (List<?>) doc.getFieldValues("_history_");
		if (CollectionUtils.isEmpty(coll)) {
			return;
		}
		clear(doc);
		Object obj = coll.get(coll.size() - 1);
		SolrInputDocument last = (SolrInputDocument) ObjectEncoder.decode(obj);
		put(last, doc);
		// The history is cut to the latest snapshot alone, which becomes revision 0.
		doc.setField("_history_", obj);
		doc.setField("_revision_", 0);
	}

	private void doRevert(AddUpdateCommand cmd, String revision) throws IOException {
		SolrInputDocument doc = cmd.getSolrInputDocument();
		List<?> coll = (List<?>) doc.getFieldValues("_history_");
		String session = getSessionFromDoc(doc);
		if (CollectionUtils.isEmpty(coll)) {
			return;
		}
		int rev = -1;
		// last targets the entry before the newest and keeps the document's session, so entries
		// from that session are stepped over; a numeric revision clears the session and targets
		// that exact entry.
		if (HistoryConstants.REVERT_LAST_COMMAND.equals(revision)) {
			rev = coll.size() - 2;
		} else {
			try {
				rev = Integer.parseInt(revision);
			} catch (NumberFormatException e) {
				throw new SolrException(SolrException.ErrorCode.BAD_REQUEST, String.format(Messages.getString("HistoryUpdateProcessor.0"), revision), e); //$NON-NLS-1$
			}
			session = null;
		}
		// A revision past the end leaves the document untouched.
		if (rev >= coll.size()) {
			return;
		}
		clear(doc);
		// step back past history entries that belong to the same session
		while (true) {
			// Negative targets, such as last on a history of one entry, fall back to entry 0.
			if (rev < 0) {
				rev = 0;
			}
			SolrInputDocument result = (SolrInputDocument) ObjectEncoder.decode(coll.get(rev));
			String resultSession = getSessionFromDoc(result);
			// Sessions s1,s2,s2 with document session s2 and last start at entry 1, step to entry
			// 0 and stop there, restoring the s1 snapshot; entry 0 is never skipped.
			if (rev != 0 && resultSession != null && session != null && resultSession.equals(session)) {
				--rev;
			} else {
				// The history keeps entries 0 through rev, and _revision_ points at the restored
				// entry.
				List<?> revised = coll.subList(0, rev + 1);
				put(result, doc);
				doc.setField("_history_", revised);
				doc.setField("_revision_", rev);
				break;
			}
		}
	}

	private String getSessionFromDoc(SolrInputDocument doc) {
		Object session = doc.getFieldValue("_session_");
		if (session == null) {
			return null;
		}
		return session.toString();
	}

	private void put(SolrInputDocument src, SolrInputDocument des) {
		for (Map.Entry<String, SolrInputField> entry : src.entrySet()) {
			if (shouldRevertFromHistoryField(entry.getKey()) || "_session_".equals(entry.getKey())) {
				des.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * An unset or unparsable property gives Integer.MAX_VALUE, so no snapshot is ever dropped.
	 */
	protected int getHistoryLimit() {
		try {
			return Integer.parseInt(System.getProperty(GS4TR_SOLR_HISTORY_LIMIT));
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}

	protected void postProcess(AddUpdateCommand cmd) {
	}

	protected void preProcess(AddUpdateCommand cmd) {
	}

	protected boolean shouldAddToHistoryField(String fieldName) {
		return true;
	}

	protected boolean shouldRevertFromHistoryField(String fieldName) {
		return true;
	}
}
