/*
 * Common state for request types: a URIBuilder that gathers address and query parameters, a
 * charset name and a list of extra headers. Subclasses implement getMethod, reading the URI
 * through getURI or getBuilder and copying the header list onto the new method with
 * setHeadersToMethod. Because state is only read when getMethod runs, parameters and headers added
 * later show up in every method built afterwards.
 */
package org.brarimex.foundation3.httpclient.model;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.net.URIBuilder;

public abstract class BaseHttpRequest {
    private URIBuilder _builder;

    /**
     * Sent as Accept-Charset by the subclasses; UrlEncodedFormPostRequest also encodes its form
     * body with it.
     */
    private String _charset = "UTF-8";

    private List<Header> _headers = new ArrayList<Header>();

    public BaseHttpRequest(final String address) {
        try {
            this._builder = new URIBuilder(address);
        } catch (URISyntaxException e) {
            // A malformed address fails at construction as an unchecked exception, not when the
            // request is sent.
            throw new RuntimeException(Messages.getString("BaseHttpRequest.1"), e); //$NON-NLS-1$
        }
    }

    public BaseHttpRequest(final String scheme, final String host, final int port, final String path) {
        this._builder = new URIBuilder();
        this._builder.setScheme(scheme);
        this._builder.setHost(host);
        this._builder.setPort(port);
        this._builder.setPath(path);
    }

    public BaseHttpRequest(final String scheme, final String host, final String path) {
        this._builder = new URIBuilder();
        this._builder.setScheme(scheme);
        this._builder.setHost(host);
        this._builder.setPath(path);
    }

    public BaseHttpRequest(final URI uri) {
        this._builder = new URIBuilder(uri);
    }

    public void addHeader(final String headerName, final String headerValue) {
        this._headers.add(new BasicHeader(headerName, headerValue));
    }

    public void addParam(final String name, final String value) {
        // Parameters accumulate; adding the same name twice keeps both pairs in the query.
        this._builder.addParameter(name, value);
    }

    public abstract ClassicHttpRequest getMethod();

    public URI getURI() {
        try {
            // Built afresh on each call, so it reflects every parameter added so far.
            return this._builder.build();
        } catch (URISyntaxException e) {
            throw new RuntimeException(Messages.getString("BaseHttpRequest.0"), e); //$NON-NLS-1$
        }
    }

    public void setCharset(final String charset) {
        this._charset = charset;
    }

    protected URIBuilder getBuilder() {
        return this._builder;
    }

    protected String getCharset() {
        return this._charset;
    }

    protected List<Header> getHeaders() {
        return this._headers;
    }

    protected void setHeadersToMethod(final ClassicHttpRequest request) {
        List<Header> headers = getHeaders();
        for (Header header : headers) {
            // setHeader replaces an existing header of the same name, so adding "X: 1" then "X: 2"
            // sends only "X: 2", and a listed Accept-Charset overrides the one a subclass added
            // first.
            request.setHeader(header);
        }
    }
}
