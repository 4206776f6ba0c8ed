package org.brarimex.foundation3.httpclient;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.brarimex.foundation3.httpclient.model.HttpClientConfiguration;

public interface IHttpClientFactory {
    /**
     * HttpExecutor passes a null configuration from its no-argument constructor, so
     * implementations must accept null.
     */
    CloseableHttpClient createHttpClient(HttpClientConfiguration configuration);
}
