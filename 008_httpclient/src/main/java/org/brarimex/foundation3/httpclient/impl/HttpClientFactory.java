package org.brarimex.foundation3.httpclient.impl;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.brarimex.foundation3.httpclient.IHttpClientFactory;
import org.brarimex.foundation3.httpclient.model.HttpClientConfiguration;

/**
 * Makes the HTTP clients the executors use.
 */
public class HttpClientFactory implements IHttpClientFactory {

    private static final HttpClientFactory INSTANCE = new HttpClientFactory();

    public static HttpClientFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @param configuration
     *            may be null for a client with the system's settings.
     */
    @Override
    public CloseableHttpClient createHttpClient(HttpClientConfiguration configuration) {
        return HttpClients.createSystem();
    }
}
