/*
 * Builds a ContextHistoryDocTransformer for each transformer request, passing the current request
 * and the field name it was invoked with; the params argument is not used.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.transform.DocTransformer;
import org.apache.solr.response.transform.TransformerFactory;
import org.brarimex.foundation3.solr.update.ContextHistoryDocTransformer;

/**
 * Creates ContextHistoryDocTransformer instances for the requested field.
 * 
 */
public class ContextHistoryDocTransformerFactory extends TransformerFactory {
	@Override
	public DocTransformer create(String fieldName, SolrParams params, SolrQueryRequest req) {
		return new ContextHistoryDocTransformer(req, fieldName);
	}
}
