/*
 * Passes tokens through unchanged and, on close, shrinks the term attribute's char buffer and byte
 * builder when a long token has grown them, leaving both empty. The private storage of
 * CharTermAttributeImpl is reached by reflection, its fields once per class and the builder once
 * per instance.
 */
package org.brarimex.foundation3.solr.analyzer;

import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.CharTermAttributeImpl;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.BytesRefBuilder;

public class BufferTrimFilter extends TokenFilter {
	private static final Field BUFFER_FIELD;
	private static final Field BUILDER_FIELD;

	static {
		// If either private field is missing, class initialization fails with the reflection error
		// wrapped in a RuntimeException.
		try {
			BUFFER_FIELD = CharTermAttributeImpl.class.getDeclaredField("termBuffer"); //$NON-NLS-1$
			BUFFER_FIELD.setAccessible(true);
			BUILDER_FIELD = CharTermAttributeImpl.class.getDeclaredField("builder"); //$NON-NLS-1$
			BUILDER_FIELD.setAccessible(true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private final CharTermAttribute _buffer = addAttribute(CharTermAttribute.class);
	private final BytesRefBuilder _builder;

	BufferTrimFilter(TokenStream input) {
		super(input);

		// Works only when the term attribute instance is a CharTermAttributeImpl; otherwise the
		// field read fails and is rethrown as a RuntimeException.
		try {
			_builder = (BytesRefBuilder) BUILDER_FIELD.get(_buffer);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() throws IOException {
		// The wrapped stream is closed first; then, for example, a 5000-char term buffer is
		// replaced by a 1024-char one, while a 900-char one is only emptied.
		super.close();
		trimBuffer(1024);
		trimBuilder(4096);
	}

	@Override
	public final boolean incrementToken() throws IOException {
		return input.incrementToken();
	}

	CharTermAttribute getBuffer() {
		return _buffer;
	}

	BytesRefBuilder getBuilder() {
		return _builder;
	}

	TokenStream getInput() {
		return this.input;
	}

	void trimBuffer(int size) {
		try {
			if (_buffer.buffer().length > size) {
				BUFFER_FIELD.set(_buffer, new char[size]);
			}
			_buffer.setLength(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void trimBuilder(int size) {
		BytesRef ref = _builder.get();

		if (_builder.bytes().length > size) {
			ref.bytes = new byte[size];
		}
		ref.length = 0;
		ref.offset = 0;
	}
}
