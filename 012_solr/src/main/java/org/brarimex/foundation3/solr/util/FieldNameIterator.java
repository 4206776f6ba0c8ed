/*
 * Walks a field name written by FieldNameBuilder segment by segment, keeping the text and a cursor
 * position, and decodes each segment with the FieldUtils reader chosen by its type tag. text()
 * must be called before reading; reset() returns to the start of the same text. A cursor equal to
 * the text length still counts as readable. Once the end is passed or a read fails, the cursor
 * moves beyond it, and every later read returns null. String results are assembled in one shared
 * StringBuilder, so each such read overwrites the buffer content of the previous one.
 */
package org.brarimex.foundation3.solr.util;

import java.util.Arrays;
import java.util.Iterator;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.solr.IReusable;

@SuppressWarnings("boxing")
public class FieldNameIterator implements Iterator<Object>, Iterable<Object>, IReusable<FieldNameIterator> {

    /**
     * Reads one segment. It receives the iterator, whose cursor has been moved past a type tag
     * where one was present, plus an optional buffer, and returns the decoded value.
     */
    @FunctionalInterface
    interface IFieldNameDecoder<T, R> {

        R decode(FieldNameIterator iterator, T value);
    }

    static final IFieldNameDecoder<Void, byte[]> READ_BYTES = FieldUtils::readBytes;
    static final IFieldNameDecoder<StringBuilder, StringBuilder> READ_LOCALE = FieldUtils::readLocale;
    static final IFieldNameDecoder<Void, Long> READ_NUMBER = FieldUtils::readLong;
    static final IFieldNameDecoder<StringBuilder, StringBuilder> READ_STRING = FieldUtils::readString;
    private static final IFieldNameDecoder<Void, Long> READ_TYPES = FieldUtils::readTypes;
    static final IFieldNameDecoder<StringBuilder, StringBuilder> READ_UNCHECKED = FieldUtils::readUnchecked;
    /**
     * The wildcard reader consumes no text and always yields '*'.
     */
    static final IFieldNameDecoder<Void, Character> READ_WILDCARD = (x, y) -> '*';

    private StringBuilder _builder = new StringBuilder(32);
    /**
     * Cursor into _text. Positions from 0 to _text.length() are readable, and _text.length()+1
     * marks that the text is used up.
     */
    private int _pos;
    private CharSequence _text;

    FieldNameIterator() {
    }

    /**
     * Compares the filter with type() at the cursor, so text must be set. check('^') is true for
     * an untagged segment.
     */
    public boolean check(char filter) {
        return filter == type();
    }

    @Override
    public FieldNameIterator close() {
        if (_builder.capacity() > 256) {
            _builder = new StringBuilder(256);
        }
        return reset();
    }

    public StringBuilder getBuilder() {
        return _builder;
    }

    public int getPosition() {
        return _pos;
    }

    public CharSequence getText() {
        return _text;
    }

    @Override
    public boolean hasNext() {
        // A position equal to the length is still readable, so a name ending in '_' yields one
        // last empty segment.
        return (_text != null) && (_pos <= _text.length());
    }

    public String head() {
        _builder.setLength(0);
        head(_builder);
        return _builder.toString();
    }

    /**
     * Appends the text before the cursor minus one character, the separator just passed. For
     * example, "S.a_S.b" at position 4 gives "S.a"; nothing is appended at position 0.
     */
    public FieldNameIterator head(StringBuilder sb) {
        if ((_text != null) && (_pos > 0)) {
            sb.append(_text, 0, _pos - 1);
        }
        return this;
    }

    public boolean isBytes() {
        return check('B');
    }

    public boolean isLocale() {
        return check('L');
    }

    public boolean isNumber() {
        return check('I');
    }

    public boolean isString() {
        return check('S');
    }

    public boolean isTypes() {
        return check('T');
    }

    public boolean isUnchecked() {
        return check('^');
    }

    /**
     * Returns itself, so the sequence can be walked only once; walking it again needs reset().
     */
    @Override
    public Iterator<Object> iterator() {
        return this;
    }

    @Override
    public Object next() {
        if ((_text != null) && (_pos <= _text.length())) {
            try {
                char type = type();
                if (type != '^' || type == '*') {
                    // skip the type prefix
                    _pos += 2;
                }
                _builder.setLength(0);
                if (type == '*') {
                    return '*';
                } else if (type == 'S') {
                    return asString(READ_STRING.decode(this, _builder));
                } else if (type == 'B') {
                    return READ_BYTES.decode(this, null);
                } else if (type == 'L') {
                    return asLocale(READ_LOCALE.decode(this, _builder));
                } else if (type == 'I') {
                    return READ_NUMBER.decode(this, null);
                } else if (type == 'T') {
                    return READ_TYPES.decode(this, null);
                } else {
                    return asString(READ_UNCHECKED.decode(this, _builder));
                }
            } catch (RuntimeException e) {
                _pos = _text.length() + 1;
                throw e;
            }
        }
        return null;
    }

    /**
     * Like the other typed reads, searches forward from the cursor for the first segment with the
     * wanted tag, skipping the rest, and returns null if none is left.
     */
    public byte[] nextBytes() {
        return next(null, READ_BYTES, 'B');
    }

    /**
     * Reads a 'C' segment, the tag that addCommand writes, using the unchecked reader.
     */
    public String nextCommand() {
        _builder.setLength(0);
        return asString(next(_builder, READ_UNCHECKED, 'C'));
    }

    /**
     * Appends into the caller's buffer instead of the shared one and returns the iterator for
     * chaining.
     */
    public FieldNameIterator nextCommand(StringBuilder sb) {
        next(sb, READ_UNCHECKED, 'C');
        return this;
    }

    public Locale nextLocale() {
        _builder.setLength(0);
        return asLocale(next(_builder, READ_LOCALE, 'L'));
    }

    public FieldNameIterator nextLocale(StringBuilder builder) {
        next(builder, READ_LOCALE, 'L');
        return this;
    }

    /**
     * Returns the raw locale code text instead of converting it to a Locale.
     */
    public String nextLocaleString() {
        _builder.setLength(0);
        return asString(next(_builder, READ_LOCALE, 'L'));
    }

    public Long nextLong() {
        return next(null, READ_NUMBER, 'I');
    }

    public String nextString() {
        _builder.setLength(0);
        return asString(next(_builder, READ_STRING, 'S'));
    }

    /**
     * Arrays.toString gives a byte array a readable form such as "[1, 2]" instead of its identity
     * string.
     */
    public String nextToString() {
        Object obj = next();
        if (obj == null) {
            return null;
        } else if (obj instanceof byte[]) {
            return Arrays.toString((byte[]) obj);
        }
        return obj.toString();
    }

    public Long nextTypes() {
        return next(null, READ_TYPES, 'T');
    }

    /**
     * Searches for the next untagged segment ('^').
     */
    public String nextUnchecked() {
        _builder.setLength(0);
        return asString(next(_builder, READ_UNCHECKED, '^'));
    }

    public Character nextWildcard() {
        return next(null, READ_WILDCARD, '*');
    }

    @Override
    public FieldNameIterator reset() {
        _pos = 0;
        return this;
    }

    /**
     * Does no range check; a position past the length makes the iterator report that it is done.
     */
    public FieldNameIterator setPosition(int pos) {
        _pos = pos;
        return this;
    }

    public FieldNameIterator skip() {
        return skip(1);
    }

    /**
     * Moves the cursor past count '_' separators, leaving it at the start of a segment. The end of
     * the text counts as a separator, so skipping past the last segment uses up the text. For
     * example, "S.a_S.b_S.c" from 0 with count 2 stops at 8, on "S.c"; a count below 1 does
     * nothing.
     */
    public FieldNameIterator skip(int count) {
        if ((count > 0) && (_text != null)) {
            while ((_pos <= _text.length()) && ('_' != progress() || (--count > 0)))
                ;
        }
        return this;
    }

    /**
     * Stays put if the current segment already has the tag. Otherwise it stops at the start of the
     * next segment with that tag, or runs to the end if there is none.
     */
    public FieldNameIterator skipTo(char filter) {
        if (_text != null) {
            if (check(filter)) {
                return this;
            }
            while ((_pos <= _text.length()) && ('_' != progress() || !check(filter)))
                ;
        }
        return this;
    }

    public String tail() {
        _builder.setLength(0);
        tail(_builder);
        return _builder.toString();
    }

    /**
     * Copies the text from the cursor to the end, and nothing once the text is used up.
     */
    public FieldNameIterator tail(StringBuilder sb) {
        if ((_text != null) && (_pos <= _text.length())) {
            sb.append(_text, _pos, _text.length());
        }
        return this;
    }

    /**
     * Starts reading a new text from position 0; the shared buffer is left unchanged.
     */
    public FieldNameIterator text(CharSequence text) {
        _text = text;
        _pos = 0;
        return this;
    }

    /**
     * Returns '*' for a wildcard, the first character when the second is '.', and otherwise '^'
     * for untagged text. For example, "I.5" gives 'I' and "abc" gives '^'.
     */
    public char type() {
        int len = _text.length() - _pos;
        char type = '^';
        if ((len >= 1) && (_text.charAt(_pos) == '*')) {
            type = '*';
        } else if ((len >= 2) && (_text.charAt(_pos + 1) == '.')) {
            type = _text.charAt(_pos);
        }
        return type;
    }

    Locale asLocale(CharSequence o) {
        // A null or empty code gives null; anything else goes to Locale.makeLocale.
        return (o != null) && (o.length() > 0) ? Locale.makeLocale(o.toString()) : null;
    }

    String asString(CharSequence o) {
        return o != null ? o.toString() : null;
    }

    <T, R> R next(T value, IFieldNameDecoder<T, R> decoder, char filter) {
        // Steps over the tag at each segment and skips segments with a different tag to the next
        // '_'. The first match is decoded with the cursor at its value.
        if (_text != null) {
            while (_pos <= _text.length()) {
                try {
                    char type = type();
                    if (type != '^' || type == '*') {
                        // skip the type prefix
                        _pos += 2;
                    }
                    if (filter != type) {
                        // No skip(1) is made for a wildcard, since the tag step has already moved
                        // the cursor.
                        if (type != '*') {
                            skip(1);
                        }
                    } else {
                        return decoder.decode(this, value);
                    }
                } catch (RuntimeException e) {
                    // A failed read uses up the text, so later reads return null instead of
                    // resuming mid-segment.
                    _pos = _text.length() + 1;
                    throw e;
                }
            }
        }
        return null;
    }

    /**
     * Returns the character at the cursor and advances. At or past the end it returns '_', so the
     * end of the text acts as a final separator while the cursor still moves beyond the length.
     */
    char progress() {
        char c = '_';
        if (_pos < _text.length()) {
            c = _text.charAt(_pos);
        }
        _pos++;
        return c;
    }
}
