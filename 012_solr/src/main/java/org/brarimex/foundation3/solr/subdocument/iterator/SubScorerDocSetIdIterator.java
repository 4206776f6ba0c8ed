package org.brarimex.foundation3.solr.subdocument.iterator;

import java.io.IOException;

import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.search.DocIdSetIterator;

/**
 * Walks the postings of one term. The document reported before the first move is the one given to
 * the constructor, -1 for a fresh postings list.
 */
public class SubScorerDocSetIdIterator extends DocIdSetIterator {

	private int _doc;

	private final PostingsEnum _postings;

	public SubScorerDocSetIdIterator(PostingsEnum postings, int doc) {
		_postings = postings;
		_doc = doc;
	}

	@Override
	public int advance(int target) throws IOException {
		_doc = _postings.advance(target);
		return _doc;
	}

	@Override
	public long cost() {
		return _postings.cost();
	}

	@Override
	public int docID() {
		return _doc;
	}

	@Override
	public int nextDoc() throws IOException {
		_doc = _postings.nextDoc();
		return _doc;
	}
}
