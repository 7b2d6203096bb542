/*
 * Wraps javax.crypto for symmetric and public-key work: AES in CBC mode with PKCS7 padding under a
 * caller-supplied key and IV, a variant where key and IV travel together as one blob, RSA-OAEP
 * encryption to an X.509 certificate's public key, and generation of fresh AES-256 keys or
 * key-plus-IV blobs. Failures are logged and reported through return values, not thrown: crypto
 * and key methods give an empty array and certificate parsing gives null, so callers must check
 * for those.
 */
package com.samsung.android.authfw.common.utils;

import com.samsung.android.authfw.common.CommonLog;

import java.io.ByteArrayInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    private static final String TAG = CryptoUtil.class.getSimpleName();

    private CryptoUtil() {
        throw new AssertionError();
    }

    // General purpose AES-CBC-PKCS7Padding
    private static byte[] crypt(final byte[] key, final byte[] data, final byte[] iv, int cryptMode) {
        // The key length picks the AES variant: 16, 24 or 32 bytes give AES-128, AES-192 or
        // AES-256, and any other length fails at init with InvalidKeyException.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The IV must be 16 bytes, one AES block; a decrypt whose padding doesn't check out
            // ends in the catch below.
            cipher.init(cryptMode, secretKeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            CommonLog.e(TAG, "crypt : " + e.getClass().getSimpleName() + " : " + e.getMessage());
            // An empty array is the failure value, so a successful decrypt of empty plaintext
            // can't be told apart from an error by length alone.
            return new byte[0];
        }
    }

    /**
     * Splits the blob so that bytes 0 to 31 are the AES-256 key and everything from byte 32 on is
     * the IV; a 48-byte blob from genRawSecretKey32iv16 yields a 16-byte IV. The blob must hold at
     * least 32 bytes, because copyOfRange throws when its start exceeds the length.
     */
    private static byte[] key32iv16_crypt(final byte[] key32iv16, final byte[] data, int cryptMode) {
        return crypt(Arrays.copyOf(key32iv16, 32),
                data,
                Arrays.copyOfRange(key32iv16, 32, key32iv16.length),
                cryptMode);
    }

    public  static byte[] key32iv16_encrypt(final byte[] key32iv16, final byte[] data) {
        return key32iv16_crypt(key32iv16, data, Cipher.ENCRYPT_MODE);
    }

    public  static byte[] key32iv16_decrypt(final byte[] key32iv16, final byte[] data) {
        return key32iv16_crypt(key32iv16, data, Cipher.DECRYPT_MODE);
    }

    public static byte[] encrypt(final byte[] key, final byte[] data, final byte[] iv) {
        return crypt(key, data, iv, Cipher.ENCRYPT_MODE);
    }

    public static byte[] decrypt(final byte[] key, final byte[] data, final byte[] iv) {
        return crypt(key, data, iv, Cipher.DECRYPT_MODE);
    }

    /**
     * Encrypts with RSA-OAEP (SHA-1 with MGF1) under the certificate's public key; data longer
     * than the key size allows under OAEP fails and returns an empty array.
     */
    public static byte[] encrypt(final X509Certificate cert, final byte[] data) {
        PublicKey publicKey = cert.getPublicKey();

        try {
            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException e) {
            CommonLog.e(TAG, "encrypt : " + e.getClass().getSimpleName() + " : " + e.getMessage());
            return new byte[0];
        }
    }

    public static byte[] genRawSecretKey() {
        KeyGenerator keyGenerator ;
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            CommonLog.e(TAG, "genRawSecretKey : " + e.getClass().getSimpleName() + " : " + e.getMessage());
            return new byte[0];
        }

        // 256 bits gives a 32-byte encoded key, which is the length key32iv16_crypt takes for its
        // key part.
        keyGenerator.init(256);
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }

    public static byte[] genRawSecretKey32iv16() {
        byte[] key32 = genRawSecretKey();
        // An empty key means generation failed, and it is passed on as the failure value instead
        // of building a blob.
        if (key32.length == 0) {
            CommonLog.e(TAG, "genRawExtSecretKey : failed int generating key");
            return key32;
        }
        // The result is laid out as key then IV, 32 + 16 = 48 bytes, which matches the split in
        // key32iv16_crypt.
        byte[] iv16 = new SecureRandom().generateSeed(16);
        byte[] key32iv16 = new byte[key32.length + iv16.length];
        System.arraycopy(key32, 0, key32iv16, 0, key32.length);
        System.arraycopy(iv16, 0, key32iv16, key32.length, iv16.length);
        return key32iv16;
    }

    public static X509Certificate toX509Certificate(byte[] data) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // CertificateFactory accepts DER or PEM-encoded bytes; a parse failure yields null
            // rather than an exception.
            return (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(data));
        } catch (CertificateException e) {
            CommonLog.e(TAG, "toX509Certificate fails : " + e.getMessage());
            return null;
        }
    }
}
