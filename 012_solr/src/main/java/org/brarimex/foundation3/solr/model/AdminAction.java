package org.brarimex.foundation3.solr.model;

/**
 * The administrative operation that a {@link SolrAdminException} reports.
 */
public enum AdminAction {

    INIT, SHUTDOWN, LOCK, CREATE, DELETE, LOAD, UNLOAD, EXISTS, HEADER, REINDEX, CUSTOM
}
