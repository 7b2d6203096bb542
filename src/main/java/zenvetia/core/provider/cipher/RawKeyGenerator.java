package zenvetia.core.provider.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import spi.VersionReader;
import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

/**
 * Generator of raw secret keys: random bytes of the algorithm's key length, parity fixed where the
 * algorithm has parity bits, drawn again while the key is weak.
 */
abstract class RawKeyGenerator extends VersionReader {

    private final String algorithm;
    private int keySize;
    private SecureRandom random;

    protected RawKeyGenerator(String algorithm, int defaultKeySize) {
        this.algorithm = algorithm;
        this.keySize = defaultKeySize;
    }

    /** Whether the algorithm takes keys of this strength in bits. */
    protected abstract boolean isValidKeySize(int keysize);

    /** The key length in bits, parity bits included, for a strength. */
    protected int toKeyBitLength(int keysize) {
        return keysize;
    }

    protected boolean isWeakKey(byte[] key) {
        return false;
    }

    protected byte[] setOddParity(byte[] key) {
        return key;
    }

    @Override
    public ZenveTiaSecretKey generateKey() {
        if (random == null) {
            random = new SecureRandom();
        }
        byte[] key = new byte[toKeyBitLength(keySize) / 8];
        do {
            random.nextBytes(key);
            key = setOddParity(key);
        } while (isWeakKey(key));
        return new RawSecretKey(algorithm, key);
    }

    @Override
    public void initialize(int keySize, SecureRandom random) {
        if (!isValidKeySize(keySize)) {
            throw new InvalidParameterException("Invalid key size " + keySize);
        }
        this.keySize = keySize;
        this.random = random;
    }

    @Override
    public void initialize(SecureRandom random) {
        this.random = random;
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("No AlgorithmParameterSpec supported.");
    }
}
