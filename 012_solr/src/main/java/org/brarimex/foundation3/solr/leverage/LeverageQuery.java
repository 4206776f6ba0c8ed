/*
 * Combines an exact query, a fuzzy query, an attribute priority query and an attribute range query
 * into one query whose weight is a LeverageWeight built from the four sub-weights and a combined
 * attribute score cap. The exact and attribute queries are taken as constant-score queries at
 * construction. The fuzzy and range queries are rewritten against the reader in rewrite and
 * stored. createWeight reads the stored results, so rewrite must run on an instance before
 * createWeight.
 */
package org.brarimex.foundation3.solr.leverage;

import java.io.IOException;
import java.util.Objects;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Weight;

public class LeverageQuery extends Query {

	public static LeverageQuery getInstance(LeverageExactQuery exactQuery, LeverageFuzzyQuery fuzzyQuery,
	        LeverageAttributePriorityQuery attributeQuery, LeverageAttributeRangeQuery rangeQuery,
	        float maxAttributeScore) {
		return new LeverageQuery(exactQuery, fuzzyQuery, attributeQuery, rangeQuery, maxAttributeScore);
	}

	private Query _attributeConstantQuery;
	private Query _attributeRangeQuery;
	private ConstantScoreQuery _exactConstantQuery;

	private Query _fuzzyBoostedQuery;

	private LeverageFuzzyQuery _fuzzyQuery;

	private LeverageAttributeRangeQuery _leverageRangeQuery;

	private float _maxAttributeScore;

	private float _maxRangeAttributeScore;

	LeverageQuery(LeverageExactQuery exactQuery, LeverageFuzzyQuery fuzzyQuery,
	        LeverageAttributePriorityQuery attributeQuery, LeverageAttributeRangeQuery leverageRangeQuery,
	        float attributeMaxScore) {
		// Takes the wrapped queries out of the exact and attribute objects here; the range object
		// is kept and rewritten later.
		_exactConstantQuery = exactQuery.getQuery();
		_fuzzyQuery = fuzzyQuery;
		_attributeConstantQuery = attributeQuery.getQuery();
		_maxAttributeScore = attributeMaxScore;
		_leverageRangeQuery = leverageRangeQuery;
		_maxRangeAttributeScore = _leverageRangeQuery.getMaxScore();
	}

	@Override
	public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
		Weight attributeWeight = getAttributeWeight(searcher, scoreMode, boost);
		Weight fuzzyWeight = getFuzzyWeight(searcher, scoreMode, boost);
		Weight exactWeight = getExactWeight(searcher, scoreMode, boost);
		Weight rangeWeight = getAttributeRangeWeight(searcher, scoreMode, boost);
		float maxAttributeScore = getMaxAttributeScore();
		return new LeverageWeight(this, exactWeight, attributeWeight, fuzzyWeight, rangeWeight, maxAttributeScore);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		LeverageQuery that = (LeverageQuery) o;
		// Includes the rewritten fuzzy and range queries, which stay null until rewrite has run.
		return (Float.compare(that._maxAttributeScore, _maxAttributeScore) == 0
		        && Float.compare(that._maxRangeAttributeScore, _maxRangeAttributeScore) == 0
		        && Objects.equals(_attributeConstantQuery, that._attributeConstantQuery)
		        && Objects.equals(_attributeRangeQuery, that._attributeRangeQuery)
		        && Objects.equals(_exactConstantQuery, that._exactConstantQuery)
		        && Objects.equals(_fuzzyBoostedQuery, that._fuzzyBoostedQuery)
		        && Objects.equals(_fuzzyQuery, that._fuzzyQuery)
		        && Objects.equals(_leverageRangeQuery, that._leverageRangeQuery));
	}

	public Query getBoostedFuzzyQuery() {
		return _fuzzyBoostedQuery;
	}

	@Override
	public int hashCode() {
		return Objects.hash(_attributeConstantQuery, _attributeRangeQuery, _exactConstantQuery, _fuzzyBoostedQuery,
		        _fuzzyQuery, _leverageRangeQuery, _maxAttributeScore, _maxRangeAttributeScore);
	}

	@Override
	public Query rewrite(IndexReader reader) throws IOException {
		// Stores the rewrites on this instance and returns this instead of a new query, so the
		// rewritten parts are held by the object itself.
		_fuzzyBoostedQuery = _fuzzyQuery.rewrite(reader);
		_attributeRangeQuery = _leverageRangeQuery.rewrite(reader);
		return this;
	}

	@Override
	public void visit(QueryVisitor queryVisitor) {
	}

	@Override
	public String toString(String field) {
		StringBuilder builder = new StringBuilder(32);
		// Prints the same fixed text for every instance, whatever the field.
		builder.append("tuqp");
		return builder.toString();
	}

	private Query getAttributeConstantQuery() {
		return _attributeConstantQuery;
	}

	private Query getAttributeRangeBoostQuery() {
		return _attributeRangeQuery;
	}

	private Weight getAttributeRangeWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost)
	        throws IOException {
		return getAttributeRangeBoostQuery().createWeight(searcher, scoreMode, boost);
	}

	private Weight getAttributeWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
		return getAttributeConstantQuery().createWeight(searcher, scoreMode, boost);
	}

	private ConstantScoreQuery getExactConstantQuery() {
		return _exactConstantQuery;
	}

	private Weight getExactWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
		return getExactConstantQuery().createWeight(searcher, scoreMode, boost);
	}

	private Weight getFuzzyWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
		return getBoostedFuzzyQuery().createWeight(searcher, scoreMode, boost);
	}

	private float getMaxAttributeRangeScore() {
		return _maxRangeAttributeScore;
	}

	private float getMaxAttributeScore() {
		// The cap passed to the weight is the product of both maxima, e.g. 2.0 and 3.0 give 6.0.
		return (_maxAttributeScore) * getMaxAttributeRangeScore();
	}
}
