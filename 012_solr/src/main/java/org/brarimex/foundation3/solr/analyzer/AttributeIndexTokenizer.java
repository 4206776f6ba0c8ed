/*
 * Splits text of the form key=value&key=value into tokens: first the whole input as one term, then
 * for each pair the key alone followed by key=value. reset copies the reader into a character
 * iterator that incrementToken scans by index, and the key-phase flag carries state between calls.
 * For "a=b&c=d" the tokens are "a=b&c=d", "a", "a=b", "c", "c=d".
 */
package org.brarimex.foundation3.solr.analyzer;

import java.io.IOException;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.AttributeFactory;
import org.brarimex.foundation3.solr.model.SolrAnalyzerException;
import org.brarimex.foundation3.solr.util.SimpleCharacterIterator;

/**
 * Tokenizer for attribute indexing. Note that this class trusts the input to be sound.
 *
 */
class AttributeIndexTokenizer extends Tokenizer {
	private static final char AMP = '&';

	private static final char CARET = '^';

	private static final char EQUALS = '=';

	private final CharTermAttribute _termAtt = addAttribute(CharTermAttribute.class);

	private final SimpleCharacterIterator _iterator = SimpleCharacterIterator.newInstance();

	private int _currentPosition = 0;

	private boolean _first = true;
	/**
	 * While false, the term still holds the key just emitted and the next call appends '=' and the
	 * value to it, so nothing may clear the term between those two calls.
	 */
	private boolean _keyPhase = true;

	AttributeIndexTokenizer() {
	}

	AttributeIndexTokenizer(AttributeFactory factory) {
		super(factory);
	}

	/**
	 * Inherited abstract method.
	 */
	@Override
	public final boolean incrementToken() throws IOException {
		final int length = _iterator.length();

		// Only the first call clears attributes; empty input yields no token at all.
		if (_first) {
			clearAttributes();
			
			if (length == 0) {
				return false;
			}
			
			_termAtt.append(_iterator);
			_first = false;

			return true;
		}

		if (_keyPhase) {
			_termAtt.setEmpty();
		} else {
			_termAtt.append(EQUALS);
		}

		if (_currentPosition >= length) {
			return false;
		}

		char next;

		final int end;

		int index = _currentPosition;

		while (index != length && (next = _iterator.charAt(index)) != AMP) {
			if (next == EQUALS) {
				if (_keyPhase) {
					_currentPosition = index + 1;
					_keyPhase = false;

					return true;
				}

				throw new SolrAnalyzerException(Messages.getString("AttributeIndexTokenizer.1")); //$NON-NLS-1$
			}

			// A caret is kept together with the character after it, so an escaped '=' or '&' does
			// not end the key or value.
			if (next == CARET) {
				_termAtt.append(next);
				next = _iterator.charAt(++index);
			}

			_termAtt.append(next);

			++_currentPosition;
			++index;
		}

		// Stopping at '&' or the end while still in the key phase means the pair had no '='.
		if (_keyPhase) {
			throw new SolrAnalyzerException(Messages.getString("AttributeIndexTokenizer.0")); //$NON-NLS-1$
		}
		
		// Steps over the '&' so the next key scan starts after it; at the end of input this lands
		// past the length and ends the stream.
		end = index + 1;

		_currentPosition = end;
		_keyPhase = true;

		return true;
	}

	/**
	 * Inherited overriding method.
	 */
	@Override
	public void reset() throws IOException {
		super.reset();
		_iterator.fill(input);
		_currentPosition = 0;
		_first = true;
		_keyPhase = true;
	}
}
