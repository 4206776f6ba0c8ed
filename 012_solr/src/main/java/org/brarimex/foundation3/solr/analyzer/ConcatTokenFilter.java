/*
 * Merges every token of the wrapped stream into one token joined by single spaces, with offsets
 * spanning from the first token's start to the last token's end and the first token's position
 * increment; tokens "a", "b", "c" become "a b c". The done flag allows one merged token per reset,
 * and empty input yields none.
 */
package org.brarimex.foundation3.solr.analyzer;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

class ConcatTokenFilter extends TokenFilter {
	public static final char SEPARATOR = ' ';

	private final CharTermAttribute _termAttribute = addAttribute(CharTermAttribute.class);
	private final OffsetAttribute _offsetAttribute = addAttribute(OffsetAttribute.class);
	private final PositionIncrementAttribute _positionAttribute = addAttribute(PositionIncrementAttribute.class);

	private boolean _done = false;
	private StringBuilder _builder = new StringBuilder(256);

	ConcatTokenFilter(TokenStream input) {
		super(input);
	}

	@Override
	public final boolean incrementToken() throws IOException {
		if (input.incrementToken() && !_done) {
			// Start and increment are read before the loop because later tokens overwrite the
			// shared attributes.
			int start = _offsetAttribute.startOffset();
			int end = _offsetAttribute.endOffset();
			int inc = _positionAttribute.getPositionIncrement();

			_builder.append(_termAttribute.buffer(), 0, _termAttribute.length());

			while (input.incrementToken()) {
				_builder.append(SEPARATOR);
				_builder.append(_termAttribute.buffer(), 0, _termAttribute.length());
				end = _offsetAttribute.endOffset();
			}

			_offsetAttribute.setOffset(start, end);
			_positionAttribute.setPositionIncrement(inc);
			_termAttribute.setEmpty().append(_builder);
			_done = true;

			return true;
		}

		return false;
	}

	@Override
	public void reset() throws IOException {
		super.reset();

		_done = false;
		// The builder is cleared only here and in close, so reset must precede each stream.
		_builder.setLength(0);
	}

	@Override
	public void close() throws IOException {
		super.close();

		// Capacity grown above 1024 chars is dropped so one long input does not keep a large
		// builder.
		if (_builder.capacity() > 1024) {
			_builder = new StringBuilder(1024);
		}
		_builder.setLength(0);
	}
}
