/*
 * Decodes a string into a byte array through a shared codec and turns any IOException into an
 * unchecked exception.
 */
package app.encoding;

import codec.BaseNCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class Base64Decoder {

    public static final BaseNCodec base64Codec = new BaseNCodec(2);

    public static byte[] decodeBase64(String encoded) {
        // The codec writes the decoded bytes into this in-memory stream.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            base64Codec.decode(encoded, stream);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding base64 string: " + e);
        }
        return stream.toByteArray();

    }
}
