/*
 * Sends a prepared request through a shared HTTP client and turns a 200 response body into a typed
 * result using a caller-supplied parser. execute builds the request from
 * BaseHttpRequest.getMethod, then a response handler checks the status, reads the body as text and
 * hands it to the parser. Every failure reaches the caller as an unchecked
 * HttpClientExecutionException whose type tells status, protocol, encoding and I/O failures apart.
 */
package org.brarimex.foundation3.httpclient.impl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.impl.classic.AbstractHttpClientResponseHandler;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.brarimex.foundation3.httpclient.IHttpExecutor;
import org.brarimex.foundation3.httpclient.IHttpResponseParser;
import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;
import org.brarimex.foundation3.httpclient.model.HttpClientConfiguration;
import org.brarimex.foundation3.httpclient.model.HttpClientExecutionException;
import org.brarimex.foundation3.httpclient.model.HttpClientExecutionExceptionType;

public class HttpExecutor implements IHttpExecutor {
    /**
     * Charset used to decode every response body, whatever the request's own charset is.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";

    private final HttpClient _client;

    public HttpExecutor() {
        // Passing null asks the factory for its default client settings.
        this._client = HttpClientFactory.getInstance().createHttpClient(null);
    }

    public HttpExecutor(final HttpClient client) {
        this._client = client;
    }

    public HttpExecutor(final HttpClientConfiguration config) {
        this._client = HttpClientFactory.getInstance().createHttpClient(config);
    }

    @Override
    public <T> T execute(final BaseHttpRequest request, final IHttpResponseParser<T> responseParser) {
        ClassicHttpRequest method = request.getMethod();

        try {
            return getClient().execute(method, new AbstractHttpClientResponseHandler<T>() {
                @Override
                public T handleEntity(final HttpEntity entity) throws IOException {
                    try {
                        // The whole body is read into one string before parsing, so the parser
                        // never sees a partial stream.
                        return responseParser.parse(EntityUtils.toString(entity, DEFAULT_CHARSET));
                    } catch (ParseException e) {
                        // Rewrapped as IOException so the failure leaves through the handler's
                        // declared exception and is reported as an IO error.
                        throw new IOException(e);
                    }
                }

                @Override
                public T handleResponse(final ClassicHttpResponse response) throws IOException {
                    HttpEntity entity = response.getEntity();

                    // Only exactly 200 counts as success, so for example 201 or 204 also ends in a
                    // STATUS error.
                    if (response.getCode() != HttpStatus.SC_OK) {
                        // The body is consumed before throwing so the connection can be released.
                        EntityUtils.consume(entity);

                        throw new HttpClientExecutionException(String.format(
                                Messages.getString("HttpExecutor.1"), //$NON-NLS-1$
                                response.getCode(), response.getReasonPhrase()),
                                HttpClientExecutionExceptionType.STATUS);
                    }

                    // A 200 response with no entity yields null without calling the parser.
                    return entity == null ? null : handleEntity(entity);
                }
            });
        } catch (ClientProtocolException pe) {
            // This catch and the encoding one come before the IOException catch because both are
            // IOException subclasses; the STATUS exception thrown above is unchecked, so none of
            // these clauses rewrap it.
            throw new HttpClientExecutionException(Messages.getString("HttpExecutor.2"), //$NON-NLS-1$
                    HttpClientExecutionExceptionType.PROTOCOL, pe);
        } catch (UnsupportedEncodingException ue) {
            throw new HttpClientExecutionException(Messages.getString("HttpExecutor.3"), //$NON-NLS-1$
                    HttpClientExecutionExceptionType.ENCODING, ue);
        } catch (IOException ioe) {
            // Any other I/O failure, including parser errors wrapped above, is reported as IO.
            throw new HttpClientExecutionException(Messages.getString("HttpExecutor.4"), //$NON-NLS-1$
                    HttpClientExecutionExceptionType.IO, ioe);
        }
    }

    public HttpClient getClient() {
        return this._client;
    }
}
