package org.brarimex.foundation3.solr.analyzer.tokenizer;

import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.util.ULocale;

import java.io.IOException;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizerImpl;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.brarimex.foundation3.solr.util.ComponentCache;

/**
 * Splits runs of Lao text, which the standard scanner returns whole, into words with the ICU
 * dictionary word breaker. Each word is emitted as its own token at the next position; other
 * tokens pass as the standard scanner gives them.
 */
public class LaoTokenizer extends Tokenizer {

    private static final ULocale LAO = new ULocale("lo"); //$NON-NLS-1$

    /**
     * Maximum allowed token length. If a token is seen that exceeds this length
     * it is discarded.
     */
    private static final int MAX_TOKEN_LENGTH = 255;
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
    private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);
    private StandardTokenizerImpl scanner;

    private int skippedPositions;

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);

    private final TypeAttribute typeAtt = addAttribute(TypeAttribute.class);

    /**
     * _breaker, _run, _runStart and _wordStart hold the pending words of a Lao run between two
     * incrementToken() calls. _run is null when nothing is pending.
     */
    private final BreakIterator _breaker = ComponentCache.getWordBreakIterator(LAO);
    private String _run;
    private int _runStart;
    private int _wordStart;

    public LaoTokenizer() {
        scanner = new StandardTokenizerImpl(input);
    }

    @Override
    public void close() throws IOException {
        super.close();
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

    @Override
    public final boolean incrementToken() throws IOException {
        clearAttributes();
        skippedPositions = 0;

        while (true) {
            // The words of the last Lao run are emitted before the scanner advances.
            if (_run != null) {
                if (nextWord()) {
                    return true;
                }
                _run = null;
            }

            int tokenType = scanner.getNextToken();

            if (tokenType == StandardTokenizerImpl.YYEOF) {
                return false;
            }

            if (scanner.yylength() <= MAX_TOKEN_LENGTH) {
                scanner.getText(termAtt);
                final int start = scanner.yychar();

                if (tokenType == StandardTokenizer.SOUTHEAST_ASIAN) {
                    _run = termAtt.toString();
                    _runStart = start;
                    _breaker.setText(_run);
                    _wordStart = _breaker.first();
                    continue;
                }
                posIncrAtt.setPositionIncrement(skippedPositions + 1);
                offsetAtt.setOffset(correctOffset(start), correctOffset(start + termAtt.length()));
                typeAtt.setType(StandardTokenizer.TOKEN_TYPES[tokenType]);
                return true;
            } else {
                // Over-long tokens are dropped and only counted, so the next emitted token's
                // increment covers them.
                skippedPositions++;
            }
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        scanner.yyreset(input);
        skippedPositions = 0;
        _run = null;
    }

    /**
     * Emits the next word of the pending run. For a run at offset 10 broken into words [0, 3) and
     * [3, 5), the tokens get the offsets [10, 13] and [13, 15]. Returns false when the run is
     * used up.
     */
    private boolean nextWord() {
        int end = _breaker.next();
        if (end == BreakIterator.DONE) {
            return false;
        }
        termAtt.setEmpty().append(_run, _wordStart, end);
        offsetAtt.setOffset(correctOffset(_runStart + _wordStart), correctOffset(_runStart + end));
        posIncrAtt.setPositionIncrement(skippedPositions + 1);
        typeAtt.setType(StandardTokenizer.TOKEN_TYPES[StandardTokenizer.SOUTHEAST_ASIAN]);
        _wordStart = end;
        return true;
    }
}
