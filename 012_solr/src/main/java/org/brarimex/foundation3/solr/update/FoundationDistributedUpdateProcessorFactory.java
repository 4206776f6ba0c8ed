package org.brarimex.foundation3.solr.update;

import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.DistributedUpdateProcessor;
import org.apache.solr.update.processor.DistributedUpdateProcessorFactory;
import org.apache.solr.update.processor.DistributingUpdateProcessorFactory;
import org.apache.solr.update.processor.RoutedAliasUpdateProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorFactory;

public class FoundationDistributedUpdateProcessorFactory extends UpdateRequestProcessorFactory
        implements DistributingUpdateProcessorFactory {

    /**
     * Adds all params to the allowlist, which need to be passed through when distributing requests to other shards.
     *
     * @param req        the current UpdateRequest
     * @param paramNames the names of params to add to the allowlist
     */
    public static void addParamToDistributedRequestWhitelist(
        final SolrQueryRequest req,
        final String... paramNames) {
        // The allowlist is kept in the request context under Solr's own key, which only Solr's
        // factory can reach.
        DistributedUpdateProcessorFactory.addParamToDistributedRequestWhitelist(req, paramNames);
    }

    @Override
    public UpdateRequestProcessor getInstance(final SolrQueryRequest req, final SolrQueryResponse rsp,
            final UpdateRequestProcessor next) {
        // A ZooKeeper-aware container gets the Zk-specific processor. A standalone core gets the
        // plain one.
        final boolean isZkAware = req.getCore().getCoreContainer().isZooKeeperAware();

        final DistributedUpdateProcessor distribUpdateProcessor = isZkAware
                ? new FoundationDistributedZkUpdateProcessor(req, rsp, next)
                : new FoundationDistributedUpdateProcessor(req, rsp, next);

        // The result goes through RoutedAliasUpdateProcessor.wrap, so requests against routed
        // aliases get alias routing in front of distribution.
        return RoutedAliasUpdateProcessor.wrap(req, distribUpdateProcessor);
    }
}
