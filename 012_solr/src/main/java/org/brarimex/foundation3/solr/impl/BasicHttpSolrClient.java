package org.brarimex.foundation3.solr.impl;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.Http2SolrClient;
import org.apache.solr.client.solrj.request.CoreAdminRequest;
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

    /**
     * Every core of the node, as a CoreAdmin STATUS request lists them.
     */
    @Override
    protected Collection<String> collectionsToOptimize() {
        try {
            return CoreAdminRequest.getStatus(null, _client).getCoreStatus().asShallowMap().keySet();
        } catch (Exception e) {
            throw new IllegalStateException(String.format(Messages.getString("AbstractSolrClient.0"), //$NON-NLS-1$
                    "/admin/cores", null), e); //$NON-NLS-1$
        }
    }

    @Override
    public void close() throws IOException {
        _client.close();
    }
}
