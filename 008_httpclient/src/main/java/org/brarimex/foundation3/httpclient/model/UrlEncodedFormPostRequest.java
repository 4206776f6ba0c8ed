package org.brarimex.foundation3.httpclient.model;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.net.URIBuilder;

/*
 * This post request converts Url Parameters (name+value pairs) to an URL Encoded
 * Form that is sent as the message body instead of the query string.
 */
public class UrlEncodedFormPostRequest extends BaseHttpRequest {
    public UrlEncodedFormPostRequest(final String address) {
        super(address);
    }

    public UrlEncodedFormPostRequest(final String scheme, final String host, final int port, final String path) {
        super(scheme, host, port, path);
    }

    public UrlEncodedFormPostRequest(final String scheme, final String host, final String path) {
        super(scheme, host, path);
    }

    public UrlEncodedFormPostRequest(final URI uri) {
        super(uri);
    }

    @Override
    public ClassicHttpRequest getMethod() {
        try {
            // Working on a copy keeps the stored builder's parameters, so repeated getMethod calls
            // still produce the same body.
            URIBuilder builder = new URIBuilder(getBuilder().build());
            List<NameValuePair> queryParams = builder.getQueryParams();

            // The URL is sent without its query string once the pairs have been taken out.
            builder.clearParameters();

            HttpPost post = new HttpPost(builder.build());

            String charset = getCharset();
            // The same charset name is sent here and used to encode the form body below; an
            // unknown name makes Charset.forName throw an unchecked exception.
            post.addHeader(HttpHeaders.ACCEPT_CHARSET, charset);

            // Custom headers are applied after Accept-Charset and can replace it.
            setHeadersToMethod(post);
            // With no query parameters the POST carries no body.
            if (queryParams != null && !queryParams.isEmpty()) {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(queryParams, Charset.forName(charset));
                post.setEntity(entity);
            }

            return post;
        } catch (URISyntaxException e) {
            throw new RuntimeException(Messages.getString("UrlEncodedPostRequest.0"), e); //$NON-NLS-1$
        }
    }
}
