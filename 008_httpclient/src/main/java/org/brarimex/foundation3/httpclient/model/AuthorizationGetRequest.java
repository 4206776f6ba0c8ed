/*
 * A GET request that can carry an Authorization header on top of the headers GetRequest builds.
 */
package org.brarimex.foundation3.httpclient.model;

import java.net.URI;

import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.HttpHeaders;

public class AuthorizationGetRequest extends GetRequest {
    private String _authorization = null;

    public AuthorizationGetRequest(final String address) {
        super(address);
    }

    public AuthorizationGetRequest(final String scheme, final String host, final int port, final String path) {
        super(scheme, host, port, path);
    }

    public AuthorizationGetRequest(final String scheme, final String host, final String path) {
        super(scheme, host, path);
    }

    public AuthorizationGetRequest(final URI uri) {
        super(uri);
    }

    @Override
    public ClassicHttpRequest getMethod() {
        // The header is set after the base method is built, so it replaces any Authorization
        // header added through addHeader.
        ClassicHttpRequest result = super.getMethod();

        // Null, the default, leaves the request without this header.
        if (this._authorization != null) {
            result.setHeader(HttpHeaders.AUTHORIZATION, this._authorization);
        }

        return result;
    }

    public void setAuthorization(final String authorization) {
        this._authorization = authorization;
    }
}
