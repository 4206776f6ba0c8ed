/*
 * Builds a constant-score query that requires the first analyzed token of an exact field value
 * plus every token of each context attribute. The constructor extracts the exact-value tokens
 * before building the query because createQuery reads them, and getQuery returns the same prebuilt
 * query on each call.
 */
package org.brarimex.foundation3.solr.leverage;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.TermQuery;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;

public class LeverageExactQuery extends AbstractLeverageQuery {

	private String _exactFieldName;

	private String _exactFieldValue;

	private List<Term> _queryTokens;

	private ConstantScoreQuery _scoreQuery;

	public static LeverageExactQuery getInstance(Analyzer analyzer, String exactFieldName, String exactFieldValue,
			List<LeverageAttribute> contextAttributes) {
		return new LeverageExactQuery(analyzer, exactFieldName, exactFieldValue, contextAttributes);
	}

	LeverageExactQuery(Analyzer analyzer, String exactFieldName, String exactFieldValue,
			List<LeverageAttribute> contextAttributes) {
		super(analyzer, contextAttributes);
		_exactFieldName = exactFieldName;
		_exactFieldValue = exactFieldValue;
		extractQueryTokens();
		createQuery();
	}

	public ConstantScoreQuery getQuery() {
		return _scoreQuery;
	}

	private void createAttributeQuery(BooleanQuery.Builder builder) {
		List<LeverageAttribute> attributes = getAttributes();
		Analyzer analyzer = getAnalyzer();
		for (LeverageAttribute attribute : attributes) {
			List<Term> tokens = getTokensFromAttribute(analyzer, attribute);
			for (Term token : tokens) {
				// Every token of every attribute is required, so a matching document must carry
				// all of them.
				builder.add(new TermQuery(token), BooleanClause.Occur.MUST);
			}
		}
	}

	private void createQuery() {
		List<Term> terms = getQueryTokens();
		BooleanQuery.Builder mainBuilder = new BooleanQuery.Builder();

		// Only the first token is required: a value analyzed to [red, car] adds a MUST clause for
		// red alone. With no tokens this clause is skipped.
		if (terms.size() > 0) {
			TermQuery query = new TermQuery(terms.get(0));
			mainBuilder.add(query, BooleanClause.Occur.MUST);
		}
		// A null or empty attribute list adds nothing; if there are also no tokens, the
		// BooleanQuery has no clauses and matches no document.
		if (getAttributes() != null && getAttributes().size() > 0) {
			createAttributeQuery(mainBuilder);
		}
		// The wrapper gives every match the same score, however many terms hit.
		_scoreQuery = new ConstantScoreQuery(mainBuilder.build());
	}

	private void extractQueryTokens() {

		// A missing field name or value yields an empty token list instead of running the
		// analyzer.
		if (getExactFieldName() == null || getExactFieldValue() == null) {
			setQueryTokens(new ArrayList<Term>());
		} else {
			setQueryTokens(LuceneAnalyzerBuilder.newTokenExtractor(getAnalyzer(), getExactFieldName())
					.termsFromAnalysis(getExactFieldValue()));
		}
	}

	private String getExactFieldName() {
		return _exactFieldName;
	}

	private String getExactFieldValue() {
		return _exactFieldValue;
	}

	private List<Term> getQueryTokens() {
		return _queryTokens;
	}

	private void setQueryTokens(List<Term> tokens) {
		_queryTokens = tokens;
	}

}
