/*
 * Iterates SolrJ query responses for one search, also reporting the total result count and
 * allowing a reset.
 */
package org.brarimex.foundation3.solr;

import java.util.Iterator;

import org.apache.solr.client.solrj.response.QueryResponse;

public interface ISolrResultIterator extends Iterable<QueryResponse>, Iterator<QueryResponse> {
	long getTotalResult();

	void reset();
}
