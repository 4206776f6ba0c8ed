/*
 * Declares a chainable processor for highlight matches, taking a match text, a query text and a
 * context.
 */
package org.brarimex.foundation3.solr;

import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorContext;

public interface IMatchPostProcessor {
	IMatchPostProcessor match(String match);
	
	IMatchPostProcessor process(MatchPostProcessorContext context);

	IMatchPostProcessor query(String query);
}
