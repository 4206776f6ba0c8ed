/*
 * Provides a function query that scores each document by how many live documents share its term in
 * the given field, or 0 when no other live document has that term. The first scoring call walks
 * every term of the field across the whole index once and marks, in a top-level bit set, each live
 * document whose term occurs in more than one document. Later calls use that set as a quick
 * filter, then count live postings for the document's own term. Readers, doc values, the set and
 * the terms iterator are cached on the FilterMax instance and reused by every leaf and call.
 */
package org.brarimex.foundation3.solr.plugin;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.index.IndexReaderContext;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.MultiBits;
import org.apache.lucene.index.MultiTerms;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.SortedDocValues;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.queries.function.FunctionValues;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.FixedBitSet;
import org.apache.solr.search.BitDocSet;
import org.apache.solr.search.FunctionQParser;
import org.apache.solr.search.SyntaxError;
import org.apache.solr.search.ValueSourceParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicateFQueryParser extends ValueSourceParser {

	private static final Logger LOG = LoggerFactory.getLogger(DuplicateFQueryParser.class);

	@Override
	public ValueSource parse(FunctionQParser fp) throws SyntaxError {
		// The single function argument is taken as the field name.
		return new FilterMax(fp.parseArg());
	}

	/**
	 * Its fields start null and are filled on first use; every FunctionValues it returns reads and
	 * writes them.
	 */
	private class FilterMax extends ValueSource {

		/**
		 * Leaf whose doc values are held in _docVals, compared on each call to detect a leaf
		 * change.
		 */
		LeafReaderContext _old;
		IndexReaderContext _context;
		SortedDocValues _docVals;
		/**
		 * Top-level doc ids whose term has document frequency above one, built once.
		 */
		BitDocSet _set;
		String _field;
		Terms _terms;
		/**
		 * Merged terms iterator, first used for the full scan and then repositioned onto each
		 * scored doc's term.
		 */
		TermsEnum _it;
		/**
		 * Null when the index has no deletions, which the checks below treat as every doc being
		 * live.
		 */
		Bits _liveDocs;

		public FilterMax(String field) {
			_field = field;
		}

		@Override
		public String description() {
			return "duplicates";
		}

		@Override
		public boolean equals(Object o) {
			return false;
		}

		@Override
		public SortField getSortField(boolean reverse) {
			return super.getSortField(reverse);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public FunctionValues getValues(Map context, LeafReaderContext readerContext) throws IOException {
			final LeafReaderContext lrc = readerContext;
			return new FunctionValues() {

				@Override
				public double doubleVal(int doc) {
					// The count is an int, widened here.
					return intVal(doc);
				}

				@Override
				public float floatVal(int doc) {
					return intVal(doc);
				}

				@Override
				public int intVal(int doc) {
					// Only the first call climbs from its leaf to the top-level context; the set,
					// terms and postings all use top-level doc ids.
					if (_context == null) {
						_context = lrc;
						while (!_context.isTopLevel) {
							_context = _context.parent;
						}
					}
					try {
						// Doc values are per leaf and forward-only, so they are reloaded when the
						// leaf changes or an earlier doc is asked for.
						if (!lrc.equals(_old) || (_docVals != null && doc < _docVals.docID())) {
							_docVals = lrc.reader().getSortedDocValues(_field);
							_old = lrc;
						}
						// Field has no sorted doc values in this leaf, so the doc scores 0.
						if (_docVals == null)
							return 0;
						if (_set == null)
							// sized by maxDoc: the set is indexed by top-level doc ids, deleted ones included
							_set = new BitDocSet(new FixedBitSet(_context.reader().maxDoc()));
						if (_liveDocs == null)
							_liveDocs = MultiBits.getLiveDocs(_context.reader());
						// Doc has no value in the field.
						if (!_docVals.advanceExact(doc))
							return 0;
						// The doc's ordinal is turned into term bytes so the term can be looked up
						// in the merged index terms.
						BytesRef termContent = _docVals.lookupOrd(_docVals.ordValue());
						if (termContent == null)
							return 0;
						PostingsEnum pEnum;
						// Built once for the whole index; later calls skip the scan.
						if (_terms == null) {
							_terms = MultiTerms.getTerms(_context.reader(), _field);
							if (_terms == null)
								return 0;
							_it = _terms.iterator();
							while (_it.next() != null) {
								// Terms held by one document cannot be duplicates; docFreq also
								// counts deleted docs, so those are skipped below.
								if (_it.docFreq() > 1) {
									pEnum = _it.postings(null);
									while (pEnum.nextDoc() != PostingsEnum.NO_MORE_DOCS) {
										if (_liveDocs != null && !_liveDocs.get(pEnum.docID()))
											continue;
										_set.getBits().set(pEnum.docID());
									}
								}
							}
						}
						// Leaf-relative doc id is shifted by docBase, e.g. doc 5 in a leaf with
						// docBase 1000 checks bit 1005.
						if (!_set.exists(doc + lrc.docBase))
							return 0;
						int total = 0;
						// Seeking the doc's own term lets its postings be counted, e.g. three live
						// docs sharing "abc" each score 3.
						_it.seekExact(termContent);
						pEnum = _it.postings(null);
						while (pEnum.nextDoc() != PostingsEnum.NO_MORE_DOCS) {
							if (_liveDocs != null && !_liveDocs.get(pEnum.docID()))
								continue;
							total++;
						}
						// A term marked by its deleted copies may be held by one live document only.
						return total > 1 ? total : 0;
					} catch (IOException e) {
						// An IO failure is logged and the doc scores 0.
						LOG.error(e.getMessage());
						return 0;
					}
				}

				@Override
				public String toString(int doc) {
					return Float.toString(floatVal(doc));
				}
			};
		}

		@Override
		public int hashCode() {
			// Hash built from the class and field name, e.g. the same field always gives the same
			// hash.
			return getClass().hashCode() + _field.hashCode() * 29;
		}
	}
}
