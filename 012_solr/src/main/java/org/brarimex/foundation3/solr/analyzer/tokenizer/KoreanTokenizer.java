/*
 * Splits Korean tokens from Lucene's StandardTokenizerImpl at a trailing particle. When a token
 * ends with one of KOREAN_ARTICLES and is longer than it, the stem is emitted first and the
 * particle on the next call. incrementToken keeps the particle in _part, its start offset in
 * _index and the scanner type in _tokenType, and emits that pending piece before reading the
 * scanner again. Tokens longer than maxTokenLength are skipped and counted into the next position
 * increment, with end() adding any still uncounted. reset() must run before tokens are read, as it
 * points the scanner at the input and drops a pending particle.
 */
package org.brarimex.foundation3.solr.analyzer.tokenizer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizerImpl;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.AttributeFactory;

public class KoreanTokenizer extends Tokenizer {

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
     * Particles looked up at the end of each token by isSuffixPresent; built per instance, with
     * case ignored.
     */
    private CharArraySet KOREAN_ARTICLES = CharArraySet.unmodifiableSet(new CharArraySet(Arrays.asList("가", "과", "고", "까지", "께", "께서는", "는", "나", "나마", "더러", "도", "든", "든지", "들", "따라", "라니", "란", "랑", "로", "로써", "를", "마다", "마저", "만", "만치", "만큼", "며", "보다", "부터", "뿐", "서", "손", "야", "에", "에다", "와", "은", "을", "의", "이", "이라", "이면", "인즉", "조차", "처럼", "치고는", "커녕", "하고는", "한테"), true));

    /**
     * Start offset of the pending particle, right after the stem since no separator lies between
     * them; -1 once it is emitted.
     */
    private int _index = 0;

    /**
     * True while a particle is waiting; cleared when it is emitted or by reset().
     */
    private boolean _articleFounded;
    /**
     * Matched particle, written by isSuffixPresent and read only once that method has returned
     * true.
     */
    private String _part;
    private int _tokenType;

    public KoreanTokenizer() {
        init();
    }

    public KoreanTokenizer(AttributeFactory factory) {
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
            // The pending particle goes out before the scanner moves; skippedPositions is still 0
            // on this path, so its increment is 1.
            if (_articleFounded) {
                termAtt.setEmpty().append(_part);
                offsetAtt.setOffset(correctOffset(_index), correctOffset(_index + _part.length()));
                posIncrAtt.setPositionIncrement(skippedPositions + 1);
                // The particle is typed from TOKEN_TYPES with the stem's saved scanner type, while
                // the stem used StandardTokenizer.TOKEN_TYPES.
                typeAtt.setType(TOKEN_TYPES[_tokenType]);
                _articleFounded = false;
                _index = -1;
                return true;
            }

            int tokenType = scanner.getNextToken();

            if (tokenType == StandardTokenizerImpl.YYEOF) {
                return false;
            }

            // Oversized tokens are only counted into skippedPositions.
            if (scanner.yylength() <= this.maxTokenLength) {
                posIncrAtt.setPositionIncrement(skippedPositions + 1);
                scanner.getText(termAtt);

                final int start = scanner.yychar();
                String value = String.valueOf(termAtt.buffer(), 0, termAtt.length());

                // The length check keeps a token that is exactly a particle whole rather than
                // leaving an empty stem; the && reads _part only after isSuffixPresent has set it.
                _articleFounded = isSuffixPresent(value) && value.length() > _part.length();
                if (_articleFounded) {
                    // Example: a 5-character token at offset 4 ending in a 2-character particle
                    // gives length 3, the stem at 4-7 and _index 7, so the particle is emitted
                    // next at 7-9.
                    int length = value.length() - _part.length();

                    _index = start + length;

                    offsetAtt.setOffset(correctOffset(start), correctOffset(start + length));
                    termAtt.setEmpty().append(value.substring(0, length));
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
        // Discards a particle still pending from the previous stream.
        _articleFounded = false;
    }

    /**
     * Set the max allowed token length. Any token longer than this is skipped.
     */
    public void setMaxTokenLength(int length) {
        // Accepted range is 1 to MAX_TOKEN_LENGTH_LIMIT; the scanner buffer is resized only on an
        // actual change.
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

    private boolean isSuffixPresent(String token) {
        String foundSuff = null;
        // Iteration follows the set's hash order, not the listed order, so the longest match is kept.
        // Where one suffix ends another, as "는" ends "께서는", the longer one is split off.
        for (Object suff : KOREAN_ARTICLES) {
            // A CharArraySet iterates its entries as char[], hence the cast.
            String suffix = String.valueOf((char[]) suff);
            if (token.endsWith(suffix) && (foundSuff == null || suffix.length() > foundSuff.length())) {
                foundSuff = suffix;
            }
        }
        if (Objects.nonNull(foundSuff)) {
            // The token's own trailing characters, as long as the matched particle.
            _part = token.substring(token.length() - foundSuff.length());
            return true;
        }
        return false;
    }

    private void init() {
        // Built on the construction-time reader; reset() re-points the scanner before use.
        scanner = new StandardTokenizerImpl(input);
    }
}
