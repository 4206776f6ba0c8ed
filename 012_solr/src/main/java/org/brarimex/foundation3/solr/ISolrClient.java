/*
 * Declares the operations shared by the basic HTTP client and extended by the embedded and cloud
 * clients: add and delete requests, a single search or an iterator over successive search
 * responses, index optimization to a segment count, and a generic request returning a generic
 * response.
 */
package org.brarimex.foundation3.solr;

import org.brarimex.foundation3.solr.model.client.AddRequest;
import org.brarimex.foundation3.solr.model.client.AddResponse;
import org.brarimex.foundation3.solr.model.client.BaseRequest;
import org.brarimex.foundation3.solr.model.client.BaseResponse;
import org.brarimex.foundation3.solr.model.client.DeleteRequest;
import org.brarimex.foundation3.solr.model.client.DeleteResponse;
import org.brarimex.foundation3.solr.model.client.SearchRequest;
import org.brarimex.foundation3.solr.model.client.SearchResponse;

/**
 * Provides access to Solr's primary features.
 *
 */
public interface ISolrClient {
	AddResponse add(AddRequest request);
	
	DeleteResponse delete(DeleteRequest request);
	
	ISolrResultIterator iterator(SearchRequest request);
	
	void optimizeIndex(int segments);
	
	BaseResponse request(BaseRequest request);
	
	SearchResponse search(SearchRequest request);
}
