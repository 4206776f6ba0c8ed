/*
 * Splits Hebrew tokens from Lucene's StandardTokenizerImpl into leading one-letter particles and
 * the remaining word, each emitted as its own token. incrementToken passes each in-range scanner
 * token to InternalTokenizer.initialize, which measures the particle prefix. tokenize() then
 * returns one piece per call while articleFounded() is true, and incrementToken drains those
 * pieces before reading the scanner again. The first piece is typed from
 * StandardTokenizer.TOKEN_TYPES, later ones from TOKEN_TYPES with the saved scanner type.
 * Oversized tokens are skipped and counted into the next position increment, and reset() must run
 * first, as it creates the InternalTokenizer.
 */
package org.brarimex.foundation3.solr.analyzer.tokenizer;

import java.io.IOException;
import java.util.Arrays;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizerImpl;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.AttributeFactory;

public class HebrewTokenizer extends Tokenizer {

    /**
     * Maximum allowed token length. If a token is seen that exceeds this length
     * it is discarded.
     */
    private int maxTokenLength = 255;
    /**
     * Upper bound accepted by setMaxTokenLength, 1,048,576 characters.
     */
    public static final int MAX_TOKEN_LENGTH_LIMIT = 1024 * 1024;
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
    private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);
    private StandardTokenizerImpl scanner;

    /**
     * Oversized tokens skipped in the current incrementToken call, added to the next emitted
     * increment or by end() to the final one.
     */
    private int skippedPositions;

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);

    private final TypeAttribute typeAtt = addAttribute(TypeAttribute.class);
    public static final String[] TOKEN_TYPES = { "<ALPHANUM>", "<NUM>", "<SOUTHEAST_ASIAN>", "<IDEOGRAPHIC>",
            "<HIRAGANA>", "<KATAKANA>", "<HANGUL>", "<EMOJI>" };
    /**
     * Single letters that may be stripped from the front of a word, at most three in a row.
     */
    private static final CharArraySet HEBREW_PARTICLES = CharArraySet.unmodifiableSet(new CharArraySet(Arrays.asList("כ", "ש", "ה", "מ", "ל", "ב", "ו"), true));
    /**
     * Two-letter prefixes, checked before any single-letter stripping.
     */
    private static final CharArraySet TWO_HEBREW_PARTICLES = CharArraySet.unmodifiableSet(new CharArraySet(Arrays.asList("וב", "וכ", "ול", "ומ", "וש", "וה", "מה", "כש", "של", "שמ", "שה", "שב"), true));
    /**
     * Holds the pending pieces of the current token; created only in reset(), so each new stream
     * starts with nothing pending.
     */
    private InternalTokenizer _internalTokenizer;
    /**
     * Scanner type of the split token, used to type its later pieces.
     */
    private int _tokenType;

    /**
     * Tokens of this length or shorter are never split.
     */
    private static final int MIN_TOKEN_LENGTH = 2;

    public HebrewTokenizer() {
        init();
    }

    public HebrewTokenizer(AttributeFactory factory) {
        super(factory);
        init();
    }

    @Override
    public void close() throws IOException {
        super.close();
        // After super.close() the scanner is re-pointed at input so it no longer reads from the
        // reader just closed.
        scanner.yyreset(input);
    }

    @Override
    public final void end() throws IOException {
        super.end();
        // set final offset
        final int finalOffset = correctOffset(scanner.yychar() + scanner.yylength());
        offsetAtt.setOffset(finalOffset, finalOffset);
        posIncrAtt.setPositionIncrement(posIncrAtt.getPositionIncrement() + skippedPositions);
    }

    /**
     * Returns the current maximum token length
     */
    public int getMaxTokenLength() {
        return maxTokenLength;
    }

    @Override
    public final boolean incrementToken() throws IOException {

        clearAttributes();
        skippedPositions = 0;

        while (true) {

            // Pieces of the previous token are drained first; skippedPositions is still 0 on this
            // path, so each gets increment 1.
            if (_internalTokenizer.articleFounded()) {

                String token = _internalTokenizer.tokenize();
                int length = token.length();

                termAtt.setEmpty().append(token);
                offsetAtt.setOffset(correctOffset(_internalTokenizer.getCurrentPosition()),
                        correctOffset(_internalTokenizer.getCurrentPosition() + length));

                posIncrAtt.setPositionIncrement(skippedPositions + 1);
                typeAtt.setType(TOKEN_TYPES[_tokenType]);
                return true;
            }

            int tokenType = scanner.getNextToken();

            if (tokenType == StandardTokenizerImpl.YYEOF) {
                return false;
            }

            // Oversized tokens are counted in skippedPositions instead of emitted and never reach
            // InternalTokenizer.
            if (scanner.yylength() <= this.maxTokenLength) {
                posIncrAtt.setPositionIncrement(skippedPositions + 1);
                scanner.getText(termAtt);

                final int start = scanner.yychar();
                // initialize measures the prefix; with none found articleFounded() is false and
                // the token goes out unchanged at start.
                _internalTokenizer.initialize(String.valueOf(termAtt.buffer(), 0, termAtt.length()), start);

                if (_internalTokenizer.articleFounded()) {
                    // For a one- to three-letter prefix this is its first letter; for four or five
                    // letters it is the remaining word alone.
                    String token = _internalTokenizer.tokenize();
                    int length = token.length();

                    // The first piece starts and ends at the position InternalTokenizer reports,
                    // which is the token start unless a long prefix was dropped.
                    offsetAtt.setOffset(correctOffset(_internalTokenizer.getCurrentPosition()), correctOffset(_internalTokenizer.getCurrentPosition() + length));

                    termAtt.setEmpty().append(token);
                    _tokenType = tokenType;
                } else {
                    offsetAtt.setOffset(correctOffset(start), correctOffset(start + termAtt.length()));
                }

                typeAtt.setType(StandardTokenizer.TOKEN_TYPES[tokenType]);
                return true;
            } else {

                skippedPositions++;

            }
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        scanner.yyreset(input);
        skippedPositions = 0;
        // A fresh InternalTokenizer per stream, so no pieces carry over.
        _internalTokenizer = new InternalTokenizer();
    }

    /**
     * Set the max allowed token length. Any token longer than this is skipped.
     */
    public void setMaxTokenLength(int length) {
        if (length < 1) {
            throw new IllegalArgumentException("maxTokenLength must be greater than zero");
        } else if (length > MAX_TOKEN_LENGTH_LIMIT) {
            throw new IllegalArgumentException("maxTokenLength may not exceed " + MAX_TOKEN_LENGTH_LIMIT);
        }
        if (length != this.maxTokenLength) {
            this.maxTokenLength = length;
            // The scanner buffer is resized only when the value actually changes.
            scanner.setBufferSize(length);
        }
    }

    private void init() {
        scanner = new StandardTokenizerImpl(input);
    }

    /**
     * Per-token state: _articleSize counts down the prefix letters still to return (-1 none, 0
     * only the word left), and _articleLength keeps the original prefix length to decide when
     * _currentPosition advances.
     */
    static class InternalTokenizer {

        private int _currentPosition;
        private int _articleSize = -1;
        private int _articleLength = -1;
        private String _text;
        private String _word;
        private String _article;

        public boolean articleFounded() {
            // True for 0 as well, so one more tokenize() returns the word after the last prefix
            // letter.
            return _articleSize >= 0;
        }

        public int getCurrentPosition() {
            return _currentPosition;
        }

        public void initialize(String text, int startPosition) {
            _text = text;
            _currentPosition = startPosition;
            _articleSize = getArticleSize();
            _articleLength = _articleSize;
        }

        /**
         * Trace for a three-letter prefix on a six-letter token at offset 10: the calls return
         * letters at 10, 11 and 12 and then the word at 13, so incrementToken sets offsets 10-11,
         * 11-12, 12-13 and 13-16.
         */
        public String tokenize() {

            // A four- or five-letter prefix occurs only when a two-letter prefix is followed by
            // more single particles; it is not emitted, and the word is returned at start plus the
            // prefix length.
            if (_articleSize > 3) {
                _articleSize = -1;
                _currentPosition += _articleLength;
                return _word;
            }

            if (_articleSize == 3) {
                _articleSize--;
                String value = _article.substring(0, 1);
                _article = _article.substring(1);

                return value;
            }

            if (_articleSize == 2) {
                _articleSize--;
                String value = _article.substring(0, 1);
                _article = _article.substring(1);

                // The first letter sits at the token start, so only the second letter of a
                // three-letter prefix moves one on here.
                if (_articleLength == 3)
                    _currentPosition++;

                return value;
            }

            if (_articleSize == 1) {
                _articleSize--;
                String value = _article;

                // The last prefix letter is one position on for a two- or three-letter prefix; a
                // one-letter prefix stays at the token start.
                if (_articleLength >= 2)
                    _currentPosition++;

                return value;
            }

            // Here _articleSize is 0: the word starts one past the last prefix letter.
            _currentPosition++;
            _articleSize = -1;
            return _word;
        }

        private int getArticleSize() {

            if (_text.length() <= HebrewTokenizer.MIN_TOKEN_LENGTH) {
                return -1;
            }

            int index = 0;

            _word = _text;

            // A matching two-letter prefix is removed first; if that leaves MIN_TOKEN_LENGTH
            // characters or fewer, the split stops and 2 is returned.
            String articleCandidate = _word.substring(0, 2);
            if (HebrewTokenizer.TWO_HEBREW_PARTICLES.contains(articleCandidate)) {
                _word = _text.substring(articleCandidate.length());
            }

            if (_word.length() <= MIN_TOKEN_LENGTH) {
                _article = _text.substring(0, _text.length() - _word.length());
                return _text.length() - _word.length();
            }

            // Removes at most three single particles (index 0 to 2), each only while more than two
            // characters remain before it, so at least two are left.
            while (index <= 2 && ((_word.length() - index) > 2) && HEBREW_PARTICLES.contains(_word.charAt(index))) {
                index++;
            }

            _word = _word.substring(index);
            // Neither step removed anything, so the token is not split.
            if (_text.length() == _word.length()) {
                return -1;
            }

            // The prefix is everything both steps removed, one to five letters.
            _article = _text.substring(0, _text.length() - _word.length());

            return _text.length() - _word.length();
        }

    }
}
