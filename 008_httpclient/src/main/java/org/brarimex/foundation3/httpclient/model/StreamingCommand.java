/*
 * A mutable holder of what StreamingExecutor needs for one exchange: the target URI, the codec
 * that writes the request and reads the response, and extra headers.
 */
package org.brarimex.foundation3.httpclient.model;

import java.net.URI;
import java.util.Map;

import org.brarimex.foundation3.httpclient.IStreamingCodec;

public class StreamingCommand<T extends IStreamingCodec> {
    private URI _uri;

    /**
     * The type parameter lets callers get back their own codec type after the exchange, for
     * example to read what it decoded.
     */
    private T _codec;

    /**
     * May stay null; the executor then adds no extra headers.
     */
    private Map<String, String> _headers;

    public T getCodec() {
        return this._codec;
    }

    public Map<String, String> getHeaders() {
        return this._headers;
    }

    public URI getUri() {
        return this._uri;
    }

    public void setCodec(final T codec) {
        this._codec = codec;
    }

    public void setHeaders(final Map<String, String> headers) {
        this._headers = headers;
    }

    public void setUri(final URI uri) {
        this._uri = uri;
    }
}
