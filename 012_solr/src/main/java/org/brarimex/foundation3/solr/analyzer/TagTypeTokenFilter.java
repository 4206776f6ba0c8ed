/*
 * Passes tokens through unchanged and gives each one a one-byte payload. The byte is 0x01 when
 * ICUHelper.hasNoLowerCase reports true for the term text, and 0x00 otherwise. reset requires the
 * shared LocaleHolder to hold a locale.
 */
package org.brarimex.foundation3.solr.analyzer;

import com.ibm.icu.util.ULocale;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.util.BytesRef;
import org.brarimex.foundation3.solr.model.analyzer.LocaleHolder;
import org.brarimex.foundation3.solr.util.ICUHelper;

class TagTypeTokenFilter extends TokenFilter {

    private final CharTermAttribute _termAtt;
    private final PayloadAttribute _payloadAtt;

    private final LocaleHolder _holder;

    TagTypeTokenFilter(TokenStream input, LocaleHolder holder) {
        super(input);
        _termAtt = addAttribute(CharTermAttribute.class);
        _payloadAtt = addAttribute(PayloadAttribute.class);
        _holder = holder;
    }

    @Override
    public final boolean incrementToken() throws IOException {
        if (input.incrementToken()) {

            // Every token gets a payload of exactly one byte, so downstream readers can always
            // expect length 1.
            if (ICUHelper.hasNoLowerCase(_termAtt)) {
                _payloadAtt.setPayload(new BytesRef(new byte[] { 0x01 }));
            } else {
                _payloadAtt.setPayload(new BytesRef(new byte[] { 0x00 }));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Throws IllegalArgumentException after resetting input when the holder has no locale, so the
     * failure surfaces at reset rather than mid-stream.
     */
    @Override
    public void reset() throws IOException {
        super.reset();

        final ULocale locale = _holder.getLocale();

        if (null == locale)
            throw new IllegalArgumentException();
    }

}
