package org.brarimex.foundation3.solr.model;

/**
 * Settings of a basic HTTP client: the base URL of the Solr node, such as
 * "http://127.0.0.1:8983/solr".
 */
public class BasicHttpConfiguration {

    private String _baseUrl;

    public String getBaseUrl() {
        return _baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        _baseUrl = baseUrl;
    }
}
