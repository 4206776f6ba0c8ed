/*
 * Scorer that matches no documents and scores zero: its iterator reports no position before use
 * and jumps straight to the end on the first move, whatever the target.
 */
package org.brarimex.foundation3.solr.leverage;

import java.io.IOException;

import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Weight;

public class ConstantScorer extends Scorer {

	/**
	 * docID() reads this iterator, so the scorer's position always follows the iterator's
	 * exhausted flag.
	 */
	private DocIdSetIterator _iterator;

	protected ConstantScorer(Weight weight) {
		super(weight);
		_iterator = new ConstantDocSetIdIterator();
	}

	@Override
	public int docID() {
		return _iterator.docID();
	}

	@Override
	public float getMaxScore(int upTo) throws IOException {
		return 0;
	}

	@Override
	public DocIdSetIterator iterator() {
		return _iterator;
	}

	@Override
	public float score() throws IOException {
		return 0;
	}

	private class ConstantDocSetIdIterator extends DocIdSetIterator {

		boolean _exhausted = false;

		@Override
		public int advance(int target) throws IOException {
			_exhausted = true;
			return DocIdSetIterator.NO_MORE_DOCS;
		}

		@Override
		public long cost() {
			return 0;
		}

		@Override
		public int docID() {
			// -1 until nextDoc or advance has been called, then NO_MORE_DOCS, which is how Lucene
			// expects an unpositioned and then exhausted iterator to report.
			return _exhausted ? DocIdSetIterator.NO_MORE_DOCS : -1;
		}

		@Override
		public int nextDoc() throws IOException {
			_exhausted = true;
			return DocIdSetIterator.NO_MORE_DOCS;
		}

	}
}
