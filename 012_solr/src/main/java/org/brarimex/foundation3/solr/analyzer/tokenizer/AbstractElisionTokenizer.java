/*
 * Splits tokens from Lucene's StandardTokenizerImpl scanner at an elision. When the text before
 * the first straight or curly apostrophe is in the subclass's getArticles() set, the token goes
 * out as two tokens: that prefix, then the text after the apostrophe, which itself is dropped.
 * incrementToken keeps the second piece in _part, _index and _tokenType and emits it on the next
 * call, before the scanner is read again. Tokens longer than maxTokenLength are skipped and
 * counted into the next position increment, or into the final one in end(). reset() must run
 * before tokens are read, since it points the scanner at the input and drops a pending piece.
 */
package org.brarimex.foundation3.solr.analyzer.tokenizer;

import java.io.IOException;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizerImpl;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.AttributeFactory;

/**
 * This class provides functionality for parsing words with elisions or
 * apostrophes. A word starting with a known article is emitted as the article
 * followed by the rest of the word.
 */
public abstract class AbstractElisionTokenizer extends Tokenizer {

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
     * Oversized tokens skipped during the current incrementToken call; cleared at the start of
     * each call and added to the next emitted position increment, or by end() to the final one.
     */
    private int skippedPositions;

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);

    private final TypeAttribute typeAtt = addAttribute(TypeAttribute.class);
    /**
     * Type names for the second piece of a split token, indexed by the scanner type saved in
     * _tokenType; the first piece takes StandardTokenizer.TOKEN_TYPES instead.
     */
    public static final String[] TOKEN_TYPES = { "<ALPHANUM>", "<NUM>", "<SOUTHEAST_ASIAN>", "<IDEOGRAPHIC>",
            "<HIRAGANA>", "<KATAKANA>", "<HANGUL>", "<EMOJI>" };

    /**
     * Start offset of the pending second piece: scanner start plus prefix length plus one for the
     * apostrophe; set to -1 once that piece is emitted.
     */
    private int _index = 0;

    /**
     * True while a second piece is waiting; set for each scanned token and cleared when the piece
     * is emitted or by reset().
     */
    private boolean _articleFounded;
    private int _tokenType;
    /**
     * Text after the apostrophe, written by isArticleFounded as a side effect and read only while
     * _articleFounded is true.
     */
    private String _part;

    public AbstractElisionTokenizer() {
        // The scanner is built on the reader present at construction; reset() re-points it at the
        // real input before tokens are read.
        init();
    }

    public AbstractElisionTokenizer(AttributeFactory factory) {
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
        // Oversized tokens skipped after the last emitted one still count as positions.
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
            // A pending second piece is emitted before the scanner advances; skippedPositions is
            // still 0 on this path, so its increment is 1.
            if (_articleFounded) {
                termAtt.setEmpty().append(_part);
                offsetAtt.setOffset(correctOffset(_index), correctOffset(_index + _part.length()));
                posIncrAtt.setPositionIncrement(skippedPositions + 1);
                typeAtt.setType(TOKEN_TYPES[_tokenType]);
                _articleFounded = false;
                _index = -1;
                return true;
            }

            int tokenType = scanner.getNextToken();

            if (tokenType == StandardTokenizerImpl.YYEOF) {
                return false;
            }

            // Tokens longer than maxTokenLength take the else branch and are counted in
            // skippedPositions instead of emitted.
            if (scanner.yylength() <= this.maxTokenLength) {
                posIncrAtt.setPositionIncrement(skippedPositions + 1);
                scanner.getText(termAtt);

                final int start = scanner.yychar();

                // isArticleFounded also stores the text after the apostrophe in _part.
                _articleFounded = isArticleFounded(String.valueOf(termAtt.buffer(), 0, termAtt.length()));
                if (_articleFounded) {
                    String full = String.valueOf(termAtt.buffer(), 0, termAtt.length());
                    // length is the apostrophe index. For l'homme at offset 10 with the French
                    // set: full is 7 chars, _part homme is 5, length = 7-5-1 = 1, so l goes out at
                    // 10-11 and _index = 12, where homme is later emitted at 12-17.
                    int length = full.length() - _part.length() - 1;

                    _index = start + length + 1;
                    offsetAtt.setOffset(correctOffset(start), correctOffset(start + length));
                    termAtt.setEmpty().append(full.substring(0, length));
                    _tokenType = tokenType;
                } else {
                    offsetAtt.setOffset(correctOffset(start), correctOffset(start + termAtt.length()));
                }

                // Only the first piece takes its type from StandardTokenizer.TOKEN_TYPES.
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
        // Drops a piece left pending from the previous stream.
        _articleFounded = false;
    }

    /**
     * Set the max allowed token length. Any token longer than this is skipped.
     */
    public void setMaxTokenLength(int length) {
        // Accepted range is 1 to MAX_TOKEN_LENGTH_LIMIT; the scanner buffer is resized only when
        // the value actually changes.
        if (length < 1) {
            throw new IllegalArgumentException("maxTokenLength must be greater than zero");
        } else if (length > MAX_TOKEN_LENGTH_LIMIT) {
            throw new IllegalArgumentException("maxTokenLength may not exceed " + MAX_TOKEN_LENGTH_LIMIT);
        }
        if (length != this.maxTokenLength) {
            this.maxTokenLength = length;
            scanner.setBufferSize(length);
        }
    }

    /**
     * Finds separator- elision or apostrophe
     */
    private int findSeparatorIndex(String token) {
        // Index of the first ' or U+2019, or -1 if there is none; later separators are ignored.
        int result = -1;
        int termLength = token.length();
        char ch;
        for (int i = 0; i < termLength; ++i) {
            ch = token.charAt(i);
            if (ch == '\'' || ch == '\u2019') {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Prefixes that may be split off, supplied by each subclass and looked up with
     * CharArraySet.contains.
     */
    abstract CharArraySet getArticles();

    private void init() {
        scanner = new StandardTokenizerImpl(input);
    }

    private boolean isArticleFounded(String token) {
        int wordIndex = findSeparatorIndex(token);
        // wordIndex > 0 rejects tokens without an apostrophe and tokens starting with one, so the
        // prefix is never empty.
        if (wordIndex > 0) {
            String article = token.substring(0, wordIndex);
            if (getArticles().contains(article)) {
                // Everything after the first separator, including any further apostrophes.
                _part = token.substring(article.length() + 1);
                return true;
            }
        }
        return false;
    }
}
