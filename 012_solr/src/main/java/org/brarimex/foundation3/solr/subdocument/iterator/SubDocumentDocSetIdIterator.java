package org.brarimex.foundation3.solr.subdocument.iterator;

import java.io.IOException;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.util.SmallFloat;
import org.brarimex.foundation3.solr.subdocument.SubScorer;

/**
 * Matches the documents whose whole text occurs in the query text: every position of the document
 * holds a query term, at the query positions that keep the document's order without gaps. The
 * document length comes from its norm, which holds the term count; without norms the document is
 * taken to end at its last matched position. getFreq() tells how often the document occurs in the
 * query, so for the query "a b c a b" the document "a b" has the frequency 2.
 */
public class SubDocumentDocSetIdIterator extends DocIdSetIterator {

	private int _doc;

	private int _freq;

	private final NumericDocValues _norms;

	private final int _numScorers;

	private final SubScorer[] _scorers;

	/**
	 * Scratch space of match(doc): the document positions covered per shift.
	 */
	private final Map<Integer, BitSet> _shifts = new HashMap<>();

	public SubDocumentDocSetIdIterator(SubScorer[] scorers, int numScorers, int doc, NumericDocValues norms,
			int freq) {
		_scorers = scorers;
		_numScorers = numScorers;
		_doc = doc;
		_norms = norms;
		_freq = freq;
	}

	/**
	 * Moves every sub-scorer to target or beyond, then takes the smallest document among them
	 * until one of them matches.
	 */
	@Override
	public int advance(int target) throws IOException {
		while (true) {
			int doc = NO_MORE_DOCS;
			for (int i = 0; i < _numScorers; i++) {
				DocIdSetIterator ite = _scorers[i].iterator();
				int d = ite.docID() < target ? ite.advance(target) : ite.docID();
				doc = Math.min(doc, d);
			}
			if (doc == NO_MORE_DOCS || match(doc)) {
				_doc = doc;
				return doc;
			}
			target = doc + 1;
		}
	}

	@Override
	public long cost() {
		long cost = 0;
		for (int i = 0; i < _numScorers; i++) {
			cost += _scorers[i].iterator().cost();
		}
		return cost;
	}

	@Override
	public int docID() {
		return _doc;
	}

	/**
	 * @return how many times the current document occurs in the query text
	 */
	public int getFreq() {
		return _freq;
	}

	@Override
	public int nextDoc() throws IOException {
		return advance(_doc + 1);
	}

	/**
	 * Collects, for every shift between query and document positions, the document positions it
	 * covers. Each shift that covers the whole document is one occurrence.
	 */
	private boolean match(int doc) throws IOException {
		_shifts.clear();
		int length = -1;
		if (_norms != null && _norms.advanceExact(doc)) {
			length = SmallFloat.byte4ToInt((byte) _norms.longValue());
		}
		int last = -1;
		for (int i = 0; i < _numScorers; i++) {
			if (_scorers[i].docID() != doc) {
				continue;
			}
			PostingsEnum postings = _scorers[i].getPostings();
			Collection<Integer> ids = _scorers[i].getIds();
			for (int j = postings.freq(); j > 0; j--) {
				int pos = postings.nextPosition();
				last = Math.max(last, pos);
				for (Integer id : ids) {
					_shifts.computeIfAbsent(id - pos, k -> new BitSet()).set(pos);
				}
			}
		}
		if (length < 0) {
			length = last + 1;
		}
		_freq = 0;
		for (BitSet covered : _shifts.values()) {
			if (length > 0 && covered.nextClearBit(0) >= length) {
				_freq++;
			}
		}
		return _freq > 0;
	}
}
