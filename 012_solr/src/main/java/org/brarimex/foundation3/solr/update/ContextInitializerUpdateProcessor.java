/*
 * Wraps the adds, deletes and commits that pass through a Solr update chain so that a failing
 * command is recorded as an error in an UpdateProcessorInfo instead of ending the request, and
 * finish attaches that info to the response. An add whose context carries a query "q" becomes one
 * add per matching indexed document. The searcher for that query is opened on the first such add
 * and released in finish. Otherwise a single add is made, with a random id when setupAdd gives
 * none and "_nouid_" is false. A time budget from the component's timeout, and a partial flag set
 * when a version of 0 comes back, stop further work. Commands from the leader, replays and peer
 * syncs are forwarded untracked; commands in the TOLEADER phase are dropped.
 */
package org.brarimex.foundation3.solr.update;

import java.io.IOException;
import java.util.Iterator;

import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.search.DocList;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.CommitUpdateCommand;
import org.apache.solr.update.DeleteUpdateCommand;
import org.apache.solr.update.UpdateCommand;
import org.apache.solr.update.processor.DistributedUpdateProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.util.RefCounted;
import org.brarimex.foundation3.solr.model.update.ExtendedAddUpdateCommand;
import org.brarimex.foundation3.solr.model.update.UpdateProcessorCommandInfo;
import org.brarimex.foundation3.solr.model.update.UpdateProcessorInfo;
import org.brarimex.foundation3.solr.model.update.UpdateProcessorSubInfo;
import org.brarimex.foundation3.solr.util.SolrDocumentBuilder;
import org.brarimex.foundation3.solr.util.UniqueIdentifier;
import org.brarimex.foundation3.solr.util.UpdateResponseHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextInitializerUpdateProcessor extends UpdateRequestProcessor {

	private static final Logger LOG = LoggerFactory.getLogger(ContextInitializerUpdateProcessor.class);

	/**
	 * Used only to label the error texts built in getError.
	 */
	private String _collectionName;

	private final ContextInitializer _component;

	private final UpdateProcessorInfo _info;

	/**
	 * Parsed from the "update.distrib" parameter; check uses it to decide whether a command is
	 * tracked, forwarded untouched or dropped.
	 */
	private final DistributedUpdateProcessor.DistribPhase _phase;

	/**
	 * Downstream processors may leave an exception on it; finish takes that exception and records
	 * it in the info.
	 */
	private SolrQueryResponse _rsp;

	/**
	 * Null until the first query-based add on the leader. It is shared by all later query adds of
	 * the request and decref'd once in finish.
	 */
	private RefCounted<SolrIndexSearcher> _searcher;

	/**
	 * Start time in milliseconds; updateTime sets it to -1 once the component's timeout has
	 * passed, and -1 then means timed out.
	 */
	private long _time;

	public ContextInitializerUpdateProcessor(final SolrQueryRequest req, final SolrQueryResponse rsp,
			final UpdateRequestProcessor next, final ContextInitializer component) {
		super(next);
		_info = new UpdateProcessorInfo();
		_collectionName = UpdateProcessorHelper.getCollectionName(req);
		_rsp = rsp;
		_component = component;
		_time = System.currentTimeMillis();
		_phase = DistributedUpdateProcessor.DistribPhase.parseParam(req.getParams().get("update.distrib"));
	}

	@Override
	public void finish() throws IOException {
		Exception err = null;
		// An exception from releasing the searcher or from downstream finish is kept, not thrown,
		// so the info can still be put on the response.
		try {
			if (_searcher != null) {
				_searcher.decref();
			}
			super.finish();
		} catch (Exception e) {
			err = e;
		}
		// When nothing threw, an exception that a downstream processor left on the response is
		// used instead.
		if (err == null) {
			err = _rsp.getException();
		}
		if (err != null) {
			// The exception is removed from the response so it is reported only through the info.
			// The one exception is a SolrException whose "cause" metadata is "LeaderChanged",
			// which is rethrown.
			_rsp.setException(null);
			if ((err instanceof SolrException) && "LeaderChanged".equals(((SolrException) err).getMetadata("cause"))) {
				throw (SolrException) err;
			}
			final String errorMessage = getError(null, "finish", err);
			UpdateResponseHelper.addUnhandledException(_info, errorMessage);
		}
		// Runs on every path that does not rethrow, including when there was no error.
		UpdateResponseHelper.addUpdateProcessorInfo(_rsp, _info);
	}

	@Override
	public void processAdd(final AddUpdateCommand cmd) throws IOException {
		if (!check(cmd)) {
			return;
		}
		final UpdateProcessorSubInfo subInfo = UpdateResponseHelper.newSubInfo(_info);
		Object payload = null;
		// Total starts at 0, so a failure during setup or search reports no matches.
		subInfo.setTotal(0);
		FieldNameTool returnFields = null;
		Iterator<ExtendedAddUpdateCommand> cmdIte = null;
		try {
			// May return null; in that case an id is generated further down unless "_nouid_" is
			// set.
			String id = _component.setupAdd(cmd);
			final NamedList<Object> context = UpdateProcessorHelper.getContext(cmd.solrDoc);
			returnFields = FieldNameTool.newInstance(UpdateProcessorHelper.getContext(cmd.solrDoc), "_return_");
			final String q = UpdateProcessorHelper.getStringValue(context, "q");
			final boolean noAutoUid = UpdateProcessorHelper.getBoolValue(context, "_nouid_");
			DocList list = null;
			int matches = 0;
			if (q != null) {
				payload = q;
				list = searchDocument(cmd, context);
				// searchDocument returns null on a non-leader node after setting partial, so the
				// loop below returns before any add.
				if (list != null) {
					matches = (int) list.matches();
				}
			}
			subInfo.setTotal(matches);
			// With hits the add repeats once per hit; for example, q matching 3 documents gives 3
			// commands, each with one hit's "_id_". With no q or no hits a single add is made.
			if (matches > 0) {
				cmdIte = new DocListAddIterator(cmd, list, _searcher.get(), returnFields.check("_current_"));
			} else {
				if ((id == null) && !noAutoUid) {
					id = UniqueIdentifier.newInstance().random().string();
				}
				cmdIte = new SimpleAddIterator(cmd, id, returnFields.check("_current_"));
			}
		} catch (Exception e) {
			subInfo.setError(getError(payload, "add", e));
			return;
		} finally {
			// Time spent on setup and search counts against the budget even when they fail.
			updateTime();
		}
		while (cmdIte.hasNext()) {
			// Both stop checks run before each command, so a timeout between hits leaves the rest
			// unsent and the info marked partial.
			if (_info.isPartial()) {
				return;
			}
			if (_time < 0) {
				_info.setPartial(true);
				return;
			}
			payload = null;
			String error = null;
			final ExtendedAddUpdateCommand c = cmdIte.next();
			final SolrInputField field = c.solrDoc.getField("_id_");
			// Only commands whose "_id_" holds exactly one value that is not clear are forwarded
			// and recorded; others are skipped without an entry.
			if (!SolrDocumentBuilder.isClear(field) && (field.getValueCount() == 1)) {
				try {
					payload = field.getValue().toString();
					super.processAdd(c);
					// A version of 0 after the downstream add counts as not applied: the request
					// is marked partial and no entry is recorded for this command.
					if (c.getVersion() == 0) {
						LOG.warn("Version is 0 " + _phase);
						_info.setPartial(true);
						return;
					}
					// When return fields are requested, the payload becomes the filtered document;
					// otherwise it stays the id string.
					payload = handleReturnFields(c, returnFields, payload);
				} catch (Exception e) {
					error = getError(payload, "add", e);
				}
				addCmdInfo(c, subInfo, payload, error);
			}
			updateTime();
		}
	}

	@Override
	public void processCommit(final CommitUpdateCommand cmd) throws IOException {
		if (check(cmd)) {
			try {
				super.processCommit(cmd);
			} catch (final Exception e) {
				final String errorMessage = getError(null, "commit", e);
				UpdateResponseHelper.addUnhandledException(_info, errorMessage);
			}
		}
	}

	@Override
	public void processDelete(final DeleteUpdateCommand cmd) throws IOException {
		if (!check(cmd)) {
			return;
		}
		String payload = null;
		final UpdateProcessorSubInfo subInfo = UpdateResponseHelper.newSubInfo(_info);
		try {
			// Whatever setupDelete returns is the payload reported for this delete.
			payload = _component.setupDelete(cmd);
		} catch (final Exception e) {
			subInfo.setError(getError(null, "delete", e));
			return;
		} finally {
			updateTime();
		}
		String error = null;
		subInfo.setTotal(0);
		try {
			super.processDelete(cmd);
			// As in processAdd, a version of 0 marks the request partial and records nothing.
			if (cmd.getVersion() == 0) {
				_info.setPartial(true);
				return;
			}
		} catch (final Exception e) {
			error = getError(payload, "delete", e);
		}
		addCmdInfo(cmd, subInfo, payload, error);
		updateTime();
	}

	/**
	 * Records one command's outcome under subInfo. The version is stored as its absolute value, so
	 * -17 becomes 17; for adds, skip is true when the document is null.
	 */
	private UpdateProcessorCommandInfo addCmdInfo(final UpdateCommand cmd, final UpdateProcessorSubInfo subInfo,
			final Object payload, final String error) {
		final UpdateProcessorCommandInfo cmdInfo = UpdateResponseHelper.newCmdInfo(subInfo);
		long version = cmd.getVersion();
		if (version < 0) {
			version = -version;
		}
		cmdInfo.setVersion(version);
		cmdInfo.setError(error);
		cmdInfo.setPayload(payload);
		if (cmd instanceof AddUpdateCommand) {
			final AddUpdateCommand addCmd = (AddUpdateCommand) cmd;
			cmdInfo.setSkip(addCmd.solrDoc == null);
		}
		return cmdInfo;
	}

	/**
	 * Returns true only for commands that should take the tracked path. A partial or timed-out
	 * request ignores the command, and a timeout also sets partial. TOLEADER drops it with a
	 * warning. FROMLEADER, or a REPLAY or PEER_SYNC flag, sends it straight to the next processor
	 * untracked.
	 */
	private boolean check(final UpdateCommand cmd) throws IOException {
		if (_info.isPartial()) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("Partial is " + cmd.toString());
			}
			return false;
		}

		if (_time == -1) { // timeout
			_info.setPartial(true);
			if (LOG.isWarnEnabled()) {
				LOG.warn("Time is -1 " + cmd.toString());
			}
			return false;
		}

		if (_phase == DistributedUpdateProcessor.DistribPhase.TOLEADER) {
			if (LOG.isWarnEnabled()) {
				LOG.warn(Messages.getString("ContextInitializerUpdateProcessor.4") + cmd.toString()); //$NON-NLS-1$
			}
			return false;
		} else if ((_phase == DistributedUpdateProcessor.DistribPhase.FROMLEADER)
				|| ((cmd.getFlags() & (UpdateCommand.REPLAY | UpdateCommand.PEER_SYNC)) != 0)) {
			if (cmd instanceof AddUpdateCommand) {
				super.processAdd((AddUpdateCommand) cmd);
			} else if (cmd instanceof DeleteUpdateCommand) {
				super.processDelete((DeleteUpdateCommand) cmd);
			} else if (cmd instanceof CommitUpdateCommand) {
				super.processCommit((CommitUpdateCommand) cmd);
			}
			return false;
		}
		return true;
	}

	/**
	 * Builds the text from the exception, the command type, the collection and the payload, and
	 * logs it with the stack trace.
	 */
	private String getError(final Object payload, final String type, final Exception e) {
		final String error = UpdateResponseHelper.makeExceptionText(e, type, _collectionName,
				payload != null ? payload.toString() : null);
		if (LOG.isErrorEnabled()) {
			LOG.error(error, e);
		}
		return error;
	}

	/**
	 * Copies only the fields that the return filter accepts, plus the command's "_current_"
	 * history when it holds values. With no document or a filter of none, the payload passes
	 * through unchanged.
	 */
	private Object handleReturnFields(final ExtendedAddUpdateCommand c, final FieldNameTool returnFields,
			Object payload) {
		if ((c.solrDoc != null) && !returnFields.isNone()) {
			final SolrInputDocument sid = new SolrInputDocument();
			for (final SolrInputField sif : c.solrDoc) {
				if (returnFields.check(sif.getName())) {
					UpdateProcessorHelper.field(sid, sif.getName(), sif.getValue());
				}
			}
			if ((c.updatedHistory != null) && (c.updatedHistory.getValueCount() > 0)) {
				sid.put("_current_", c.updatedHistory);
			}
			payload = sid;
		}
		return payload;
	}

	/**
	 * The searcher is opened once, using the "_fresh_" flag of the first add's context; later adds
	 * reuse it whatever their own flag says.
	 */
	private DocList searchDocument(final AddUpdateCommand cmd, final NamedList<Object> context) throws Exception {
		if (!SearchHelper.isLeader(cmd)) {
			_info.setPartial(true);
			return null;
		}
		if (_searcher == null) {
			_searcher = SearchHelper.searcher(cmd, UpdateProcessorHelper.getBoolValue(context, "_fresh_"));
		}
		final DocList list = SearchHelper.search(cmd, _searcher.get(), context);
		return list;
	}

	/**
	 * Once -1, the value stays -1. For example, with a timeout of 5000 and a call 5001 ms after
	 * the start, _time becomes -1.
	 */
	private void updateTime() {
		if (_time != -1) { // not timed out yet
			if (System.currentTimeMillis() - _time > _component.timeout()) {
				_time = -1L;
			}
		}
	}

}
