/*
 * Writes an int as four big-endian bytes at offset, most significant first, so 0x01020304 gives 01
 * 02 03 04. Offset + 3 must lie within the buffer.
 */
package org.c.util;

/**
 * Utility methods for converting integers to byte array (big-endian).
 **/
public abstract class Pack {

  public static void packInt(int value, byte[] buffArr, int offset)
  {

    buffArr[offset] = (byte) ((value >>> 24) & 0xFF);
    buffArr[offset + 1] = (byte) ((value >>> 16) & 0xFF);
    buffArr[offset + 2] = (byte) ((value >>> 8) & 0xFF);
    buffArr[offset + 3] = (byte) (value & 0xFF);
  }
}
