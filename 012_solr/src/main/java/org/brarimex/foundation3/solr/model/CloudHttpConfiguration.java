package org.brarimex.foundation3.solr.model;

import java.util.List;

/**
 * Settings of a cloud client: the ZooKeeper hosts as "host:port" and an optional chroot.
 */
public class CloudHttpConfiguration {

    private String _zkChroot;

    private List<String> _zkHosts;

    public String getZkChroot() {
        return _zkChroot;
    }

    public List<String> getZkHosts() {
        return _zkHosts;
    }

    public void setZkChroot(String zkChroot) {
        _zkChroot = zkChroot;
    }

    public void setZkHosts(List<String> zkHosts) {
        _zkHosts = zkHosts;
    }
}
