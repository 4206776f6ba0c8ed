/*
 * Builds a Lucene query for one word of concordance text. The word is cut into four-code-point
 * chunks, and each chunk is stored as a case-folded term beside a mask byte. When the length is
 * not a multiple of four, an overlapping final chunk is added. getInstance also derives two offset
 * corrections, one from the chunk remainder and one from the character types at the end of the
 * word. createWeight looks up term statistics once and builds a shared calculator weighted by the
 * text. Per segment, it then gives a WordNgramScorer one postings holder per term, each with its
 * offset and boundary mask bits.
 */
package org.brarimex.foundation3.solr.concordance;

import com.ibm.icu.text.UTF16;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.lucene.index.IndexReaderContext;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermState;
import org.apache.lucene.index.TermStates;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Weight;
import org.brarimex.foundation3.solr.model.analyzer.CharacterType;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceContext;
import org.brarimex.foundation3.solr.util.ICUHelper;

public class WordNgramQuery extends Query {

    private ConcordanceContext _context;

    /**
     * Holds the code-point count modulo four, from 0 to 3. When it is nonzero and there are
     * several terms, the last term overlaps the one before it, and its offset is shifted by this
     * amount.
     */
    private int _lastOffsetCorrection;

    /**
     * These masks stay index-aligned with _terms, because addTermAndMask always appends to both
     * lists together.
     */
    private LinkedList<Byte> _masks;

    /**
     * Counts the extra occurrences recorded by incrementRepeat. getInstance starts it at 0, and
     * createWeight hands it to each WordNgramScorer.
     */
    private int _repeat;

    /**
     * When set, this flag adds mask bit 4 to the last term; _skipStart adds bit 8 to the first
     * term.
     */
    private boolean _skipEnd;

    private boolean _skipStart;

    private LinkedList<Term> _terms;

    private String _text;

    /**
     * Passed to every scorer as its offset correction; getInstance shows how it is counted.
     */
    private int _totalOffsetCorrection;

    public static WordNgramQuery getInstance(ConcordanceContext context,
            String text,
            boolean skipStart,
            boolean skipEnd) {
        // StringUtils.isEmpty rejects both null and empty text before chunking, so every query
        // ends up with at least one term.
        if (StringUtils.isEmpty(text)) {
            throw new IllegalStateException(Messages.getString("WordNgramQuery.0")); //$NON-NLS-1$
        }

        String fieldName = context.getFieldName();
        LinkedList<Term> terms = new LinkedList<>();
        LinkedList<Byte> masks = new LinkedList<>();

        int codePointCount = 0;
        int wc = 0;

        ULocale locale = context.getLocale();

        // i moves in code units and j marks where the current chunk starts. Every fourth code
        // point flushes text[j, i) as a term, so a surrogate pair is never split across chunks.
        for (int i = 0, j = 0; i < text.length();) {
            int codePoint = UTF16.charAt(text, i);
            i += UTF16.getCharCount(codePoint);

            wc++;
            codePointCount++;

            if (4 == wc) {
                addTermAndMask(fieldName, text.substring(j, i), terms, masks, locale);
                wc = 0;
                j = i;
            }
        }

        int totalOffsetCorrection;
        // For example, ten code points give m = 2 full chunks and lastOffsetCorrection = 2.
        int m = codePointCount / 4;
        int lastOffsetCorrection = codePointCount % 4;
        // With fewer than four code points the loop added no term, so the whole text becomes the
        // only term and the correction is 0.
        if (m <= 0) {
            addTermAndMask(fieldName, text, terms, masks, locale);
            totalOffsetCorrection = (codePointCount <= 3) ? 0 : codePointCount - 3;
        } else {
            if (lastOffsetCorrection != 0) {
                // Walks back four code points from the end, treating a surrogate pair as one step.
                // With ten code points this adds the last four, which overlap two of the second
                // chunk. Validate.isTrue throws IllegalArgumentException if a trail surrogate has
                // no lead before it.
                for (int i = text.length(), j = 0;;) {
                    if (UTF16.isTrailSurrogate(text.charAt(--i))) {
                        Validate.isTrue(UTF16.isLeadSurrogate(text.charAt(--i)));
                    }

                    if (4 == ++j) {
                        addTermAndMask(fieldName,
                                text.substring(i, text.length()),
                                terms,
                                masks,
                                locale);
                        break;
                    }
                }
            }

            // Any word of four or more code points starts at 1 before the end-character
            // adjustments below.
            totalOffsetCorrection = 1;
        }

        CharacterType p = null, t = null;
        if (codePointCount < 2) {
            // do nothing
        } else {
            // walk back from the end: t is the last code point, p the one before it
            int i = text.length();
            // This loop runs once: j reaches 2 right after the last code point is read.
            for (int j = 1;;) {
                if (UTF16.isTrailSurrogate(text.charAt(--i))) {
                    Validate.isTrue(UTF16.isLeadSurrogate(text.charAt(--i)));
                }

                t = ICUHelper.getCharacterType(UTF16.charAt(text, i));

                // For example, with five code points ending in a HAN-type character, the
                // correction goes from 1 to 2 here.
                if ((t == CharacterType.HAN) || (t == CharacterType.HANGUL)) {
                    totalOffsetCorrection++;
                }

                if (2 == ++j) {
                    break;
                }
            }

            // The second-to-last code point is read only when there are at least three. The
            // correction rises again if the last code point is HAN or HANGUL, or if the last two
            // are both KANA. No rise happens if ICUHelper reports the single char at the
            // second-to-last position as a Japanese voice character. In the five-code-point
            // example this gives 3.
            if (codePointCount > 2) {
                for (;;) {
                    if (UTF16.isTrailSurrogate(text.charAt(--i))) {
                        Validate.isTrue(UTF16.isLeadSurrogate(text.charAt(--i)));
                    }

                    p = ICUHelper.getCharacterType(UTF16.charAt(text, i));

                    if (((t == CharacterType.HAN) || (t == CharacterType.HANGUL)
                            || ((p == CharacterType.KANA) && (t == CharacterType.KANA)))
                            && !ICUHelper.isJapaneseVoiceCharacter(text.charAt(i))) {
                        totalOffsetCorrection++;
                    }

                    break;
                }
            }
        }

        // Every new query starts with a repeat count of 0.
        return new WordNgramQuery(context, text, terms, masks, totalOffsetCorrection,
                lastOffsetCorrection, skipStart, skipEnd, 0);
    }

    private WordNgramQuery(ConcordanceContext context,
            String text,
            LinkedList<Term> terms,
            LinkedList<Byte> masks,
            int totalOffsetCorrection,
            int lastOffsetCorrection,
            boolean skipStart,
            boolean skipEnd,
            int repeat) {
        this._text = text;
        this._context = context;
        this._terms = terms;
        this._masks = masks;
        this._totalOffsetCorrection = totalOffsetCorrection;
        this._lastOffsetCorrection = lastOffsetCorrection;
        this._skipStart = skipStart;
        this._skipEnd = skipEnd;
        this._repeat = repeat;
    }

    @Override
    public WordNgramQuery clone() {
        // The copy shares the same term and mask lists and copies only the scalars, so a later
        // incrementRepeat on either query leaves the other unchanged.
        return new WordNgramQuery(_context, _text, _terms, _masks, _totalOffsetCorrection,
                _lastOffsetCorrection, _skipStart, _skipEnd, _repeat);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.lucene.search.Query#createWeight(org.apache.lucene.search.IndexSearcher,
     * org.apache.lucene.search.ScoreMode, float)
     */
    @Override
    public Weight createWeight(IndexSearcher searcher, final ScoreMode scoreMode, float boost)
            throws IOException {
        // Term states are gathered once, against the top-level reader, for every term. Each
        // segment scorer can then fetch its TermState without another dictionary search. Term
        // statistics are collected only when scores are needed.
        final HashMap<Term, TermStates> termContexts = new HashMap<>();
        IndexReaderContext context = searcher.getTopReaderContext();
        for (Term term : _terms) {
            TermStates state = TermStates.build(context, term, scoreMode.needsScores());
            termContexts.put(term, state);
        }

        // One calculator serves every scorer this weight creates. Its weight is set here from the
        // whole text, and a non-scoring mode gets the no-op calculator.
        final WordNgramCalculator calc = WordNgramCalculator.newInstance(scoreMode.needsScores());
        calc.addWeight(_text);

        Weight weight = new Weight(this) {
            @Override
            public Explanation explain(LeafReaderContext context, int doc) throws IOException {
                // A fresh scorer is built for each call, so advancing it does not move any scorer
                // used for collecting. The result is a match only when advance lands exactly on
                // doc.
                WordNgramScorer scorer = (WordNgramScorer) scorer(context);
                if (scorer != null && scoreMode.needsScores()) {
                    int newDoc = scorer.iterator().advance(doc);
                    if (newDoc == doc) {
                        float score = scorer.score();
                        // The child entries report the multiplier, the text's wordWeight value and
                        // the info count.
                        Explanation e1 = Explanation.match(scorer.getScoreMultiplier(),
                                "ScoreMultiplier", new Explanation[0]); //$NON-NLS-1$
                        Explanation e2 = Explanation.match(WordNgramCalculator.wordWeight(_text), "WeightSqrt", //$NON-NLS-1$
                                new Explanation[0]);
                        Explanation e3 = Explanation.match(scorer.getInfoCount(), "CountRecip", //$NON-NLS-1$
                                new Explanation[0]);
                        return Explanation.match(score, "WordScore, product of:", //$NON-NLS-1$
                                new Explanation[] { e1, e2, e3 });
                    }
                }
                return Explanation.noMatch(Messages.getString("WordNgramQuery.2"), //$NON-NLS-1$
                        new Explanation[0]);
            }

            public boolean isCacheable(LeafReaderContext leafReaderContext) {
                // Returning false keeps Lucene's query cache from storing this weight's
                // per-segment results.
                return false;
            }

            @Override
            public Scorer scorer(LeafReaderContext context) throws IOException {
                // Terms and masks are read in step, which relies on the aligned order produced by
                // addTermAndMask.
                int termsLength = _terms.size();

                WordNgramScorer.PostingsHolder[] holders = new WordNgramScorer.PostingsHolder[termsLength];

                Iterator<Term> termIte = _terms.iterator();
                Iterator<Byte> maskIte = _masks.iterator();

                for (int i = 0; i < termsLength; i++) {
                    Term term = termIte.next();
                    PostingsEnum postings = getPostings(termContexts, context, term);
                    // If any term is absent from this segment, holders becomes null and the loop
                    // stops. The scorer is still built, with a null holder array.
                    if (postings == null) {
                        holders = null;
                        break;
                    }

                    // Widens the stored byte to the range 0 to 255, so mask bits above 0x7f do not
                    // sign-extend.
                    int mask = maskIte.next() & 0xff;

                    int offset;
                    // Only the overlapping last term of a multi-term word is shifted. For ten code
                    // points, i = 2 gives (2 - 1) * 4 + 2 = 6, the start of the last four code
                    // points, while the earlier terms get 0 and 4.
                    if ((i != 0) && (i == termsLength - 1) && (_lastOffsetCorrection != 0)) {
                        offset = (i - 1) * 4 + _lastOffsetCorrection;
                    } else {
                        offset = i * 4;
                    }

                    // The first term gets bit 2 and the last term gets bit 1, so a one-term query
                    // gets both. The skip flags add bit 8 at the start and bit 4 at the end.
                    if (i == 0) {
                        mask |= 2;
                        if (_skipStart) {
                            mask |= 8;
                        }
                    }

                    if (i == termsLength - 1) {
                        mask |= 1;
                        if (_skipEnd) {
                            mask |= 4;
                        }
                    }

                    holders[i] = new WordNgramScorer.PostingsHolder(postings.cost(), postings, offset, mask);
                }

                return new WordNgramScorer(this, calc, holders, _totalOffsetCorrection, _repeat);
            }

            private PostingsEnum getPostings(HashMap<Term, TermStates> termContexts,
                    LeafReaderContext context,
                    Term term) throws IOException {
                PostingsEnum result;
                TermStates termContext = termContexts.get(term);
                // A null state means the term does not occur in this segment.
                TermState state = termContext.get(context);
                if (state == null) {
                    result = null;
                } else {
                    LeafReader reader = context.reader();

                    Terms terms = reader.terms(term.field());

                    TermsEnum termsEnum = terms.iterator();

                    // Seeking with the cached state positions the enum without searching the terms
                    // dictionary again.
                    termsEnum.seekExact(term.bytes(), state);

                    // Requesting PAYLOADS also brings positions for each document.
                    result = termsEnum.postings(null, PostingsEnum.PAYLOADS);

                    // Once a TermState exists for the term, null postings are reported as an
                    // IOException rather than treated as absent.
                    if (result == null) {
                        throw new IOException(Messages.getString("WordNgramQuery.4")); //$NON-NLS-1$
                    }
                }

                return result;
            }
        };
        return weight;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.lucene.search.Query#visit(org.apache.lucene.search.QueryVisitor)
     */
    @Override
    public void visit(QueryVisitor visitor) {
        // do nothing
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WordNgramQuery that = (WordNgramQuery) o;
        // Every field is compared, including repeat and the contents of both lists. hashCode
        // hashes the same set of fields, which keeps the two consistent.
        return _totalOffsetCorrection == that._totalOffsetCorrection
                && _lastOffsetCorrection == that._lastOffsetCorrection
                && _skipStart == that._skipStart && _skipEnd == that._skipEnd
                && _repeat == that._repeat && Objects.equals(_text, that._text)
                && Objects.equals(_context, that._context) && Objects.equals(_terms, that._terms)
                && Objects.equals(_masks, that._masks);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_text, _context, _terms, _masks, _totalOffsetCorrection,
                _lastOffsetCorrection, _skipStart, _skipEnd, _repeat);
    }

    public void incrementRepeat(String token) {
        // Only an exact, case-sensitive match of the whole query text counts; any other token is
        // ignored.
        if (_text.equals(token)) {
            _repeat++;
        }

    }

    public boolean isSkipEnd() {
        return _skipEnd;
    }

    public boolean isSkipStart() {
        return _skipStart;
    }

    @Override
    public String toString(String field) {
        // The field argument is ignored. The output shows the context's field, the text, both
        // corrections and both skip flags.
        StringBuilder builder = new StringBuilder("WNQ("); //$NON-NLS-1$
        builder.append(_context.getFieldName());
        builder.append(":").append(_text); //$NON-NLS-1$
        builder.append(",toc=").append(_totalOffsetCorrection); //$NON-NLS-1$
        builder.append(",loc=").append(_lastOffsetCorrection); //$NON-NLS-1$
        builder.append(",ss=").append(_skipStart); //$NON-NLS-1$
        builder.append(",se=").append(_skipEnd); //$NON-NLS-1$
        builder.append(")"); //$NON-NLS-1$

        return builder.toString();
    }

    private static void addTermAndMask(String fieldName, String text, LinkedList<Term> terms,
            LinkedList<Byte> masks, ULocale locale) {
        StringBuilder builder = new StringBuilder();
        // getCaseFoldMask writes the folded text into builder and returns a mask, which is
        // narrowed to a byte. The term is built from the folded text, not the original.
        masks.add((byte) ICUHelper.getCaseFoldMask(builder, text, 0, text.length(), locale));

        terms.add(new Term(fieldName, builder.toString()));
    }
}
