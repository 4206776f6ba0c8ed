package org.brarimex.foundation3.solr.model;

import java.util.List;

/**
 * What a cloud collection is created from: its name, the config uploaded under configName, the
 * names of its shards, to which documents are routed by name, and the number of replicas of each
 * shard.
 */
public class CloudCollectionCreationInfo {

    private String _configName;

    private String _name;

    private int _replicationFactor = 1;

    private List<String> _shards;

    public String getConfigName() {
        return _configName;
    }

    public String getName() {
        return _name;
    }

    public int getReplicationFactor() {
        return _replicationFactor;
    }

    public List<String> getShards() {
        return _shards;
    }

    public void setConfigName(String configName) {
        _configName = configName;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setReplicationFactor(int replicationFactor) {
        _replicationFactor = replicationFactor;
    }

    public void setShards(List<String> shards) {
        _shards = shards;
    }
}
