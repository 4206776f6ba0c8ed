/*
 * Turns a token stream into an ordered list of terms under the field name CONTENT. Each term is
 * paired with a copy of its payload, or null. Positions and offsets are dropped, and duplicate
 * terms are kept in token order.
 */
package org.brarimex.foundation3.solr.highlight;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.analysis.tokenattributes.TermToBytesRefAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.util.BytesRef;
import org.brarimex.foundation3.solr.model.highlight.PayloadTerm;

@SuppressWarnings("serial")
class PayloadTermIndex extends LinkedList<PayloadTerm> {

    void fill(TokenStream tokenStream) throws IOException {
        try (TokenStream stream = tokenStream) {
            // Clearing first makes each fill replace the earlier query terms rather than extend
            // them.
            clear();
            TermToBytesRefAttribute termAtt = stream
                    .getAttribute(TermToBytesRefAttribute.class);
            PayloadAttribute payloadAtt = stream
                    .getAttribute(PayloadAttribute.class);
            stream.reset();
            while (stream.incrementToken()) {
                BytesRef term = termAtt.getBytesRef();
                BytesRef payload = null;
                if (payloadAtt != null) {
                    payload = payloadAtt.getPayload();
                    if (payload != null) {
                        // Deep copies keep each entry stable after the stream reuses its buffers
                        // for the next token.
                        payload = BytesRef.deepCopyOf(payload);
                    }
                }
                Term t = new Term("CONTENT", BytesRef.deepCopyOf(term));
                add(new PayloadTerm(t, payload));
            }
            stream.end();
        }
    }
}
