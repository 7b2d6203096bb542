/*
 * Encodes a byte range as hex characters, looked up in the shared codec's encoding table, writing
 * two output bytes for each input byte.
 */
package app.encoding;

import codec.BaseNCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class HexEncoder {

    public static final BaseNCodec hexCodec = new BaseNCodec(3);

    public static byte[] encodeHex(byte[] data, int offset, int length) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        OutputStream out = stream;
        try {
            BaseNCodec codec = hexCodec;
            // Reads data[offset] through data[offset+length-1]; a range past the end of the array
            // throws ArrayIndexOutOfBoundsException, and length 0 gives an empty array.
            for (int i = offset; i < offset + length; i++) {
                byte value = data[i];
                // Example: byte 0xA7 (-89) becomes 167 after & 0xff, which gives table indices 10
                // and then 7; without the mask the sign-extended byte would shift to an
                // out-of-range index.
                byte[] table = codec.encodingTable;
                // high nibble first, then low nibble
                out.write(table[(value & 0xff) >>> 4]);
                out.write(table[value & 0xf]);
            }
        } catch (IOException e) {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }
        return stream.toByteArray();
    }
}
