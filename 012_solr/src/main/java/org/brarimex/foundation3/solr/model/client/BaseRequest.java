/*
 * Wraps a generic Solr request as a parameter set: this object holds the collection and other
 * parameters, and its anonymous internal SolrRequest posts to a path, /select by default, reading
 * parameters from this object at every getParams call. The request supplies no content streams,
 * reports its type as UPDATE and creates a BaseResponse.
 */
package org.brarimex.foundation3.solr.model.client;

import java.io.IOException;
import java.util.Collection;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.ContentStream;

public class BaseRequest extends ModifiableSolrParams {

    private static final long serialVersionUID = 8657591820488429666L;

    /**
     * Created by the field initializer before constructor bodies run, so the two-argument
     * constructor's setPath replaces /select.
     */
    private final SolrRequest<BaseResponse> _internal = init();

    public BaseRequest() {
    }

    public BaseRequest(String collection, String path) {
        this();
        setCollection(collection);
        setPath(path);
    }

    public String getCollection() {
        return get("collection");
    }

    public SolrRequest<BaseResponse> getInternal() {
        return _internal;
    }

    public String getPath() {
        return _internal.getPath();
    }

    public BaseRequest setCollection(String collection) {
        set("collection", collection);
        return this;
    }

    public BaseRequest setDefaultBasePath() {
        _internal.setPath("/select");
        return this;
    }

    public BaseRequest setPath(String path) {
        _internal.setPath(path);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(getPath()).append('\n').append(super.toString());

        return builder.toString();
    }

    /**
     * getParams returns the enclosing object rather than a stored copy, so the parameters can't be
     * swapped out and every change made through BaseRequest is seen; returning null means no
     * content streams are supplied.
     */
    private SolrRequest<BaseResponse> init() {
        final SolrRequest<BaseResponse> req = new SolrRequest<BaseResponse>(
                SolrRequest.METHOD.POST, "/select") {
            @Override
            public Collection<ContentStream> getContentStreams()
                    throws IOException {
                return null;
            }

            @Override
            public String getRequestType() {
                return SolrRequestType.UPDATE.name();
            }

            @Override
            public SolrParams getParams() {
                return BaseRequest.this;
            }

            @Override
            protected BaseResponse createResponse(SolrClient client) {
                return new BaseResponse();
            }
        };
        return req;
    }
}
