/*
 * Builds a Solr delete request as a parameter set that owns the SolrJ UpdateRequest carrying it.
 * Ids and delete queries are stored on the internal request, while collection, filter queries,
 * route and commit option are parameters of this object, which the internal request uses as its
 * params. The internal request is made during construction with path /update, the SOFT_WAIT option
 * and a javabin body, and its responses are DeleteResponse objects.
 */
package org.brarimex.foundation3.solr.model.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.params.CommonParams;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.params.ShardParams;
import org.brarimex.foundation3.solr.model.update.CommitOption;

public class DeleteRequest extends ModifiableSolrParams {

    private static final long serialVersionUID = 6885942321416589028L;

    /**
     * Built by the field initializer before constructor bodies run, so the constructors' setPath
     * and setOption replace init's defaults.
     */
    private final UpdateRequest _internal = init();

    public DeleteRequest() {
    }

    public DeleteRequest(String collection) {
        this();
        setCollection(collection);
    }

    /**
     * Path, collection and option are stored in separate places, so the order of these three calls
     * does not matter.
     */
    public DeleteRequest(String collection, String path, CommitOption option) {
        this();
        setPath(path);
        setCollection(collection);
        setOption(option);
    }

    /**
     * Appends to any existing fq values, whereas setFilterQuery replaces them all.
     */
    public DeleteRequest addFilterQuery(String... fq) {
        add(CommonParams.FQ, fq);
        return this;
    }

    /**
     * A null id is skipped; ids become keys of the internal delete-by-id map, so adding the same
     * id twice keeps one entry.
     */
    public DeleteRequest addId(String id) {
        if (id != null) {
            _internal.deleteById(id);
        }
        return this;
    }

    /**
     * A null collection or array throws NullPointerException from the loop, while null elements
     * inside are skipped by addId.
     */
    public DeleteRequest addIds(Collection<String> ids) {
        for (String id : ids) {
            addId(id);
        }
        return this;
    }

    public DeleteRequest addIds(String... ids) {
        for (String id : ids) {
            addId(id);
        }
        return this;
    }

    public DeleteRequest addQueries(Collection<String> queries) {
        for (String q : queries) {
            addQuery(q);
        }
        return this;
    }

    public DeleteRequest addQueries(String... queries) {
        for (String q : queries) {
            addQuery(q);
        }
        return this;
    }

    /**
     * Null queries are skipped; each other query is handed to the internal request's
     * delete-by-query list.
     */
    public DeleteRequest addQuery(String query) {
        if (query != null) {
            _internal.deleteByQuery(query);
        }
        return this;
    }

    /**
     * Clears ids, like clearQueries for queries, in place on the internal request; a null
     * collection is left untouched.
     */
    public DeleteRequest clearIds() {
        if (_internal.getDeleteByIdMap() != null) {
            _internal.getDeleteByIdMap().clear();
        }
        return this;
    }

    public DeleteRequest clearQueries() {
        if (_internal.getDeleteQuery() != null) {
            _internal.getDeleteQuery().clear();
        }
        return this;
    }

    public String getCollection() {
        return get("collection");
    }

    public String[] getFilterQuery() {
        return getParams(CommonParams.FQ);
    }

    /**
     * Null internal collections give empty iterators and sizes of 0, so callers need no null
     * checks.
     */
    public Iterator<String> getIdsIterator() {
        if (_internal.getDeleteByIdMap() != null) {
            return _internal.getDeleteByIdMap().keySet().iterator();
        } else {
            return Collections.emptyIterator();
        }
    }

    public int getIdsSize() {
        if (_internal.getDeleteByIdMap() != null) {
            return _internal.getDeleteByIdMap().size();
        }
        return 0;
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

    public Iterator<String> getQueriesIterator() {
        if (_internal.getDeleteQuery() != null) {
            return _internal.getDeleteQuery().iterator();
        } else {
            return Collections.emptyIterator();
        }
    }

    public int getQueriesSize() {
        if (_internal.getDeleteQuery() != null) {
            return _internal.getDeleteQuery().size();
        }
        return 0;
    }

    public String getRoute() {
        return get(ShardParams._ROUTE_);
    }

    public DeleteRequest setCollection(String collection) {
        set("collection", collection);
        return this;
    }

    /**
     * Restores the same /update path that init sets, e.g. after setPath changed it.
     */
    public DeleteRequest setDefaultDeletePath() {
        _internal.setPath("/update");
        return this;
    }

    public DeleteRequest setFilterQuery(String... fq) {
        set(CommonParams.FQ, fq);
        return this;
    }

    /**
     * setId(null) clears all ids and adds none; setQuery(null) likewise empties the query list.
     */
    public DeleteRequest setId(String id) {
        clearIds();
        addId(id);
        return this;
    }

    public DeleteRequest setIds(Collection<String> ids) {
        clearIds();
        addIds(ids);
        return this;
    }

    public DeleteRequest setIds(String... ids) {
        clearIds();
        addIds(ids);
        return this;
    }

    public DeleteRequest setOption(CommitOption option) {
        CommitOption.setOption(this, option);
        return this;
    }

    public DeleteRequest setPath(String path) {
        _internal.setPath(path);
        return this;
    }

    public DeleteRequest setQueries(Collection<String> queries) {
        clearQueries();
        addQueries(queries);
        return this;
    }

    public DeleteRequest setQueries(String... queries) {
        clearQueries();
        addQueries(queries);
        return this;
    }

    public DeleteRequest setQuery(String query) {
        clearQueries();
        addQuery(query);
        return this;
    }

    public DeleteRequest setRoute(String route) {
        set(ShardParams._ROUTE_, route);
        return this;
    }

    /**
     * Prints the path and parameters, then a queries line and an ids line, each only when
     * non-empty, e.g. "queries: a:1 b:2" followed by "ids: 7".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(getPath()).append('\n').append(super.toString());

        Iterator<String> qIte = getQueriesIterator();
        if (qIte.hasNext()) {
            builder.append("\nqueries:");
            while (qIte.hasNext()) {
                builder.append(' ').append(qIte.next());
            }
        }

        Iterator<String> iIte = getIdsIterator();
        if (iIte.hasNext()) {
            builder.append("\nids:");
            while (iIte.hasNext()) {
                builder.append(' ').append(iIte.next());
            }
        }

        return builder.toString();
    }

    /**
     * The anonymous subclass makes responses for this request DeleteResponse instances,
     * setParams(this) makes this object the request's parameter set, and SOFT_WAIT is set as the
     * default commit option.
     */
    private UpdateRequest init() {
        final UpdateRequest req = new BinaryUpdateRequest() {
            private static final long serialVersionUID = 4795055924378049400L;

            @Override
            protected UpdateResponse createResponse(SolrClient client) {
                return new DeleteResponse();
            }

        };
        req.setParams(this);
        req.setPath("/update");
        setOption(CommitOption.SOFT_WAIT);
        return req;
    }

}
