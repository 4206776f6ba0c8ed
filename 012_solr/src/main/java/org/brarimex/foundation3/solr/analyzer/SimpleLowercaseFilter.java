/*
 * Lowercases each token with ICU, using the locale held by the shared LocaleHolder at the moment
 * the token passes, so one filter instance follows locale changes between streams.
 */
package org.brarimex.foundation3.solr.analyzer;

import com.ibm.icu.lang.UCharacter;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.brarimex.foundation3.solr.model.analyzer.LocaleHolder;

/**
 *
 * A Lucene compatible lowercasing filter that uses ICU4j with the locale of the
 * holder.
 */
class SimpleLowercaseFilter extends TokenFilter {

    private final LocaleHolder _holder;
    private final CharTermAttribute _termAtt = addAttribute(CharTermAttribute.class);

    SimpleLowercaseFilter(TokenStream in, LocaleHolder holder) {
        super(in);
        _holder = holder;
    }

    @Override
    public final boolean incrementToken() throws IOException {
        if (input.incrementToken()) {
            // The lowercased form can differ in length: under root rules "İ" becomes two chars,
            // while Turkish rules turn "I" into dotless "ı". The term is therefore rebuilt from a
            // new String instead of edited in place.
            String token = new String(_termAtt.buffer(), 0, _termAtt.length());
            token = UCharacter.toLowerCase(_holder.getLocale(), token);
            _termAtt.copyBuffer(token.toCharArray(), 0, token.length());
            _termAtt.setLength(token.length());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // A missing locale is reported at reset, before any token is lowercased.
        if (_holder.getLocale() == null) {
            throw new IllegalArgumentException();
        }
    }
}
