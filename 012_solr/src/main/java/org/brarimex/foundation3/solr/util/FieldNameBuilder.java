/*
 * Builds field names from segments separated by '_'. Most segments carry a one-letter type tag and
 * a '.' (for example "S." for strings and "I." for longs), followed by a value written by a
 * FieldUtils encoder. Calls chain on one instance, and FieldNameIterator reads the result back by
 * the same tags. Each append records the current length first and, if writing fails, cuts the text
 * back to that length and rethrows, so a failed call leaves no partial segment. close() and
 * reset() empty the builder for reuse.
 */
package org.brarimex.foundation3.solr.util;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.solr.IReusable;

@SuppressWarnings("boxing")
public class FieldNameBuilder implements IReusable<FieldNameBuilder> {

    /**
     * Writes one value into the builder; the constants below bind each kind of value to its
     * FieldUtils method.
     */
    @FunctionalInterface
    interface IFieldNameEncoder<T> {

        void encode(FieldNameBuilder builder, T value);
    }

    private static final IFieldNameEncoder<byte[]> WRITE_BYTES = FieldUtils::writeBytes;
    private static final IFieldNameEncoder<CharSequence> WRITE_LOCALE = FieldUtils::writeLocale;
    private static final IFieldNameEncoder<Long> WRITE_LONG = FieldUtils::writeLong;
    private static final IFieldNameEncoder<CharSequence> WRITE_STRING = FieldUtils::writeString;
    private static final IFieldNameEncoder<Long> WRITE_TYPES = FieldUtils::writeTypes;
    private static final IFieldNameEncoder<CharSequence> WRITE_UNCHECKED = FieldUtils::writeUnchecked;

    /**
     * Holds the name being built. close() replaces it once its capacity has grown past 256.
     */
    private StringBuilder _builder = new StringBuilder(32);

    FieldNameBuilder() {
    }

    public FieldNameBuilder add(byte[] value) {
        return add(value, WRITE_BYTES, 'B');
    }

    public FieldNameBuilder add(CharSequence value) {
        return add(value, WRITE_STRING, 'S');
    }

    /**
     * A null locale is passed on to the encoder as a null code.
     */
    public FieldNameBuilder add(Locale value) {
        return add(value != null ? value.getCode() : null, WRITE_LOCALE, 'L');
    }

    public FieldNameBuilder add(long value) {
        return add(value, WRITE_LONG, 'I');
    }

    public FieldNameBuilder add(Long value) {
        return add(value, WRITE_LONG, 'I');
    }

    /**
     * Commands get the 'C' tag, but their text goes through the unchecked writer instead of the
     * string encoder.
     */
    public FieldNameBuilder addCommand(CharSequence value) {
        return add(value, WRITE_UNCHECKED, 'C');
    }

    public FieldNameBuilder addLocale(CharSequence value) {
        return add(value, WRITE_LOCALE, 'L');
    }

    public FieldNameBuilder addTypes(long value) {
        return add(value, WRITE_TYPES, 'T');
    }

    public FieldNameBuilder addTypes(Long value) {
        return add(value, WRITE_TYPES, 'T');
    }

    /**
     * Appends raw text with no type tag, after a '_' when the builder is not empty. A null text
     * fails on length() before anything is written.
     */
    public FieldNameBuilder addUnchecked(CharSequence text) {
        return addUnchecked(text, 0, text.length(), true);
    }

    public FieldNameBuilder addUnchecked(CharSequence text, int start, int end) {
        return addUnchecked(text, start, end, true);
    }

    /**
     * With separate set to false, the text is glued onto the previous segment. The mark is taken
     * before the separator, so a failed append removes the separator too.
     */
    public FieldNameBuilder addUnchecked(CharSequence text, int start, int end, boolean separate) {
        int mark = _builder.length();
        try {
            if ((_builder.length() > 0) && separate) {
                _builder.append('_');
            }
            _builder.append(text, start, end);
        } catch (RuntimeException e) {
            error(e, mark);
        }
        return this;
    }

    /**
     * Writes an untagged '*' segment, which FieldNameIterator.type() reports as the wildcard type.
     */
    public FieldNameBuilder addWildcard() {
        int mark = _builder.length();
        try {
            if (_builder.length() > 0) {
                _builder.append('_');
            }
            _builder.append('*');
        } catch (RuntimeException e) {
            error(e, mark);
        }
        return this;
    }

    @Override
    public FieldNameBuilder close() {
        // Replaces a buffer whose capacity has grown beyond 256, so a reused builder does not keep
        // a large array, and then clears it.
        if (_builder.capacity() > 256) {
            _builder = new StringBuilder(256);
        }
        return reset();
    }

    /**
     * Exposes the live buffer; text written through it gets no separator and no rollback on
     * failure.
     */
    public StringBuilder internal() {
        return _builder;
    }

    @Override
    public FieldNameBuilder reset() {
        _builder.setLength(0);
        return this;
    }

    public FieldNameBuilder separate() {
        if (_builder.length() > 0) {
            _builder.append('_');
        }
        return this;
    }

    @Override
    public String toString() {
        return _builder.toString();
    }

    public String toText() {
        return _builder.toString();
    }

    public FieldNameBuilder transformer() {
        // Wraps the whole current text in brackets, so "S.x" becomes "[S.x]"; later additions go
        // after the ']'.
        _builder.insert(0, '[').append(']');
        return this;
    }

    /**
     * Cuts the buffer back to the mark, then rethrows the same exception.
     */
    private void error(RuntimeException e, int mark) {
        _builder.setLength(mark);
        throw e;
    }

    <T> FieldNameBuilder add(T value, IFieldNameEncoder<T> encoder, char type) {
        // The length is taken before the separator, so a failure removes both the separator and
        // anything the encoder wrote.
        int mark = _builder.length();
        try {
            if (_builder.length() > 0) {
                _builder.append('_');
            }
            // A type of '^' writes no tag, which matches FieldNameIterator.type() reporting '^'
            // for a segment without an "X." prefix.
            if (type != '^') {
                _builder.append(type).append('.');
            }
            encoder.encode(this, value);
        } catch (RuntimeException e) {
            error(e, mark);
        }
        return this;
    }
}
