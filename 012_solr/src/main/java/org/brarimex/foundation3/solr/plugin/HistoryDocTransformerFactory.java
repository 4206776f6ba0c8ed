/*
 * Creates a fresh HistoryDocTransformer on each call and ignores the field name, parameters and
 * request it is given.
 */
package org.brarimex.foundation3.solr.plugin;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.transform.DocTransformer;
import org.apache.solr.response.transform.TransformerFactory;
import org.brarimex.foundation3.solr.history.HistoryDocTransformer;

@Deprecated
public class HistoryDocTransformerFactory extends TransformerFactory
{
    /**
     * This is the same string as HistoryDocTransformer.getName, which names the field the
     * transformer writes.
     */
    public static final String NAME = "[history]";

    @Override
    public DocTransformer create(String fieldName, SolrParams params, SolrQueryRequest req)
    {
        return new HistoryDocTransformer();
    }
}
