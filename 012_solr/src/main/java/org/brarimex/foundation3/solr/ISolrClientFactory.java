/*
 * Builds one of three Solr clients from its configuration: an embedded client, a basic HTTP client
 * limited to the common operations, or a closable cloud HTTP client.
 */
package org.brarimex.foundation3.solr;

import org.brarimex.foundation3.solr.model.BasicHttpConfiguration;
import org.brarimex.foundation3.solr.model.CloudHttpConfiguration;
import org.brarimex.foundation3.solr.model.EmbeddedConfiguration;

public interface ISolrClientFactory {
	IEmbeddedSolrClient createEmbedded(EmbeddedConfiguration config);
	
	ISolrClient createBasicHttp(BasicHttpConfiguration config);
	
	ICloudHttpSolrClient createCloudHttp(CloudHttpConfiguration config);
}
