/*
 * Asks the trusted application, through TzApp, to generate a key pair from an algorithm name, a
 * nonce and an auth verify token. generateKeyPair returns the encoded public key TLV followed by
 * the encoded wrapped private key TLV. generate then splits that buffer into the two raw keys and
 * stores them in fields. The getters and getTeePrivateKey read those fields, so they see null
 * until generate has succeeded. getPublicKeySpec reads the raw public key as an RSA modulus
 * followed by a three-byte exponent.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvCryptoAlgorithm;
import com.samsung.android.authfw.trustzone.tlv.TlvGenerateKeyPairCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvGenerateKeyPairResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPublicKey;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedPrivateKey;

import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

public class BaseTeeKeyPair {
    /**
     * Tags expected as the first little-endian short of each of the two records that
     * generateKeyPair concatenates.
     */
    private static final short TAG_PASS_PUBLIC_KEY = 10519;
    private static final short TAG_PASS_WRAPPED_PRIVATE_KEY = 10520;
    private byte[] mRawPublicKey;
    private byte[] mRawWrappedPrivateKey;
    private final String TAG = "BaseTeeKeyPair";

    /**
     * Returns false and leaves the key fields unchanged on every failure. Note that the public key
     * field is already set if parsing fails at the second record.
     */
    public boolean generate(String algorithm, byte[] nonce, byte[] authVerifyToken) {
        PSLog.v("BaseTeeKeyPair", "generate");
        if (algorithm == null) {
            PSLog.e("BaseTeeKeyPair", "algorithm is null");
            return false;
        }
        byte[] generateKeyPair = generateKeyPair(algorithm, nonce, authVerifyToken);
        if (generateKeyPair == null || generateKeyPair.length == 0) {
            PSLog.e("BaseTeeKeyPair", "generate key pair error");
            return false;
        }
        // Expected layout: tag(2) len(2) publicKey(len) tag(2) len(2) wrappedKey(len), with every
        // header short in little-endian order.
        ByteBuffer order = ByteBuffer.wrap(generateKeyPair, 0, generateKeyPair.length).order(ByteOrder.LITTLE_ENDIAN);
        if (order.getShort() != TAG_PASS_PUBLIC_KEY) {
            PSLog.e("BaseTeeKeyPair", "TAG_PASS_PUBLIC_KEY parsing error");
            return false;
        }
        // The length is read as a signed short. Only zero is rejected here.
        int i = order.getShort();
        PSLog.v("BaseTeeKeyPair", "decodedLength:" + i);
        if (i == 0) {
            PSLog.e("BaseTeeKeyPair", "TAG_PASS_PUBLIC_KEY key length error");
            return false;
        }
        // The public key bytes start right after the 4-byte header. Arrays.copyOfRange pads with
        // zero bytes if the buffer is shorter than the stated length.
        this.mRawPublicKey = Arrays.copyOfRange(order.array(), 4, 4 + i);
        ((Buffer) order).position(i + 4);
        // The buffer position was moved to i + 4, so this reads the second tag. For example, with
        // a 259-byte public key the second tag sits at offset 263.
        if (order.getShort() != TAG_PASS_WRAPPED_PRIVATE_KEY) {
            PSLog.e("BaseTeeKeyPair", "TAG_PASS_WRAPPED_PRIVATE_KEY parsing error");
            return false;
        }
        short s = order.getShort();
        if (s == 0) {
            PSLog.e("BaseTeeKeyPair", "TAG_PASS_WRAPPED_PRIVATE_KEY key length error");
            return false;
        }
        // The offset i + 8 counts both 4-byte headers plus the public key. With a 259-byte public
        // key, the wrapped key starts at offset 267.
        this.mRawWrappedPrivateKey = Arrays.copyOfRange(order.array(), i + 8, i + 8 + s);
        return true;
    }

    /**
     * Every failure, including any exception, yields an empty array instead of null or a throw;
     * generate treats an empty array as failure.
     */
    public byte[] generateKeyPair(String algorithm, byte[] nonce, byte[] authVerifyToken) {
        PSLog.i("BaseTeeKeyPair", "gkp");
        try {
            if (algorithm == null || algorithm.length() == 0) {
                PSLog.e("BaseTeeKeyPair", "algorithm is invalid");
                return new byte[0];
            } else if (nonce == null || nonce.length == 0) {
                PSLog.e("BaseTeeKeyPair", "nonce is invalid");
                return new byte[0];
            } else if (authVerifyToken == null || authVerifyToken.length == 0) {
                PSLog.e("BaseTeeKeyPair", "avt is invalid");
                return new byte[0];
            } else {
                // The command carries the algorithm name as UTF-8 bytes, the nonce and the auth
                // verify token as separate TLVs.
                byte[] encode = TlvGenerateKeyPairCommand.newBuilder(TlvCryptoAlgorithm.newBuilder(algorithm.getBytes(StandardCharsets.UTF_8)).build(), TlvNonce.newBuilder(nonce).build(), TlvAuthVerifyToken.newBuilder(authVerifyToken).build()).build().encode();
                if (encode == null || encode.length == 0) {
                    PSLog.e("BaseTeeKeyPair", "getting command failed");
                    return new byte[0];
                }
                byte[] execSecurely = TzApp.getInstance().execSecurely(encode);
                if (execSecurely.length == 0) {
                    PSLog.e("BaseTeeKeyPair", "failed to securely tz-execute");
                    return new byte[0];
                }
                TlvGenerateKeyPairResponse tlvGenerateKeyPairResponse = new TlvGenerateKeyPairResponse(execSecurely);
                short statusCode = tlvGenerateKeyPairResponse.getTlvStatusCode().getStatusCode();
                // Any non-zero status from the secure side is treated as failure.
                if (statusCode != 0) {
                    PSLog.e("BaseTeeKeyPair", "process failed : " + ((int) statusCode));
                    return new byte[0];
                }
                TlvPublicKey tlvPublicKey = tlvGenerateKeyPairResponse.getTlvPublicKey();
                if (tlvPublicKey.getPublicKey().length == 0) {
                    PSLog.e("BaseTeeKeyPair", "resultPublicKey failed");
                    return new byte[0];
                }
                TlvWrappedPrivateKey tlvWrappedPrivateKey = tlvGenerateKeyPairResponse.getTlvWrappedPrivateKey();
                if (tlvWrappedPrivateKey.getWrappedPrivateKey().length == 0) {
                    PSLog.e("BaseTeeKeyPair", "resultWrappedPrivateKey failed");
                    return new byte[0];
                }
                // Each TLV is re-encoded with its tag and length header, which gives generate the
                // headers it parses.
                byte[] encode2 = tlvPublicKey.encode();
                byte[] encode3 = tlvWrappedPrivateKey.encode();
                byte[] keyPair = new byte[encode2.length + encode3.length];
                System.arraycopy(encode2, 0, keyPair, 0, encode2.length);
                System.arraycopy(encode3, 0, keyPair, encode2.length, encode3.length);
                return keyPair;
            }
        } catch (Exception e) {
            PSLog.e("BaseTeeKeyPair", "generate key pair failed : " + e.getMessage());
            return new byte[0];
        }
    }

    /**
     * Builds an RSA key from the spec below. If generate has not succeeded, mRawPublicKey is null
     * and the spec construction throws NullPointerException.
     */
    public PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        PSLog.v("BaseTeeKeyPair", "getPublicKey");
        return KeyFactory.getInstance("RSA").generatePublic(getPublicKeySpec());
    }

    public RSAPublicKeySpec getPublicKeySpec() throws NoSuchAlgorithmException, InvalidKeySpecException {
        PSLog.v("BaseTeeKeyPair", "getPublicKeySpec");
        byte[] bArr = this.mRawPublicKey;
        // The last three bytes are the public exponent and the rest is the modulus. For example, a
        // 259-byte raw key splits into a 256-byte modulus and a 3-byte exponent.
        byte[] copyOfRange = Arrays.copyOfRange(bArr, 0, bArr.length - 3);
        byte[] bArr2 = this.mRawPublicKey;
        byte[] copyOfRange2 = Arrays.copyOfRange(bArr2, bArr2.length - 3, bArr2.length);
        // BigInteger(byte[]) reads two's complement, so a leading byte with its top bit set would
        // make the value negative. Prepending a zero byte keeps it positive.
        if ((copyOfRange[0] & 128) != 0) {
            ByteBuffer allocate = ByteBuffer.allocate(copyOfRange.length + 1);
            allocate.put((byte) 0);
            allocate.put(copyOfRange);
            copyOfRange = Arrays.copyOfRange(allocate.array(), 0, allocate.position());
        }
        if ((copyOfRange2[0] & 128) != 0) {
            ByteBuffer allocate2 = ByteBuffer.allocate(copyOfRange2.length + 1);
            allocate2.put((byte) 0);
            allocate2.put(copyOfRange2);
            copyOfRange2 = Arrays.copyOfRange(allocate2.array(), 0, allocate2.position());
        }
        return new RSAPublicKeySpec(new BigInteger(copyOfRange), new BigInteger(copyOfRange2));
    }

    public byte[] getRawPublicKey() {
        return this.mRawPublicKey;
    }

    public byte[] getRawWrappedPrivateKey() {
        return this.mRawWrappedPrivateKey;
    }

    /**
     * Wraps the same array reference held in mRawWrappedPrivateKey, without copying it.
     */
    public BaseTeePrivateKey getTeePrivateKey() {
        PSLog.v("BaseTeeKeyPair", "getTeePrivateKey");
        return new BaseTeePrivateKey(this.mRawWrappedPrivateKey);
    }
}
