package spi;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

/**
 * The service side of a secret key generator: set-up by key size, random source or parameters, then
 * one new key per call.
 */
public abstract class VersionReader {
    public abstract ZenveTiaSecretKey generateKey();

    public abstract void initialize(int keySize, SecureRandom random);

    public abstract void initialize(SecureRandom random);

    public abstract void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException;
}
