/*
 * Builds a document-add request for Solr as a parameter set that also owns the SolrJ request
 * carrying it. Parameters set here go into this object, which the internal UpdateRequest uses as
 * its params, while documents go into that request's document map. Sorts are handled through
 * ParamUtil, with setSorts also keeping a copied list here. The internal request is made while the
 * object is built, defaulting to path /update, the SOFT_WAIT commit option and a javabin body, and
 * is exposed through getInternal.
 */
package org.brarimex.foundation3.solr.model.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.CommonParams;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.params.ShardParams;
import org.brarimex.foundation3.solr.model.update.CommitOption;
import org.brarimex.foundation3.solr.model.update.RevisionCommand;

public class AddRequest extends ModifiableSolrParams {

    private static final long serialVersionUID = -6596237134392233068L;
    /**
     * This field initializer runs after the ModifiableSolrParams constructor but before any
     * constructor body here, so init can already write parameters into this object; constructor
     * calls such as setPath and setOption then override the defaults init set.
     */
    private final UpdateRequest _internal = init();

    /**
     * Null until setSorts or setSortClauses assigns it; getSorts turns null into an empty list.
     */
    private List<SortClause> _sortClauses;

    public AddRequest() {
    }

    public AddRequest(String collection) {
        this();
        setCollection(collection);
    }

    public AddRequest(String collection, String path, CommitOption option) {
        this();
        setCollection(collection);
        setPath(path);
        setOption(option);
    }

    public AddRequest addCurrentHistoryField() {
        addReturnField("_current_");
        return this;
    }

    /**
     * Null documents are skipped silently, so addDocs over a collection holding nulls adds only
     * the non-null ones.
     */
    public AddRequest addDoc(SolrInputDocument doc) {
        if (doc != null) {
            _internal.add(doc);
        }
        return this;
    }

    /**
     * A null collection or array, unlike null elements, throws NullPointerException from the loop.
     */
    public AddRequest addDocs(Collection<SolrInputDocument> docs) {
        for (SolrInputDocument doc : docs) {
            addDoc(doc);
        }
        return this;
    }

    public AddRequest addDocs(SolrInputDocument... docs) {
        for (SolrInputDocument doc : docs) {
            addDoc(doc);
        }
        return this;
    }

    /**
     * Appends to any existing fq values, whereas setFilterQueries replaces them all.
     */
    public AddRequest addFilterQuery(String... fq) {
        add(CommonParams.FQ, fq);
        return this;
    }

    /**
     * All sort variants hand the work to ParamUtil on this parameter set; setSort clears existing
     * sorts first, then adds.
     */
    public AddRequest addOrUpdateSort(SortClause sortClause) {
        ParamUtil.addOrUpdateSort(this, sortClause);
        return this;
    }

    public AddRequest addOrUpdateSort(String field, ORDER order) {
        return addOrUpdateSort(new SortClause(field, order));
    }

    public AddRequest addReturnField(String field) {
        ParamUtil.addCommaSeparated(this, "_return_",
                field);
        return this;
    }

    public AddRequest addSort(SortClause sortClause) {
        ParamUtil.addSort(this, sortClause);
        return this;
    }

    public AddRequest addSort(String field, ORDER order) {
        return addSort(new SortClause(field, order));
    }

    /**
     * Empties the internal document map in place; a null map is left as is.
     */
    public AddRequest clearDocs() {
        if (_internal.getDocumentsMap() != null) {
            _internal.getDocumentsMap().clear();
        }
        return this;
    }

    public AddRequest clearSorts() {
        ParamUtil.removeSort(this);
        return this;
    }

    /**
     * The collection is kept as an ordinary parameter, unlike the path, which lives only on the
     * internal request.
     */
    public String getCollection() {
        return get("collection");
    }

    /**
     * An absent _command_ parameter passes null to RevisionCommand.fromParam.
     */
    public RevisionCommand getCommand() {
        return RevisionCommand.fromParam(
                get("_command_"));
    }

    /**
     * Documents are the keys of the internal document map; a null map yields an empty iterator and
     * getDocSize 0, so callers need no null check.
     */
    public Iterator<SolrInputDocument> getDocIterator() {
        if (_internal.getDocumentsMap() != null) {
            return _internal.getDocumentsMap().keySet().iterator();
        } else {
            return Collections.emptyIterator();
        }
    }

    public int getDocSize() {
        if (_internal.getDocumentsMap() != null) {
            return _internal.getDocumentsMap().size();
        }
        return 0;
    }

    public String[] getFilterQueries() {
        return getParams(CommonParams.FQ);
    }

    public UpdateRequest getInternal() {
        return _internal;
    }

    public CommitOption getOption() {
        return CommitOption.getOption(this);
    }

    public String getPath() {
        return _internal.getPath();
    }

    public String getQuery() {
        return get(CommonParams.Q);
    }

    public String getReturnFields() {
        return get("_return_");
    }

    /**
     * Returns 0 when _revision_ is absent.
     */
    public int getRevision() {
        return getInt("_revision_", 0);
    }

    public String getRoute() {
        return get(ShardParams._ROUTE_);
    }

    /**
     * Rows and start read back 0 when their parameter is absent, which setRows and setStart cause
     * for any value of 0 or less.
     */
    public int getRows() {
        return ParamUtil.getInt(this, CommonParams.ROWS, 0);
    }

    public String getSession() {
        return get("_session_");
    }

    public String getSortString() {
        return get(CommonParams.SORT);
    }

    /**
     * Gives a read-only view, not a copy, of the list held now; if setSorts or setSortClauses
     * later replaces the list, an earlier view still shows the old one.
     */
    public List<SortClause> getSorts() {
        if (_sortClauses == null) {
            return Collections.emptyList();
        } else {
            return Collections.unmodifiableList(_sortClauses);
        }
    }

    public int getStart() {
        return ParamUtil.getInt(this, CommonParams.START, 0);
    }

    /**
     * Returns the string form stored by setValue, not the original object.
     */
    public Object getValue() {
        return get("_value_");
    }

    public boolean isFresh() {
        return ParamUtil.getBoolean(this, "_fresh_", false);
    }

    public boolean isNoAutoUid() {
        return ParamUtil.getBoolean(this, "_nouid_", false);
    }

    public AddRequest removeReturnFields() {
        remove("_return_");
        return this;
    }

    public AddRequest removeSort(SortClause sortClause) {
        // Only the clause's item name is used, so a clause with either ORDER removes the same
        // sort.
        return removeSort(sortClause.getItem());
    }

    public AddRequest removeSort(String itemName) {
        ParamUtil.removeSort(this, itemName);
        return this;
    }

    public AddRequest setCollection(String collection) {
        set("collection", collection);
        return this;
    }

    /**
     * Null removes the parameter instead of storing an empty value.
     */
    public AddRequest setCommand(RevisionCommand cmd) {
        if (cmd == null) {
            remove("_command_");
        } else {
            set("_command_", cmd.param());
        }
        return this;
    }

    /**
     * Restores the same /update path that init sets, e.g. after setPath changed it.
     */
    public AddRequest setDefaultUpdatePath() {
        _internal.setPath("/update");
        return this;
    }

    /**
     * setDoc(null) leaves the request with no documents, because clearDocs runs and the null is
     * skipped.
     */
    public AddRequest setDoc(SolrInputDocument doc) {
        clearDocs();
        addDoc(doc);
        return this;
    }

    public AddRequest setDocs(Collection<SolrInputDocument> docs) {
        clearDocs();
        addDocs(docs);
        return this;
    }

    public AddRequest setDocs(SolrInputDocument... docs) {
        clearDocs();
        addDocs(docs);
        return this;
    }

    public AddRequest setFilterQueries(String... fq) {
        set(CommonParams.FQ, fq);
        return this;
    }

    /**
     * false removes _fresh_ rather than storing it, whereas setNoAutoUid always stores its flag;
     * isFresh reads false in both the absent and the false case.
     */
    public AddRequest setFresh(boolean b) {
        if (b) {
            set("_fresh_", true);
        } else {
            remove("_fresh_");
        }
        return this;
    }

    public AddRequest setNoAutoUid(boolean skip) {
        set("_nouid_", skip);
        return this;
    }

    public AddRequest setOption(CommitOption option) {
        CommitOption.setOption(this, option);
        return this;
    }

    public AddRequest setPath(String path) {
        _internal.setPath(path);
        return this;
    }

    public AddRequest setQuery(String query) {
        set(CommonParams.Q, query);
        return this;
    }

    public AddRequest setReturnFields(Collection<String> fields) {
        ParamUtil.setCommaSeparated(this, "_return_",
                fields);
        return this;
    }

    public AddRequest setReturnFields(String... fields) {
        ParamUtil.setCommaSeparated(this, "_return_",
                fields);
        return this;
    }

    public AddRequest setRevision(int rev) {
        set("_revision_", rev);
        return this;
    }

    public AddRequest setRoute(String route) {
        set(ShardParams._ROUTE_, route);
        return this;
    }

    /**
     * Example: setRows(10) stores rows=10, while setRows(0) or setRows(-3) removes rows and
     * getRows then returns 0; setStart works the same way.
     */
    public AddRequest setRows(int i) {
        if (i <= 0) {
            remove(CommonParams.ROWS);
        } else {
            set(CommonParams.ROWS, i);
        }
        return this;
    }

    public AddRequest setSession(String session) {
        set("_session_", session);
        return this;
    }

    public AddRequest setSort(SortClause sortClause) {
        clearSorts();
        return addSort(sortClause);
    }

    public AddRequest setSort(String field, ORDER order) {
        return setSort(new SortClause(field, order));
    }

    /**
     * Copies the caller's list, so later changes to it don't reach this request, and a null list
     * throws NullPointerException here, before ParamUtil.serializeSorts is called on this request.
     */
    public AddRequest setSorts(List<SortClause> value) {
        _sortClauses = new ArrayList<SortClause>(value);
        ParamUtil.serializeSorts(this);
        return this;
    }

    public AddRequest setStart(int i) {
        if (i <= 0) {
            remove(CommonParams.START);
        } else {
            set(CommonParams.START, i);
        }
        return this;
    }

    /**
     * Example: setValue(42) stores "42", and getValue then returns the String "42".
     */
    public AddRequest setValue(Object obj) {
        if (obj == null) {
            remove("_value_");
        } else {
            set("_value_", obj.toString());
        }
        return this;
    }

    /**
     * Prints the path, then the parameters, then, only when documents exist, a new line with each
     * document preceded by a space.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(getPath()).append('\n').append(super.toString());

        Iterator<SolrInputDocument> docIte = getDocIterator();
        if (docIte.hasNext()) {
            builder.append('\n');
            while (docIte.hasNext()) {
                builder.append(' ').append(docIte.next());
            }
        }
        return builder.toString();
    }

    /**
     * The anonymous subclass makes the response created for this request an AddResponse, and
     * setParams(this) gives the request this object as its parameters, so values set later through
     * AddRequest are seen when it is sent.
     */
    private UpdateRequest init() {
        final UpdateRequest req = new BinaryUpdateRequest() {

            private static final long serialVersionUID = 2484706651770143546L;

            @Override
            protected UpdateResponse createResponse(SolrClient client) {
                return new AddResponse();
            }

        };
        req.setParams(this);
        req.setPath("/update");
        // Sets SOFT_WAIT as the default commit option on this object; constructors that take an
        // option replace it afterwards.
        setOption(CommitOption.SOFT_WAIT);
        return req;
    }

    /**
     * These package-private accessors share the raw list with no copy or null handling, unlike
     * getSorts and setSorts; only code in this package, such as ParamUtil, can call them.
     */
    List<SortClause> getSortClauses() {
        return _sortClauses;
    }

    void setSortClauses(List<SortClause> sortClauses) {
        _sortClauses = sortClauses;
    }

}
