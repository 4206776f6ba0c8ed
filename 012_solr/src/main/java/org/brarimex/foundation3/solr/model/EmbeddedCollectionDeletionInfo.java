package org.brarimex.foundation3.solr.model;

/**
 * The folder of an embedded collection to delete. With force a collection that is still loaded is
 * unloaded first instead of refused.
 */
public class EmbeddedCollectionDeletionInfo {

    private boolean _force;

    private String _path;

    public String getPath() {
        return _path;
    }

    public boolean isForce() {
        return _force;
    }

    public void setForce(boolean force) {
        _force = force;
    }

    public void setPath(String path) {
        _path = path;
    }
}
