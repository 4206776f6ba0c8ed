/*
 * Drives a SolrCloud cluster through one CloudSolrClient reached from ZooKeeper hosts. Data
 * requests go through the base class. Config checks and uploads talk to ZooKeeper directly through
 * the client's state reader. Collection creation and deletion go through process, which turns any
 * failure or unsuccessful response into a SolrAdminException tagged with its action. The caller
 * names the shards at creation, and routes reads them back from the cluster state.
 */
package org.brarimex.foundation3.solr.impl;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.ZkClientClusterStateProvider;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.client.solrj.response.CollectionAdminResponse;
import org.apache.solr.common.cloud.SolrZkClient;
import org.apache.solr.common.cloud.ZkStateReader;
import org.brarimex.foundation3.solr.ICloudHttpSolrClient;
import org.brarimex.foundation3.solr.model.AdminAction;
import org.brarimex.foundation3.solr.model.CloudCollectionCreationInfo;
import org.brarimex.foundation3.solr.model.CloudCollectionDeletionInfo;
import org.brarimex.foundation3.solr.model.CloudHttpConfiguration;
import org.brarimex.foundation3.solr.model.SolrAdminException;

/**
 * Sends the requests to a SolrCloud cluster found through ZooKeeper. Configs are uploaded to
 * ZooKeeper, and collections are made with the collections API, with shards named by the caller
 * and documents routed to a shard by its name in the "_route_" parameter.
 */
class CloudHttpSolrClient extends AbstractSolrClient implements ICloudHttpSolrClient {

    private final CloudSolrClient _client;

    CloudHttpSolrClient(CloudHttpConfiguration config) {
        // The chroot is optional: a null value means the hosts are used without one.
        _client = new CloudSolrClient.Builder(config.getZkHosts(), Optional.ofNullable(config.getZkChroot())).build();
    }

    @Override
    public SolrClient client() {
        return _client;
    }

    /**
     * Every collection of the cluster.
     */
    @Override
    protected Collection<String> collectionsToOptimize() {
        // Copies the names into a new list, a snapshot of the cluster state at the time of the
        // call.
        return new ArrayList<String>(_client.getClusterState().getCollectionsMap().keySet());
    }

    @Override
    public void close() throws IOException {
        _client.close();
    }

    @Override
    public boolean configExists(String configName) {
        try {
            // Configs live under the configs node, so "base" is checked at "configs/base". The
            // true flag asks for a retry on a lost connection.
            return zkClient().exists(ZkStateReader.CONFIGS_ZKNODE + '/' + configName, true);
        } catch (Exception e) {
            // Any ZooKeeper failure becomes a SolrAdminException tagged EXISTS, with the config
            // name in the message.
            throw newError(e, AdminAction.EXISTS, "CloudHttpSolrClient.0", configName); //$NON-NLS-1$
        }
    }

    @Override
    public void createCollection(CloudCollectionCreationInfo info) {
        // With the implicit router, shards are exactly the given names, joined by commas: ["east",
        // "west"] becomes "east,west".
        CollectionAdminRequest.Create request = CollectionAdminRequest.createCollectionWithImplicitRouter(
                info.getName(), info.getConfigName(), StringUtils.join(info.getShards(), ','),
                info.getReplicationFactor());
        // The call returns only once the collection has reached its final state.
        request.setWaitForFinalState(true);
        process(request, AdminAction.CREATE, info.getName());
    }

    @Override
    public void deleteCollection(CloudCollectionDeletionInfo info) {
        process(CollectionAdminRequest.deleteCollection(info.getName()), AdminAction.DELETE, info.getName());
    }

    /**
     * Gives the names of the active shards of the collection, sorted, as RouteResolver takes them.
     */
    @Override
    public List<String> routes(String collection) {
        // Only active slices are listed, sorted by name: shards s2 and s1 give [s1, s2].
        List<String> result = new ArrayList<String>(
                _client.getClusterState().getCollection(collection).getActiveSlicesMap().keySet());
        Collections.sort(result);
        return result;
    }

    @Override
    public void uploadConfig(String configName, String path) {
        try {
            // Uploads the local folder at path under the given config name. Failures are tagged
            // CREATE.
            zkClient().upConfig(Paths.get(path), configName);
        } catch (Exception e) {
            throw newError(e, AdminAction.CREATE, "CloudHttpSolrClient.1", configName); //$NON-NLS-1$
        }
    }

    private SolrAdminException newError(Exception e, AdminAction action, String key, String name) {
        return new SolrAdminException(String.format(Messages.getString(key), name), e, action);
    }

    /**
     * A successful response returns at once. An unsuccessful one throws with a null cause, and a
     * thrown exception is kept as the cause.
     */
    private void process(CollectionAdminRequest<?> request, AdminAction action, String name) {
        Exception exception = null;
        try {
            CollectionAdminResponse response = (CollectionAdminResponse) request.process(_client);
            if (response.isSuccess()) {
                return;
            }
        } catch (Exception e) {
            exception = e;
        }
        // CREATE picks message key .2; every other action, such as DELETE, picks .3.
        throw newError(exception, action, action == AdminAction.CREATE ? "CloudHttpSolrClient.2" //$NON-NLS-1$
                : "CloudHttpSolrClient.3", name); //$NON-NLS-1$
    }

    private SolrZkClient zkClient() {
        // Reuses the ZooKeeper client that the cloud client's cluster state provider already
        // holds.
        return ZkClientClusterStateProvider.from(_client).getZkStateReader().getZkClient();
    }
}
