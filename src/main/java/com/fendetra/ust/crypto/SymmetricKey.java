/*
 * Wraps the native toolkit's symmetric encryption around one key handle per object.
 * setSymmetricKey checks the algorithm code, the padding flag and the null arguments, then stores
 * the handle that the native side returns. encrypt and decrypt refuse to run until a handle is
 * set, and destroyKey releases it and resets it to zero. Exception messages come from a static
 * table decoded with the same XOR scheme as in Signature, using a different five-key cycle.
 */
package com.fendetra.ust.crypto;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.NoSuchPaddingTypeException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

public class SymmetricKey {
	/**
	 * Zero means no key: encrypt and decrypt throw USToolkitException, and destroyKey skips the
	 * native call.
	 */
	private long keyHandle = 0;

	public static int flags = 0;

	public SymmetricKey() throws InitializeException {
		if (justoolkit.nativeToolkit == null) {
			throw new InitializeException();
		}
	}

	/**
	 * The key check comes before the null check, so decrypt(null) on an object with no key reports
	 * the missing key.
	 */
	public byte[] decrypt(byte[] encMessage) throws Exception,
			NullPointerException {
		try {
			if (keyHandle == 0) {
				throw new USToolkitException(strings[0]);
			}
		} catch (Exception e) {
			throw e;
		}

		if (encMessage == null) {
			throw new NullPointerException(strings[2]);
		}

		return justoolkit.nativeToolkit.decrypt(keyHandle, encMessage);
	}

	/**
	 * The handle is reset only after the native release succeeds, so a failed release leaves it
	 * set for a retry.
	 */
	public void destroyKey() throws USToolkitException {
		try {
			if (keyHandle != 0) {
				justoolkit.nativeToolkit.destroyKey(keyHandle);
				keyHandle = 0;
			}
		} catch (USToolkitException e) {
			throw e;
		}
	}

	public byte[] encrypt(byte[] message) throws Exception,
			NullPointerException {
		try {
			if (keyHandle == 0) {
				throw new USToolkitException(strings[0]);
			}
		} catch (Exception e) {
			throw e;
		}

		if (message == null) {
			throw new NullPointerException(strings[1]);
		}

		return justoolkit.nativeToolkit.encrypt(keyHandle, message);
	}

	public String getDebugErrorMSG() throws Exception {
		return justoolkit.nativeToolkit.getDebugErrorMSG();
	}

	public int getErrorCode() {
		return justoolkit.nativeToolkit.getErrorCode();
	}

	public String getErrorMSG() throws Exception {
		return justoolkit.nativeToolkit.getErrorMSG();
	}

	public void setSymmetricKey(int salgNID, int flags, byte[] key,
			byte[] macUserInfo) throws Exception, NullPointerException {
		// Sixteen codes in four runs of four: 0x03F3 to 0x03F6 (1011 to 1014), 0x03FD to 0x0400
		// (1021 to 1024), 0x0407 to 0x040A (1031 to 1034) and 0x0411 to 0x0414 (1041 to 1044).
		if (salgNID != 0x03F3 && salgNID != 0x03F4
				&& salgNID != 0x03F5 && salgNID != 0x03F6
				&& salgNID != 0x03FD && salgNID != 0x03FE
				&& salgNID != 0x03FF && salgNID != 0x0400
				&& salgNID != 0x0407 && salgNID != 0x0408
				&& salgNID != 0x0409 && salgNID != 0x040A
				&& salgNID != 0x0411 && salgNID != 0x0412
				&& salgNID != 0x0413 && salgNID != 0x0414) {
			throw new NoSuchAlgorithmException(String.valueOf(salgNID));
		}

		// The flags parameter is checked here; a value outside 21, 23, 24 and 26, such as 22,
		// raises NoSuchPaddingTypeException instead of NoSuchAlgorithmException.
		if (flags != 21 && flags != 23
				&& flags != 24
				&& flags != 26) {
			throw new NoSuchPaddingTypeException(String.valueOf(flags));
		}

		if (key == null) {
			throw new NullPointerException(strings[4]);
		}

		if (macUserInfo == null) {
			throw new NullPointerException(strings[3]);
		}
		keyHandle = justoolkit.nativeToolkit.setSymmetricKey(salgNID, flags, key, macUserInfo);

	}

	/*********************** strings information ***************************/
	private static final String[] strings;

	// 암호화된 메시지 문자열을 복호화한다.
	static {
		String[] encoded = { "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		int key;

		for (int num = 0; num < encoded.length; num++) {
			char[] buf = encoded[num].toCharArray();
			int cnt = 0;

			do {
				// The cycle here is 49, 96, 67, 89, 15; position 6 gives 6 % 5 = 1 and so key 96.
				switch ((cnt) % 0x0005) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 67;
					break;
				case 3:
					key = 89;
					break;

				default:
					key = 15;
				} // switch

				buf[cnt] = (char) (buf[cnt] ^ key);
				cnt = cnt + 0x0001;
			} while (cnt < buf.length);

			decoded[num] = new String(buf).intern();
		}

		strings = decoded;
	}

}
