/*
 * Makes HMAC keys from random bytes. keySize defaults to 128 bits and random to a new
 * SecureRandom, and either initialize overload replaces them before the next generateKey.
 */
package zenvetia.core.provider.hmac;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import spi.VersionReader;

import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

public class HMACKeyGenerator extends VersionReader {
    private int keySize = 128;
    private SecureRandom random = new SecureRandom();

    public HMACKeyGenerator() {
    }

    public ZenveTiaSecretKey generateKey() {
        // This is reached only after initialize was given a null SecureRandom.
        if(random == null)
            throw new IllegalStateException("KeyGenerator not initialized.");
        byte keyBytes[] = new byte[keySize / 8];
        // The bit size is divided by 8 and truncated, so 128 gives 16 bytes and 100 gives 12.
        byte curkey[] = new byte[keySize / 8];
        random.nextBytes(curkey);
        return new HMACSecretKey(curkey);
    }

    public void initialize(int keySize, SecureRandom random) {
        this.random = random;
        this.keySize = keySize;
    }

    public void initialize(SecureRandom random) {
        this.random = random;
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // A parameter spec is never accepted; this overload always throws.
        throw new InvalidAlgorithmParameterException(
                "No AlgorithmParameterSpec supported.");
    }
}
