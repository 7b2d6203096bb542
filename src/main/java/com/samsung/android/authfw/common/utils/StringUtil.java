/*
 * Small string helpers that turn bytes into lowercase hex and back, and that fold text for
 * comparison by stripping whitespace and accents and lowercasing.
 */
package com.samsung.android.authfw.common.utils;

import java.text.Normalizer;

public final class StringUtil {
  public static final String EMPTY_STRING = "";

  private StringUtil() {
    throw new AssertionError();
  }

  public static String bytesToHex(byte[] bytes) {
    char[] hexArray = "0123456789abcdef".toCharArray();
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
        int v = bytes[j] & 0xFF;
        // High nibble first, then low: 0xA5 gives v=165, so hexArray[10]='a' and hexArray[5]='5'.
        hexChars[j * 2] = hexArray[v >>> 4];
        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }
  public static byte[] hexToByte(String hex) {
    // An odd-length string loses its last character; a pair that is not hex throws
    // NumberFormatException.
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  public static String normalize(String str) {
    // NFD splits "É" into "E" and a combining accent, which the regex removes together with all
    // whitespace, so "É t" becomes "et".
    return Normalizer.normalize(str, Normalizer.Form.NFD)
        .replaceAll("\\s|[\\p{InCombiningDiacriticalMarks}]", "")
        .toLowerCase();
  }
}
