package org.brarimex.foundation3.solr.impl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.params.CommonParams;
import org.apache.solr.common.params.CursorMarkParams;
import org.brarimex.foundation3.solr.ISolrClient;
import org.brarimex.foundation3.solr.ISolrResultIterator;
import org.brarimex.foundation3.solr.model.client.SearchRequest;

/**
 * Pages through every result of one request with Solr cursor marks, one page per next(); the class
 * is its own iterator.
 */
class SolrIterator implements ISolrResultIterator {

	private QueryResponse _buffered;

	private ISolrClient _client;

	private String _cursor;

	private boolean _done; // we have reached the end of all possible responses
							// for the given _request

	private final SearchRequest _request;

	private Long _total; // total number of found result in this query. This is
							// set to null until a response is available

	SolrIterator(SearchRequest request, ISolrClient client) {
		// Works on a copy, so removing start and adding sorts leaves the caller's request
		// untouched.
		_request = processQueryForSolrResultIterator(request);
		_client = client;
		reset();
	}

	/**
	 * With no page fetched yet, this sends a query to learn the count; once paging has ended it
	 * returns 0.
	 */
	@Override
	public long getTotalResult() {
		if (_total == null) { // _total is null when hasNext() has not been
								// called yet
			if (_done)
				return 0; // sometimes _total is forcefully set to null. This is
							// when we have already reached the end of the
							// search results
			progress(); // call progress (which sets _total) first and then
						// recurse.
			return getTotalResult(); // should never take more than 2 recursion
										// calls.
		}
		return _total;
	}

	@Override
	public boolean hasNext() {
		if (_buffered == null) {
			if (_done)
				return false;
			progress();
			return hasNext(); // should never take more than 2 recursion calls.
		}
		return true;
	}

	@Override
	public Iterator<QueryResponse> iterator() {
		// Restarts from the first page; the next hasNext() or next() sends a new query.
		reset();
		return this;
	}

	@Override
	public QueryResponse next() {
		if (_buffered == null) {
			if (_done)
				return null;
			progress();
			return next(); // should never take more than 2 recursion calls.
		}
		// Each page is handed out once; the next call fetches the following page.
		QueryResponse temp = _buffered;
		_buffered = null;
		return temp;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();

	}

	@Override
	public void reset() {
		// "*" is the Solr cursor mark that starts at the first result.
		_cursor = "*";
		_total = null;
		_buffered = null;
		_done = false;
	}

	private SearchRequest deepCopy(SearchRequest request) {
		SearchRequest result = new SearchRequest();
		result.setPath(request.getPath());
		result.clear();
		for (Map.Entry<String, String[]> entry : request.getMap().entrySet()) {
			String[] value = entry.getValue();
			String key = entry.getKey();

			// copy of the values
			result.getMap().put(key, Arrays.copyOf(value, value.length));
		}

		result.setSorts(request.getSorts());

		return result;
	}

	/**
	 * Sends one query per call. A returned cursor equal to the one sent means no more results, so
	 * the total and buffer are cleared and the iterator ends.
	 */
	private void progress() {
		if (_done)
			return;

		// Replaces the cursor parameter on every call rather than adding another value.
		_request.set(CursorMarkParams.CURSOR_MARK_PARAM, new String[] { _cursor });

		QueryResponse rsp = _client.search(_request);
		String nextCursorMark = rsp.getNextCursorMark();

		// finished all search results
		if (_cursor.equals(nextCursorMark)) {
			_done = true;
			_total = null;
			_buffered = null;
		} else { // some more results. buffer it and set variables
			_total = rsp.getResults().getNumFound();
			_buffered = rsp;
			_cursor = nextCursorMark;
			// A response with no next cursor is still returned, but no further query is sent.
			if (_cursor == null)
				_done = true;
		}
	}

	protected SearchRequest getRequest() {
		return _request;
	}

	/**
	 * Make modifications to the request to ensure that paging works correctly
	 * 
	 * @param request
	 *            request to process.
	 * @return processed request.
	 */
	protected SearchRequest processQueryForSolrResultIterator(SearchRequest request) {
		// copy request because we will be removing stuff from here.
		request = deepCopy(request);

		// Solr cursor paging does not allow a start offset other than 0, so start is dropped.
		request.remove(CommonParams.START);
		List<SolrQuery.SortClause> sorts = request.getSorts();
		if (CollectionUtils.isEmpty(sorts)) {
			// With no sort given, score descending comes first, so _id_ only breaks ties.
			request.addSort("score", SolrQuery.ORDER.desc);
		}

		// add unique sort property to make cursor marks work properly
		sorts = request.getSorts();
		for (SolrQuery.SortClause sort : sorts) {
			if ("_id_".equals(sort.getItem())) {
				return request;
			}
		}

		// Added last as an ascending tie-breaker; if _id_ is already sorted in any direction it is
		// left as is.
		request.addOrUpdateSort("_id_", SolrQuery.ORDER.asc);

		return request;
	}
}
