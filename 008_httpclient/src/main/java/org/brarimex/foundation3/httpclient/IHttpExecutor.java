package org.brarimex.foundation3.httpclient;

import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;

/**
 * Sends one request and turns the body of a 200 response into a value through the parser.
 */
public interface IHttpExecutor {
    <T> T execute(BaseHttpRequest request, IHttpResponseParser<T> responseParser);
}
