/*
 * A POST request that can carry an Authorization header on top of the headers and body PostRequest
 * builds.
 */
package org.brarimex.foundation3.httpclient.model;

import java.net.URI;

import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.HttpHeaders;

public class AuthorizationPostRequest extends PostRequest {
    private String _authorization = null;

    public AuthorizationPostRequest(final String address) {
        super(address);
    }

    public AuthorizationPostRequest(final String scheme, final String host, final int port, final String path) {
        super(scheme, host, port, path);
    }

    public AuthorizationPostRequest(final String scheme, final String host, final String path) {
        super(scheme, host, path);
    }

    public AuthorizationPostRequest(final URI uri) {
        super(uri);
    }

    @Override
    public ClassicHttpRequest getMethod() {
        // Set after the base method is built, so this value wins over an Authorization header
        // added through addHeader.
        ClassicHttpRequest method = super.getMethod();

        // A null value, the default, leaves the request without this header.
        if (this._authorization != null) {
            method.setHeader(HttpHeaders.AUTHORIZATION, this._authorization);
        }

        return method;
    }

    public void setAuthorization(final String authorization) {
        this._authorization = authorization;
    }
}
