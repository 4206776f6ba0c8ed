package org.brarimex.foundation3.solr.binder;

import org.apache.solr.client.solrj.beans.Field;

/**
 * Base class for beans bound to Solr documents: holds the unique key.
 */
@Deprecated
public class BaseSolrDocument {

    @Field("_id_")
    private String _id;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }
}
