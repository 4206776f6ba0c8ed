/*
 * Builds a POST with an optional text body set through setContent, plus the shared URI,
 * Accept-Charset and extra headers.
 */
package org.brarimex.foundation3.httpclient.model;

import java.net.URI;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class PostRequest extends BaseHttpRequest {
    /**
     * Null until setContent is called; the same entity object is attached to every method built
     * afterwards.
     */
    private HttpEntity _entity;

    public PostRequest(final String address) {
        super(address);
    }

    public PostRequest(final String scheme, final String host, final int port, final String path) {
        super(scheme, host, port, path);
    }

    public PostRequest(final String scheme, final String host, final String path) {
        super(scheme, host, path);
    }

    public PostRequest(final URI uri) {
        super(uri);
    }

    @Override
    public ClassicHttpRequest getMethod() {
        HttpPost post = new HttpPost(getURI());
        // The custom headers are applied after this, so one of the same name replaces it.
        post.addHeader(HttpHeaders.ACCEPT_CHARSET, getCharset());

        setHeadersToMethod(post);
        // Without content the POST is sent with no body.
        if (this._entity != null) {
            post.setEntity(this._entity);
        }

        return post;
    }

    public void setContent(final String text, final String mimeType, final String charset) {
        // Each call replaces the previous body; the charset given here encodes the text and is
        // separate from the Accept-Charset value.
        this._entity = new StringEntity(text, ContentType.create(mimeType, charset));
    }
}
