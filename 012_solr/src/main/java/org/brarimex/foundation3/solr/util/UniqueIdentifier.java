/*
 * Holds a 128-bit identifier as a 16-byte array and converts it between raw bytes, two big-endian
 * longs and 32-digit lowercase hex text. Text is parsed as 32 hex digits or the 36-character
 * dashed form. toBytes falls back to the MD5 digest of the text's UTF-8 bytes, so any string maps
 * to 16 bytes. Instances are mutable: random, set and setMD5 overwrite the array in place and
 * return this for chaining, and ordering, equality and hashing all follow the current bytes.
 */
package org.brarimex.foundation3.solr.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.UnicodeUtil;

public class UniqueIdentifier implements Comparable<UniqueIdentifier> {

    public static UniqueIdentifier newInstance() {
        return new UniqueIdentifier(new byte[16]);
    }

    /**
     * The given array becomes the backing store without a copy, so later writes to it by the
     * caller change this identifier.
     */
    public static UniqueIdentifier newInstance(byte[] bytes) {
        if (bytes.length != 16) {
            throw new IllegalArgumentException();
        }

        return new UniqueIdentifier(bytes);
    }

    /**
     * Hex text is decoded directly, e.g. "00112233-4455-6677-8899-aabbccddeeff" gives bytes 0x00,
     * 0x11 … 0xff. Any other shape, including a 31-digit hex string, is hashed instead of
     * rejected.
     */
    public static byte[] toBytes(CharSequence str) {
        byte[] bytes = new byte[16];
        if (parse(bytes, 0, str)) {
            return bytes;
        }

        bytes = new byte[UnicodeUtil.calcUTF16toUTF8Length(str, 0, str.length())];
        UnicodeUtil.UTF16toUTF8(str, 0, str.length(), bytes);
        try {
            bytes = MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        return bytes;
    }

    public static BytesRef toBytesRef(CharSequence str) {
        return new BytesRef(toBytes(str));
    }

    /**
     * Reads exactly 16 bytes from offset, so the array must hold offset + 16 bytes; 0x3C becomes
     * "3c".
     */
    public static String toString(byte[] bytes, int offset) {
        StringBuilder builder = new StringBuilder(32);
        for (int i = offset, end = 16 + offset; i < end; i++) {
            builder.append(DIGITS[(bytes[i] & 0xF0) >>> 4]);
            builder.append(DIGITS[(bytes[i] & 0x0F)]);
        }
        return builder.toString();
    }

    private final byte[] _bytes;

    private UniqueIdentifier(byte[] bytes) {
        _bytes = bytes;
    }

    /**
     * Returns a copy, unlike internal(), which hands out the live array.
     */
    public byte[] bytes() {
        byte[] result = new byte[16];
        System.arraycopy(_bytes, 0, result, 0, 16);
        return result;
    }

    @Override
    public int compareTo(UniqueIdentifier other) {
        for (int i = 0; i < 16; i++) {
            // Masking makes the comparison unsigned, so 0x80 sorts after 0x7F, the same order as
            // the lowercase hex strings.
            int diff = (_bytes[i] & 0xFF) - (other._bytes[i] & 0xFF);
            if (diff != 0) {
                return diff;
            }
        }

        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other instanceof UniqueIdentifier) {
            return compareTo((UniqueIdentifier) other) == 0;
        }

        return false;
    }

    /**
     * Depends on the current contents, so an instance changed while used as a hash key is no
     * longer found.
     */
    @Override
    public int hashCode() {
        return 31 + Arrays.hashCode(_bytes);
    }

    public long high() {
        long result = 0L;
        for (int i = 0; i < 8; i++) {
            // The 0xFF mask keeps a negative byte from sign-extending over bits already shifted
            // in; bytes 01 02 00 … give 0x0102000000000000.
            result = result << 8 | _bytes[i] & 0xFF;
        }

        return result;
    }

    public byte[] internal() {
        return _bytes;
    }

    public long low() {
        long result = 0L;
        for (int i = 8; i < 16; i++) {
            result = result << 8 | _bytes[i] & 0xFF;
        }

        return result;
    }

    public UniqueIdentifier random() {
        Internal.GENERATOR.nextBytes(_bytes);
        return this;
    }


    public UniqueIdentifier set(byte[] bytes) {
        if (bytes.length != 16) {
            throw new IllegalArgumentException();
        }

        System.arraycopy(bytes, 0, _bytes, 0, 16);
        return this;
    }

    /**
     * Unlike toBytes there is no MD5 fallback, and bytes decoded before a failing pair stay
     * overwritten.
     */
    public UniqueIdentifier set(CharSequence str) {
        if (parse(_bytes, 0, str)) {
            return this;
        }

        throw new IllegalArgumentException();
    }

    /**
     * Inverse of high() and low(): each long is written from its last byte back, e.g. high = 1
     * sets byte 7 to 1 and bytes 0-6 to 0.
     */
    public UniqueIdentifier set(long high, long low) {
        for (int i = 7; i >= 0; i--) {
            _bytes[i] = (byte) (high & 0xFF);
            high >>>= 8;
        }
        for (int i = 15; i >= 8; i--) {
            _bytes[i] = (byte) (low & 0xFF);
            low >>>= 8;
        }
        return this;
    }

    public UniqueIdentifier setMD5(byte[] bytes) {
        try {
            set(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        return this;
    }

    public UniqueIdentifier setMD5(CharSequence str) {
        try {
            byte[] buff = new byte[UnicodeUtil.calcUTF16toUTF8Length(str, 0, str.length())];
            UnicodeUtil.UTF16toUTF8(str, 0, str.length(), buff);
            set(MessageDigest.getInstance("MD5").digest(buff));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        return this;
    }

    public String string() {
        StringBuilder builder = new StringBuilder(32);
        for (int i = 0; i < 16; i++) {
            builder.append(DIGITS[(_bytes[i] & 0xF0) >>> 4]);
            builder.append(DIGITS[(_bytes[i] & 0x0F)]);
        }

        return builder.toString();
    }

    @Override
    public String toString() {
        return string();
    }

    private static boolean parse(byte[] bytes, int offset, CharSequence str) {
        if (bytes.length + offset < 16) {
            return false;
        }

        // in the dashed 36-char form, dashes precede bytes 4, 6, 8 and 10
        int t;
        if (str.length() == 32) {
            t = -1;
        } else if (str.length() == 36) {
            t = 4;
        } else {
            return false;
        }

        for (int i = 0, j = 0; i < 16; i++) {
            if (i == t) {
                if (str.charAt(j++) != '-') {
                    return false;
                }

                // After the dash before byte 10, t stays 10, which i has passed, so 36 characters
                // means 32 digits and 4 dashes.
                if (t < 10) {
                    t += 2;
                }
            }

            int d1 = toDigit(str.charAt(j++));
            int d2 = toDigit(str.charAt(j++));
            if (d1 < 0 || d2 < 0) {
                return false;
            }
            bytes[i + offset] = (byte) ((d1 << 4 | d2) & 0xFF);
        }

        return true;
    }

    /**
     * Upper- and lower-case digits are both accepted; -1 tells parse to reject the string.
     */
    private static int toDigit(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }

        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }

        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }

        return -1;
    }

    // -----------------------------------------------------------------------

    private static class Internal {

        /**
         * Kept in a nested class so the generator is only created when random() first uses it.
         */
        private static final SecureRandom GENERATOR = new SecureRandom();
    }

    static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
