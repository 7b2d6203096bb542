package zenvetia.core.provider.rsa.cipher;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Raw encoding of the KICA RSA keys: the 4-byte magic, version 0x01, then each number as a 4-byte
 * big-endian length and its two's-complement bytes. Public key: n, e. Private key: p, q, e, d.
 */
public class RSAKeyPairRawCodec {

    private static final byte[] PUBLIC_MAGIC = {0x47, '\001', 'R', 'P'};
    private static final byte[] PRIVATE_MAGIC = {0x47, '\001', 'R', 'p'};
    private static final int VERSION = 0x01;

    public byte[] encodePublicKey(KicaRSAPublicKey key) {
        ByteArrayOutputStream out = header(PUBLIC_MAGIC);
        writeNumber(out, key.getModulus());
        writeNumber(out, key.getPublicExponent());
        return out.toByteArray();
    }

    public byte[] encodePrivateKey(KicaRSAPrivateKey key) {
        ByteArrayOutputStream out = header(PRIVATE_MAGIC);
        writeNumber(out, key.getPrimeP());
        writeNumber(out, key.getPrimeQ());
        writeNumber(out, key.getPublicExponent());
        writeNumber(out, key.getPrivateExponent());
        return out.toByteArray();
    }

    public KicaRSAPublicKey decodePublicKey(byte[] encoded) {
        int[] pos = {checkHeader(encoded, PUBLIC_MAGIC)};
        BigInteger n = readNumber(encoded, pos);
        BigInteger e = readNumber(encoded, pos);
        return new KicaRSAPublicKey(n, e);
    }

    public KicaRSAPrivateKey decodePrivateKey(byte[] encoded) {
        int[] pos = {checkHeader(encoded, PRIVATE_MAGIC)};
        BigInteger p = readNumber(encoded, pos);
        BigInteger q = readNumber(encoded, pos);
        BigInteger e = readNumber(encoded, pos);
        BigInteger d = readNumber(encoded, pos);
        return new KicaRSAPrivateKey(p, q, e, d);
    }

    private static ByteArrayOutputStream header(byte[] magic) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(magic, 0, magic.length);
        out.write(VERSION);
        return out;
    }

    private static int checkHeader(byte[] encoded, byte[] magic) {
        if (encoded.length < magic.length + 1) {
            throw new IllegalArgumentException("magic");
        }
        for (int i = 0; i < magic.length; i++) {
            if (encoded[i] != magic[i]) {
                throw new IllegalArgumentException("magic");
            }
        }
        if (encoded[magic.length] != VERSION) {
            throw new IllegalArgumentException("version");
        }
        return magic.length + 1;
    }

    private static void writeNumber(ByteArrayOutputStream out, BigInteger value) {
        byte[] bytes = value.toByteArray();
        int length = bytes.length;
        out.write(length >>> 24);
        out.write(length >>> 16);
        out.write(length >>> 8);
        out.write(length);
        out.write(bytes, 0, length);
    }

    private static BigInteger readNumber(byte[] encoded, int[] pos) {
        int at = pos[0];
        if (encoded.length - at < 4) {
            throw new IllegalArgumentException("truncated key");
        }
        int length = (encoded[at] & 0xff) << 24 | (encoded[at + 1] & 0xff) << 16
                | (encoded[at + 2] & 0xff) << 8 | (encoded[at + 3] & 0xff);
        at += 4;
        if (length <= 0 || length > encoded.length - at) {
            throw new IllegalArgumentException("truncated key");
        }
        BigInteger value = new BigInteger(Arrays.copyOfRange(encoded, at, at + length));
        pos[0] = at + length;
        return value;
    }
}
