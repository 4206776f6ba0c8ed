package org.brarimex.foundation3.solr.leverage;

import java.io.IOException;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Weight;

/**
 * Matches the documents that the fuzzy or the exact query matches. The score puts every exact match
 * above every fuzzy one: an exact match adds EXACT_BOOST to the fuzzy score, which is first brought
 * below FULL_BOOST. The sum is then raised by the attribute and range priorities the document
 * matches, taken relative to their maximum, so it at most doubles.
 */
public class LeverageWeight extends Weight {

	private final Weight _attribute;

	private final Weight _exact;

	private final Weight _fuzzy;

	private final float _maxAttributeScore;

	private final Weight _range;

	public LeverageWeight(Query query, Weight exact, Weight attribute, Weight fuzzy, Weight range,
			float maxAttributeScore) {
		super(query);
		_exact = exact;
		_attribute = attribute;
		_fuzzy = fuzzy;
		_range = range;
		_maxAttributeScore = maxAttributeScore;
	}

	@Override
	public Explanation explain(LeafReaderContext context, int doc) throws IOException {
		Scorer scorer = scorer(context);
		if (scorer.iterator().advance(doc) == doc) {
			return Explanation.match(scorer.score(), LeverageConstants.NAME);
		}
		return Explanation.noMatch(LeverageConstants.NAME);
	}

	/**
	 * The sub-weights may carry scores, so the result is not cached.
	 */
	@Override
	public boolean isCacheable(LeafReaderContext ctx) {
		return false;
	}

	@Override
	public Scorer scorer(LeafReaderContext context) throws IOException {
		return new LeverageScorer(scorer(_exact, context), scorer(_fuzzy, context), scorer(_attribute, context),
				scorer(_range, context));
	}

	/**
	 * A segment where a sub-query matches nothing gets a scorer that matches nothing.
	 */
	private Scorer scorer(Weight weight, LeafReaderContext context) throws IOException {
		Scorer scorer = weight.scorer(context);
		return scorer != null ? scorer : new ConstantScorer(this);
	}

	/**
	 * Score of the sub-scorer on doc, or 0 when it does not match doc.
	 */
	private static float scoreOn(Scorer scorer, int doc) throws IOException {
		return move(scorer, doc) == doc ? scorer.score() : 0f;
	}

	/**
	 * Advances the sub-scorer to target when it is behind, and gives its document.
	 */
	private static int move(Scorer scorer, int target) throws IOException {
		int doc = scorer.docID();
		return doc < target ? scorer.iterator().advance(target) : doc;
	}

	private class LeverageScorer extends Scorer {

		private final Scorer _attributeScorer;

		private final Scorer _exactScorer;

		private final Scorer _fuzzyScorer;

		private final DocIdSetIterator _iterator;

		private final Scorer _rangeScorer;

		LeverageScorer(Scorer exact, Scorer fuzzy, Scorer attribute, Scorer range) {
			super(LeverageWeight.this);
			_exactScorer = exact;
			_fuzzyScorer = fuzzy;
			_attributeScorer = attribute;
			_rangeScorer = range;
			_iterator = new DocIdSetIterator() {

				private int _doc = -1;

				@Override
				public int advance(int target) throws IOException {
					_doc = Math.min(move(_exactScorer, target), move(_fuzzyScorer, target));
					return _doc;
				}

				@Override
				public long cost() {
					return _exactScorer.iterator().cost() + _fuzzyScorer.iterator().cost();
				}

				@Override
				public int docID() {
					return _doc;
				}

				@Override
				public int nextDoc() throws IOException {
					return advance(_doc + 1);
				}
			};
		}

		@Override
		public int docID() {
			return _iterator.docID();
		}

		@Override
		public float getMaxScore(int upTo) throws IOException {
			return Float.MAX_VALUE;
		}

		@Override
		public DocIdSetIterator iterator() {
			return _iterator;
		}

		/**
		 * For example, a fuzzy score of 1 gives 2.5, an exact match with it 12.5, and matching
		 * attributes worth half of the maximum make that 18.75.
		 */
		@Override
		public float score() throws IOException {
			int doc = docID();
			float fuzzy = scoreOn(_fuzzyScorer, doc);
			float result = LeverageConstants.FULL_BOOST * fuzzy / (fuzzy + 1);
			if (_exactScorer.docID() == doc) {
				result += LeverageConstants.EXACT_BOOST;
			}
			float attribute = Math.max(scoreOn(_attributeScorer, doc), 1f) * Math.max(scoreOn(_rangeScorer, doc), 1f);
			return result * (1 + Math.min(attribute / _maxAttributeScore, 1f));
		}
	}
}
