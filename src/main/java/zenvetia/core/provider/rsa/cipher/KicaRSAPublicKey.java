/*
 * Public RSA key made of a modulus and a public exponent, with parsing and raw encoding delegated
 * to RSAKeyPairRawCodec in format 1.
 */
package zenvetia.core.provider.rsa.cipher;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * KICA RSA public key.
 */
public class KicaRSAPublicKey extends KicaRSAKey implements PublicKey, RSAPublicKey {

    private static final byte[] publicMagic = {0x47, '\001', 'R', 'P'};


    /**
     * @param n modulus
     * @param e public exponent
     */
    public KicaRSAPublicKey(final BigInteger n,
                            final BigInteger e) {
        super(n, e);
    }

    /**
     * This method does two things:<br/>
     * First, checks inputted magic number(encoded[0] only).<br/>
     * Then, creates {@link KicaRSAPublicKey} instance. <br/>
     * <p/>
     * The magic number is {0x47, 0x01, 'R', 'P'}.
     *
     * @param encoded the inputted encoded
     * @return {@link KicaRSAPublicKey}
     */
    public static KicaRSAPublicKey valueOf(byte[] encoded) {
        byte[] header = publicMagic;
        // An empty array throws ArrayIndexOutOfBoundsException at this index before any decoding
        // happens.
        if (encoded[0] != header[0])
            throw new IllegalArgumentException("magic");

        return new RSAKeyPairRawCodec().decodePublicKey(encoded);
    }

    public boolean equals(Object that) {
        if (that == null)
            return false;

        if (!(that instanceof RSAPublicKey))
            return false;

        RSAPublicKey th = (RSAPublicKey) that;

        // Unlike the inherited modulus-only check, equality here also needs the same public
        // exponent, and the other object must be an RSAPublicKey.
        return super.equals(th) && getPublicExponent().equals(th.getPublicExponent());
    }

    public byte[] getEncoded(final int flag) {
        // Any flag other than 1 throws IllegalArgumentException, so getEncoded() is the usual way
        // to call this.
        if (flag != 1)
            throw new IllegalArgumentException("format");

        return new RSAKeyPairRawCodec().encodePublicKey(this);
    }
}
