package org.brarimex.foundation3.httpclient;

public interface IHttpResponseParser<T> {
    /**
     * Receives the whole response body as text, decoded with the response charset or UTF-8 when
     * none is declared.
     */
    T parse(String response);
}
