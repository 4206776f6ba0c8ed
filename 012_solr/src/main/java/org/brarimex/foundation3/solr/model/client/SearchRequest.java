package org.brarimex.foundation3.solr.model.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.params.ModifiableSolrParams;

/**
 * Parameters of a search call, sent as a POST to "/select" unless another path is set. The wrapped
 * request's params are this object, and its execution yields a SearchResponse. Sort clauses are
 * kept in a list and mirrored into the "sort" parameter.
 */
public class SearchRequest extends ModifiableSolrParams {

    private static final long serialVersionUID = -4409327386160735912L;

    private final QueryRequest _internal = init();

    private List<SortClause> _sortClauses;

    public SearchRequest() {
    }

    public SearchRequest(String collection) {
        this();
        setCollection(collection);
    }

    public SearchRequest addOrUpdateSort(String field, ORDER order) {
        _sortClauses = ParamUtil.addOrUpdateSort(this, _sortClauses, new SortClause(field, order));
        return this;
    }

    public SearchRequest addSort(String field, ORDER order) {
        _sortClauses = ParamUtil.addSort(this, _sortClauses, new SortClause(field, order));
        return this;
    }

    public String getCollection() {
        return get("collection");
    }

    public SolrRequest<QueryResponse> getInternal() {
        return _internal;
    }

    public String getPath() {
        return _internal.getPath();
    }

    /**
     * Returns a read-only view of the stored list, or an empty list when none has been stored.
     */
    public List<SortClause> getSorts() {
        if (_sortClauses == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(_sortClauses);
    }

    public SearchRequest setCollection(String collection) {
        set("collection", collection);
        return this;
    }

    public SearchRequest setPath(String path) {
        _internal.setPath(path);
        return this;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach this request.
     */
    public SearchRequest setSorts(List<SortClause> value) {
        _sortClauses = value == null ? null : new ArrayList<SortClause>(value);
        ParamUtil.serializeSorts(this, _sortClauses);
        return this;
    }

    private QueryRequest init() {
        final QueryRequest req = new QueryRequest(this, SolrRequest.METHOD.POST) {

            private static final long serialVersionUID = -1906326011744016264L;

            @Override
            protected QueryResponse createResponse(SolrClient client) {
                return new SearchResponse();
            }
        };
        req.setPath("/select");
        return req;
    }
}
