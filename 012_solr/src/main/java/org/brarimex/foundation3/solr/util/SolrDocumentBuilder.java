/*
 * Wraps a SolrInputDocument so callers can chain edits to its fields and to a request context
 * stored inside the document. Every context write goes through initContext, which creates the
 * "_context_" field and its NamedList on first use. setInContext replaces an entry by name, while
 * addToContext appends another entry with the same name. The command methods and the history
 * methods share the "_value_" entry. The static helpers copy documents, test values for emptiness
 * and convert between the input and output document types. build() hands the document to the
 * caller, and later calls edit a fresh one.
 */
package org.brarimex.foundation3.solr.util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.lucene.util.BytesRef;
import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.util.NamedList;
import org.brarimex.foundation3.solr.model.update.CommandEnum;
import org.brarimex.foundation3.solr.model.update.RevisionCommand;
import org.brarimex.foundation3.solr.model.update.RevisionDocumentHolder;

/**
 * Fluent wrapper around one SolrInputDocument. Request options (query, filters, return fields,
 * command, history) live in a NamedList stored under the "_context_" field. Sort clauses are kept
 * in a list and mirrored into the context's "sort" entry. Not for concurrent use, because the
 * instance shares one StringBuilder across calls.
 */
public class SolrDocumentBuilder {

    /**
     * Recurses through documents, fields, NamedLists, collections and maps. Every Collection,
     * including a Set, comes back as an ArrayList, and every Map comes back as a LinkedHashMap, so
     * order is kept but the container type may change. Strings, numbers, ByteBuffers and other
     * leaves fall through to the last branch and come back as the same instance, so the copy and
     * the original share mutable leaves.
     */
    public static Object deepCopy(Object obj) {
        if (obj instanceof SolrInputDocument) {
            SolrInputDocument doc = (SolrInputDocument) obj;
            SolrInputDocument clone = new SolrInputDocument();
            for (Entry<String, SolrInputField> fieldEntry : doc.entrySet()) {
                clone.put(fieldEntry.getKey(), (SolrInputField) deepCopy(fieldEntry.getValue()));
            }
            if (doc.hasChildDocuments()) {
                for (SolrInputDocument child : doc.getChildDocuments()) {
                    clone.addChildDocument((SolrInputDocument) deepCopy(child));
                }
            }
            return clone;
        } else if (obj instanceof SolrInputField) {
            SolrInputField sif = (SolrInputField) obj;
            SolrInputField clone = new SolrInputField(sif.getName());
            // The value may be one object or a collection of values, and the recursion gives a
            // multi-valued field its own list.
            clone.setValue(deepCopy(sif.getValue()));
            return clone;
        } else if (obj instanceof NamedList<?>) {
            NamedList<?> list = (NamedList<?>) obj;
            // Names are kept in order and repeated names survive, because NamedList allows
            // duplicates; only the values are copied.
            NamedList<Object> result = new NamedList<Object>(list.size());
            for (int i = 0; i < list.size(); i++) {
                String key = list.getName(i);
                Object val = list.getVal(i);
                result.add(key, deepCopy(val));
            }
            return result;
        } else if (obj instanceof Collection<?>) {
            Collection<?> coll = (Collection<?>) obj;
            List<Object> result = new ArrayList<Object>(coll.size());
            for (Object o : coll) {
                result.add(deepCopy(o));
            }
            return result;
        } else if (obj instanceof Object[]) {
            // array elements are copied shallowly
            Object[] arr = (Object[]) obj;
            Object[] result = new Object[arr.length];
            System.arraycopy(arr, 0, result, 0, arr.length);
            return result;
        } else if (obj instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>) obj;
            Map<Object, Object> result = new LinkedHashMap<Object, Object>();
            for (Entry<?, ?> entry : map.entrySet()) {
                result.put(deepCopy(entry.getKey()), deepCopy(entry.getValue()));
            }
            return result;
        } else {
            return obj;
        }
    }

    /**
     * True for null, for an empty string, for a field whose value is clear, and for an iterable
     * whose elements are all clear, which includes an empty one; 0 and false are not clear. purge
     * uses this test to drop fields.
     */
    public static boolean isClear(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof SolrInputField) {
            return isClear(((SolrInputField) obj).getValue());
        } else if (obj instanceof Iterable) {
            for (Object object : (Iterable<?>) obj) {
                if (!isClear(object)) {
                    return false;
                }
            }
            return true;
        } else {
            return "".equals(obj);
        }
    }

    /**
     * Differs from isClear only at the leaves, where no non-null value counts as empty. For
     * example, a list holding null and null is empty, but a list holding null and "" is not.
     * add(name, value) and hasValue rely on this, so a field set to "" still counts as set.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof SolrInputField) {
            return isEmpty(((SolrInputField) obj).getValue());
        } else if (obj instanceof Iterable) {
            for (Object object : (Iterable<?>) obj) {
                if (!isEmpty(object)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static SolrDocumentBuilder newInstance() {
        return new SolrDocumentBuilder(new SolrInputDocument());
    }

    /**
     * A SolrInputDocument is wrapped directly, so later builder calls edit the caller's own
     * document. Any other non-null object is first converted by the binder from
     * BinderHolder.get(). Null is rejected with IllegalArgumentException.
     */
    public static SolrDocumentBuilder newInstance(Object doc) {
        if (doc == null) {
            throw new IllegalArgumentException();
        } else if (doc instanceof SolrInputDocument) {
            return new SolrDocumentBuilder((SolrInputDocument) doc);
        } else {
            return new SolrDocumentBuilder(BinderHolder.get().toSolrInputDocument(doc));
        }
    }

    /**
     * Copies each field value by reference and converts the child documents recursively, so the
     * whole tree ends up in the output type.
     */
    public static SolrDocument toSolrDocument(SolrInputDocument d) {
        SolrDocument doc = new SolrDocument();
        for (SolrInputField field : d) {
            doc.setField(field.getName(), field.getValue());
        }
        if (d.getChildDocuments() != null) {
            for (SolrInputDocument in : d.getChildDocuments()) {
                doc.addChildDocument(toSolrDocument(in));
            }
        }
        return doc;
    }

    /**
     * Only field names and values are carried over, using addField for each name that d reports.
     */
    public static SolrInputDocument toSolrInputDocument(SolrDocument d) {
        SolrInputDocument doc = new SolrInputDocument();
        for (String name : d.getFieldNames()) {
            doc.addField(name, d.getFieldValue(name));
        }
        return doc;
    }

    /**
     * Scratch buffer shared by appendAttribute, appendAttributes and serializeSorts, each of which
     * resets it before use; its content is only meaningful until the next such call.
     */
    private StringBuilder _builder;

    private SolrInputDocument _doc;

    /**
     * Null means there is no sort; after each change, serializeSorts rebuilds the "sort" context
     * entry from this list.
     */
    private List<SortClause> _sortClauses;

    SolrDocumentBuilder(SolrInputDocument doc) {
        _doc = doc;
    }

    /**
     * putAll replaces whole fields that have the same name instead of appending values, and a
     * SolrInputField replaces any field under its name. Other objects are converted by the binder
     * and then merged the same way.
     */
    public SolrDocumentBuilder add(Object obj) {
        if (obj instanceof SolrInputDocument) {
            _doc.putAll((SolrInputDocument) obj);
        } else if (obj instanceof SolrInputField) {
            SolrInputField sif = (SolrInputField) obj;
            _doc.put(sif.getName(), sif);
        } else {
            add(BinderHolder.get().toSolrInputDocument(obj));
        }
        return this;
    }

    /**
     * Values that isEmpty rejects are skipped, so null never creates a field. Otherwise the value
     * is appended: add("tag", "a") followed by add("tag", "b") leaves tag holding the values a and
     * b. A SolrInputField argument contributes only its value.
     */
    public SolrDocumentBuilder add(String name, Object value) {
        if (!isEmpty(value)) {
            SolrInputField sif = _doc.get(name);
            if (sif == null) {
                sif = new SolrInputField(name);
                _doc.put(name, sif);
            }
            if (value instanceof SolrInputField) {
                value = ((SolrInputField) value).getValue();
            }
            sif.addValue(value);
        }
        return this;
    }

    /**
     * Unwraps collections and arrays at any depth, and only SolrInputDocument elements become
     * children; everything else is ignored.
     */
    public SolrDocumentBuilder addChild(Object obj) {
        if (obj instanceof SolrInputDocument) {
            _doc.addChildDocument((SolrInputDocument) obj);
        } else if (obj instanceof Collection) {
            for (Object o : (Collection<?>) obj) {
                addChild(o);
            }
        } else if (obj instanceof Object[]) {
            for (Object o : (Object[]) obj) {
                addChild(o);
            }
        }
        return this;
    }

    public SolrDocumentBuilder addCurrentHistoryField() {
        addReturnField("_current_");
        return this;
    }

    /**
     * Unlike setFilterQueries, the add variants keep earlier "fq" entries and append another,
     * storing the whole collection or array as one entry value.
     */
    public SolrDocumentBuilder addFilterQueries(Collection<String> fq) {
        return addToContext("fq", fq);
    }

    public SolrDocumentBuilder addFilterQueries(String... fq) {
        return addToContext("fq", fq);
    }

    public SolrDocumentBuilder addFilterQuery(String fq) {
        return addToContext("fq", fq);
    }

    /**
     * Appends to the list under "_value_". If that entry holds something else, such as a revision
     * from commandDeleteRevision, initHistoryList first replaces it with a new list.
     */
    public SolrDocumentBuilder addHistoryValue(Object obj) {
        NamedList<Object> c = initContext();
        List<ByteBuffer> list = initHistoryList(c);
        addHistoryToList(list, obj);
        return this;
    }

    /**
     * A clause for an item that is already sorted replaces the old one in its position. For
     * example, sorts (title asc, date desc) updated with (title desc) serialize as "title
     * desc,date desc". An item not yet present is appended at the end.
     */
    public SolrDocumentBuilder addOrUpdateSort(SortClause sortClause) {
        if (_sortClauses != null) {
            for (int index = 0; index < _sortClauses.size(); index++) {
                SortClause existing = _sortClauses.get(index);
                if (existing.getItem().equals(sortClause.getItem())) {
                    _sortClauses.set(index, sortClause);
                    serializeSorts();
                    return this;
                }
            }
        }
        return addSort(sortClause);
    }

    public SolrDocumentBuilder addOrUpdateSort(String field, ORDER order) {
        return addOrUpdateSort(new SortClause(field, order));
    }

    public SolrDocumentBuilder addReturnField(String field) {
        return addToContext("_return_", field);
    }

    public SolrDocumentBuilder addReturnFields(Collection<String> fields) {
        return addToContext("_return_", fields);
    }

    public SolrDocumentBuilder addReturnFields(String... fields) {
        return addToContext("_return_", fields);
    }

    /**
     * There is no check for duplicates, so adding (title asc) twice serializes as "title asc,title
     * asc".
     */
    public SolrDocumentBuilder addSort(SortClause sortClause) {
        if (_sortClauses == null)
            _sortClauses = new ArrayList<>();
        _sortClauses.add(sortClause);
        serializeSorts();
        return this;
    }

    public SolrDocumentBuilder addSort(String field, ORDER order) {
        return addSort(new SortClause(field, order));
    }

    /**
     * Appends even when the name already exists, so the NamedList can hold several entries with
     * that name.
     */
    public SolrDocumentBuilder addToContext(String name, Object obj) {
        NamedList<Object> c = initContext();
        c.add(name, obj);
        return this;
    }

    public SolrDocumentBuilder addToContextIfNotSet(String name, Object obj) {
        NamedList<Object> c = initContext();
        // get finds the first entry with the name and returns null both when the name is absent
        // and when that entry's value is null. In both cases a new entry is added.
        if (c.get(name) == null) {
            c.add(name, obj);
        }
        return this;
    }

    /**
     * Starts from the string form of the field's current value, lets AttributeFieldHelper.append
     * add the key and value, and stores the result as a single string that replaces any earlier
     * values.
     */
    public SolrDocumentBuilder appendAttribute(String name, String key, String value) {
        SolrInputField sif = _doc.get(name);
        if (_builder == null) {
            _builder = new StringBuilder();
        } else {
            // Clearing the shared buffer keeps text from a previous call, or from a sort
            // serialization, out of this field.
            _builder.setLength(0);
        }
        if (sif != null && sif.getValue() != null) {
            _builder.append(sif.getValue());
        }
        AttributeFieldHelper.append(_builder, key, value);
        // If nothing was produced, the document is left unchanged, so no empty field is created.
        if (_builder.length() > 0) {
            if (sif == null) {
                sif = new SolrInputField(name);
                _doc.put(name, sif);
            }
            sif.setValue(_builder.toString());
        }
        return this;
    }

    /**
     * Same steps as appendAttribute, but AttributeFieldHelper.append receives the whole map in one
     * pass.
     */
    public SolrDocumentBuilder appendAttributes(String name, Map<String, String> attributes) {
        SolrInputField sif = _doc.get(name);
        if (_builder == null) {
            _builder = new StringBuilder();
        } else {
            _builder.setLength(0);
        }
        if (sif != null && sif.getValue() != null) {
            _builder.append(sif.getValue());
        }
        AttributeFieldHelper.append(_builder, attributes);
        if (_builder.length() > 0) {
            if (sif == null) {
                sif = new SolrInputField(name);
                _doc.put(name, sif);
            }
            sif.setValue(_builder.toString());
        }
        return this;
    }

    /**
     * Hands over the current document and starts a fresh one. _sortClauses is kept, so the new
     * document has no "sort" in its context until the sorts next change.
     */
    public SolrInputDocument build() {
        SolrInputDocument doc = _doc;
        // Context entries such as the command, query and filters stay with the returned document;
        // the new one starts without a context.
        _doc = new SolrInputDocument();
        return doc;
    }

    /**
     * Removes every field, including "_context_" with its "sort", but _sortClauses survives and
     * is written back on the next sort change.
     */
    public SolrDocumentBuilder clear() {
        _doc.clear();
        return this;
    }

    public SolrDocumentBuilder commandAdd() {
        // Each command method sets "_command_" and then either sets "_value_" or removes it, so a
        // value left by an earlier command is not sent with this one.
        setInContext("_command_", RevisionCommand.ADD.param());
        return removeFromContext("_value_");
    }

    public SolrDocumentBuilder commandAddWithHistory(Object history) {
        setInContext("_command_", RevisionCommand.ADD.param());
        // The list is stored in the context before it is filled, so addHistoryToList writes
        // straight into the stored list, and later addHistoryValue calls append to the same list.
        List<ByteBuffer> list = new ArrayList<>();
        setInContext("_value_", list);
        addHistoryToList(list, history);
        return this;
    }

    public SolrDocumentBuilder commandDelete() {
        setInContext("_command_", RevisionCommand.DELETE.param());
        return removeFromContext("_value_");
    }

    public SolrDocumentBuilder commandDeleteRevision(int revision) {
        setInContext("_command_", RevisionCommand.DELETE.param());
        // The revision is stored as an Integer under "_value_", where a later addHistoryValue
        // would replace it with a list.
        return setInContext("_value_", revision);
    }

    public SolrDocumentBuilder commandRemove() {
        setInContext("_command_", RevisionCommand.REMOVE.param());
        return removeFromContext("_value_");
    }

    public SolrDocumentBuilder commandRemoveSession(String session) {
        setInContext("_command_", RevisionCommand.REMOVE.param());
        return setInContext("_value_", session);
    }

    public SolrDocumentBuilder commandRollback() {
        setInContext("_command_", RevisionCommand.ROLLBACK.param());
        return removeFromContext("_value_");
    }

    public SolrDocumentBuilder commandRollbackRevision(int revision) {
        setInContext("_command_", RevisionCommand.ROLLBACK.param());
        return setInContext("_value_", revision);
    }

    public SolrInputDocument copy() {
        // Editing the returned document or its context NamedList leaves the builder's document
        // unchanged, but leaf objects such as ByteBuffers are shared, as described in deepCopy.
        return (SolrInputDocument) deepCopy(_doc);
    }

    public SolrDocumentBuilder disableFreshSearcher() {
        // The disable methods remove the flag instead of setting it to false. Like every
        // removeFromContext call, this creates an empty "_context_" field when none exists.
        return removeFromContext("_fresh_");
    }

    public SolrDocumentBuilder disableNoAutoUid() {
        return removeFromContext("_nouid_");
    }

    public SolrDocumentBuilder enableFreshSearcher() {
        return setInContext("_fresh_", true);
    }

    public SolrDocumentBuilder enableNoAutoUid() {
        return setInContext("_nouid_", true);
    }

    public SolrInputDocument get() {
        return _doc;
    }

    /**
     * Returns the live NamedList, so changes to it change the document. Unlike initContext, it
     * never creates the context and returns null when there is no "_context_" field.
     */
    @SuppressWarnings("unchecked")
    public NamedList<Object> getContext() {
        SolrInputField sif = _doc.get("_context_");
        if (sif != null) {
            return (NamedList<Object>) sif.getValue();
        } else {
            return null;
        }
    }

    public SolrInputField getField(String name) {
        return _doc.get(name);
    }

    /**
     * Returns the stored list itself. It returns null when "_value_" holds a revision or a session
     * string instead of a list.
     */
    @SuppressWarnings("unchecked")
    public List<ByteBuffer> getHistory() {
        SolrInputField sif = _doc.get("_context_");
        if (sif != null && sif.getValue() instanceof NamedList) {
            // the history list is kept under the value key of the context
            Object history = ((NamedList<?>) sif.getValue()).get("_value_");
            if (history instanceof List) {
                return (List<ByteBuffer>) history;
            }
        }
        return null;
    }

    public Object getValue(String name) {
        SolrInputField sif = _doc.get(name);
        if (sif == null) {
            return null;
        } else {
            return sif.getValue();
        }
    }

    /**
     * Returns null when the field is absent, not an empty collection.
     */
    public Collection<Object> getValues(String name) {
        SolrInputField sif = _doc.get(name);
        if (sif == null) {
            return null;
        } else {
            return sif.getValues();
        }
    }

    /**
     * A field set to "" through setClear counts as having a value, because isEmpty treats no
     * string as empty.
     */
    public boolean hasValue(String name) {
        return !isEmpty(_doc.get(name));
    }

    /**
     * Gives every field whose value isEmpty accepts the single value "", and drops entries with a
     * null key. purge uses isClear, so it would remove the fields produced here.
     */
    public SolrDocumentBuilder nullToClear() {
        Iterator<Entry<String, SolrInputField>> ite = _doc.entrySet().iterator();
        while (ite.hasNext()) {
            Entry<String, SolrInputField> next = ite.next();
            String key = next.getKey();
            if (key == null) {
                ite.remove();
            } else {
                SolrInputField value = next.getValue();
                if (value == null) {
                    value = new SolrInputField(key);
                    value.setValue("");
                    // The key is already in the map, so this put only replaces the mapping and
                    // does not stop the running iterator.
                    _doc.put(key, value);
                } else if (isEmpty(value.getValue())) {
                    value.setValue("");
                }
            }
        }
        return this;
    }

    /**
     * Removal goes through the iterator so that the loop can continue. An empty context NamedList
     * iterates nothing, so it is clear and gets removed. A non-empty one yields Map.Entry objects,
     * which are never clear, so it stays.
     */
    public SolrDocumentBuilder purge() {
        Iterator<Entry<String, SolrInputField>> ite = _doc.entrySet().iterator();
        while (ite.hasNext()) {
            Entry<String, SolrInputField> next = ite.next();
            if (next.getKey() == null || isClear(next.getValue())) {
                ite.remove();
            }
        }
        return this;
    }

    public SolrDocumentBuilder remove(String name) {
        _doc.removeField(name);
        return this;
    }

    public SolrDocumentBuilder removeContext() {
        return remove("_context_");
    }

    /**
     * Goes through initContext, so calling it on a document without a context adds an empty
     * "_context_" field.
     */
    public SolrDocumentBuilder removeFromContext(String name) {
        NamedList<Object> c = initContext();
        removeFromContext(name, c);
        return this;
    }

    public SolrDocumentBuilder removeId(String id) {
        // Drops the whole "_id_" field that setId writes.
        return remove("_id_");
    }

    public SolrDocumentBuilder removeSort(SortClause sortClause) {
        return removeSort(sortClause.getItem());
    }

    /**
     * Only the first clause with a matching item is removed. The break right after the removal
     * ends the for-each, which would otherwise continue over the list it just changed.
     */
    public SolrDocumentBuilder removeSort(String itemName) {
        if (_sortClauses != null)
            for (SortClause existing : _sortClauses) {
                if (existing.getItem().equals(itemName)) {
                    _sortClauses.remove(existing);
                    if (_sortClauses.isEmpty()) {
                        // An empty list is set to null so that serializeSorts removes the "sort"
                        // entry.
                        _sortClauses = null;
                    }
                    serializeSorts();
                    break;
                }
            }
        return this;
    }

    /**
     * Replaces the field's value with whatever cmd.getAtomicField builds from the value. There is
     * no emptiness check, so the field is created even for null.
     */
    public SolrDocumentBuilder set(CommandEnum cmd, String name, Object value) {
        SolrInputField sif = _doc.get(name);
        if (sif == null) {
            sif = new SolrInputField(name);
            _doc.put(name, sif);
        }
        if (value instanceof SolrInputField) {
            value = ((SolrInputField) value).getValue();
        }
        sif.setValue(cmd.getAtomicField(value));
        return this;
    }

    public SolrDocumentBuilder set(Object obj) {
        // clear() also drops the context with its command, query, filters and sort entry.
        // _sortClauses survives and is written back on the next sort change.
        clear();
        return add(obj);
    }

    /**
     * Replaces all earlier values with this one. A null value leaves the field in place, holding
     * null, which isEmpty and isClear both accept.
     */
    public SolrDocumentBuilder set(String name, Object value) {
        SolrInputField sif = _doc.get(name);
        if (sif == null) {
            sif = new SolrInputField(name);
            _doc.put(name, sif);
        }
        if (value instanceof SolrInputField) {
            value = ((SolrInputField) value).getValue();
        }
        sif.setValue(value);
        return this;
    }

    public SolrDocumentBuilder setClear(String name) {
        // The field stays in the document: hasValue reports it as set, while purge would remove
        // it.
        return set(name, "");
    }

    public SolrDocumentBuilder setContext(NamedList<Object> obj) {
        return set("_context_", obj);
    }

    public SolrDocumentBuilder setFilterQueries(Collection<String> fq) {
        return setInContext("fq", fq);
    }

    public SolrDocumentBuilder setFilterQueries(String... fq) {
        // This variant stores the queries as a List, while setReturnFields(String...) stores the
        // array itself.
        return setInContext("fq", Arrays.asList(fq));
    }

    public SolrDocumentBuilder setFilterQuery(String fq) {
        return setInContext("fq", fq);
    }

    public SolrDocumentBuilder setId(Object id) {
        return set("_id_", id);
    }

    /**
     * Every entry with the name is removed before one is appended at the end, so after this call
     * the name occurs exactly once. This is what separates the set methods from the add methods.
     */
    public SolrDocumentBuilder setInContext(String name, Object obj) {
        NamedList<Object> c = initContext();
        removeFromContext(name, c);
        c.add(name, obj);
        return this;
    }

    public SolrDocumentBuilder setQuery(String query) {
        return setInContext("q", query);
    }

    public SolrDocumentBuilder setReturnField(String field) {
        return setInContext("_return_", field);
    }

    public SolrDocumentBuilder setReturnFields(Collection<String> fields) {
        return setInContext("_return_", fields);
    }

    public SolrDocumentBuilder setReturnFields(String... fields) {
        return setInContext("_return_", fields);
    }

    public SolrDocumentBuilder setRevision(int revision) {
        return setInContext("_revision_", revision);
    }

    /**
     * Values of zero or less remove the "rows" entry instead of being stored; setStart handles
     * "start" the same way.
     */
    public SolrDocumentBuilder setRows(int start) {
        if (start > 0) {
            return setInContext("rows", start);
        }
        return removeFromContext("rows");
    }

    public SolrDocumentBuilder setSession(String session) {
        return setInContext("_session_", session);
    }

    public SolrDocumentBuilder setSort(SortClause sortClause) {
        // setSorts(null) drops every clause and the "sort" entry, so addSort then writes a string
        // that holds only this clause.
        setSorts((List<SortClause>) null);
        return addSort(sortClause);
    }

    public SolrDocumentBuilder setSort(String field, ORDER order) {
        return setSort(new SortClause(field, order));
    }

    public SolrDocumentBuilder setSorts(List<SortClause> value) {
        // The list is copied, so later changes to the caller's list do not affect the sorts. An
        // empty list is kept, but serializeSorts treats it like null.
        _sortClauses = value == null ? null : new ArrayList<>(value);
        serializeSorts();
        return this;
    }

    public SolrDocumentBuilder setStart(int start) {
        if (start > 0) {
            return setInContext("start", start);
        }
        return removeFromContext("start");
    }

    @Override
    public String toString() {
        return _doc.toString();
    }

    /**
     * A byte[] or BytesRef is wrapped, not copied, so each buffer shares the caller's bytes; for a
     * BytesRef, only the window from offset of length bytes is covered. Collections and arrays are
     * flattened recursively, and values of any other type, including null and strings, are
     * ignored.
     */
    private void addHistoryToList(List<ByteBuffer> list, Object obj) {
        if (obj instanceof ByteBuffer) {
            list.add((ByteBuffer) obj);
        } else if (obj instanceof byte[]) {
            byte[] buf = (byte[]) obj;
            list.add(ByteBuffer.wrap((byte[]) obj, 0, buf.length));
        } else if (obj instanceof BytesRef) {
            BytesRef bytesRef = (BytesRef) obj;
            list.add(ByteBuffer.wrap(bytesRef.bytes, bytesRef.offset, bytesRef.length));
        } else if (obj instanceof RevisionDocumentHolder) {
            list.add(HistoryEncoder.encodeRevisionDocumentHolder((RevisionDocumentHolder) obj));
        } else if (obj instanceof Collection) {
            for (Object o : (Collection<?>) obj) {
                addHistoryToList(list, o);
            }
        } else if (obj instanceof Object[]) {
            for (Object o : (Object[]) obj) {
                addHistoryToList(list, o);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private NamedList<Object> initContext() {
        SolrInputField sif = _doc.get("_context_");
        if (sif == null) {
            sif = new SolrInputField("_context_");
            _doc.put("_context_", sif);
        }
        Object value = sif.getValue();
        if (value == null) {
            value = new NamedList<Object>();
            sif.setValue(value);
        }
        return (NamedList<Object>) value;
    }

    @SuppressWarnings("unchecked")
    private List<ByteBuffer> initHistoryList(NamedList<Object> c) {
        Object listObj = c.get("_value_");
        List<ByteBuffer> list = null;
        if (listObj instanceof List<?>) {
            list = (List<ByteBuffer>) listObj;
        } else {
            list = new ArrayList<>(3);
            removeFromContext("_value_", c);
            c.add("_value_", list);
        }
        return list;
    }

    private void removeFromContext(String name, NamedList<Object> c) {
        // Walking backwards means that removing index i does not shift entries that are still to
        // be checked. For example, with entries [fq, q, fq], removing fq deletes index 2 and then
        // index 0. A null name removes nothing.
        for (int i = c.size() - 1; i >= 0; i--) {
            if (name != null && name.equals(c.getName(i))) {
                c.remove(i);
            }
        }
    }

    /**
     * For clauses (title asc) and (date desc) this writes "title asc,date desc" into the context,
     * where the update chain reads it with q, fq, rows and start. When there are no clauses, the
     * entry is removed.
     */
    private void serializeSorts() {
        if (_sortClauses == null || _sortClauses.isEmpty()) {
            // This goes through initContext, so clearing the sorts on a document without a context
            // still adds an empty "_context_" field.
            removeFromContext("sort");
        } else {
            if (_builder == null) {
                _builder = new StringBuilder();
            } else {
                _builder.setLength(0);
            }
            for (SortClause sortClause : _sortClauses) {
                if (_builder.length() > 0) {
                    _builder.append(",");
                }
                _builder.append(sortClause.getItem());
                _builder.append(" ");
                _builder.append(sortClause.getOrder());
            }
            // setInContext replaces the previous string, so the entry tracks the current list
            // instead of piling up old ones.
            setInContext("sort", _builder.toString());
        }
    }
}
