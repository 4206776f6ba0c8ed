/*
 * Runs Solr searches from inside update processing. search turns a NamedList context holding q,
 * rows, start, sort and fq entries into local params. It parses them through a request bound to
 * the caller's searcher and collects filters with fillFilterList. searcher either borrows the
 * core's current searcher or, when fresh, soft-commits under the update log's version lock and the
 * core's update lock so that earlier adds become visible. isLeader decides whether this core leads
 * the shard an added document routes to.
 */
package org.brarimex.foundation3.solr.update;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.lucene.search.Query;
import org.apache.solr.cloud.CloudDescriptor;
import org.apache.solr.cloud.ZkController;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.cloud.ClusterState;
import org.apache.solr.common.cloud.DocCollection;
import org.apache.solr.common.cloud.DocRouter;
import org.apache.solr.common.cloud.ImplicitDocRouter;
import org.apache.solr.common.cloud.Replica;
import org.apache.solr.common.cloud.Slice;
import org.apache.solr.common.cloud.ZooKeeperException;
import org.apache.solr.common.params.CommonParams;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.CoreDescriptor;
import org.apache.solr.request.SolrQueryRequestBase;
import org.apache.solr.search.DocList;
import org.apache.solr.search.QParser;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.search.SortSpec;
import org.apache.solr.search.SyntaxError;
import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.CommitTracker;
import org.apache.solr.update.CommitUpdateCommand;
import org.apache.solr.update.DirectUpdateHandler2;
import org.apache.solr.update.UpdateLog;
import org.apache.solr.util.RefCounted;

/**
 * This is the helper class to perform the search in the update processors.
 *
 */
class SearchHelper {
	/**
	 * Walks obj recursively and parses each leaf into a filter query appended to filters. For a
	 * NamedList only entries named fq are followed, collections and arrays are flattened, and any
	 * other value is parsed from its toString with the default parser. Null and empty strings add
	 * nothing. For example, fq=["type:a","lang:en"] yields two queries, and a parse failure
	 * surfaces as SyntaxError.
	 */
	static void fillFilterList(Object obj, List<Query> filters, SolrQueryRequestBase req) throws SyntaxError {
		if (obj == null) {
			return;
		}

		if (obj instanceof NamedList) {
			NamedList<?> context = (NamedList<?>) obj;

			for (int i = 0; i < context.size(); i++) {
				String n = context.getName(i);

				if ("fq".equals(n)) {
					fillFilterList(context.getVal(i), filters, req);
				}
			}
		} else if (obj instanceof Collection) {
			for (Object o : (Collection<?>) obj) {
				fillFilterList(o, filters, req);
			}
		} else if (obj instanceof Object[]) {
			for (Object o : (Object[]) obj) {
				fillFilterList(o, filters, req);
			}
		} else {
			String str = obj.toString();
			if (str != null && str.length() > 0) {
				QParser fqp = QParser.getParser(str, null, req);
				filters.add(fqp.getQuery());
			}
		}
	}

	static boolean isLeader(final AddUpdateCommand command) {
		final CoreDescriptor coreDesc = command.getReq().getCore().getCoreDescriptor();
		final CoreContainer coreContainer = command.getReq().getCore().getCoreContainer();

		// Without ZooKeeper every core counts as leader.
		if (!coreContainer.isZooKeeperAware()) {
			return true;
		}

		final ZkController zkController = coreContainer.getZkController();
		final CloudDescriptor cloudDesc = coreDesc.getCloudDescriptor();

		// No answer is given while the container shuts down or the ZooKeeper session looks
		// expired, because the cluster state read below could be stale.
		if (coreContainer.isShutDown() || zkController.getZkClient().getConnectionManager().isLikelyExpired()) {
			throw new SolrException(SolrException.ErrorCode.SERVICE_UNAVAILABLE,
					Messages.getString("LeaderDetectionHelper.0"));
		} else {
			final String collection = cloudDesc.getCollectionName();
			final ClusterState clusterState = zkController.getClusterState();
			final DocCollection coll = clusterState.getCollection(collection);
			final DocRouter router = coll.getRouter();

			// Only the implicit router is accepted; the slice is then resolved from the document
			// and request params alone, with no id passed.
			if (router instanceof ImplicitDocRouter == false) {
				throw new SolrException(SolrException.ErrorCode.SERVICE_UNAVAILABLE,
						Messages.getString("SearchHelper.0"));
			}

			Slice slice = router.getTargetSlice(null, command.getSolrInputDocument(), null, command.getReq()
					.getParams(), coll);

			if (slice == null) {
				throw new SolrException(SolrException.ErrorCode.BAD_REQUEST,
						Messages.getString("LeaderDetectionHelper.1"));
			}

			try {
				final Replica leaderReplica = zkController.getZkStateReader().getLeaderRetry(collection, slice.getName());

				// ZooKeeper naming this core while the local descriptor is not yet marked leader
				// is reported as unavailable rather than as false.
				if (leaderReplica.getName().equals(cloudDesc.getCoreNodeName())) {
					if (cloudDesc.isLeader()) {
						return true;
					}

					throw new SolrException(SolrException.ErrorCode.SERVICE_UNAVAILABLE,
							Messages.getString("LeaderDetectionHelper.2"));
				} else {
					return false;
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag before rethrowing as an unchecked
				// ZooKeeperException.
				Thread.currentThread().interrupt();
				throw new ZooKeeperException(SolrException.ErrorCode.SERVER_ERROR,
						Messages.getString("LeaderDetectionHelper.3"), e);
			}
		}
	}

	/**
	 * q is required. A missing or negative rows becomes 0, so only the hit count is fetched; a
	 * missing start stays unset. For example, with rows absent, getIntValue gives -1 and rows is
	 * set to 0.
	 */
	static DocList search(final AddUpdateCommand command, final SolrIndexSearcher searcher,
			final NamedList<Object> context) throws Exception {
		ModifiableSolrParams localParams = new ModifiableSolrParams();

		String q = UpdateProcessorHelper.getStringValue(context, "q");
		if (q != null) {
			localParams.set(CommonParams.Q, q);
		} else {
			// missing query
			throw new IllegalArgumentException();
		}

		int rows = UpdateProcessorHelper.getIntValue(context, "rows");
		if (rows >= 0) {
			localParams.set(CommonParams.ROWS, rows);
		} else {
			// do only exists operation
			localParams.set(CommonParams.ROWS, 0);
		}

		int start = UpdateProcessorHelper.getIntValue(context, "start");
		if (start >= 0) {
			localParams.set(CommonParams.START, start);
		}

		String sort = UpdateProcessorHelper.getStringValue(context, "sort");
		if (sort != null) {
			localParams.set(CommonParams.SORT, sort);
		}

		// Returning the supplied searcher makes parsing see the same index view that the search
		// uses.
		SolrQueryRequestBase req = new SolrQueryRequestBase(command.getReq().getCore(), localParams) {
			@Override
			public SolrIndexSearcher getSearcher() {
				return searcher;
			}
		};

		// The SortSpec reads the sort, start and rows placed in localParams, which become the
		// sort, offset and count of getDocList.
		QParser parser = QParser.getParser(q, null, req);

		// build query
		Query query = parser.getQuery();

		// build sort spec
		SortSpec sortSpec = parser.getSortSpec(true);

		// build filter list
		List<Query> filters = new ArrayList<Query>();
		fillFilterList(context, filters, req);

		return searcher.getDocList(query, filters, sortSpec.getSort(), sortSpec.getOffset(), sortSpec.getCount(), 0);
	}

	/**
	 * With fresh false this returns the core's registered searcher; with fresh true it performs an
	 * inline soft commit first.
	 */
	static RefCounted<SolrIndexSearcher> searcher(final AddUpdateCommand command, boolean fresh) throws Exception {
		RefCounted<SolrIndexSearcher> searcher = null;

		if (fresh) {
			DirectUpdateHandler2 updateHandler = (DirectUpdateHandler2) command.getReq().getCore().getUpdateHandler();

			// start transaction
			UpdateLog ulog = updateHandler.getUpdateLog();
			if (ulog != null) {
				// The version write lock holds off other updates until the new searcher is open;
				// the finally releases it even if opening fails.
				ulog.getVersionInfo().lockForUpdate();
			}
			try {
				Future<Void>[] waitSearcher = new Future[1];

				CommitTracker tracker = updateHandler.getSoftCommitTracker();
				// A pending automatic soft commit is cancelled since this method commits itself,
				// and didCommit then resets the tracker.
				tracker.cancelPendingCommit();

				// preSoftCommit, opening a forced new searcher, and postSoftCommit run in that
				// order under the update lock, so the update log switches together with the
				// searcher.
				synchronized (updateHandler.getSolrCoreState().getUpdateLock()) {
					CommitUpdateCommand commitCmd = new CommitUpdateCommand(null, false);
					commitCmd.softCommit = true;

					if (ulog != null) {
						ulog.preSoftCommit(commitCmd);
					}

					searcher = command.getReq().getCore().getSearcher(true, true, waitSearcher, true);

					if (ulog != null) {
						ulog.postSoftCommit(commitCmd);
					}
				}

				tracker.didCommit();

				if (waitSearcher != null && waitSearcher[0] != null) {
					// Waits until the new searcher is registered.
					waitSearcher[0].get();
				}
			} finally {
				// end transaction
				if (ulog != null) {
					ulog.getVersionInfo().unlockForUpdate();
				}
			}
		} else {
			searcher = command.getReq().getCore().getSearcher();
		}

		return searcher;
	}
}
