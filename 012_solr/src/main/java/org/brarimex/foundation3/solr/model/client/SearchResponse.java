package org.brarimex.foundation3.solr.model.client;

import org.apache.solr.client.solrj.response.QueryResponse;

/**
 * Response type produced when a SearchRequest's wrapped request is executed.
 */
public class SearchResponse extends QueryResponse {

    private static final long serialVersionUID = -8245163880569103553L;

}
