package org.brarimex.foundation3.solr.impl;

import java.io.Closeable;
import java.io.IOException;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.Http2SolrClient;
import org.brarimex.foundation3.solr.model.BasicHttpConfiguration;

/**
 * Sends the requests over HTTP to one Solr node. Closing it releases its HTTP client.
 */
class BasicHttpSolrClient extends AbstractSolrClient implements Closeable {

    private final Http2SolrClient _client;

    BasicHttpSolrClient(BasicHttpConfiguration config) {
        _client = new Http2SolrClient.Builder(config.getBaseUrl()).build();
    }

    @Override
    public SolrClient client() {
        return _client;
    }

    @Override
    public void close() throws IOException {
        _client.close();
    }
}
