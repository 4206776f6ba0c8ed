/*
 * Splits the reader's text into word tokens with an ICU word BreakIterator picked for the locale
 * that the shared LocaleHolder gives at reset time. reset fills _iterator from the input and takes
 * a break iterator from ComponentCache, but only when the locale differs from the previous one. It
 * then points that break iterator at _iterator. incrementToken walks from boundary to boundary and
 * drops segments that begin with whitespace. reset must run before incrementToken, because
 * _wordBreaker is only assigned there.
 */
package org.brarimex.foundation3.solr.analyzer;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.text.UTF16;
import com.ibm.icu.util.ULocale;

import java.io.IOException;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeFactory;
import org.brarimex.foundation3.solr.model.analyzer.LocaleHolder;
import org.brarimex.foundation3.solr.util.ComponentCache;
import org.brarimex.foundation3.solr.util.SimpleCharacterIterator;

class SimpleWordTokenizer extends Tokenizer {

    private final SimpleCharacterIterator _iterator;
    private final CharTermAttribute _termAtt;
    private final PositionIncrementAttribute _posIncAtt;
    private final OffsetAttribute _offsetAtt;

    private final LocaleHolder _holder;
    private BreakIterator _wordBreaker;
    /**
     * Start offset of the next segment, which is the previous boundary; reset sets it to first().
     */
    private int _current = 0;
    private ULocale _locale;

    SimpleWordTokenizer(AttributeFactory factory, LocaleHolder holder) {
        super(factory);
        _iterator = SimpleCharacterIterator.newInstance();
        _termAtt = addAttribute(CharTermAttribute.class);
        _posIncAtt = addAttribute(PositionIncrementAttribute.class);
        _offsetAtt = addAttribute(OffsetAttribute.class);
        _holder = holder;
    }

    SimpleWordTokenizer(LocaleHolder holder) {
        this(TokenStream.DEFAULT_TOKEN_ATTRIBUTE_FACTORY, holder);
    }

    @Override
    public final boolean incrementToken() throws IOException {
        clearAttributes();

        // Empty text yields no tokens without consulting the break iterator.
        if (0 == _iterator.length())
            return false;

        while (true) {
            final int pos = _wordBreaker.next();

            if (BreakIterator.DONE == pos)
                return false;

            // Example: for "a b" the boundaries are 0,1,2,3. [0,1) gives "a"; [1,2) starts with a
            // space and is skipped; [2,3) gives "b" with offsets 2 to 3. Every kept token gets
            // increment 1, so skipped whitespace leaves no position gap.
            if (!isWhitespace()) {
                _posIncAtt.setPositionIncrement(1);
                _offsetAtt.setOffset(_current, pos);
                _termAtt.append(_iterator, _current, pos);
                _current = pos;
                break;
            }

            // Advance cursor and check again if necessary
            _current = pos;
        }

        return true;
    }

    @Override
    public void reset() throws IOException {
        super.reset();

        final ULocale newLocale = _holder.getLocale();

        if (null == newLocale)
            throw new IllegalArgumentException();

        _iterator.fill(input);

        // equals against a null _locale is false, so the first reset always fetches a break
        // iterator.
        if (!newLocale.equals(_locale)) {
            _wordBreaker = ComponentCache.getWordBreakIterator(newLocale);
            _locale = newLocale;
        }

        // setText is called on every reset, even when the cached break iterator is kept, so it
        // always scans the freshly filled text.
        _wordBreaker.setText((java.text.CharacterIterator) _iterator);
        _current = _wordBreaker.first();
    }

    /**
     * Looks only at the code point at the segment start, so a segment counts as whitespace by its
     * first character alone.
     */
    private boolean isWhitespace() {
        return UCharacter.isWhitespace(UTF16.charAt(_iterator, _current));
    }

    LocaleHolder getHolder() {
        return _holder;
    }

}
