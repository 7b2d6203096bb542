package org.c.util.hex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Hex encoder of the Encoder interface: lower-case digits out, either case in (whitespace skipped).
 */
public class HexEncoder implements Encoder {

    private static final byte[] DIGITS = "0123456789abcdef".getBytes();

    @Override
    public int encode(String input, OutputStream out) throws IOException {
        int count = 0;
        int high = -1;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            int digit = Character.digit(c, 16);
            if (digit < 0) {
                throw new IOException("invalid characters encountered in Hex string");
            }
            if (high < 0) {
                high = digit;
            } else {
                out.write((high << 4) | digit);
                high = -1;
                count++;
            }
        }
        if (high >= 0) {
            throw new IOException("odd number of characters in Hex string");
        }
        return count;
    }

    @Override
    public int encode(byte[] in, int off, int length, OutputStream out) throws IOException {
        for (int i = off; i < off + length; i++) {
            out.write(DIGITS[(in[i] >> 4) & 0x0f]);
            out.write(DIGITS[in[i] & 0x0f]);
        }
        return length * 2;
    }
}
