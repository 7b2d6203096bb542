/*
 * Private RSA key that derives its modulus and CRT values from the two primes and exponents given
 * to the constructor. Encoding and decoding go through RSAKeyPairRawCodec in format 1, and
 * RSA.doPrivate reads these values for its CRT path.
 */
package zenvetia.core.provider.rsa.cipher;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;

/**
 * KICA RSA private key with CRT parameters.
 */
public class KicaRSAPrivateKey extends KicaRSAKey implements PrivateKey, RSAPrivateCrtKey {

    /**
     * Shares its first byte with the public key magic; only the last byte differs.
     */
    private static final byte[] privateMagic = {0x47, '\001', 'R', 'p'};

    private final BigInteger primeP;
    private final BigInteger primeQ;
    private final BigInteger privateExponent;
    private final BigInteger primeExponentP;
    private final BigInteger primeExponentQ;
    private final BigInteger crtCoefficient;

    public KicaRSAPrivateKey(BigInteger prime1, BigInteger prime2, BigInteger publicExponent, BigInteger privateExponent) {
        // The modulus is prime1 times prime2; the public exponent is stored in KicaRSAKey.
        super(prime1.multiply(prime2), publicExponent);

        this.primeP = prime1;
        this.primeQ = prime2;
        this.privateExponent = privateExponent;

        BigInteger pOne = prime1.subtract(BigInteger.ONE);
        BigInteger qOne = prime2.subtract(BigInteger.ONE);
        // Each CRT exponent is the inverse of the public exponent modulo p-1 or q-1, and
        // modInverse throws ArithmeticException when no inverse exists. Example with p=5, q=11,
        // e=3: the inverse of 3 mod 4 is 3, and the inverse of 3 mod 10 is 7.
        this.primeExponentP = publicExponent.modInverse(pOne);
        this.primeExponentQ = publicExponent.modInverse(qOne);
        // The coefficient is q inverted mod p, which matches how RSA.doPrivate multiplies m1 minus
        // m2 by it and reduces mod p; for p=5 and q=11 it is 1.
        this.crtCoefficient = prime2.modInverse(prime1);
    }


    public static KicaRSAPrivateKey valueOf(byte[] encoded) {
        byte[] header = privateMagic;
        // Only the first byte is compared with the magic, and an empty array throws
        // ArrayIndexOutOfBoundsException before that comparison.
        if (encoded[0] != header[0])
            throw new IllegalArgumentException("magic");

        return new RSAKeyPairRawCodec().decodePrivateKey(encoded);
    }

    /**
     * Compares the modulus and the private exponent of an RSAPrivateKey.
     */
    public boolean equals(Object that) {
        if (that == null)
            return false;

        if (that instanceof RSAPrivateKey) {
            RSAPrivateKey th = (RSAPrivateKey)that;

            return super.equals(th) && privateExponent.equals(th.getPrivateExponent());
        }

        if (that instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey th = (RSAPrivateCrtKey)that;

            return super.equals(th) &&
                    primeP.equals(th.getPrimeP()) &&
                    primeQ.equals(th.getPrimeQ()) &&
                    primeExponentP.equals(th.getPrimeExponentP()) &&
                    primeExponentQ.equals(th.getPrimeExponentQ()) &&
                    crtCoefficient.equals(th.getCrtCoefficient());
        }

        // Objects that are not RSA private keys, including public keys with the same modulus, are
        // never equal here.
        return false;
    }


    public BigInteger getCrtCoefficient() {
        return crtCoefficient;
    }

    public byte[] getEncoded(int format) {
        if (format != 1)
            throw new IllegalArgumentException("format");

        return new RSAKeyPairRawCodec().encodePrivateKey(this);
    }


    public BigInteger getPrimeExponentP() {
        return primeExponentP;
    }


    public BigInteger getPrimeExponentQ() {
        return primeExponentQ;
    }


    public BigInteger getPrimeP() {
        return primeP;
    }


    public BigInteger getPrimeQ() {
        return primeQ;
    }


    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

}
