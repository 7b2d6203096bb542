package spec;

import java.security.spec.KeySpec;

/**
 * The raw bytes of an HMAC key.
 */
public class HMACKeySpec implements KeySpec {
    public byte[] key;
}
