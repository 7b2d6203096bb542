/*
 * Converts between raw bytes and hexadecimal text, prints bytes as hex rows, and loads hex text
 * from a file. String input is decoded inline; the byte-array paths hand the work to one shared
 * HexTranslator.
 */
package com.zenbevex.fido.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Hex {
	private static HexTranslator translator = new HexTranslator();

	public static byte[] decode(String str) {
		if (str == null)
			return null;
		// An odd-length string gets a leading zero, so "abc" decodes as 0x0a, 0xbc.
		if (str.length() % 2 == 1)
			str = "0".concat(str);

		byte[] b = new byte[str.length() / 2];
		String str0 = str.toLowerCase();

		for (int i = 0; i < str0.length(); i += 2) {
			int dig1 = str0.charAt(i);
			int dig2 = str0.charAt(i + 1);

			// After lowercasing, any character below 'a' is treated as a decimal digit and
			// anything else as a-f. For example, '7' in "7f" gives 7 << 4 = 0x70.
			if (dig1 < 'a')
				b[i / 2] = (byte) ((dig1 - '0') << 4);
			else
				b[i / 2] = (byte) ((dig1 - 'a' + 10) << 4);

			// The low nibble is added to the signed byte. For "ff", the high part (byte) 0xf0 is
			// -16, and -16 + 15 = -1, which is 0xff.
			if (dig2 < 'a')
				b[i / 2] += (byte) (dig2 - '0');
			else
				b[i / 2] += (byte) (dig2 - 'a' + 10);
		}

		return b;
	}

	public static byte[] encode(byte[] data) {
		if (data == null)
			return null;
		else
			return encode(data, 0, data.length);
	}

	public static String encodeStr(byte[] data) {
		if (data == null)
			return null;
		byte[] temp = encode(data, 0, data.length);
		return new String(temp);
	}

	public static byte[] decode(byte[] data) {
		if (data == null)
			return null;

		byte[] out = new byte[data.length / 2];

		translator.decode(data, 0, data.length, out, 0);

		return out;
	}

	public static byte[] encode(byte[] data, int off, int length) {
		if (data == null)
			return null;

		// Each input byte becomes two hex characters.
		byte[] out = new byte[length * 2];

		translator.encode(data, off, length, out, 0);

		return out;
	}

	public static String encodeStr(byte[] data, int off, int length) {
		if (data == null)
			return null;
		byte[] out = encode(data, off, length);
		return new String(out);
	}

	public static void output(byte[] src) {
		if (src == null) {
			System.out.println("array parameter is null");
			return;
		}

		int len = src.length * 2;
		byte[] temp = new byte[len];

		translator.encode(src, 0, src.length, temp, 0);

		String str = new String(temp);

		for (int i = 0; i < len; i += 2) {
			// Each printed row holds 32 characters, which is 16 bytes. It starts with "Ox " and
			// ends after the pair at offset 30.
			if (i % 32 == 0)
				System.out.print("Ox ");
			System.out.print(str.charAt(i));
			System.out.print(str.charAt(i + 1) + " ");

			if (i % 32 == 30)
				System.out.println();
		}
		System.out.println();
	}

	/**
	 * 파일로 부터 Hex 데이터를 읽어 변환하여 byte[]로 return
	 */
	public static byte[] readHexFile(String path) throws IOException {
		String readStr = new String();
		BufferedReader br = null;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(path);
			br = new BufferedReader(new InputStreamReader(fis));

			String str = null;
			// Spaces are dropped and lines are joined with no separator. The decode(String) step
			// then pads an odd total.
			while ((str = br.readLine()) != null) {
				String temp = new String();

				for (int i = 0; i < str.length(); i++) {
					if (str.charAt(i) != ' ')
						temp += str.charAt(i);
				}
				readStr += temp;
			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ie) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ie) {
				}
			}
		}
		return Hex.decode(readStr);
	}
}
