package org.brarimex.foundation3.core.utils;

/**
 * Utilities for dealing with numbers.
 * 
 */
public class NumberUtils {

  /**
   * Converts a number to byte array.
   * 
   * @param data
   *          Data to be converted.
   * @param array
   *          Array where the value will be stored.
   * @param offset
   *          Offset from where to store.
   */
  public static void fillBytes(int data, byte[] array, int offset) {
    // Big-endian: the most significant byte goes to offset and the least to offset+3. For example,
    // 0x01020304 at offset 2 gives array[2..5] = 01 02 03 04.
    for (int i = 0, j = (offset + 3); i < 4; i++) {
      array[j - i] = (byte) (data >>> (i * 8));
    }
  }

  /**
   * Converts a number to byte array.
   * 
   * @param data
   *          Data to be converted.
   * @param array
   *          Array where the value will be stored.
   * @param offset
   *          Offset from where to store.
   */
  public static void fillBytes(long data, byte[] array, int offset) {
    // Same big-endian layout across offset..offset+7.
    for (int i = 0, j = (offset + 7); i < 8; i++) {
      array[j - i] = (byte) (data >>> (i * 8));
    }
  }

  /**
   * Converts a number to byte array.
   * 
   * @param data
   *          Data to be converted.
   * @return Byte array.
   */
  public static byte[] getBytes(int data) {
    // Big-endian, so getInt(rsl, 0) returns data.
    byte[] rsl = new byte[4];
    for (int i = 0; i < 4; i++) {
      rsl[3 - i] = (byte) (data >>> (i * 8));
    }
    return rsl;
  }

  /**
   * Converts a number to byte array.
   * 
   * @param data
   *          Data to be converted.
   * @return Byte array.
   */
  public static byte[] getBytes(long data) {
    byte[] rsl = new byte[8];
    for (int i = 0; i < 8; i++) {
      rsl[7 - i] = (byte) (data >>> (i * 8));
    }
    return rsl;
  }

  /**
   * Gets of value of an integer.
   * 
   * @param data
   *          Array from where to read.
   * @param offset
   *          Offset from where to read.
   * @return The integer value of an integer stored in the array.
   */
  public static int getInt(byte[] data, int offset) {
    int value = 0;
    for (int i = offset, j = (offset + 4); i < j; i++) {
      value <<= 8;
      // The mask stops sign extension. XOR acts as OR because the low 8 bits are zero after the
      // shift. For example, 00 00 01 FF reads as 511.
      value ^= data[i] & 0xFF;
    }
    return value;
  }

  /**
   * Gets of value of a long.
   * 
   * @param data
   *          Array from where to read.
   * @param offset
   *          Offset from where to read.
   * @return The long value of an long stored in the array.
   */
  public static long getLong(byte[] data, int offset) {
    long value = 0L;
    for (int i = offset, j = (offset + 8); i < j; i++) {
      value <<= 8;
      // Same as getInt, over 8 bytes.
      value ^= data[i] & 0xFF;
    }
    return value;
  }

  /**
   * Parsing an integer from a char[]. Throws NumberFormatException when the
   * buffer doesn't contain a parsable int. The intention here is that we have
   * a simple parse method that works from a char [] instead of from a string.
   * 
   */
  public static int parseInt(char[] str, int length) throws NumberFormatException {
    int result = 0;
    boolean negative = false;
    // The digits are accumulated as a negative number, because MIN_VALUE has one more unit of
    // magnitude than MAX_VALUE. So "-2147483648" parses, but "2147483648" fails.
    int i = 0, max = -Integer.MAX_VALUE;
    int limit;
    int multmin;
    int digit;

    // Only the first length chars are read. A length of 0 is rejected.
    if (length > 0) {
      // Only a first char below '0' can be a sign. A lone "-" or "+" is rejected.
      if (str[0] < '0') {
        if (str[0] == '-') {
          negative = true;
          max = Integer.MIN_VALUE;
        } else if (str[0] != '+')
          throw new NumberFormatException("For input string: \"" //$NON-NLS-1$
              + new String(str, 0, length) + "\""); //$NON-NLS-1$

        if (length == 1)
          throw new NumberFormatException("For input string: \"" //$NON-NLS-1$
              + new String(str, 0, length) + "\""); //$NON-NLS-1$

        i++;
      }
      limit = max;
      multmin = limit / 10;
      while (i < length) {
        digit = Character.digit(str[i++], 10);
        if (digit < 0) {
          throw new NumberFormatException("For input string: \"" //$NON-NLS-1$ 
              + new String(str, 0, length) + "\""); //$NON-NLS-1$ 
        }

        // Below multmin, multiplying by 10 would pass the limit.
        if (result < multmin) {
          throw new NumberFormatException("For input string: \"" //$NON-NLS-1$ 
              + new String(str, 0, length) + "\""); //$NON-NLS-1$ 
        }

        result *= 10;
        // Checks that subtracting the digit stays at or above the limit.
        if (result < limit + digit) {
          throw new NumberFormatException("For input string: \"" //$NON-NLS-1$ 
              + new String(str, 0, length) + "\""); //$NON-NLS-1$ 
        }

        result -= digit;
      }
    } else {
      throw new NumberFormatException("For input string: \"" //$NON-NLS-1$ 
          + new String(str, 0, length) + "\""); //$NON-NLS-1$ 
    }
    // Negate back for positive input.
    return negative ? result : -result;
  }

  /**
   * Parsing a long from a char[]. Throws NumberFormatException when the buffer
   * doesn't contain a parsable long. The intention here is that we have a
   * simple parse method that works from a char [] instead of from a string.
   * 
   */
  public static long parseLong(char[] str, int length) throws NumberFormatException {
    // Same negative accumulation and limits as parseInt, using long bounds.
    long result = 0L;
    boolean negative = false;
    int i = 0;
    long max = -Long.MAX_VALUE;
    long limit;
    long multmin;
    int digit;

    if (length > 0) {
      if (str[0] < '0') {
        if (str[0] == '-') {
          negative = true;
          max = Long.MIN_VALUE;
        } else if (str[0] != '+')
          throw new NumberFormatException("For input string: \"" //$NON-NLS-1$ 
              + new String(str, 0, length) + "\""); //$NON-NLS-1$ 

        if (length == 1)
          throw new NumberFormatException("For input string: \"" //$NON-NLS-1$ 
              + new String(str, 0, length) + "\""); //$NON-NLS-1$ 

        i++;
      }
      limit = max;
      multmin = limit / 10;
      while (i < length) {
        digit = Character.digit(str[i++], 10);
        if (digit < 0) {
          throw new NumberFormatException("For input string: \"" //$NON-NLS-1$
              + new String(str, 0, length) + "\""); //$NON-NLS-1$ 
        }

        if (result < multmin) {
          throw new NumberFormatException("For input string: \"" //$NON-NLS-1$
              + new String(str, 0, length) + "\""); //$NON-NLS-1$ 
        }

        result *= 10;
        if (result < limit + digit) {
          throw new NumberFormatException("For input string: \"" //$NON-NLS-1$
              + new String(str, 0, length) + "\""); //$NON-NLS-1$ 
        }

        result -= digit;
      }
    } else {
      throw new NumberFormatException("For input string: \"" //$NON-NLS-1$
          + new String(str, 0, length) + "\""); //$NON-NLS-1$ 
    }
    return negative ? result : -result;
  }
}
