/*
 * Reads the whole input as a single token and stores it as bytes produced by
 * UniqueIdentifier.toBytesRef. _done limits each reset cycle to one token, and reset clears both
 * the flag and the buffer. Empty input still yields one token built from an empty builder.
 */
package org.brarimex.foundation3.solr.analyzer;

import java.io.IOException;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.BytesTermAttribute;
import org.apache.lucene.util.AttributeFactory;
import org.brarimex.foundation3.solr.util.UniqueIdentifier;

class UniqueIdentifierTokenizer extends Tokenizer {

    private final BytesTermAttribute _bytesAtt;

    private boolean _done;
    private StringBuilder _builder;

    UniqueIdentifierTokenizer() {
        _bytesAtt = addAttribute(BytesTermAttribute.class);
        _done = false;
        _builder = new StringBuilder(256);
    }

    UniqueIdentifierTokenizer(AttributeFactory factory) {
        super(factory);
        _bytesAtt = addAttribute(BytesTermAttribute.class);
        _done = false;
        _builder = new StringBuilder(256);
    }

    @Override
    public void close() throws IOException {
        super.close();

        // Drops a buffer that grew past 1024 chars, so one long identifier does not keep a large
        // array alive after close.
        if (_builder.capacity() > 1024) {
            _builder = new StringBuilder(1024);
        }
        _builder.setLength(0);
    }

    @Override
    public final boolean incrementToken() throws IOException {
        // The first call after reset consumes the input; every later call returns false until
        // reset runs again.
        if (!_done) {
            _builder.setLength(0);
            clearAttributes();
            _done = true;

            int c;

            // read returns -1 at end of stream or a value from 0 to 65535, so the cast to char is
            // lossless.
            while ((c = input.read()) != -1) {
                _builder.append((char) c);
            }

            _bytesAtt.setBytesRef(UniqueIdentifier.toBytesRef(_builder));

            return true;
        }

        return false;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        _done = false;
        _builder.setLength(0);
    }

}
