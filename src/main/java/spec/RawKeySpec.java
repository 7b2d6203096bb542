package spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * The raw bytes of a 128-bit block cipher key (SEED): the first 16 bytes of the given array.
 */
public class RawKeySpec implements KeySpec {
    public static final int KEY_LENGTH = 16;

    public final byte[] keyBytes;

    public RawKeySpec(byte[] key) throws InvalidKeyException {
        if (key == null || key.length < KEY_LENGTH) {
            throw new InvalidKeyException("key must be at least " + KEY_LENGTH + " bytes");
        }
        keyBytes = new byte[KEY_LENGTH];
        System.arraycopy(key, 0, keyBytes, 0, KEY_LENGTH);
    }
}
