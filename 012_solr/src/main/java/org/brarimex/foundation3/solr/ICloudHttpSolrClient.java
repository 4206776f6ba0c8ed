/*
 * Declares a closable cloud HTTP Solr client that adds named-configuration checks and uploads,
 * collection creation and deletion, and per-collection route listing to the common client
 * operations.
 */
package org.brarimex.foundation3.solr;

import java.io.Closeable;
import java.util.List;

import org.brarimex.foundation3.solr.model.CloudCollectionCreationInfo;
import org.brarimex.foundation3.solr.model.CloudCollectionDeletionInfo;

public interface ICloudHttpSolrClient extends ISolrClient, Closeable {
	boolean configExists(String configName);
	
	void createCollection(CloudCollectionCreationInfo info);

	void deleteCollection(CloudCollectionDeletionInfo info);

	List<String> routes(String collection);

	void uploadConfig(String configName, String path);
}
