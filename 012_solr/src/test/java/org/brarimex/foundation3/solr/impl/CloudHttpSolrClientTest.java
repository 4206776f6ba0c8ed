/*
 * Starts a two-node SolrCloud cluster once for the class and drives the factory's clients against
 * it. The basic HTTP test creates its collection with the cluster's own admin client, aims the
 * plain client at the node holding the single replica, then adds and finds a document. The cloud
 * test goes entirely through the cloud client: it uploads the config set, creates a collection
 * with named shards, spreads documents with a route resolver, checks the per-route counts and
 * deletes the collection.
 */
package org.brarimex.foundation3.solr.impl;

import java.io.Closeable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.solr.SolrTestCaseJ4;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.cloud.SolrCloudTestCase;
import org.brarimex.foundation3.solr.ICloudHttpSolrClient;
import org.brarimex.foundation3.solr.ISolrClient;
import org.brarimex.foundation3.solr.model.BasicHttpConfiguration;
import org.brarimex.foundation3.solr.model.CloudCollectionCreationInfo;
import org.brarimex.foundation3.solr.model.CloudCollectionDeletionInfo;
import org.brarimex.foundation3.solr.model.CloudHttpConfiguration;
import org.brarimex.foundation3.solr.model.client.AddRequest;
import org.brarimex.foundation3.solr.model.client.SearchRequest;
import org.brarimex.foundation3.solr.util.RouteResolver;
import org.brarimex.foundation3.solr.util.SolrDocumentBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the HTTP and cloud clients of the factory against a mini SolrCloud on loopback, with the
 * shipped config set.
 */
@SolrTestCaseJ4.SuppressSSL
public class CloudHttpSolrClientTest extends SolrCloudTestCase {

    /**
     * Folder holding schema.xml and the rest of the shipped config set, found on the class path;
     * both tests upload it.
     */
    private static Path _conf;

    @BeforeClass
    public static void startCluster() throws Exception {
        // Builds and starts the two-node cluster before any test runs.
        configureCluster(2).configure();
        _conf = Paths.get(CloudHttpSolrClientTest.class.getResource("/org/brarimex/foundation3/solr/conf/schema.xml")
                .toURI()).getParent();
    }

    @Test
    public void basicHttpClient() throws Exception {
        cluster.uploadConfigSet(_conf, "basic");
        // Implicit router with the single shard s1, so the add below must name s1 as its route.
        CollectionAdminRequest.createCollectionWithImplicitRouter("plain", "basic", "s1", 1).process(cluster
                .getSolrClient());
        cluster.waitForActiveCollection("plain", 1, 1);
        BasicHttpConfiguration config = new BasicHttpConfiguration();
        // The plain client has no view of the cluster, so it is pointed at the node that hosts the
        // collection's only replica.
        config.setBaseUrl(cluster.getReplicaJetty(getCollectionState("plain").getReplicas().get(0)).getBaseUrl()
                .toString());
        ISolrClient client = new SolrClientFactory().createBasicHttp(config);
        try {
            client.add(new AddRequest("plain").setRoute("s1").setDoc(SolrDocumentBuilder.newInstance().setId("b1")
                    .add("text_s", "http").commandAdd().build()));
            SearchRequest search = new SearchRequest("plain");
            search.set("q", "text_s:http");
            assertEquals(1, client.search(search).getResults().getNumFound());
            client.optimizeIndex(1);
        } finally {
            ((Closeable) client).close();
        }
    }

    @Test
    public void cloudClient() throws Exception {
        CloudHttpConfiguration config = new CloudHttpConfiguration();
        config.setZkHosts(Collections.singletonList(cluster.getZkServer().getZkHost()));
        config.setZkChroot("/solr");
        try (ICloudHttpSolrClient client = new SolrClientFactory().createCloudHttp(config)) {
            assertFalse(client.configExists("tm"));
            client.uploadConfig("tm", _conf.toString());
            assertTrue(client.configExists("tm"));
            CloudCollectionCreationInfo info = new CloudCollectionCreationInfo();
            info.setName("memory");
            info.setConfigName("tm");
            info.setShards(Arrays.asList("b", "a"));
            client.createCollection(info);
            // Shards were given as b then a, but routes lists them sorted.
            assertEquals(Arrays.asList("a", "b"), client.routes("memory"));

            // The resolver maps each id to one route name; counts records how many of the six ids
            // went to each route, because the test does not fix how they split.
            RouteResolver resolver = RouteResolver.newInstance(client.routes("memory"));
            Map<String, Integer> counts = new HashMap<String, Integer>();
            for (int i = 0; i < 6; i++) {
                String id = "c" + i;
                String route = resolver.resolve(id);
                counts.merge(route, 1, Integer::sum);
                client.add(new AddRequest("memory").setRoute(route).setDoc(SolrDocumentBuilder.newInstance().setId(id)
                        .add("text_s", "cloud").commandAdd().build()));
            }
            SearchRequest search = new SearchRequest("memory");
            search.set("q", "text_s:cloud");
            assertEquals(6, client.search(search).getResults().getNumFound());
            // _route_ limits the search to shard a, so the hit count must equal the ids the
            // resolver sent there; getOrDefault gives 0 when no id went to a.
            search.set("_route_", "a");
            assertEquals(counts.getOrDefault("a", 0).longValue(), client.search(search).getResults().getNumFound());

            CloudCollectionDeletionInfo deletion = new CloudCollectionDeletionInfo();
            deletion.setName("memory");
            client.deleteCollection(deletion);
            // Checked through the cluster's own client, so the deletion is seen from outside the
            // client under test.
            assertFalse(cluster.getSolrClient().getClusterState().hasCollection("memory"));
        }
    }
}
