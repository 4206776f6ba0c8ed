package org.brarimex.foundation3.solr.impl;

import org.brarimex.foundation3.solr.ICloudHttpSolrClient;
import org.brarimex.foundation3.solr.IEmbeddedSolrClient;
import org.brarimex.foundation3.solr.ISolrClient;
import org.brarimex.foundation3.solr.ISolrClientFactory;
import org.brarimex.foundation3.solr.model.BasicHttpConfiguration;
import org.brarimex.foundation3.solr.model.CloudHttpConfiguration;
import org.brarimex.foundation3.solr.model.EmbeddedConfiguration;

/**
 * Makes the embedded, basic HTTP and cloud clients. The HTTP clients hold connections: close them
 * (the basic one through java.io.Closeable) when done.
 */
public class SolrClientFactory implements ISolrClientFactory {

    @Override
    public ISolrClient createBasicHttp(BasicHttpConfiguration config) {
        return new BasicHttpSolrClient(config);
    }

    @Override
    public ICloudHttpSolrClient createCloudHttp(CloudHttpConfiguration config) {
        return new CloudHttpSolrClient(config);
    }

    @Override
    public IEmbeddedSolrClient createEmbedded(EmbeddedConfiguration config) {
        return new EmbeddedSolrClient(config, new SolrComponetsFactory());
    }
}
