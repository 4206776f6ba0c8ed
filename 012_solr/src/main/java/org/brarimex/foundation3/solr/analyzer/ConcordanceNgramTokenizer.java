/*
 * Drives an NgramConsumer built from a locale holder. reset hands it the input reader, and each
 * incrementToken asks it for the next token, copies its position increment and offsets into the
 * attributes, then lets it write the term and a one-byte payload. end reports the consumer's end
 * as the final offset.
 */
package org.brarimex.foundation3.solr.analyzer;

import java.io.IOException;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeFactory;
import org.apache.lucene.util.BytesRef;
import org.brarimex.foundation3.solr.model.analyzer.LocaleHolder;

/**
 * A tokenizer that assigns a payload to each created token.
 *
 */
public class ConcordanceNgramTokenizer extends Tokenizer {
	private final NgramConsumer _consumer;

	private final OffsetAttribute _offsetAtt = addAttribute(OffsetAttribute.class);
	private final PayloadAttribute _payloadAtt = addAttribute(PayloadAttribute.class);
	private final PositionIncrementAttribute _posIncAtt = addAttribute(PositionIncrementAttribute.class);
	private final CharTermAttribute _termAtt = addAttribute(CharTermAttribute.class);

	ConcordanceNgramTokenizer(AttributeFactory factory, LocaleHolder holder) {
		super(factory);
		// Pre-sizes the term buffer to at least eight chars.
		_termAtt.resizeBuffer(8);
		_consumer = new NgramConsumer(holder);
	}

	ConcordanceNgramTokenizer(LocaleHolder holder) {
		this(TokenStream.DEFAULT_TOKEN_ATTRIBUTE_FACTORY, holder);
	}

	@Override
	public void end() throws IOException {
		super.end();
		// Start and end are both the consumer's end position, giving the final offset after the
		// last token.
		_offsetAtt.setOffset(_consumer.getEnd(), _consumer.getEnd());
	}

	@Override
	public final boolean incrementToken() throws IOException {
		// Clears all attributes so nothing from the previous token carries into this one.
		clearAttributes();

		if (_consumer.consume()) {
			_posIncAtt.setPositionIncrement(_consumer.getIncrement());
			_offsetAtt.setOffset(_consumer.getStart(), _consumer.getEnd());
			// A fresh one-byte array is made for each token; the consumer receives it along with
			// the term attribute, and the array then becomes this token's payload.
			byte[] bytes = new byte[1];
			_consumer.payload(_termAtt, bytes);
			_payloadAtt.setPayload(new BytesRef(bytes));

			return true;
		}

		return false;
	}

	@Override
	public final void reset() throws IOException {
		super.reset();
		_consumer.fill(input);
	}
}
