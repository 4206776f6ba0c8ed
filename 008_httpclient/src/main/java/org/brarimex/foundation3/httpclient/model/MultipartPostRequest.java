/*
 * Builds a POST whose body is a multipart entity of text parts added one by one. Parts collect in
 * a builder that is created on the first addContentPart call; each getMethod builds a fresh entity
 * from all parts added so far.
 */
package org.brarimex.foundation3.httpclient.model;

import java.net.URI;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpHeaders;

public class MultipartPostRequest extends BaseHttpRequest {
    /**
     * Stays null until the first part is added; getMethod uses null to mean no body.
     */
    MultipartEntityBuilder _parts = null;

    public MultipartPostRequest(final String address) {
        super(address);
    }

    public MultipartPostRequest(final String scheme, final String host, final int port, final String path) {
        super(scheme, host, port, path);
    }

    public MultipartPostRequest(final String scheme, final String host, final String path) {
        super(scheme, host, path);
    }

    public MultipartPostRequest(final URI uri) {
        super(uri);
    }

    public void addContentPart(final String name, final String text, final String mimeType, final String charset) {
        if (this._parts == null) {
            this._parts = MultipartEntityBuilder.create();
        }

        // Each part gets its own content type, for example mimeType "text/plain" with charset
        // "UTF-8"; this can differ from the request's Accept-Charset.
        this._parts.addTextBody(name, text, ContentType.create(mimeType, charset));
    }

    @Override
    public ClassicHttpRequest getMethod() {
        HttpPost post = new HttpPost(getURI());
        // Added before the custom headers so an Accept-Charset from addHeader can replace it.
        post.addHeader(HttpHeaders.ACCEPT_CHARSET, getCharset());

        setHeadersToMethod(post);
        // With no parts added the POST is sent without a body.
        if (this._parts != null) {
            post.setEntity(this._parts.build());
        }

        return post;
    }
}
