/*
 * Declares a closable embedded Solr client that adds key-based collection management to the common
 * operations. It can check whether a key exists or can be loaded, load and unload it, and
 * overwrite its header properties. It also creates, deletes or updates collections through a
 * reindex handler factory, runs a callback for a key and exposes a temporary directory.
 */
package org.brarimex.foundation3.solr;

import java.io.Closeable;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.brarimex.foundation3.solr.model.EmbeddedCollectionCreationInfo;
import org.brarimex.foundation3.solr.model.EmbeddedCollectionDeletionInfo;

/**
 * Provides access to Solr's core management features.
 *
 */
public interface IEmbeddedSolrClient extends ISolrClient, Closeable {
	boolean canLoad(String key);
	
	void createCollection(EmbeddedCollectionCreationInfo info);
	
	void deleteCollection(EmbeddedCollectionDeletionInfo info);
	
	<T> T executeCallback(String key, Callable<T> callback);
	
	boolean exists(String key);
	
	boolean exists(String key, Properties properties);
	
	String load(String key);
	
	String load(String key, Properties properties);
	
	void overwriteHeader(String key, Properties properties);
	
	void unload(String key);
	
	void unloadForced(String key);
	
	void updateCollection(String key, IReindexHandlerFactory reindexHandlerFactory);
	
	Path tempDirectory();
}
