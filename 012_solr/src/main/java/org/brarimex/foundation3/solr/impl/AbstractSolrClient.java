/*
 * Maps the library's request model onto SolrJ. Add, delete, search and raw requests all go through
 * process, which sends the wrapped SolrRequest to client() in the named collection and casts the
 * response back. Subclasses supply client() and may widen collectionsToOptimize. iterator hands
 * paging to SolrIterator together with this client.
 */
package org.brarimex.foundation3.solr.impl;

import java.util.Collection;
import java.util.Collections;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrResponse;
import org.brarimex.foundation3.solr.ISolrClient;
import org.brarimex.foundation3.solr.ISolrResultIterator;
import org.brarimex.foundation3.solr.model.client.AddRequest;
import org.brarimex.foundation3.solr.model.client.AddResponse;
import org.brarimex.foundation3.solr.model.client.BaseRequest;
import org.brarimex.foundation3.solr.model.client.BaseResponse;
import org.brarimex.foundation3.solr.model.client.DeleteRequest;
import org.brarimex.foundation3.solr.model.client.DeleteResponse;
import org.brarimex.foundation3.solr.model.client.SearchRequest;
import org.brarimex.foundation3.solr.model.client.SearchResponse;

/**
 * Runs the internal SolrRequest of each request against client(), in the request's collection.
 * Failures are rethrown unchecked.
 */
public abstract class AbstractSolrClient implements ISolrClient {

    @Override
    public AddResponse add(AddRequest request) {
        // The cast holds only when the wrapped request answers with an AddResponse. The same rule
        // applies to delete, request and search.
        return (AddResponse) process(request.getInternal(), request.getCollection());
    }

    /**
     * The SolrJ client the requests are sent through.
     */
    public abstract SolrClient client();

    @Override
    public DeleteResponse delete(DeleteRequest request) {
        return (DeleteResponse) process(request.getInternal(), request.getCollection());
    }

    @Override
    public ISolrResultIterator iterator(SearchRequest request) {
        return new SolrIterator(request, this);
    }

    /**
     * Optimizes each collection of {@link #collectionsToOptimize()}.
     */
    @Override
    public void optimizeIndex(int segments) {
        // The client is fetched once and reused for every collection in the loop.
        SolrClient client = client();
        for (String collection : collectionsToOptimize()) {
            try {
                // The two true flags make SolrJ wait for the flush and for a new searcher.
                // segments caps how many index segments remain.
                client.optimize(collection, true, true, segments);
            } catch (Exception e) {
                // The first failure ends the loop, so later collections are left unoptimized. The
                // message names "optimize" and the collection.
                throw new IllegalStateException(String.format(Messages.getString("AbstractSolrClient.0"), //$NON-NLS-1$
                        "optimize", collection), e); //$NON-NLS-1$
            }
        }
    }

    /**
     * The collections optimizeIndex works on: by default only null, the collection the client's URL
     * names.
     */
    protected Collection<String> collectionsToOptimize() {
        // A null collection makes SolrJ send to the client's base URL as it stands.
        return Collections.singletonList(null);
    }

    @Override
    public BaseResponse request(BaseRequest request) {
        return (BaseResponse) process(request.getInternal(), request.getCollection());
    }

    @Override
    public SearchResponse search(SearchRequest request) {
        return (SearchResponse) process(request.getInternal(), request.getCollection());
    }

    private SolrResponse process(SolrRequest<?> request, String collection) {
        try {
            return request.process(client(), collection);
        } catch (Exception e) {
            // The message is formatted with the request path and the collection, which may be
            // null. The original exception is kept as the cause.
            throw new IllegalStateException(String.format(Messages.getString("AbstractSolrClient.0"), //$NON-NLS-1$
                    request.getPath(), collection), e);
        }
    }
}
