package org.brarimex.foundation3.solr.util;

import java.util.Iterator;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.params.ModifiableSolrParams;

/**
 * The utility to build solr query.
 */
public class SolrQueryBuilder {

	/** The logical AND. */
	private static final String AND = "AND";

	/** The characters used to separate two clauses. */
	private static final String CLAUSE_SEPARATOR = " ";

	/** The closing parenthesis. */
	private static final String CLOSE = ")";

	/** The closing tag of exclusive range. */
	private static final String CLOSE_RANGE_EXCLUSIVE = "}";

	/** The closing tag of inclusive range. */
	private static final String CLOSE_RANGE_INCLUSIVE = "]";

	/** The comma. */
	private static final String COMMA = ",";

	/** The default parser name. */
	private static final String DEFAULT_PARSER_NAME = "lucene";

	/** The double quote. */
	private static final String DOUBLE_QUOTE = "\"";

	/** The closing tag of local parameters. */
	private static final String END_LOCAL = "}";

	/** The field name separator. */
	private static final String FIELD_NAME_SEPARATOR = ":";

	/** The sign of mandatory clause. */
	private static final String MUST = "+";

	/** The sign of mandatory prohibit clause. */
	private static final String MUST_NOT = "-";

	/** The opening parenthesis. */
	private static final String OPEN = "(";

	/** The opening tag of exclusive range. */
	private static final String OPEN_RANGE_EXCLUSIVE = "{";

	/** The opening tag of inclusive range. */
	private static final String OPEN_RANGE_INCLUSIVE = "[";

	/** The logical OR. */
	private static final String OR = "OR";

	/** The parameter separator. */
	private static final String PARAM_SEPARATOR = "=";

	/** Infinite are represented by asterisk in range queries. */
	private static final String RANGE_LIMITLESS = "*";

	/** The characters used to separate start value of range and end value of range. */
	private static final String RANGE_SEPARATOR = " TO ";

	/** The sign of optional clause. */
	private static final String SHOULD = "";

	/** The opening tag of local parameters. */
	private static final String START_LOCAL = "{!";

	/**
	 * Holds the clauses, each prefixed by a space.
	 */
	private final StringBuilder _builder;

	/**
	 * Rendered into the {!parser ...} prefix by buildQuery().
	 */
	private final ModifiableSolrParams _params;

	/**
	 * With no parser name, the query stays bare unless params are added.
	 */
	public static SolrQueryBuilder newInstance() {
		return new SolrQueryBuilder(null, new ModifiableSolrParams());
	}

	public static SolrQueryBuilder newInstance(String parserName) {
		return new SolrQueryBuilder(parserName, new ModifiableSolrParams());
	}

	/**
	 * Creates a new instance.
	 */
	public static SolrQueryBuilder newInstance(String parserName, ModifiableSolrParams params) {
		return new SolrQueryBuilder(parserName, params);
	}

	private String _parserName = null;

	/**
	 * The constructor.
	 */
	SolrQueryBuilder(String parserName, ModifiableSolrParams params) {
		_builder = new StringBuilder(64);
		_parserName = parserName;
		_params = params;
	}

	/**
	 * Add param with the specified name.
	 * This method, unlike {@link #setParam(String, String...)}, doesn't override the existing values.
	 */
	public SolrQueryBuilder addParam(String key, String... value) {
		_params.add(key, value);
		return this;
	}

	/**
	 * Add an {@link #AND AND} operator to join two subqueries.
	 */
	public SolrQueryBuilder and() {
		separate();

		_builder.append(AND);

		separate();

		return this;
	}

	/**
	 * Returns null when no clause was ever appended. Every clause starts with a space, so a built
	 * query looks like " +a:b".
	 */
	public String buildQuery() {
		if (StringUtils.isEmpty(_builder.toString())) {
			return null;
		}

		// With no parser name and no params, the bare clauses are returned without a local-params
		// prefix.
		if (!StringUtils.isNotEmpty(_parserName) && !CollectionUtils.isNotEmpty(_params.getParameterNames())) {
			return _builder.toString();
		}

		// This sets the parser name on the builder itself, so getParserName() returns "lucene"
		// after any build that adds a prefix, toString() included.
		if (StringUtils.isEmpty(_parserName)) {
			_parserName = DEFAULT_PARSER_NAME;
		}

		StringBuilder temp = new StringBuilder(_builder.length() + 64);
		temp.append(START_LOCAL);
		temp.append(_parserName);

		Iterator<String> ite = _params.getParameterNamesIterator();
		while (ite.hasNext()) {
			String name = ite.next();
			String[] value = _params.getParams(name);
			// Params with an empty name or no values are left out of the prefix.
			if (StringUtils.isEmpty(name) || ArrayUtils.isEmpty(value)) {
				continue;
			}

			temp.append(CLAUSE_SEPARATOR);
			temp.append(name);
			temp.append(PARAM_SEPARATOR);
			temp.append(DOUBLE_QUOTE);
			for (int i = 0; i < value.length; i++) {
				// Each value is escaped and joined with commas inside quotes. For example, parser
				// "edismax" with param qf set to {"a","b"} before " +x:y" gives {!edismax
				// qf="a,b"} +x:y.
				temp.append(ClientUtils.escapeQueryChars(value[i]));
				if (i < value.length - 1) {
					temp.append(COMMA);
				}
			}
			temp.append(DOUBLE_QUOTE);
		}
		temp.append(END_LOCAL);
		// No space is needed after the closing brace because the clause text already starts with
		// one.
		temp.append(_builder);

		return temp.toString();
	}

	public SolrQueryBuilder clearParams() {
		_params.clear();

		return this;
	}

	/**
	 * Add an closing parentheses.
	 */
	public SolrQueryBuilder close() {
		// Closing adds a space first, so an open group reads "+( a:b )".
		separate();
		_builder.append(CLOSE);

		return this;
	}

	/**
	 * Get parser name.
	 */
	public String getParserName() {
		return _parserName;
	}

	/**
	 * Add a MUST clause with the specified field name and value.
	 */
	public SolrQueryBuilder must(String fieldName, String query, boolean escape) {
		buildInternal(fieldName, query, MUST, escape, false, false);
		return this;
	}

	/**
	 * Add a MUST clause.
	 */
	public SolrQueryBuilder must(String fieldName, String start, boolean includeStart, String end, boolean includeEnd) {
		buildInternal(fieldName, start, includeStart, end, includeEnd, MUST);
		return this;
	}

	/**
	 * Add a MUST nested clause.
	 */
	public SolrQueryBuilder mustNested(String query) {
		// The nested query is escaped and quoted as the value of the _query_ field. For example, "
		// +_query_:\"a\:b\"" for input a:b.
		buildInternal("_query_", query, MUST, true, true, false);
		return this;
	}

	/**
	 * Add a MUST_NOT clause with the specified field name and value.
	 */
	public SolrQueryBuilder mustNot(String fieldName, String query, boolean escape) {
		buildInternal(fieldName, query, MUST_NOT, escape, false, false);
		return this;
	}

	/**
	 * Add a MUST_NOT clause.
	 */
	public SolrQueryBuilder mustNot(String fieldName, String start, boolean includeStart, String end,
			boolean includeEnd) {
		buildInternal(fieldName, start, includeStart, end, includeEnd, MUST_NOT);
		return this;
	}

	/**
	 * Add a MUST_NOT nested clause.
	 */
	public SolrQueryBuilder mustNotNested(String query) {
		buildInternal("_query_", query, MUST_NOT, true, true, false);
		return this;
	}

	/**
	 * Add a MUST_NOT nested clause wrapped in a MUST group.
	 */
	public SolrQueryBuilder mustNotNestedAll(String query) {
		buildInternal("_query_", query, MUST_NOT, true, true, true);
		return this;
	}

	/**
	 * Add a MUST clause and an opening parentheses with field empty.
	 */
	public SolrQueryBuilder openMust() {
		separate();
		_builder.append(MUST).append(OPEN);

		return this;
	}

	/**
	 * Add a MUST_NOT clause and an opening parentheses with field empty.
	 */
	public SolrQueryBuilder openMustNot() {
		separate();
		_builder.append(MUST_NOT).append(OPEN);

		return this;
	}

	/**
	 * Add a SHOULD clause and an opening parentheses.
	 */
	public SolrQueryBuilder openShould() {
		separate();
		_builder.append(SHOULD).append(OPEN);

		return this;
	}

	/**
	 * Add an {@link #OR OR} operator to join two subqueries.
	 */
	public SolrQueryBuilder or() {
		separate();

		_builder.append(OR);

		separate();

		return this;
	}

	/**
	 * Remove param.
	 */
	public SolrQueryBuilder removeParam(String key) {
		_params.remove(key);

		return this;
	}

	/**
	 * Set param with the specified name.
	 * If a param by this name has already existed, the old values are replaced.
	 */
	public SolrQueryBuilder setParam(String key, String... value) {
		_params.set(key, value);

		return this;
	}

	/**
	 * Set parser name.
	 */
	public SolrQueryBuilder setParserName(String parserName) {
		_parserName = parserName;
		return this;
	}

	/**
	 * Clear original query and set it again.
	 */
	public SolrQueryBuilder setQuery(String query, boolean escape) {
		// This discards every clause added so far. Params and the parser name are kept.
		_builder.setLength(0);
		_builder.append(escape ? ClientUtils.escapeQueryChars(query) : query);

		return this;
	}

	/**
	 * Add a SHOULD clause with the specified field name and value.
	 */
	public SolrQueryBuilder should(String fieldName, String query, boolean escape) {
		buildInternal(fieldName, query, SHOULD, escape, false, false);
		return this;
	}

	/**
	 * Add a SHOULD clause.
	 */
	public SolrQueryBuilder should(String fieldName, String start, boolean includeStart, String end,
			boolean includeEnd) {
		buildInternal(fieldName, start, includeStart, end, includeEnd, SHOULD);
		return this;
	}

	/**
	 * Add a SHOULD nested clause.
	 */
	public SolrQueryBuilder shouldNested(String query) {
		buildInternal("_query_", query, SHOULD, true, true, false);
		return this;
	}

	/**
	 * Get query string.
	 */
	@Override
	public String toString() {
		// Shares buildQuery()'s side effect of defaulting the parser name.
		return buildQuery();
	}

	private void buildInternal(String fieldName, String start, boolean includeStart, String end, boolean includeEnd,
			String sign) {
		separate();

		_builder.append(sign);
		// A null field name leaves the value without a field prefix.
		if (fieldName != null) {
			_builder.append(fieldName).append(FIELD_NAME_SEPARATOR);
		}
		_builder.append(includeStart ? OPEN_RANGE_INCLUSIVE : OPEN_RANGE_EXCLUSIVE);
		// A null bound becomes "*". For example, must("p", "10", true, null, false) appends "
		// +p:[10 TO *}".
		_builder.append(start == null ? RANGE_LIMITLESS : ClientUtils.escapeQueryChars(start));
		_builder.append(RANGE_SEPARATOR);
		_builder.append(end == null ? RANGE_LIMITLESS : ClientUtils.escapeQueryChars(end));
		_builder.append(includeEnd ? CLOSE_RANGE_INCLUSIVE : CLOSE_RANGE_EXCLUSIVE);
	}

	private void buildInternal(String fieldName, String text, String sign, boolean escape, boolean quoted,
			boolean allMustNot) {
		// A null value adds nothing, not even the separating space.
		if (text == null) {
			return;
		}

		separate();

		// With allMustNot the negated clause is wrapped in a mandatory group. For example,
		// +(-_query_:"x").
		if (allMustNot) {
			_builder.append(MUST).append(OPEN);
		}
		_builder.append(sign);
		if (fieldName != null) {
			_builder.append(fieldName).append(FIELD_NAME_SEPARATOR);
		}
		if (quoted) {
			_builder.append(DOUBLE_QUOTE);
		}
		// Unescaped text is wrapped in parentheses. Escaped text is not, so "a b" becomes (a b) or
		// a\ b.
		_builder.append(escape ? ClientUtils.escapeQueryChars(text) : OPEN.concat(text).concat(CLOSE));
		if (quoted) {
			_builder.append(DOUBLE_QUOTE);
		}

		if (allMustNot) {
			_builder.append(CLOSE);
		}
	}

	private void separate() {
		_builder.append(CLAUSE_SEPARATOR);
	}

}
