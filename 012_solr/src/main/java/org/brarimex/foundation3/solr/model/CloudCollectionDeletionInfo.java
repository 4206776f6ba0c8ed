package org.brarimex.foundation3.solr.model;

/**
 * The name of the cloud collection to delete.
 */
public class CloudCollectionDeletionInfo {

    private String _name;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
}
