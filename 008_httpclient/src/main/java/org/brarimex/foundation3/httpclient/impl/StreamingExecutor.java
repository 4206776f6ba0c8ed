/*
 * Streams a codec-written body to a server in one POST and feeds the response body back into the
 * same codec. execute builds an HttpPost from the command's URI, attaches a StreamingRequestEntity
 * that calls codec.writeTo while the request is sent, and reads a 200 response through
 * codec.readFrom. Both directions look up headers lazily: the request side reads from the outgoing
 * HttpPost, the response side from the response captured in an AtomicReference. Failures are
 * mapped to HttpClientExecutionException types, and the request is reset when execute finishes.
 */
package org.brarimex.foundation3.httpclient.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.AbstractHttpClientResponseHandler;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpMessage;
import org.apache.hc.core5.http.HttpStatus;
import org.brarimex.foundation3.httpclient.IStreamingCodec;
import org.brarimex.foundation3.httpclient.IStreamingExecutor;
import org.brarimex.foundation3.httpclient.model.CodecException;
import org.brarimex.foundation3.httpclient.model.HttpClientExecutionException;
import org.brarimex.foundation3.httpclient.model.HttpClientExecutionExceptionType;
import org.brarimex.foundation3.httpclient.model.StreamingCommand;
import org.brarimex.foundation3.httpclient.model.StreamingRequestEntity;

public class StreamingExecutor implements IStreamingExecutor {
    private final HttpClient _client;

    public StreamingExecutor(final HttpClient client) {
        this._client = client;
    }

    @Override
    public void execute(final StreamingCommand<?> command) {
        HttpPost method = new HttpPost(command.getUri());
        IStreamingCodec codec = command.getCodec();

        // The provider lambda reads headers from the method when the entity is written, so it sees
        // the headers set below even though they are added after the entity is created.
        try (StreamingRequestEntity reqEntity = new StreamingRequestEntity(codec,
                (name) -> getHeaderFromMessage(method, name));) {
            ContentType contentType = codec.contentType();
            // The codec's content type must carry a charset, since it is dereferenced here and
            // again when the request and response bodies are converted.
            method.setHeader(HttpHeaders.ACCEPT_CHARSET, contentType.getCharset().toString());
            // Runs after Accept-Charset is set, so a command header of the same name replaces it.
            setHeadersFromCommand(method, command);
            method.setEntity(reqEntity);

            // Holds the response so the header provider given to readFrom can reach its headers
            // from inside the handler.
            AtomicReference<ClassicHttpResponse> result = new AtomicReference<>();

            this._client.execute(method, new AbstractHttpClientResponseHandler<HttpEntity>() {
                @Override
                public HttpEntity handleEntity(final HttpEntity entity) throws IOException {
                    // check request content-type and response content-type
                    String reqContentType = StringUtils.deleteWhitespace(reqEntity.getContentType());
                    String resContentType = StringUtils.deleteWhitespace(entity.getContentType());

                    // Whitespace is stripped and case ignored, so "application/json;
                    // charset=UTF-8" matches "application/json;charset=utf-8"; a response with no
                    // content type fails with ENCODING because the stripped value is null.
                    if (!reqContentType.equalsIgnoreCase(resContentType)) {
                        throw new HttpClientExecutionException(Messages.getString("StreamingExecutor.0"), //$NON-NLS-1$
                                HttpClientExecutionExceptionType.ENCODING);
                    }

                    InputStream content = entity.getContent();

                    if (content != null) {
                        // Decoding with the request codec's charset is justified by the
                        // content-type check above; both the stream and reader are closed once
                        // readFrom returns.
                        try (InputStream stream = content; Reader reader = new InputStreamReader(content, contentType.getCharset());) {
                            // Relies on result having been set in handleResponse before
                            // handleEntity runs.
                            codec.readFrom(reader, (name) -> getHeaderFromMessage(result.get(), name));
                        }
                    }

                    return entity;
                }

                @Override
                public HttpEntity handleResponse(ClassicHttpResponse response) throws IOException {
                    // Only status 200 is accepted; any other code throws STATUS before the body is
                    // read.
                    if (response.getCode() != HttpStatus.SC_OK) {
                        throw new HttpClientExecutionException(String.format(
                         Messages.getString("HttpExecutor.1"), //$NON-NLS-1$
                         response.getCode(), response.getReasonPhrase()),
                         HttpClientExecutionExceptionType.STATUS);
                    }

                    // Must happen before handleEntity, otherwise the response header provider
                    // would find no message.
                    result.set(response);
                    HttpEntity entity = response.getEntity();
                    return entity == null ? null : handleEntity(entity);
                }
            });
        } catch (HttpClientExecutionException se) {
            // Rethrown unchanged so the generic Exception catch below does not rewrap status or
            // content-type errors as IO.
            throw se;
        } catch (ClientProtocolException pe) {
            throw new HttpClientExecutionException(Messages.getString("HttpExecutor.2"), //$NON-NLS-1$
                    HttpClientExecutionExceptionType.PROTOCOL, pe);
        } catch (UnsupportedEncodingException ue) {
            throw new HttpClientExecutionException(Messages.getString("HttpExecutor.3"), //$NON-NLS-1$
                    HttpClientExecutionExceptionType.ENCODING, ue);
        } catch (CodecException ce) {
            throw new HttpClientExecutionException(Messages.getString("StreamingExecutor.1"), //$NON-NLS-1$
                    HttpClientExecutionExceptionType.CODEC, ce);
        } catch (Exception e) {
            // Catches everything else, including IOException from closing the request entity, as
            // IO.
            throw new HttpClientExecutionException(Messages.getString("HttpExecutor.4"), //$NON-NLS-1$
                    HttpClientExecutionExceptionType.IO, e);
        } finally {
            // Runs on success and failure alike, releasing the request after each execution.
            method.reset();
        }
    }

    // read one header value from http message handler
    private static String getHeaderFromMessage(final HttpMessage method, final String name) {
        // Missing and empty header values both come back as null, so codecs only ever see null or
        // a non-empty string.
        Header header = method.getFirstHeader(name);
        if (header == null || StringUtils.isEmpty(header.getValue())) {
            return null;
        }
        return header.getValue();
    }

    // add header from command to method
    private void setHeadersFromCommand(final HttpPost method, final StreamingCommand<?> command) {
        Map<String, String> headers = command.getHeaders();

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Removing first clears every existing header of that name, so exactly one value
                // per command entry remains; a null map adds nothing.
                method.removeHeaders(entry.getKey());
                method.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }
}
