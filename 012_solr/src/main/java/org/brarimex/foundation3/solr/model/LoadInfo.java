package org.brarimex.foundation3.solr.model;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * The state an embedded client keeps for one collection folder: its absolute path, the file lock
 * held on it, the name of the loaded core and how many times it is loaded.
 */
public class LoadInfo {

    private FileChannel _channel;

    private String _collectionName;

    private int _count;

    private FileLock _lock;

    private String _path;

    public FileChannel getChannel() {
        return _channel;
    }

    public String getCollectionName() {
        return _collectionName;
    }

    public int getCount() {
        return _count;
    }

    public FileLock getLock() {
        return _lock;
    }

    public String getPath() {
        return _path;
    }

    public void setChannel(FileChannel channel) {
        _channel = channel;
    }

    public void setCollectionName(String collectionName) {
        _collectionName = collectionName;
    }

    public void setCount(int count) {
        _count = count;
    }

    public void setLock(FileLock lock) {
        _lock = lock;
    }

    public void setPath(String path) {
        _path = path;
    }
}
