/*
 * Keeps each request's list of sort clauses and its "sort" parameter in step. Every method that
 * changes the list ends by writing the whole list into the parameters again, so the list is the
 * source and the parameter is a copy of it. The request overloads read the request's list, change
 * it through the list overloads (passing the request itself as the parameters), and store the list
 * they get back. The remaining helpers read booleans and ints with a default, and build
 * comma-separated values.
 */
package org.brarimex.foundation3.solr.model.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.common.params.CommonParams;
import org.apache.solr.common.params.ModifiableSolrParams;

/**
 * Helpers of the request classes: their sort clauses, which are mirrored into the "sort"
 * parameter as "title asc,date desc", and parameters holding comma-separated lists.
 */
class ParamUtil {

    /**
     * An absent or empty current value gives just value; otherwise value is appended, so "a" and
     * then "b" gives "a,b".
     */
    static void addCommaSeparated(ModifiableSolrParams params, String name, String value) {
        String current = params.get(name);
        params.set(name, StringUtils.isEmpty(current) ? value : current + ',' + value);
    }

    static void addOrUpdateSort(AddRequest request, SortClause sortClause) {
        request.setSortClauses(addOrUpdateSort(request, request.getSortClauses(), sortClause));
    }

    static void addSort(AddRequest request, SortClause sortClause) {
        request.setSortClauses(addSort(request, request.getSortClauses(), sortClause));
    }

    /**
     * A value that is missing or not a boolean gives def.
     */
    static boolean getBoolean(ModifiableSolrParams params, String name, boolean def) {
        String value = params.get(name);
        // The match ignores case, so "TRUE" counts as true, while "yes" or "1" give def.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return def;
    }

    /**
     * A value that is missing or not a number gives def.
     */
    static int getInt(ModifiableSolrParams params, String name, int def) {
        try {
            return params.getInt(name, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    static void removeSort(AddRequest request) {
        // Clearing the list alone would leave the old "sort" parameter behind, so it is serialized
        // again, which removes the parameter.
        request.setSortClauses(null);
        serializeSorts(request);
    }

    static void removeSort(AddRequest request, String itemName) {
        request.setSortClauses(removeSort(request, request.getSortClauses(), itemName));
    }

    static void serializeSorts(AddRequest request) {
        serializeSorts(request, request.getSortClauses());
    }

    /**
     * A null or empty collection removes the parameter.
     */
    static void setCommaSeparated(ModifiableSolrParams params, String name, Collection<String> values) {
        if (values == null || values.isEmpty()) {
            params.remove(name);
        } else {
            params.set(name, StringUtils.join(values, ','));
        }
    }

    static void setCommaSeparated(ModifiableSolrParams params, String name, String... values) {
        setCommaSeparated(params, name, values == null ? null : Arrays.asList(values));
    }

    /**
     * Replaces the clause on the same item in place, or appends the clause.
     */
    static List<SortClause> addOrUpdateSort(ModifiableSolrParams params, List<SortClause> sorts,
            SortClause sortClause) {
        if (sorts != null) {
            for (int i = 0; i < sorts.size(); i++) {
                // Only the item is compared, so "title asc" followed by "title desc" replaces the
                // clause in its old position instead of adding a second clause on title.
                if (sorts.get(i).getItem().equals(sortClause.getItem())) {
                    sorts.set(i, sortClause);
                    // This early return skips addSort, which would otherwise serialize, so the
                    // parameter is written here.
                    serializeSorts(params, sorts);
                    return sorts;
                }
            }
        }
        // Reached when sorts is null or no clause has the item.
        return addSort(params, sorts, sortClause);
    }

    static List<SortClause> addSort(ModifiableSolrParams params, List<SortClause> sorts, SortClause sortClause) {
        if (sorts == null) {
            // The new list only reaches the request through the return value, so callers must
            // store what is returned.
            sorts = new ArrayList<SortClause>();
        }
        sorts.add(sortClause);
        serializeSorts(params, sorts);
        return sorts;
    }

    /**
     * Removes the first clause on the item. The list becomes null once it is empty.
     */
    static List<SortClause> removeSort(ModifiableSolrParams params, List<SortClause> sorts, String itemName) {
        if (sorts != null) {
            for (SortClause sort : sorts) {
                if (sort.getItem().equals(itemName)) {
                    sorts.remove(sort);
                    // Stopping right after the remove keeps the loop from going on over a list it
                    // has just changed, and leaves any later clause on the same item in place.
                    break;
                }
            }
            if (sorts.isEmpty()) {
                sorts = null;
            }
            // This also runs when nothing matched, which rewrites an unchanged parameter.
            serializeSorts(params, sorts);
        }
        return sorts;
    }

    static void serializeSorts(ModifiableSolrParams params, List<SortClause> sorts) {
        // A null list and an empty list both remove the parameter, so no empty "sort" is ever
        // sent.
        if (sorts == null || sorts.isEmpty()) {
            params.remove(CommonParams.SORT);
        } else {
            StringBuilder builder = new StringBuilder();
            for (SortClause sort : sorts) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(sort.getItem()).append(' ').append(sort.getOrder());
            }
            params.set(CommonParams.SORT, builder.toString());
        }
    }

    private ParamUtil() {
    }
}
