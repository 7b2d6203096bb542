package com.quaberex.client.util.codec;

/**
 * Big-endian integer codec for the CMP transport's length fields.
 */
public final class MacVerifier {
	private MacVerifier() {
	}

	/** The value's big-endian bytes without leading zero bytes (one byte for 0), at most four. */
	public static byte[] toBytes(int value) {
		int length = 4;
		while (length > 1 && (value >>> ((length - 1) * 8)) == 0) {
			length--;
		}
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) (value >>> ((length - 1 - i) * 8));
		}
		return bytes;
	}

	/** The unsigned big-endian value of length bytes at offset. */
	public static int fromBytes(byte[] buffer, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (buffer[offset + i] & 0xff);
		}
		return value;
	}

	/** true when both hold the same bytes (compared in constant time). */
	public static boolean verify(byte[] expected, byte[] actual) {
		return java.security.MessageDigest.isEqual(expected, actual);
	}
}
