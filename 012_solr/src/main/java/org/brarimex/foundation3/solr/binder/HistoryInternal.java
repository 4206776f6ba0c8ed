package org.brarimex.foundation3.solr.binder;

import java.util.List;

import org.apache.solr.client.solrj.beans.Field;
import org.apache.solr.common.SolrInputDocument;

/**
 * Binds the decoded history entries that the "[history]" transformer adds to a result.
 */
@Deprecated
public class HistoryInternal {

    @Field("[history]")
    private List<SolrInputDocument> _history;

    public List<SolrInputDocument> getHistory() {
        return _history;
    }
}
