/*
 * Builds one LocalePrefixMutator from the factory config in init, then wraps that same mutator in
 * a new LocalePrefixUpdateProcessor for each request. init must run before getInstance.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorFactory;
import org.brarimex.foundation3.solr.update.LocalePrefixMutator;
import org.brarimex.foundation3.solr.update.LocalePrefixUpdateProcessor;

public class LocalePrefixUpdateProcessorFactory extends UpdateRequestProcessorFactory {

    /**
     * One instance shared by every processor this factory creates.
     */
    private LocalePrefixMutator _mutator;

    @Override
    public UpdateRequestProcessor getInstance(SolrQueryRequest req, SolrQueryResponse rsp, UpdateRequestProcessor next) {
        return new LocalePrefixUpdateProcessor(_mutator, next);
    }

    @Override
    public void init(NamedList args) {
        // Built from the same args that are then passed to the base init.
        _mutator = LocalePrefixMutator.newInstance(args);
        super.init(args);
    }
    
}
