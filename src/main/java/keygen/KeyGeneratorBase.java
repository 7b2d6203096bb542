package keygen;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

/**
 * The service side of a secret key generator set up with init: by key size and random source, by
 * random source alone, or by parameters.
 */
public abstract class KeyGeneratorBase {
    public abstract ZenveTiaSecretKey generateKey();

    public abstract void init(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException;

    public abstract void init(SecureRandom random);

    public abstract void init(int keySize, SecureRandom random);
}
