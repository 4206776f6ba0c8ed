package org.brarimex.foundation3.solr.model;

import java.util.Properties;

/**
 * What an embedded collection is created from: its folder, which must be empty or absent, the
 * class-path names of its solrconfig.xml and schema.xml, the header properties kept in its
 * core.properties and whether the client keeps the folder locked until a forced unload or close.
 */
public class EmbeddedCollectionCreationInfo {

    private String _configPath;

    private Properties _header;

    private boolean _lockForever;

    private String _path;

    private String _schemaPath;

    public String getConfigPath() {
        return _configPath;
    }

    public Properties getHeader() {
        return _header;
    }

    public String getPath() {
        return _path;
    }

    public String getSchemaPath() {
        return _schemaPath;
    }

    public boolean isLockForever() {
        return _lockForever;
    }

    public void setConfigPath(String configPath) {
        _configPath = configPath;
    }

    public void setHeader(Properties header) {
        _header = header;
    }

    public void setLockForever(boolean lockForever) {
        _lockForever = lockForever;
    }

    public void setPath(String path) {
        _path = path;
    }

    public void setSchemaPath(String schemaPath) {
        _schemaPath = schemaPath;
    }
}
