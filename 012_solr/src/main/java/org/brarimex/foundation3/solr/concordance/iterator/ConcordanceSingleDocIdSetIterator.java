package org.brarimex.foundation3.solr.concordance.iterator;

import java.io.IOException;

import org.apache.lucene.search.DocIdSetIterator;
import org.brarimex.foundation3.solr.concordance.ConcordanceSingleScorer;
import org.brarimex.foundation3.solr.concordance.WordNgramScorer;

/**
 * Follows only the first sub scorer and never steps the others. The single scorer is notified
 * after every move, including one that ends at NO_MORE_DOCS.
 */
public class ConcordanceSingleDocIdSetIterator extends DocIdSetIterator {

	private ConcordanceSingleScorer _singleScorer;

	private WordNgramScorer[] _subScorers;

	public ConcordanceSingleDocIdSetIterator(WordNgramScorer[] subScorers,
			ConcordanceSingleScorer concordanceSingleScorer) {

		_subScorers = subScorers;
		_singleScorer = concordanceSingleScorer;
	}

	/**
	 * advance to a specified target document number
	 *
	 * @param target
	 * @return doc id
	 * @throws IOException
	 */
	@Override
	public int advance(int target) throws IOException {

		int docId = _subScorers[0].iterator().advance(target);
		_singleScorer.single();
		return docId;
	}

	/**
	 * the estimated cost of iterating the first sub scorer
	 *
	 * @return cost
	 */
	@Override
	public long cost() {

		return _subScorers[0].iterator().cost();
	}

	/**
	 * the current doc
	 *
	 * @return doc id
	 */
	@Override
	public int docID() {

		// Read from the sub scorer itself, so no separate current document is kept.
		return _subScorers[0].docID();
	}

	/**
	 * advance one document in the results set
	 *
	 * @return doc id
	 * @throws IOException
	 */
	@Override
	public int nextDoc() throws IOException {

		int docId = _subScorers[0].iterator().nextDoc();
		_singleScorer.single();
		return docId;
	}
}
