/*
 * Lucene query that boosts documents whose numeric field falls in given ranges. The constructor
 * builds one doc-values range query per attribute and keeps it in a map keyed by that attribute.
 * Rewrite then turns them into a BooleanQuery of optional clauses, each boosted by its attribute's
 * priority, so a document gathers boosts from every range it matches. getMaxScore gives the
 * matching upper bound for the boost factor.
 */
package org.brarimex.foundation3.solr.leverage;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.solr.schema.TrieLongField;

public class LeverageAttributeRangeQuery extends Query {

	private List<LeverageRangeAtribute> _attributes;

	/**
	 * Keyed by attribute, so attributes that are equal as map keys keep only the last query put,
	 * and rewrite visits them in hash order, not list order.
	 */
	private Map<LeverageRangeAtribute, Query> _rangeQueries;

	public static LeverageAttributeRangeQuery getInstance(List<LeverageRangeAtribute> rangeAttributes) {
		return new LeverageAttributeRangeQuery(rangeAttributes);
	}

	LeverageAttributeRangeQuery(List<LeverageRangeAtribute> rangeAttributes) {
		_attributes = rangeAttributes;
		_rangeQueries = new HashMap<>();
		createQuery();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		LeverageAttributeRangeQuery that = (LeverageAttributeRangeQuery) o;
		return Objects.equals(_attributes, that._attributes) && Objects.equals(_rangeQueries, that._rangeQueries);
	}

	/**
	 * Multiplies only priorities above 1 and adds a 10% margin when the product exceeds 1:
	 * priorities 2, 0.5 and 3 give 6 × 1.1 = 6.6, while none above 1 gives 1.
	 */
	public float getMaxScore() {
		float maxScore = 1;
		List<LeverageRangeAtribute> rangeAttributes = getAttributes();
		for (LeverageRangeAtribute rangeAtribute : rangeAttributes) {
			if (rangeAtribute.getPriority() > 1) {
				maxScore *= rangeAtribute.getPriority();
			}
		}

		if (maxScore > 1) {
			maxScore *= 1.1;
		}
		return maxScore;
	}

	@Override
	public int hashCode() {
		return Objects.hash(_attributes, _rangeQueries);
	}

	@Override
	public Query rewrite(IndexReader reader) throws IOException {
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		for (LeverageRangeAtribute rangeAttribute : _rangeQueries.keySet()) {
			// Each inner query is rewritten first; all clauses are SHOULD, so a document needs to
			// fall into just one range to match.
			builder.add(new BoostQuery(_rangeQueries.get(rangeAttribute).rewrite(reader), rangeAttribute.getPriority()),
					BooleanClause.Occur.SHOULD);
		}
		return builder.build();
	}

	@Override
	public void visit(QueryVisitor queryVisitor) {
	}

	@Override
	public String toString(String s) {
		StringBuilder builder = new StringBuilder(32);
		builder.append(LeverageConstants.NAME).append(LeverageConstants.OPEN_CURL);
		builder.append(getAttributes());
		builder.append(LeverageConstants.CLOSE_CURL);
		return builder.toString();
	}

	private void createQuery() {
		List<LeverageRangeAtribute> rangeAttributes = getAttributes();
		for (LeverageRangeAtribute rangeAttribute : rangeAttributes) {

			Query rangeQuery = TrieLongField.numericDocValuesRangeQuery(rangeAttribute.getFieldName(),
					rangeAttribute.getFrom(), rangeAttribute.getTo(), rangeAttribute.isIncludeStart(),
					rangeAttribute.isIncludeEnd(), false);
			_rangeQueries.put(rangeAttribute, rangeQuery);
		}
	}

	private List<LeverageRangeAtribute> getAttributes() {
		return _attributes;
	}
}
