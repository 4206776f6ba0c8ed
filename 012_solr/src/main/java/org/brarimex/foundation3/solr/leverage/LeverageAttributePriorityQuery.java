package org.brarimex.foundation3.solr.leverage;

import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * This class handle context attribute queries for boosting. Context attribute
 * field names and values defines a query pattern like below
 * <p>
 * <b>field_name:field_value OPERATOR field_name:field_value OPERATOR
 * field_name:field_value OPERATOR ... </b>
 * </p>
 * <p>
 * After the query pattern is created, a query and associated boost value is
 * retrieved by the {@link #getQuery()} method. Document score will be multiplied
 * by predefined boost value when the returned query matches the document.
 * </p>
 *
 */
public class LeverageAttributePriorityQuery extends AbstractLeverageQuery {

	/**
	 * Built once in the constructor; later changes to the attributes do not rebuild it.
	 */
	private BooleanQuery _constantQuery;

	public static LeverageAttributePriorityQuery getInstance(Analyzer analyzer, List<LeverageAttribute> attributes) {
		return new LeverageAttributePriorityQuery(analyzer, attributes);
	}

	LeverageAttributePriorityQuery(Analyzer analyzer, List<LeverageAttribute> attributes) {
		super(analyzer, attributes);
		createQuery();
	}

	/**
	 * Defines boost value for the context attribute query. It multiplies all the
	 * boost values registered in this query. If total multiplication value is
	 * greater than 1 than it will be multiplied by epsilon (1.1) as in effect.
	 *
	 * @return Boost factor as float.
	 */
	public float getMaxAttributeScore() {
		// Only priorities above 1 count, e.g. 2 and 1.5 give 3.0, then 3.3 after the 1.1 factor.
		// If none is above 1, the result is 1.
		List<LeverageAttribute> attributes = getAttributes();
		float maxScore = 1;
		for (LeverageAttribute attribute : attributes) {
			if (attribute.getPriority() > 1) {
				maxScore *= attribute.getPriority();
			}
		}

		if (maxScore > 1) {
			maxScore *= 1.1;
		}
		return maxScore;
	}

	private void addQueries(BooleanQuery.Builder builder) {
		List<LeverageAttribute> attributes = getAttributes();
		Analyzer analyzer = getAnalyzer();
		for (LeverageAttribute attribute : attributes) {
			// An attribute's tokens are ORed inside one constant-score clause, so a match adds
			// that attribute's priority however many tokens hit. An attribute with no tokens gives
			// a clause that matches nothing.
			BooleanQuery.Builder subBuilder = new BooleanQuery.Builder();
			List<Term> tokens = getTokensFromAttribute(analyzer, attribute);
			for (Term term : tokens) {
				Query query = new TermQuery(term);
				subBuilder.add(query, BooleanClause.Occur.SHOULD);
			}
			float priority = attribute.getPriority();
			// SHOULD at the top level: a document matching several attributes gets the sum of
			// their priorities.
			builder.add(new BoostQuery(new ConstantScoreQuery(subBuilder.build()), priority), BooleanClause.Occur.SHOULD);
		}
	}

	private void createQuery() {
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		addQueries(builder);
		_constantQuery = builder.build();
	}

	BooleanQuery getQuery() {
		return _constantQuery;
	}
}
