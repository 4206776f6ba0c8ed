package org.brarimex.foundation3.solr.model;

/**
 * Settings of an embedded client: the class loader that finds solr.xml and the config sets, the
 * class-path name of solr.xml and an optional folder for temporary collections, which the client
 * empties when it starts and when it closes.
 */
public class EmbeddedConfiguration {

    private ClassLoader _classLoader;

    private String _solrConfPath;

    private String _tempDir;

    public ClassLoader getClassLoader() {
        return _classLoader;
    }

    public String getSolrConfPath() {
        return _solrConfPath;
    }

    public String getTempDir() {
        return _tempDir;
    }

    public void setClassLoader(ClassLoader classLoader) {
        _classLoader = classLoader;
    }

    public void setSolrConfPath(String solrConfPath) {
        _solrConfPath = solrConfPath;
    }

    public void setTempDir(String tempDir) {
        _tempDir = tempDir;
    }
}
