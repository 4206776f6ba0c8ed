package org.brarimex.foundation3.solr.update;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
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
        // The allowlist is kept in the request context and created on first use. The TreeSet drops
        // duplicates, so repeated calls only add to it.
        Set<String> paramWhitelist = (Set<String>) req.getContext().computeIfAbsent(
            FoundationDistributedUpdateProcessor.PARAM_WHITELIST_CTX_KEY, key -> new TreeSet<String>());
        Collections.addAll(paramWhitelist, paramNames);
    }

    @Override
    public UpdateRequestProcessor getInstance(final SolrQueryRequest req, final SolrQueryResponse rsp,
            final UpdateRequestProcessor next) {
        // A ZooKeeper-aware container gets the Zk-specific processor. A standalone core gets the
        // plain one.
        final boolean isZkAware = req.getCore().getCoreContainer().isZooKeeperAware();

        final FoundationDistributedUpdateProcessor distribUpdateProcessor = isZkAware
                ? new FoundationDistributedZkUpdateProcessor(req, rsp, next)
                : new FoundationDistributedUpdateProcessor(req, rsp, next);

        // The result goes through RoutedAliasUpdateProcessor.wrap, so requests against routed
        // aliases get alias routing in front of distribution.
        return RoutedAliasUpdateProcessor.wrap(req, distribUpdateProcessor);
    }
}
