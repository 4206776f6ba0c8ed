/*
 * Describes a slice of the unsigned 64-bit space of an identifier's high half, plus a depth
 * counting how many more halvings it allows. A new range spans 0 to -1, the full space read as
 * unsigned. Each split keeps the lower half and returns the upper half, both one level shallower.
 */
package org.brarimex.foundation3.solr.util;

import java.util.UUID;

public class UniqueIdentifierRange {

    public static UniqueIdentifierRange newInstance(long total, int batchSize) {
        return newInstance(calculateDepth(total, batchSize));
    }

    public static UniqueIdentifierRange newInstance(byte depth) {
        if (depth > 64) {
            throw new IllegalArgumentException();
        }

        if (depth < 0) {
            depth = 0;
        }

        return new UniqueIdentifierRange(depth, 0L, -1L);
    }

    private byte _depth;
    private long _max;
    private long _min;

    public UniqueIdentifierRange() {
    }

    private UniqueIdentifierRange(byte depth, long min, long max) {
        _depth = depth;
        _min = min;
        _max = max;
    }

    public boolean canSplit() {
        return _depth > 0;
    }

    public byte depth() {
        return _depth;
    }

    public UniqueIdentifier maxAsId() {
        return UniqueIdentifier.newInstance().set(_max, -1L);
    }

    public String maxAsString() {
        // The hex of the bound plus sixteen 'f' digits matches the string of maxAsId, just as
        // zeros do for the minimum.
        return asString(_max, MAX_TRAIL);
    }

    public UUID maxAsUUID() {
        return new UUID(_max, -1L);
    }

    public UniqueIdentifier minAsId() {
        return UniqueIdentifier.newInstance().set(_min, 0L);
    }

    public String minAsString() {
        return asString(_min, MIN_TRAIL);
    }

    public UUID minAsUUID() {
        return new UUID(_min, 0L);
    }

    public void setDepth(byte depth) {
        _depth = depth;
    }

    public UniqueIdentifierRange split() {
        long temp = _max;
        // Halving each bound before adding avoids overflow; min 0, max -1 gives
        // 0x7FFFFFFFFFFFFFFF, so the new range starts at 0x8000000000000000.
        _max = (_min >>> 1) + (_max >>> 1);
        return new UniqueIdentifierRange(--_depth, _max + 1L, temp);
    }

    // -----------------------------------------------------------------------

    private String asString(long value, char[] trail) {
        StringBuilder builder = new StringBuilder(32);
        for (int i = 60; i >= 0; i -= 4) {
            builder.append(UniqueIdentifier.DIGITS[(int) (value >>> i) & 0x0F]);
        }

        builder.append(trail);

        return builder.toString();
    }

    static byte calculateDepth(long total, int batchSize) {
        // Total 1000 with batchSize 100 gives log2(10) ≈ 3.32, rounded to 3; a total below
        // batchSize gives a negative depth that newInstance clamps to 0.
        return (byte) Math.round(Math.log((double) total / batchSize) / Math.log(2));
    }

    private static final char[] MIN_TRAIL;
    private static final char[] MAX_TRAIL;

    static {
        MIN_TRAIL = new char[16];
        MAX_TRAIL = new char[16];
        for (int i = 0; i < 16; i++) {
            MIN_TRAIL[i] = '0';
            MAX_TRAIL[i] = 'f';
        }
    }
}
