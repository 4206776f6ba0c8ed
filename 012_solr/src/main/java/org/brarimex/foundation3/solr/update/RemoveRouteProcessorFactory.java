/*
 * Creates a processor for each request that strips "_route_" parameters from add requests and then
 * hands them to the next processor in the chain.
 */
package org.brarimex.foundation3.solr.update;

import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorFactory;

public class RemoveRouteProcessorFactory extends UpdateRequestProcessorFactory {
  
  @Override
  public UpdateRequestProcessor getInstance(SolrQueryRequest solrQueryRequest,
    SolrQueryResponse solrQueryResponse,
    UpdateRequestProcessor updateRequestProcessor) {
    return new RemoveRouteUpdateProcessor(updateRequestProcessor);
  }

}
