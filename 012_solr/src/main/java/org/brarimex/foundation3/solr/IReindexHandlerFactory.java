/*
 * Creates a reindex handler from the given properties.
 */
package org.brarimex.foundation3.solr;

import java.util.Properties;

public interface IReindexHandlerFactory {
	IReindexHandler createHandler(Properties sep);
}
