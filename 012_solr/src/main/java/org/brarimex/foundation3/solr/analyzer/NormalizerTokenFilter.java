/*
 * Rewrites each token into the form its ICU Normalizer2 produces, such as NFC, NFKC or NFKC case
 * folding, reusing one StringBuilder across tokens.
 */
package org.brarimex.foundation3.solr.analyzer;

import com.ibm.icu.text.Normalizer;
import com.ibm.icu.text.Normalizer2;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 *
 * General normalizer filter.
 */
class NormalizerTokenFilter extends TokenFilter {

    private StringBuilder _builder = new StringBuilder(64);
    private final Normalizer2 _normalizer;
    private final CharTermAttribute _termAtt;

    NormalizerTokenFilter(TokenStream input, Normalizer2 normalizer) {
        super(input);
        _termAtt = addAttribute(CharTermAttribute.class);
        _normalizer = normalizer;
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Replaces a builder that grew past 1024 chars, so one long token does not keep a large
        // buffer alive after close.
        if (_builder.capacity() > 1 << 10) {
            _builder = new StringBuilder(1 << 10);
        }
        _builder.setLength(0);
    }

    @Override
    public final boolean incrementToken() throws IOException {

        if (input.incrementToken()) {

            // quickCheck lets already-normalized terms pass without copying. MAYBE and NO both go
            // through full normalization.
            if (_normalizer.quickCheck(_termAtt) != Normalizer.YES) {

                _builder.setLength(0);
                _normalizer.normalize(_termAtt, _builder);

                // An empty normalization result leaves the original term unchanged.
                if (_builder.length() > 0) {
                    _termAtt.setEmpty().append(_builder);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        _builder.setLength(0);
    }
}
