/*
 * Declares a reindex run: batch and pool sizes, config, schema, header and a reindex flag, plus
 * counting a collection's total and processing one identifier range.
 */
package org.brarimex.foundation3.solr;

import java.util.Properties;

import org.brarimex.foundation3.solr.util.UniqueIdentifierRange;

public interface IReindexHandler {
	int batchSize();
	
	String config();
	
	Properties header();

	int poolSize();
	
	boolean process(ISolrClient client, String collection, String updater, UniqueIdentifierRange range);

	boolean reindex();

	String schema();
	
	long total(ISolrClient client, String collection);
}
