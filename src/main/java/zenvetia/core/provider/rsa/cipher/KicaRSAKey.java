/*
 * Holds an RSA modulus and exponent for the Kica key classes and exposes each under both the
 * java.security names and the short getN and getE names.
 */
package zenvetia.core.provider.rsa.cipher;

import java.math.BigInteger;
import java.security.Key;
import java.security.interfaces.RSAKey;

/**
 * Abstract super class for KICA RSA key.
 */
public abstract class KicaRSAKey implements Key, RSAKey {

    private final BigInteger modulus;
    private final BigInteger exponent;

    public KicaRSAKey(BigInteger n, BigInteger e) {
        modulus = n;
        exponent = e;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    /**
     * Delegates to getN, so both accessors report the same value.
     */
    public BigInteger getModulus() {
        return getN();
    }

    public BigInteger getN() {
        return modulus;
    }

    public BigInteger getE() {
        return exponent;
    }

    public BigInteger getPublicExponent() {
        return getE();
    }

    /**
     * @return null
     */
    public String getFormat() {
        return null;
    }

    /**
     * Returns the key encoded in the given format.
     *
     * @return raw format
     * @see KicaRSAPublicKey
     * @see KicaRSAPrivateKey
     */
    public abstract byte[] getEncoded(int format);

    /**
     * Uses format 1, the only value the two subclasses accept; any other number makes them throw
     * IllegalArgumentException.
     */
    public byte[] getEncoded() {
        return getEncoded(1);
    }

    /**
     * Compares the moduli only.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;

        if (!(that instanceof RSAKey))
            return false;

        RSAKey th = (RSAKey)that;

        // Only the moduli are compared, so a public key and a private key of the same pair are
        // equal through this method.
        return modulus.equals(th.getModulus());
    }
}
