package org.brarimex.foundation3.solr.plugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.join.QueryBitSetProducer;
import org.apache.lucene.search.join.ScoreMode;
import org.apache.lucene.search.join.ToParentBlockJoinQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.schema.SchemaField;
import org.apache.solr.search.QParser;
import org.apache.solr.search.SyntaxError;

/**
 * Implements default behaviour for parsing search text.
 * 
 * It supports case when search text should be searched in multiple fields.
 * The second case is when the result should be joined to parent documents using a block join query.
 * 
 */
abstract class AbstractQParser extends QParser {
	private static final String REGEX = "[,\\s]+";
	// Tie-breaker multiplier of the disjunction query
	private static final float TIE_INTERVAL = 0.01F;

	AbstractQParser(
		String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) {
		super(qstr, localParams, params, req);
	}

	/**
	 * Returns null for null or empty text, so the query matches nothing. One query is built per
	 * field in df; with two or more fields they are combined in a DisjunctionMaxQuery. If pf is
	 * set, the result is joined to the parent documents it selects.
	 */
	public Query parse() throws SyntaxError {
		String text = getString();
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		// Local params take precedence over request params for df, pf and the parser's own
		// options.
		SolrParams params = SolrParams.wrapDefaults(getLocalParams(), getParams());
		String fieldName = params.get("df");
		if (fieldName == null) {
			fieldName = "_id_";
		}
		// Splits on runs of commas and whitespace, e.g. "a, b c" gives three fields. A df made
		// only of separators, such as ",", yields an empty array.
		String[] fields = fieldName.split(REGEX);
		if (ArrayUtils.isEmpty(fields)) {
			return null;
		}
		Query result;
		if (fields.length != 1) {
			Collection<Query> disjuncts = new ArrayList<Query>(fields.length);
			for (int i = 0; i < fields.length; i++) {
				try {
					Query disjunct = parse(text, fields[i], params);
					if (disjunct == null) {
						continue;
					}
					disjuncts.add(disjunct);
				}
				catch (IOException e) {
					throw new SyntaxError(e);
				}
			}
			// A document scores its best field plus 0.01 times the rest, e.g. field scores 2.0 and
			// 1.0 give 2.01.
			result = new DisjunctionMaxQuery(disjuncts, TIE_INTERVAL);
		}
		else {
			try {
				result = parse(text, fields[0], params);
			}
			catch (IOException e) {
				throw new SyntaxError(e);
			}
		}
		// pf holds a query string selecting parent documents, not a field name.
		fieldName = params.get("pf");
		return StringUtils.isEmpty(fieldName) ? result : createParentBlockJoin(result, fieldName);
	}

	protected Analyzer getAnalyzer() {
		return getReq().getSchema().getQueryAnalyzer();
	}

	protected ValueSource getFieldValueSource(String fieldName) {
		SchemaField field = getReq().getSchema().getField(fieldName);
		return field.getType().getValueSource(field, this);
	}

	/**
	 * Parses text string to Query object for the given field with help of params.
	 * This method is invoked once per field.
	 */
	protected abstract Query parse(String text, String fieldName, SolrParams params) throws IOException;

	private Query createParentBlockJoin(Query query, String fieldName) throws SyntaxError {
		// The pf string is parsed as a subquery with the default parser. It must select parents of
		// the same block layout the children were indexed with.
		Query filterQuery = subQuery(fieldName, null).getQuery();
		// The parent's score is the highest score among its matching children.
		return new ToParentBlockJoinQuery(query, new QueryBitSetProducer(filterQuery), ScoreMode.Max);
	}
}
