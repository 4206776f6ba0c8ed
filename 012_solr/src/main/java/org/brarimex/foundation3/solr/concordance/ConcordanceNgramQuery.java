/*
 * Turns a context's text into one WordNgramQuery per non-whitespace token and combines their
 * scorers into a single Lucene query. getInstance splits the text with a locale word break
 * iterator, flags each token by whether whitespace or a text edge lies before or after it, and
 * counts repeats across all tokens. createWeight builds one weight per sub-query. Its scorer()
 * gives each sub-scorer a mask and a position offset, then picks a single, phrase or sloppy scorer
 * that scores through a ConcordanceNgramCalculator. explain rebuilds the same parts of that score
 * as Explanation nodes.
 */
package org.brarimex.foundation3.solr.concordance;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.BreakIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Weight;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceContext;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceType;
import org.brarimex.foundation3.solr.util.ComponentCache;

/**
 * A Lucene query that collects matches based on a list of
 * {@link WordNgramQuery}, one per word of the context text. A single word uses
 * a single scorer, the phrase type requires all words at consecutive positions,
 * and any other type scores the words loosely.
 */
public class ConcordanceNgramQuery extends Query {

    /**
     * Marker that replaces every whitespace segment in the token list, so any whitespace segment
     * is compared as this one value.
     */
    private static final String WHITESPACE = " ";

    /**
     * Builds the query from the words of the context text.
     *
     * @return the query, or null if the text yields no words
     */
    public static ConcordanceNgramQuery getInstance(ConcordanceContext context) {
        // A null context or empty text returns null before any break iterator is requested.
        if (context == null || StringUtils.isEmpty(context.getText())) {
            return null;
        }

        String text = context.getText();
        List<WordNgramQuery> sub = new LinkedList<>();
        // The break iterator comes from ComponentCache by locale, and setText points it at this
        // text before first() and next() walk the boundaries.
        BreakIterator breaker = ComponentCache.getWordBreakIterator(context.getLocale());
        breaker.setText(text);
        int start = breaker.first();
        int end = breaker.next();

        List<String> tokens = new ArrayList<>();

        // Each pair of adjacent boundaries is one segment, and next() returns DONE after the last
        // one, so every character of the text lands in one token.
        while (end != BreakIterator.DONE) {
            String token = text.substring(start, end);
            // A segment with any whitespace code point counts as whitespace, even if it also holds
            // other characters.
            if (isWhitespace(token)) {
                tokens.add(WHITESPACE);
            } else {
                tokens.add(token);
            }
            start = end;
            end = breaker.next();
        }

        // For the token list a, -, b, space, c this makes four sub-queries: a (skipStart only), -
        // (neither flag), b (skipEnd only) and c (both flags), since the text edges count like
        // whitespace.
        for (int i = 0; i < tokens.size(); i++) {
            String token = tokens.get(i);
            // Whitespace markers never become sub-queries, but punctuation tokens do.
            if (!WHITESPACE.equals(token)) {
                boolean skipStart = false;
                boolean skipEnd = false;
                if ((i - 1) < 0 || tokens.get(i - 1)
                                         .equals(WHITESPACE)) {
                    skipStart = true;
                }
                if ((i + 1) >= tokens.size() || tokens.get(i + 1)
                                                      .equals(WHITESPACE)) {
                    skipEnd = true;
                }

                WordNgramQuery query = WordNgramQuery.getInstance(context, token, skipStart, skipEnd);

                sub.add(query);
            }
        }

        // Text made only of whitespace leaves no sub-queries and returns null, as the empty case
        // above does.
        if (sub.isEmpty()) {
            return null;
        }

        // Every token, whitespace markers included, is offered to every sub-query, so 5 tokens and
        // 4 sub-queries make 20 incrementRepeat calls; the sloppy calculator later compares each
        // getRepeat with getInfoCount to scale coord.
        for (int i = 0; i < tokens.size(); i++) {
            for (WordNgramQuery q : sub) {
                q.incrementRepeat(tokens.get(i));
            }
        }

        return new ConcordanceNgramQuery(sub, context);
    }

    /**
     * Custom method for identifying a token that contains any space type
     * character.
     */
    private static boolean isWhitespace(String text) {
        int codePoint;
        // Steps by code point rather than by char, so a supplementary character's surrogate pair
        // is tested as one code point.
        for (int i = 0; i < text.length(); i += UCharacter.charCount(codePoint)) {
            codePoint = UCharacter.codePointAt(text, i);
            if (UCharacter.isWhitespace(codePoint)) {
                return true;
            }
        }
        return false;
    }

    final private ConcordanceContext _context;

    /**
     * Sub-queries in text order; index i here is index i of the weights and sub-scorers built
     * below.
     */
    final private List<WordNgramQuery> _subQueries;

    /**
     * Constructor for the class.
     */
    public ConcordanceNgramQuery(List<WordNgramQuery> subQueries, ConcordanceContext context) {
        // Keeps the caller's list itself, without copying it.
        _subQueries = subQueries;
        _context = context;
    }

    @Override
    public ConcordanceNgramQuery clone() {
        // Each sub-query is cloned into a new list, while the context object is shared with the
        // copy.
        List<WordNgramQuery> sub = new ArrayList<>(_subQueries.size());
        for (WordNgramQuery q : _subQueries) {
            sub.add(q.clone());
        }
        return new ConcordanceNgramQuery(sub, _context);
    }

    @Override
    public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
        // Weights keep sub-query order, and every sub-weight gets the same score mode and boost.
        List<Weight> weights = new ArrayList<Weight>(_subQueries.size());

        for (WordNgramQuery subQuery : _subQueries) {
            weights.add(subQuery.createWeight(searcher, scoreMode, boost));
        }

        return new Weight(this) {

            @Override
            public Explanation explain(LeafReaderContext context, int doc) throws IOException {
                // Builds a new scorer for this segment, so explaining does not move the iterator
                // of a scorer already in use.
                BaseConcordanceScorer scorer = (BaseConcordanceScorer)scorer(context);
                // Without scores the calculator is the base kind, which holds no norm values, so
                // the breakdown is only built when scores are needed.
                if ((scorer != null) && scoreMode.needsScores()) {
                    int newDoc = scorer.iterator()
                                       .advance(doc);
                    // The score is taken before the docId check; when advance lands past doc it is
                    // not used.
                    float score = scorer.score();
                    if (newDoc == doc) {
                        float sum = 0f;
                        List<Explanation> sumList = new ArrayList<>(weights.size());
                        // Only sub-weights that match doc add to the sum, and their own
                        // explanations become the children.
                        for (Weight w : weights) {
                            Explanation e = w.explain(context, doc);
                            if (e.isMatch()) {
                                sumList.add(e);
                                sum += e.getValue()
                                        .floatValue();
                            }
                        }
                        Explanation sumExpl = Explanation.match(Float.valueOf(sum), "WordScores, sum of:", sumList);
                        // Norm values are positioned on doc and read directly, the same lookup
                        // lengthNormValue performs during scoring.
                        scorer.calculator()
                              .getNormValues()
                              .advanceExact(doc);
                        long len = scorer.calculator()
                                         .getNormValues()
                                         .longValue();
                        Explanation lengthExpl = Explanation.match(Float.valueOf(ConcordanceNgramCalculator.lengthNorm(len)), "LengthNorm[" + len + "]");
                        // These instanceof checks follow the same choice scorer() makes, so a
                        // scorer that is neither single nor phrase is the sloppy kind.
                        if (scorer instanceof ConcordanceSingleScorer) {
                            return Explanation.match(Float.valueOf(score), "ConcordanceSingle, product of:", sumExpl, lengthExpl);
                        }
                        if (scorer instanceof ConcordancePhraseScorer) {
                            // getMultiplier returns the value phrase() stored when score was
                            // computed above; for n words it is 1 + 0.4*(n-1), so 1.8 for three
                            // words.
                            Explanation phraseExpl = Explanation.match(Float.valueOf(((ConcordancePhraseScorer)scorer).calculator()
                                                                                                                      .getMultiplier()), "PhraseMultiplierSqrt");
                            return Explanation.match(Float.valueOf(score), "ConcordanceConjuction, product of:", sumExpl, phraseExpl, lengthExpl);
                        }
                        // The coord loop and calculateMultiplier ran inside score() above, so
                        // these getters return the values for this doc.
                        Explanation sloppyExpl = Explanation.match(Float.valueOf((((ConcordanceSloppyScorer)scorer).calculator()).getMultiplier()), "SloppyMultiplierSqrt");
                        Explanation coord = Explanation.match(Float.valueOf((((ConcordanceSloppyScorer)scorer).calculator()).getCoord()), "Coord");
                        return Explanation.match(Float.valueOf(score), "ConcordanceDisjunction, product of:", sumExpl, sloppyExpl, coord, lengthExpl);
                    }
                }
                // Reached when there is no scorer, when scores are not needed, or when the
                // iterator moved past doc.
                return Explanation.noMatch("None");
            }

            @Override
            public boolean isCacheable(LeafReaderContext leafReaderContext) {
                // Returning false keeps Lucene's query cache from storing results of this weight
                // for any segment.
                return false;
            }

            @Override
            public Scorer scorer(LeafReaderContext context) throws IOException {
                WordNgramScorer[] scorers = new WordNgramScorer[weights.size()];
                int offset = 0;
                ConcordanceType type = _context.getType();

                for (int i = 0; i < weights.size(); i++) {
                    WordNgramScorer scorer = (WordNgramScorer)weights.get(i)
                                                                     .scorer(context);
                    scorers[i] = scorer;
                    // Mask bits are built fresh per word: 0xF0 when case sensitive, 0x03 for any
                    // type but DEFAULT, and for PHRASE 0x08 on all words but the first and 0x04 on
                    // all but the last. A case-sensitive three-word phrase gives 0xF7, 0xFF and
                    // 0xFB.
                    int mask = 0;

                    // Case sensitive matching.
                    if (_context.isCaseSensitive()) {
                        mask |= 0xF0;
                    }

                    if (type != ConcordanceType.DEFAULT) {
                        mask |= 0x03;
                    }

                    if (type == ConcordanceType.PHRASE) {
                        // Every word but the first.
                        if (i != 0) {
                            mask |= 0x08;
                        }
                        // Every word but the last.
                        if (i != (weights.size() - 1)) {
                            mask |= 0x04;
                        }
                    }

                    scorer.setMask(mask);
                    // A non-zero offset makes BaseConcordanceScorer also test the 0x08 bit, which
                    // lines up with the PHRASE mask given to all words but the first.
                    scorer.setOffset(offset);

                    // Each offset is the sum of 127 plus the word position length of every earlier
                    // word, so lengths 2 and 3 give offsets 0, 129 and 259.
                    offset += 127 + scorer.getWordPositionLength();
                }
                BaseConcordanceScorer result = null;
                // One word always uses the single scorer, even for PHRASE; more words use the
                // phrase scorer only for PHRASE and the sloppy scorer otherwise.
                if (scorers.length == 1) {
                    result = new ConcordanceSingleScorer(this, scoreMode.needsScores(), scorers);
                } else if (type == ConcordanceType.PHRASE) {
                    result = new ConcordancePhraseScorer(this, scoreMode.needsScores(), scorers);
                } else {
                    result = new ConcordanceSloppyScorer(this, scoreMode.needsScores(), scorers);
                }

                // Loads norms of the context's field for this segment; only the scoring calculator
                // keeps them, and its lengthNormValue reads them during score().
                result.calculator()
                      .addNormValues(context, _context.getFieldName());
                return result;
            }
        };
    }

    @Override
    public void visit(QueryVisitor visitor) {
        // Intentionally empty; nothing is reported to the visitor.
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.lucene.search.Query#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        ConcordanceNgramQuery that = (ConcordanceNgramQuery)o;
        // Equality and hashCode both compare the context and the sub-query list in order.
        return Objects.equals(_context, that._context) && Objects.equals(_subQueries, that._subQueries);
    }

    public List<WordNgramQuery> getSubQueries() {
        return _subQueries;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.lucene.search.Query#hashCode()
     */
    @Override
    public int hashCode() {
        return Objects.hash(_context, _subQueries);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.lucene.search.Query#toString(java.lang.String)
     */
    @Override
    public String toString(String field) {
        // The field argument is ignored; the output always shows the context's own field, text,
        // case flag, type and locale.
        StringBuilder builder = new StringBuilder("CNQ(");
        builder.append(_context.getFieldName());
        builder.append(":")
                .append(_context.getText());
        builder.append(",")
                .append(_context.isCaseSensitive());
        builder.append(",")
                .append(_context.getType()
                                .toString());
        builder.append(",")
                .append(_context.getLocale()
                                .toString());
        builder.append(")");
        return builder.toString();
    }

}
