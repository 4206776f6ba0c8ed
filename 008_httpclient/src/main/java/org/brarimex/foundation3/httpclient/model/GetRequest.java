/*
 * Builds a plain GET method from the shared request state, sending the charset as Accept-Charset
 * plus any added headers.
 */
package org.brarimex.foundation3.httpclient.model;

import java.net.URI;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.HttpHeaders;

public class GetRequest extends BaseHttpRequest {
    public GetRequest(final String address) {
        super(address);
    }

    public GetRequest(final String scheme, final String host, final int port, final String path) {
        super(scheme, host, port, path);
    }

    public GetRequest(final String scheme, final String host, final String path) {
        super(scheme, host, path);
    }

    public GetRequest(final URI uri) {
        super(uri);
    }

    @Override
    public ClassicHttpRequest getMethod() {
        // A new method is created on each call, so one GetRequest can produce several independent
        // requests.
        HttpGet result = new HttpGet(getURI());

        // Added before the custom headers so an Accept-Charset header from addHeader can replace
        // it.
        result.addHeader(HttpHeaders.ACCEPT_CHARSET, getCharset());
        setHeadersToMethod(result);

        return result;
    }
}
