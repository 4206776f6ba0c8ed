package org.brarimex.foundation3.solr.processor;

import org.brarimex.foundation3.solr.util.UniqueIdentifierRange;

/**
 * Handles one range of unique identifiers and reports whether it succeeded.
 */
public interface IUniqueIdentifierRangeProcessor {

    boolean process(UniqueIdentifierRange range);
}
