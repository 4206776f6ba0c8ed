package org.brarimex.foundation3.solr.binder;

import org.apache.solr.client.solrj.beans.Field;

/**
 * Base class for beans bound to the history entries of a document: each entry also holds its
 * revision, its position in the history, and the session that made it.
 */
@Deprecated
public class BaseHistoryDocument extends BaseSolrDocument {

    @Field("_revision_")
    private String _revision;

    @Field("_session_")
    private String _session;

    public String getRevision() {
        return _revision;
    }

    public String getSession() {
        return _session;
    }
}
