package org.brarimex.foundation3.httpclient.model;

/**
 * Settings for the clients that {@link org.brarimex.foundation3.httpclient.IHttpClientFactory} makes.
 */
public class HttpClientConfiguration {
}
