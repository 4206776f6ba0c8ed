/*
 * A reusable CharacterIterator over text that is either a given CharSequence or read fully from a
 * Reader into an internal growable buffer. fill resets the position to 0 and swaps the text,
 * reusing an existing buffer when one is already held. Navigation follows the CharacterIterator
 * contract, returning 0xFFFF (DONE) when the position is outside the text. The CharSequence
 * methods delegate to the current text.
 */
package org.brarimex.foundation3.solr.util;

import java.io.IOException;
import java.io.Reader;
import java.text.CharacterIterator;
import java.util.Arrays;

@SuppressWarnings("nls")
public class SimpleCharacterIterator implements CharacterIterator, CharSequence, Cloneable {

	/**
	 * Holds read characters in an array that may be longer than the valid count; only the first
	 * _length chars are text.
	 */
	static class Buffer implements CharSequence, Cloneable {
		private char[] _buff;

		private int _length;

		@Override
		public char charAt(int index) {
			return _buff[index];
		}

		@Override
		public Buffer clone() {
			final Buffer result = new Buffer();

			result._length = _length;

			if (_buff == null) {
				result._buff = null;
			} else {
				result._buff = Arrays.copyOf(_buff, _buff.length);
			}

			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}

			final Buffer other = (Buffer) obj;

			if (!Arrays.equals(_buff, other._buff)) {
				return false;
			}
			if (_length != other._length) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;

			result = (prime * result) + Arrays.hashCode(_buff);
			result = (prime * result) + _length;

			return result;
		}

		@Override
		public int length() {
			return _length;
		}

		@Override
		public CharSequence subSequence(int b, int e) {
			if ((b < 0) || (e > _length) || (b > e)) {
				throw new IllegalArgumentException();
			}

			return String.valueOf(_buff, b, e - b);
		}

		void fill(Reader in) throws IOException {
			_length = 0;

			// A buffer that grew past 1024 chars is swapped for a fresh 1024-char array, so one
			// large input does not keep a large array alive.
			if ((_buff == null) || (_buff.length > SIZE)) {
				_buff = new char[SIZE];
			}

			for (;;) {
				// Reads until end of stream, doubling the array whenever it fills: 2500 chars take
				// the array from 1024 to 2048 to 4096 and leave _length at 2500.
				final int length = in.read(_buff, _length, _buff.length - _length);

				if (length < 0) {
					return;
				}

				_length += length;

				if (_length == _buff.length) {
					_buff = Arrays.copyOf(_buff, _length * 2);
				}
			}
		}
	}

	private static final String EMPTY = "";

	private static final int SIZE = 1024;

	public static SimpleCharacterIterator newInstance() {
		return new SimpleCharacterIterator();
	}

	private int _position;

	private CharSequence _text;

	private SimpleCharacterIterator() {

	}

	@Override
	public char charAt(int index) {
		return _text.charAt(index);
	}

	@Override
	public SimpleCharacterIterator clone() {
		final SimpleCharacterIterator result = new SimpleCharacterIterator();

		result._position = _position;

		// The buffer is copied because a later fill on either iterator would overwrite a shared
		// buffer's contents.
		if (_text instanceof Buffer) {
			result._text = ((Buffer) _text).clone();
		} else {
			result._text = _text;
		}

		return result;
	}

	@Override
	public char current() {
		// Positions before 0 or at or past the end, as set by setIndex or next, give DONE instead
		// of throwing.
		if ((_position >= 0) && (_position < _text.length())) {
			return _text.charAt(_position);
		} else {
			return 0xFFFF;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		final SimpleCharacterIterator other = (SimpleCharacterIterator) obj;

		if (_position != other._position) {
			return false;
		}
		if (_text == null) {
			if (other._text != null) {
				return false;
			}
		} else if (!_text.equals(other._text)) {
			return false;
		}

		return true;
	}

	public SimpleCharacterIterator fill(Reader in) throws IOException {
		_position = 0;

		if (in == null) {
			_text = EMPTY;
		} else {
			Buffer b = null;

			// The existing buffer is reused across fills; a plain String text is replaced by a new
			// buffer.
			if (_text instanceof Buffer) {
				b = (Buffer) _text;
			} else {
				b = new Buffer();
				_text = b;
			}

			b.fill(in);
		}

		return this;
	}

	public SimpleCharacterIterator fill(String text) {
		_position = 0;

		if (text == null) {
			_text = EMPTY;
		} else {
			_text = text;
		}

		return this;
	}

	@Override
	public char first() {
		_position = 0;

		return current();
	}

	@Override
	public int getBeginIndex() {
		return 0;
	}

	@Override
	public int getEndIndex() {
		return _text.length();
	}

	@Override
	public int getIndex() {
		return _position;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = (prime * result) + _position;
		result = (prime * result) + ((_text == null) ? 0 : _text.hashCode());

		return result;
	}

	@Override
	public char last() {
		// On empty text this sets the position to -1, so current returns DONE.
		_position = _text.length() - 1;

		return current();
	}

	@Override
	public int length() {
		return _text.length();
	}

	@Override
	public char next() {
		if (_position < (_text.length() - 1)) {
			return _text.charAt(++_position);
		} else {
			// Stepping off the last character leaves the position at the end index, as
			// CharacterIterator requires.
			_position = _text.length();

			return 0xFFFF;
		}
	}

	@Override
	public char previous() {
		// At the start the position stays at 0 and DONE is returned.
		if (_position > 0) {
			return _text.charAt(--_position);
		} else {
			return 0xFFFF;
		}
	}

	@Override
	public char setIndex(int p) {
		_position = p;

		return current();
	}

	@Override
	public CharSequence subSequence(int b, int e) {
		return _text.subSequence(b, e);
	}

	@Override
	public String toString() {
		// Copying through subSequence keeps only the valid chars of a buffer, not its unused tail.
		return _text.subSequence(0, _text.length()).toString();
	}
}
