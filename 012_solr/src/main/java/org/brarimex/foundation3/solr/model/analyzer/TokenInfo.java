/*
 * Holds one token's text, character range, position value and optional payload bytes as a mutable
 * bean. equals and hashCode use all five fields and compare the payload by content through Arrays,
 * so two tokens built separately from the same data are equal. toString prints them in a compact
 * form with the payload as hex bytes.
 */
package org.brarimex.foundation3.solr.model.analyzer;

import java.util.Arrays;

public class TokenInfo {
    /**
     * Mask that turns a signed byte into 0..255 before hex printing, e.g. byte -1 & 255 = 255
     * prints "ff" instead of "ffffffff".
     */
    private static final int UNSIGNED_FIX = 255;
    private int _end;
    /**
     * Stored and returned as the same array with no copy, so changing the array after setPayload
     * or through getPayload changes this token's equality and hash code.
     */
    private byte[] _payload;
    private int _position;
    private int _start;
    private String _text;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TokenInfo other = (TokenInfo) obj;
        if (_end != other._end)
            return false;
        if (!Arrays.equals(_payload, other._payload))
            return false;
        if (_position != other._position)
            return false;
        if (_start != other._start)
            return false;
        if (_text == null) {
            if (other._text != null)
                return false;
        } else if (!_text.equals(other._text))
            return false;
        return true;
    }

    public int getEnd() {
        return _end;
    }

    public byte[] getPayload() {
        return _payload;
    }

    public int getPosition() {
        return _position;
    }

    public int getStart() {
        return _start;
    }

    public String getText() {
        return _text;
    }

    /**
     * Combines the same fields that equals checks, in the same order, with the multiply-by-31
     * scheme, so equal tokens hash alike; a null text adds 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + _end;
        result = prime * result + Arrays.hashCode(_payload);
        result = prime * result + _position;
        result = prime * result + _start;
        result = prime * result + ((_text == null) ? 0 : _text.hashCode());
        return result;
    }

    public void setEnd(int end) {
        _end = end;
    }

    public void setPayload(byte[] payload) {
        _payload = payload;
    }

    public void setPosition(int position) {
        _position = position;
    }

    public void setStart(int start) {
        _start = start;
    }

    public void setText(String text) {
        _text = text;
    }

    /**
     * Example: text "ab", start 0, end 2, position 1 and payload {1, -1} print
     * (text:ab,range:(0,2),inc:1,payload:[1, ff]).
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("(text:").append(_text);
        builder.append(",range:").append('(').append(_start).append(',')
                .append(_end).append(')');
        builder.append(",inc:").append(_position);
        builder.append(",payload:[");
        // A token without a payload prints an empty payload list.
        for (int i = 0; _payload != null && i < _payload.length; i++) {
            // The separator goes before every byte except the first.
            if (i != 0) {
                builder.append(", ");
            }
            builder.append(Integer.toHexString(_payload[i] & UNSIGNED_FIX));
        }
        builder.append("])");
        return builder.toString();
    }

}
