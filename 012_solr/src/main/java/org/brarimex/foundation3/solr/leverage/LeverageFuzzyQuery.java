/*
 * Builds a fuzzy text query by running the query text through an analyzer into two term lists, one
 * per field, and a length range filter, then turning them into a boolean query scored by a
 * length-based boost. The outer query holds one of two rewriters, picked at construction, and
 * hands rewriting, printing and equality to it. Token extraction happens once, in the rewriter's
 * constructor, so later rewrites reuse the same terms. The new rewriter requires a computed share
 * of single-field terms to match. The old rewriter reads index term statistics to split terms into
 * required and optional groups.
 */
package org.brarimex.foundation3.solr.leverage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.MultiTerms;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermStates;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.queries.function.FunctionScoreQuery;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BooleanQuery.Builder;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.TermQuery;
import org.apache.solr.schema.TrieIntField;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;
import org.brarimex.foundation3.solr.util.StrUtil;

public class LeverageFuzzyQuery extends Query {

	/**
	 * The strategy the outer query delegates to; rewrite receives the reader passed to the outer
	 * query's rewrite.
	 */
	private interface QueryReWriter {
		Query rewrite(IndexReader reader) throws IOException;

		String toString(String field);
	}

	/**
	 * Holds the analyzed terms and length query shared by both strategies; non-static, so
	 * subclasses can read the outer clause limit.
	 */
	private abstract class AbstractQueryReWriter implements QueryReWriter {

		private Analyzer _analyzer;
		private List<Term> _full;
		private String _fullFieldName;
		private String _lengthFieldName;
		private Query _lengthQuery;
		private List<Term> _single;
		private String _singleFieldName;
		private String _text;
		private ValueSource _valueSource;

		/**
		 * Terms and the length query are filled by extractTokens before the constructor returns.
		 */
		AbstractQueryReWriter(Analyzer analyzer, String fullFieldName, String singleFieldName, String lengthFieldName,
		        String text, ValueSource valueSource) {
			_analyzer = analyzer;
			_fullFieldName = fullFieldName;
			_singleFieldName = singleFieldName;
			_lengthFieldName = lengthFieldName;
			_text = text;
			_valueSource = valueSource;
			extractTokens();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			AbstractQueryReWriter that = (AbstractQueryReWriter) o;
			// Covers the derived term lists and length query as well as the inputs, so two
			// rewriters built from equal inputs compare equal.
			return Objects.equals(getAnalyzer(), that.getAnalyzer()) && Objects.equals(getFull(), that.getFull())
			        && Objects.equals(getFullFieldName(), that.getFullFieldName())
			        && Objects.equals(getLengthFieldName(), that.getLengthFieldName())
			        && Objects.equals(getLengthQuery(), that.getLengthQuery())
			        && Objects.equals(getSingle(), that.getSingle())
			        && Objects.equals(getSingleFieldName(), that.getSingleFieldName())
			        && Objects.equals(getText(), that.getText()) && Objects.equals(getValueSource(), that.getValueSource());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getAnalyzer(), getFull(), getFullFieldName(), getLengthFieldName(), getLengthQuery(),
			        getSingle(), getSingleFieldName(), getText(), getValueSource());
		}

		@Override
		public String toString(String field) {
			StringBuilder builder = new StringBuilder(32);
			// Renders as tuqp(full terms,single terms,length query); the field argument is not
			// used.
			builder.append("tuqp").append("(");
			builder.append(getFull()).append(",").append(getSingle());
			builder.append(",").append(getLengthQuery().toString());
			builder.append(")");
			return builder.toString();
		}

		private void setFull(List<Term> full) {
			_full = full;
		}

		private void setLengthQuery(Query lengthQuery) {
			_lengthQuery = lengthQuery;
		}

		private void setSingle(List<Term> single) {
			_single = single;
		}

		private void setText(String text) {
			_text = text;
		}

		/**
		 * An empty list adds nothing; one term adds a bare TermQuery; several terms add a nested
		 * query of SHOULD clauses, so any one of them satisfies it. The boost, when asked for,
		 * wraps whichever query is added.
		 */
		void addQuery(BooleanQuery.Builder builder, List<Term> terms, Occur occur, boolean shouldBoost, float valueBoost) {
			int size = terms.size();
			if (size > 0) {
				if (size == 1) {
					if (shouldBoost)
						builder.add(new BoostQuery(new TermQuery(terms.get(0)), valueBoost), occur);
					else {
						builder.add(new TermQuery(terms.get(0)), occur);
					}
				} else {
					BooleanQuery.Builder temp = new BooleanQuery.Builder();
					for (Term t : terms) {
						temp.add(new TermQuery(t), Occur.SHOULD);
					}
					if (shouldBoost)
						builder.add(new BoostQuery(temp.build(), valueBoost), occur);
					else
						builder.add(temp.build(), occur);
				}
			}
		}

		/**
		 * Both term lists are analyzed from the raw text, and only afterwards is the text
		 * unescaped. The length bounds and the later length boost therefore use the unescaped
		 * length.
		 */
		void extractTokens() {
			Analyzer analyzer = getAnalyzer();
			String queryText = getText();
			setSingle(LuceneAnalyzerBuilder.newTokenExtractor(analyzer, getSingleFieldName())
			        .termsFromAnalysis(queryText));
			setFull(LuceneAnalyzerBuilder.newTokenExtractor(analyzer, getFullFieldName()).termsFromAnalysis(queryText));
			String lengthField = getLengthFieldName();
			setText(StrUtil.unescape(queryText, '\\'));
			// Allows lengths from half to twice the text length, inclusive; e.g. 10 characters
			// give 5 to 20, and 3 characters give 1 to 6.
			int min = getText().length() / 2;
			int max = getText().length() * 2;
			setLengthQuery(TrieIntField.numericDocValuesRangeQuery(lengthField, min, max, true, true, false));
		}

		Analyzer getAnalyzer() {
			return _analyzer;
		}

		List<Term> getFull() {
			return _full;
		}

		String getFullFieldName() {
			return _fullFieldName;
		}

		String getLengthFieldName() {
			return _lengthFieldName;
		}

		Query getLengthQuery() {
			return _lengthQuery;
		}

		List<Term> getSingle() {
			return _single;
		}

		String getSingleFieldName() {
			return _singleFieldName;
		}

		String getText() {
			return _text;
		}

		ValueSource getValueSource() {
			return _valueSource;
		}
	}

	/**
	 * Requires at least a threshold number of single-field terms to match, with the threshold
	 * worked out from the term count and the configured percentage.
	 */
	private class NewQueryReWriter extends AbstractQueryReWriter {

		private int _fiftyPercentWordsMatch;
		private int _fuzzyTreshold;

		public NewQueryReWriter(Analyzer analyzer, String fullFieldName, String singleFieldName, String lengthFieldName,
		        String text, ValueSource valueSource, int fuzzyTreshold, int fiftyPercentWordsMatch) {
			super(analyzer, fullFieldName, singleFieldName, lengthFieldName, text, valueSource);
			_fuzzyTreshold = fuzzyTreshold;
			_fiftyPercentWordsMatch = fiftyPercentWordsMatch;
		}

		@Override
		public boolean equals(Object o) {
			// super.equals has already rejected other classes, so the casts cannot fail.
			return super.equals(o) && _fuzzyTreshold == ((NewQueryReWriter) o)._fuzzyTreshold
			        && _fiftyPercentWordsMatch == ((NewQueryReWriter) o)._fiftyPercentWordsMatch;
		}

		@Override
		public Query rewrite(IndexReader reader) {
			List<Term> single = getSingle();
			List<Term> full = getFull();
			int size = single.size();
			Builder builder = new BooleanQuery.Builder();
			// With one single-field term, that term is required and the full-field terms only add
			// score, boosted by 5.
			if (size == 1) {
				addQuery(builder, full, Occur.SHOULD, true, 5.0f);
				addQuery(builder, single, Occur.MUST, false, 5.0f);
			}
			// With zero single-field terms neither branch runs, and only the length query is
			// required.
			if (size > 1) {
				addQuery(builder, full, Occur.SHOULD, true, 5.0f);
				Builder booleanBuilder = new BooleanQuery.Builder();
				int border = getBorder(single.size());
				Iterator<Term> ite = single.iterator();
				int i = 0;
				while (ite.hasNext()) {
					booleanBuilder.add(new TermQuery(ite.next()), Occur.SHOULD);
					i++;
					// Stops adding clauses once the outer limit is reached; the minimum match
					// count is capped by the same limit in getBorder.
					if (i >= getMaxBooleanClauses()) {
						break;
					}
				}
				booleanBuilder.setMinimumNumberShouldMatch(border);
				builder.add(booleanBuilder.build(), Occur.MUST);
			}
			// Every result has to fall within the length range built in extractTokens.
			builder.add(getLengthQuery(), Occur.MUST);
			return FunctionScoreQuery.boostByValue(builder.build(),
			        new LengthBoostFunction(getValueSource(), getText().length()).asDoubleValuesSource());
		}

		/**
		 * Empty text and text with no digits count as text; all-digit text does not; mixed text
		 * counts when digits are no more than other characters, e.g. "ab12" yes, "a123" no.
		 */
		private boolean doesQueryContainsText() {
			char[] chars = getText().toCharArray();
			int digitCount = 0;
			int otherCharCount = 0;
			for (int i = 0; i < chars.length; i++) {
				if (Character.isDigit(chars[i])) {
					digitCount++;
				} else {
					otherCharCount++;
				}
			}
			if (digitCount == 0) {
				return true;
			}
			if (otherCharCount == 0) {
				return false;
			}
			return digitCount <= otherCharCount;
		}

		private int getBorder(int size) {
			// Mostly numeric text needs just one matching term.
			if (!doesQueryContainsText()) {
				return 1;
			}
			// Up to the configured word count, half the terms must match, rounded down: 3 terms
			// give 1, 4 give 2.
			if (size <= _fiftyPercentWordsMatch) {
				return size / 2;
			}
			int treshold = getFuzzyTreshold();
			// Moves a threshold that is not a multiple of ten to a multiple of ten: 73 gives
			// round(6.8)*10 = 70, 76 gives round(7.1)*10 = 70, 86 gives 80.
			if (treshold % 10 != 0) {
				treshold = (int) (Math.round((getFuzzyTreshold() - 5) / 10.0) * 10.0);
			}
			// The percentage applies to the term count and the result is truncated, e.g. 10 terms
			// at 70 give 7 and 7 terms at 70 give 4.
			int border = (int) ((size * 1.0) * (treshold * 1.0) / 100.0);
			// Example: with max 1024, a border of 1060 becomes 1010 and 1100 becomes 1024, since it
			// never exceeds the clause cap. The result is never below 1.
			if (border >= getMaxBooleanClauses()) {
				border = Math.max(Math.min(border - 50, getMaxBooleanClauses()), 1);
			}
			return border;
		}

		private int getFuzzyTreshold() {
			return _fuzzyTreshold;
		}
	}

	/**
	 * Sorts single-field terms by document frequency and makes the rarer ones required as a group,
	 * adding the more common ones as optional score.
	 */
	private class OldQueryReWriter extends AbstractQueryReWriter {

		public OldQueryReWriter(Analyzer analyzer, String fullFieldName, String singleFieldName, String lengthFieldName,
		        String text, ValueSource valueSource) {
			super(analyzer, fullFieldName, singleFieldName, lengthFieldName, text, valueSource);
		}

		@Override
		public Query rewrite(IndexReader reader) throws IOException {
			List<Term> single = getSingle();
			List<Term> full = getFull();
			int size = single.size();
			Builder builder = new BooleanQuery.Builder();
			if (size == 1) {
				addQuery(builder, full, Occur.SHOULD, true, 5.0f);
				addQuery(builder, single, Occur.MUST, false, 5.0f);
			}
			if (size > 1) {
				addQuery(builder, full, Occur.SHOULD, true, 5.0f);
				// Slots stay null for terms not found in any segment, and for every term when the
				// reader is null.
				TermStates[] contextArray = new TermStates[size];
				Term[] terms = single.toArray(new Term[size]);
				collectTermContext(reader, contextArray, terms);
				List<Pair> set = new ArrayList<>(size);
				for (int i = 0; i < size; i++) {
					set.add(new Pair(contextArray[i], terms[i]));
				}
				// Ascending document frequency, with terms lacking statistics counted as 0 and
				// placed first.
				Collections.sort(set, makeComparator());
				Iterator<Pair> ite = set.iterator();
				Builder low = new BooleanQuery.Builder();
				Builder high = new BooleanQuery.Builder();
				int half = size / 2;
				int i = 0;
				while (ite.hasNext()) {
					Pair pair = addNext(ite, low);
					i++;
					// The required group takes terms until it reaches one with document frequency
					// of 256 or more after more than half the terms, or until it holds 256
					// clauses. E.g. 6 terms with frequencies 0,5,300,400,500,600: half is 3, the
					// 300 term is the third and is kept, and the 400 term is the fourth and ends
					// the loop, so 4 go to low and 2 to high.
					if ((pair.getContext() != null && pair.getContext().docFreq() >= 256 && i > half) || i >= 256)
						break;
				}
				int j = 0;
				// The remaining, more frequent terms go to the optional group, at most 256 of
				// them.
				while (ite.hasNext()) {
					addNext(ite, high);
					if (++j >= 256)
						break;
				}
				if (i > 0) {
					// low holds only SHOULD clauses, so at least one of its terms must match.
					builder.add(low.build(), Occur.MUST);
				}
				if (j > 0) {
					builder.add(high.build(), Occur.SHOULD);
				}
			}
			builder.add(getLengthQuery(), Occur.MUST);
			return FunctionScoreQuery.boostByValue(builder.build(),
			        new LengthBoostFunction(getValueSource(), getText().length()).asDoubleValuesSource());
		}

		private Pair addNext(Iterator<Pair> ite, Builder low) {
			Pair pair = ite.next();
			// Passing the collected statistics lets the TermQuery reuse them instead of looking
			// the term up again.
			low.add(pair.getContext() == null ? new TermQuery(pair.getTerm())
			        : new TermQuery(pair.getTerm(), pair.getContext()), Occur.SHOULD);
			return pair;
		}

		/**
		 * Looks up each query term in each segment and gathers per-segment states into one
		 * TermStates per term, built against the top-level reader context.
		 */
		private void collectTermContext(IndexReader reader, TermStates[] contextArray, Term[] queryTerms)
		        throws IOException {
			if (reader == null) {
				return;
			}
			List<LeafReaderContext> leaves = reader.leaves();
			for (LeafReaderContext context : leaves) {
				for (int i = 0; i < queryTerms.length; i++) {
					Term term = queryTerms[i];
					TermStates termContext = contextArray[i];
					Terms terms = MultiTerms.getTerms(context.reader(), term.field());
					TermsEnum termsEnum;
					if (terms == null ? false
					        : terms == null ? false
					                : ((termsEnum = terms.iterator()) == null ? false
					                        : termsEnum != TermsEnum.EMPTY && termsEnum.seekExact(term.bytes()))) {
						// The first segment holding the term creates its TermStates; later
						// segments register into it.
						if (termContext == null) {
							contextArray[i] = new TermStates(reader.getContext(), termsEnum.termState(), context.ord,
							        termsEnum.docFreq(), termsEnum.totalTermFreq());
						} else {
							termContext.register(termsEnum.termState(), context.ord, termsEnum.docFreq(),
							        termsEnum.totalTermFreq());
						}
					}
				}
			}
		}

		private Comparator<Pair> makeComparator() {
			return new Comparator<Pair>() {

				@Override
				public int compare(Pair o1, Pair o2) {
					int f1 = getDocFreq(o1);
					int f2 = getDocFreq(o2);
					return f1 - f2;
				}

				private int getDocFreq(Pair o1) {
					if (o1.getContext() != null) {
						return o1.getContext().docFreq();
					}
					return 0;
				}
			};
		}

		/**
		 * Pairs a term with its collected statistics, which may be null, so both survive the sort
		 * together.
		 */
		private class Pair {

			private TermStates _context;
			private Term _term;

			Pair(TermStates context, Term term) {
				_context = context;
				_term = term;
			}

			TermStates getContext() {
				return _context;
			}

			Term getTerm() {
				return _term;
			}
		}
	}

	/**
	 * Factory for the package-private constructor; oldBehaviour picks the frequency-based
	 * rewriter, and fuzzyTreshold and fiftyPercentWordsMatch are used only by the other one.
	 */
	public static LeverageFuzzyQuery getInstance(Analyzer analyzer, String text, String singleFieldName,
	        String fullFieldName, String lengthFieldName, ValueSource valueSource, int fuzzyTreshold,
	        boolean oldBehaviour, int maxBooleanClauses, int fiftyPercentWordsMatch) {
		return new LeverageFuzzyQuery(analyzer, text, singleFieldName, fullFieldName, lengthFieldName, valueSource,
		        fuzzyTreshold, oldBehaviour, maxBooleanClauses, fiftyPercentWordsMatch);
	}

	/**
	 * Caps clause counts in the new rewriter; it is read through getMaxBooleanClauses from inner
	 * classes.
	 */
	private int _maxBooleanClauses;

	private QueryReWriter _queryReWriter;

	LeverageFuzzyQuery(Analyzer analyzer, String text, String singleFieldName, String fullFieldName,
	        String lengthFieldName, ValueSource valueSource, int fuzzyTreshold, boolean oldBehaviour,
	        int maxBooleanClauses, int fiftyPercentWordsMatch) {
		_maxBooleanClauses = maxBooleanClauses;
		// Token extraction runs here, inside the rewriter's constructor.
		_queryReWriter = oldBehaviour
		        ? new OldQueryReWriter(analyzer, fullFieldName, singleFieldName, lengthFieldName, text, valueSource)
		        : new NewQueryReWriter(analyzer, fullFieldName, singleFieldName, lengthFieldName, text, valueSource,
		                fuzzyTreshold, fiftyPercentWordsMatch);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof LeverageFuzzyQuery))
			return false;
		LeverageFuzzyQuery that = (LeverageFuzzyQuery) o;
		return _maxBooleanClauses == that._maxBooleanClauses && _queryReWriter.equals(that._queryReWriter);
	}

	private int getMaxBooleanClauses() {
		return _maxBooleanClauses;
	}

	@Override
	public int hashCode() {
		// Built from the rewriter alone; queries that are equal also have equal rewriters, so they
		// hash alike.
		return _queryReWriter.hashCode();
	}

	@Override
	public Query rewrite(IndexReader reader) throws IOException {
		return _queryReWriter.rewrite(reader);
	}

	@Override
	public String toString(String field) {
		return _queryReWriter.toString(field);
	}

	@Override
	public void visit(QueryVisitor queryVisitor) {
	}
}
