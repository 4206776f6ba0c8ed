/*
 * Replaces the stored "_history_" list on each result document with a "[history]" field. That
 * field holds the decoded SolrInputDocuments, each tagged with its zero-based position as
 * "_revision_". Entries that arrive as Lucene fields are converted through the request's schema,
 * so setContext must run before transform.
 */
package org.brarimex.foundation3.solr.history;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.lucene.index.IndexableField;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.response.ResultContext;
import org.apache.solr.response.transform.DocTransformer;
import org.apache.solr.schema.SchemaField;
import org.brarimex.foundation3.solr.util.ObjectEncoder;

@Deprecated
public class HistoryDocTransformer extends DocTransformer
{
    private ResultContext _context;

    @Override
    public String getName()
    {
        return "[history]";
    }

    @Override
    public void setContext(ResultContext context)
    {
        _context = context;
    }

    @Override
    public void transform(SolrDocument doc, int docId)
            throws IOException
    {
        // Removing the field, rather than only reading it, keeps the raw encoded entries out of
        // the response even when nothing gets decoded.
        List<?> historyList = (List<?>) doc.remove("_history_");

        // A missing or empty list leaves the document with no "[history]" field at all.
        if (CollectionUtils.isEmpty(historyList))
        {
            return;
        }

        List<SolrInputDocument> result = new ArrayList<>(historyList.size());

        int count = 0;
        for (Object obj : historyList)
        {
            SolrInputDocument history = getHistory(obj);
            // Revision numbers follow list order, so the first entry gets "0" and the third gets
            // "2".
            history.setField("_revision_", Integer.toString(count));
            result.add(history);
            count++;
        }

        // The output field name comes from getName, so it is the same string as the factory's
        // NAME.
        doc.setField(getName(), result);
    }

    private SolrInputDocument getHistory(Object obj)
            throws IOException
    {
        // Stored values come back as Lucene fields, and the schema field type turns each one into
        // a plain value, which is then expected to be bytes.
        if (obj instanceof IndexableField)
        {
            IndexableField f = (IndexableField) obj;
            SchemaField sf = _context.getRequest().getSchema().getFieldOrNull(f.name());
            obj = sf.getType().toObject(f);
        }

        if (obj instanceof ByteBuffer || obj instanceof byte[])
        {
            return (SolrInputDocument) ObjectEncoder.decode(obj);
        }
        // Any other value type makes the whole transform fail for this document.
        throw new IOException(Messages.getString("HistoryDocTransformer.0")); //$NON-NLS-1$
    }
}
