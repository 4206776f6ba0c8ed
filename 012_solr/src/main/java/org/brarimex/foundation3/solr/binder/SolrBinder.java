package org.brarimex.foundation3.solr.binder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.brarimex.foundation3.solr.model.update.CommandEnum;
import org.brarimex.foundation3.solr.util.BinderHolder;
import org.brarimex.foundation3.solr.util.SolrDocumentBuilder;

/**
 * Utility class for common operations across all our beans. This class only
 * works for beans that extend one of the base bean classes:
 * <ul>
 * <li>{@link BaseSolrDocument}</li>
 * <li>{@link BaseUpdateSolrDocument}</li>
 * <li>{@link BaseRevertableUpdateSolrDocument}</li>
 * </ul>
 */
@Deprecated
public class SolrBinder {

    /**
     * Generates the input document needed to clear the history of a Solr
     * document.
     */
    public static SolrInputDocument makeClearHistory(String id) {
        return makeHistoryInternal(id, "clear");
    }

    /**
     * Takes the results from a history query in as {@link SolrInputDocument}
     * and turns it into a list of {@link BaseHistoryDocument}.
     *
     * @param clazz
     *            {@link Class} of the bean we want to turn the results into.
     * @param history
     *            {@link List} of {@link SolrInputDocument} returned from
     *            querying Solr. See {@link #makeHistoryResults(SolrDocumentList)}
     * @return {@link List} of {@link BaseHistoryDocument} or null if there is
     *         none.
     */
    public static <T extends BaseHistoryDocument> List<T> makeHistoryResults(Class<T> clazz,
            List<SolrInputDocument> history) {
        // Null or empty input gives null, not an empty list, so callers must null-check.
        if (CollectionUtils.isEmpty(history)) {
            return null;
        }
        // Each history entry is turned back into a SolrDocument before binding; the result keeps
        // the history order.
        List<T> result = new ArrayList<>(history.size());
        for (SolrInputDocument doc : history) {
            result.add(BinderHolder.get()
                                   .getBean(clazz, SolrDocumentBuilder.toSolrDocument(doc)));
        }
        return result;
    }

    /**
     * Takes the result from a history query and turns it into a list of
     * {@link BaseHistoryDocument}.
     *
     * @param clazz
     *            {@link Class} of the bean we want to turn the results into.
     * @param res
     *            {@link QueryResponse} returned from querying Solr.
     * @return {@link List} objects that are of {@link BaseHistoryDocument} or
     *         null if there is none.
     */
    public static <T extends BaseHistoryDocument> List<T> makeHistoryResults(Class<T> clazz, QueryResponse res) {
        // Only the history of the first result in the response is used; later results are ignored.
        List<SolrInputDocument> history = makeHistoryResults(res.getResults());
        // Null when the response has no results or the first result has no history entries.
        if (CollectionUtils.isEmpty(history)) {
            return null;
        }
        ArrayList<T> result = new ArrayList<>(history.size());
        for (SolrInputDocument doc : history) {
            result.add(BinderHolder.get()
                                   .getBean(clazz, SolrDocumentBuilder.toSolrDocument(doc)));
        }
        return result;
    }

    /**
     * Helper method to take the raw input full Solr Document and return the
     * history portion of the first result.
     *
     * @param results
     *            {@link SolrDocumentList} that was returned from querying Solr
     *            containing multiple {@link SolrDocument}s
     * @return {@link List} of {@link SolrInputDocument} holding the history, or
     *         null if there are no results.
     */
    public static List<SolrInputDocument> makeHistoryResults(SolrDocumentList results) {
        // Null and empty results both give null rather than an empty list.
        if (CollectionUtils.isEmpty(results)) {
            return null;
        }
        // Every result is bound, but only the first one's history is returned.
        List<HistoryInternal> hisDoc = BinderHolder.get()
                                                   .getBeans(HistoryInternal.class, results);
        return hisDoc.get(0)
                     .getHistory();
    }

    /**
     * Take a {@link SolrDocument} and turn it into a bean of the appropriate
     * class.
     *
     * @param clazz
     *            {@link Class} of the bean we want to turn the results into.
     * @param doc
     *            {@link SolrDocument}
     * @return {@link Object} objects that are of the bean {@link Class} that
     *         was passed in.
     */
    public static <T extends BaseSolrDocument> T makeQueryResult(Class<T> clazz, SolrDocument doc) {
        return BinderHolder.get()
                           .getBean(clazz, doc);
    }

    /**
     * Takes the results in as {@link QueryResponse} and turns it into a list
     * of the passed in bean {@link Class}.
     *
     * @param clazz
     *            {@link Class} of the bean we want to turn the results into.
     * @param res
     *            {@link QueryResponse} returned from querying Solr.
     * @return {@link List} of {@link Object} objects that are of the bean
     *         {@link Class} that was passed in or null if there is none.
     */
    public static <T extends BaseSolrDocument> List<T> makeQueryResults(Class<T> clazz, QueryResponse res) {
        // Null results and empty results both give null.
        if (CollectionUtils.isEmpty(res.getResults())) {
            return null;
        }
        return BinderHolder.get()
                           .getBeans(clazz, res.getResults());
    }

    /**
     * Generates the input document needed to revert the history of a Solr
     * document.
     */
    public static SolrInputDocument makeRevertHistory(String id, int revision) {
        // The revision goes as its decimal string, so 3 is sent as "3".
        return makeHistoryInternal(id, Integer.toString(revision));
    }

    /**
     * Generates the input document needed to revert the history of a Solr
     * document one step.
     */
    public static SolrInputDocument makeRevertLastHistory(String id) {
        return makeHistoryInternal(id, "last");
    }

    /**
     * This adds an empty document to the history which can be particularly
     * useful in pass/fail posting scenarios where you want to reset the history
     * with the updates but you don't want to have a blank document.
     */
    public static SolrInputDocument makeSkipHistory() {
        SolrInputDocument result = new SolrInputDocument();
        // Unlike makeHistoryInternal, no _id_ field is added; only the revision command is set.
        result.addField("_revision_", CommandEnum.SET.getAtomicField("skip"));
        return result;
    }

    /**
     * Take bean that extends one of the Foundation base beans and turn it into a
     * {@link SolrInputDocument} that your code can use to update the Solr
     * index. The bean must extend one of the base bean classes:
     * <ul>
     * <li>{@link BaseSolrDocument}</li>
     * <li>{@link BaseUpdateSolrDocument}</li>
     * <li>{@link BaseRevertableUpdateSolrDocument}</li>
     * </ul>
     *
     * @param doc
     *            Bean to create the input document from.
     * @return {@link SolrInputDocument}
     */
    public static <T extends BaseSolrDocument> SolrInputDocument makeSolrInputDocument(T doc) {
        // A null bean gives null. Every bound document is purged so unset bean fields are not sent
        // as nulls or empty collections.
        return doc == null ? null : purgeNull(BinderHolder.get()
                                                          .toSolrInputDocument(doc));
    }

    /**
     * Use as a helper method to create the partial update input documents.
     */
    private static SolrInputDocument makeHistoryInternal(String id, String revision) {
        SolrInputDocument result = new SolrInputDocument();
        // The id names the document that the atomic set on _revision_ applies to.
        result.addField("_id_", id);
        result.addField("_revision_", CommandEnum.SET.getAtomicField(revision));
        return result;
    }

    /**
     * Utility method that will go thru the {@link SolrInputDocument} and remove
     * any null values. This is important since you do not want to accidently
     * blow out the history by passing in a null.
     *
     * @param doc
     *            {@link SolrInputDocument} to purge
     * @return {@link SolrInputDocument} that has no nulls
     */
    private static SolrInputDocument purgeNull(SolrInputDocument doc) {
        // Entries are removed through the iterator, which lets the document change while it is
        // being walked.
        Iterator<Map.Entry<String, SolrInputField>> ite = doc.entrySet()
                                                             .iterator();
        while (ite.hasNext()) {
            Map.Entry<String, SolrInputField> next = ite.next();
            String key = next.getKey();
            SolrInputField value = next.getValue();
            // A null key or null field is dropped before its value is read.
            if (key == null || value == null) {
                ite.remove();
                continue;
            }
            Object obj = value.getValue();
            // A null value, an empty list or an empty map each drop the whole field. Non-empty
            // collections and all other values are kept.
            if (obj == null) {
                ite.remove();
            } else if (obj instanceof List && ((List<?>)obj).isEmpty()) {
                ite.remove();
            } else if (obj instanceof Map && ((Map<?, ?>)obj).isEmpty()) {
                ite.remove();
            }
        }
        // The same instance is returned, changed in place.
        return doc;
    }

}
