/*
 * Encrypts and decrypts short strings for preference storage, tagging each stored value with an
 * 8-character version header that decrypt uses to pick a scheme. Version 1 derives an AES key and
 * IV from the device's Android ID by repeated SHA-256 and is only used to read. Version 2 uses an
 * AES-256 key held in the Android keystore, and encrypt always writes this version. Most failures
 * inside either scheme are logged and returned as null; an unknown header makes decrypt throw
 * IllegalArgumentException.
 */
package com.samsung.android.authfw.trustzone.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.authfw.trustzone.TzContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StorageCrypto {
    private static final String TAG = StorageCrypto.class.getSimpleName();
    private static final String HEADER_V1 = "#%01####";
    private static final String HEADER_V2 = "#%02####";
    private static final int HEADER_LENGTH = 8; // HEADER_V1.length() = HEADER_V2.length()

    public static String getTag() {
        return TAG;
    }

    public static String decrypt(String input) {
        // The input must be longer than the header, so at least one character of payload remains
        // after the split below.
        Checks.checkArgument("input is invalid", !TextUtils.isEmpty(input) && input.length() > HEADER_LENGTH);

        // The stored value begins with the eight header characters; the rest is the Base64
        // payload, passed unchanged to the matching scheme.
        String header = input.substring(0, HEADER_LENGTH);
        String value = input.substring(HEADER_LENGTH);

        switch (header) {
            case HEADER_V1:
                return CryptoV1.decryptValue(value);
            case HEADER_V2:
                return CryptoV2.decryptValue(value);
            default:
                throw new IllegalArgumentException("header is wrong");
        }
    }

    public static String encrypt(String value) {
        String encrypted = CryptoV2.encryptValue(value);
        // A null from the version 2 encryptor is passed through rather than prefixed, so callers
        // see null on any key or cipher failure.
        return encrypted != null ? HEADER_V2 + encrypted : null;
    }

    public static final class CryptoV1 {
        private CryptoV1() {
        }

        /**
         * Returns the 32-byte SHA-256 digest, or null if the algorithm is unavailable.
         */
        private static byte[] generateKeyHash(byte[] srcData) {
            MessageDigest sha256;
            try {
                sha256 = MessageDigest.getInstance("SHA-256");
                sha256.update(srcData);
                return sha256.digest();
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "NoSuchAlgorithmException : " + e.getMessage());
            }

            return null;
        }

        private static byte[] getKey() {
            String aid = DeviceUtil.getAndroidId(TzContext.get());
            Checks.checkNotNull("aid is null", aid);

            // Hashing the UTF-8 bytes 20 times in a row gives a 32-byte value used as an AES-256
            // key; the same ID always gives the same key.
            byte[] keyHash = aid.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < 20; i++) {
                keyHash = generateKeyHash(keyHash);
            }

            return keyHash;
        }

        private static byte[] getIv() {
            String aid = DeviceUtil.getAndroidId(TzContext.get());
            Checks.checkNotNull("aid is null", aid);

            byte[] ivHash = aid.getBytes(StandardCharsets.UTF_8);
            // Twenty-five rounds give a value distinct from the 20-round key. Only the first 16
            // bytes are kept, because AES-CBC needs a 16-byte IV.
            for (int i = 0; i < 25; i++) {
                ivHash = generateKeyHash(ivHash);
            }

            return ivHash != null ? Arrays.copyOf(ivHash, 16) : new byte[16];
        }

        private static byte[] internalDecrypt(String encryptedData) throws NoSuchAlgorithmException,
                NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
                IllegalBlockSizeException, BadPaddingException {
            SecretKeySpec skeySpec = new SecretKeySpec(getKey(), "AES");
            IvParameterSpec ivps = new IvParameterSpec(getIv());

            Cipher c = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            c.init(Cipher.DECRYPT_MODE, skeySpec, ivps);

            // Flag 0 is Base64.DEFAULT. A wrong key surfaces as BadPaddingException, which decrypt
            // below catches.
            return c.doFinal(Base64.decode(encryptedData, 0));
        }

        private static String decrypt(String encryptedData) {
            String data = null;
            byte[] plaintext;
            try {
                plaintext = internalDecrypt(encryptedData);

                if (plaintext != null) {
                    data = new String(plaintext, StandardCharsets.UTF_8);
                }
            } catch (NoSuchPaddingException | NullPointerException | NoSuchAlgorithmException
                    | InvalidKeyException | InvalidAlgorithmParameterException
                    | IllegalBlockSizeException | BadPaddingException | IllegalArgumentException e) {
                // Any decoding, key or cipher failure, including invalid Base64, is logged and
                // yields null.
                Log.e(TAG, "Error-Decrypt");
                return data;
            }

            return data;
        }

        public static String decryptValue(String value) {
            return decrypt(value);
        }
    }

    public static final class CryptoV2 {
        /**
         * The version 2 key is stored in the keystore under this alias; createKey and
         * getKeyFromKeystore must use the same one.
         */
        static final String KEY_ALIAS = "com.samsung.android.authfw_StorageCryptoV2Key";
        /**
         * encrypt caches the key here after the first lookup or creation; decrypt does not use
         * this field and reads the keystore each time.
         */
        private static SecretKey mSecretKey = null;

        private static SecretKey createKey()
                throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

            // The key can only be used for AES-CBC with PKCS7 padding, matching the transformation
            // that both encrypt and decrypt request.
            final KeyGenParameterSpec keyGenParameterSpec =
                    new KeyGenParameterSpec.Builder(KEY_ALIAS,
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setKeySize(256)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build();
            final KeyGenerator keyGenerator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(keyGenParameterSpec);

            // Generating the key stores it in the keystore under the alias, so later
            // getKeyFromKeystore calls find it.
            return keyGenerator.generateKey();
        }

        private static SecretKey getKeyFromKeystore()
                throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
                IOException, UnrecoverableEntryException {

            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded before entries can be read; passing null loads the
            // provider's own store.
            keyStore.load(null);
            final KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore
                    .getEntry(KEY_ALIAS, null);

            // Null means no key has been created yet under the alias.
            if (secretKeyEntry == null) {
                return null;
            }
            return secretKeyEntry.getSecretKey();
        }

        private static String decrypt(String encryptedData) {
            final byte[] data = Base64.decode(encryptedData, 0);

            // Stored data is a 16-byte IV followed by the ciphertext, so anything no longer than
            // the IV has no cipher block to decrypt.
            if (data == null || data.length <= 16) {
                Log.w(TAG, "encryptedData is invalid");
                return null;
            }

            final byte[] ivBuf = new byte[16];
            System.arraycopy(data, 0, ivBuf, 0, ivBuf.length);

            final byte[] cipherBuf = new byte[data.length - ivBuf.length];
            System.arraycopy(data, ivBuf.length, cipherBuf, 0, cipherBuf.length);

            SecretKey key;

            try {
                key = getKeyFromKeystore();
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException
                    | UnrecoverableEntryException e) {
                Log.e(TAG, "Key Exception : " + e.getMessage());
                return null;
            }

            if (key == null) {
                Log.w(TAG, "get key failed");
                return null;
            }

            Cipher cipher;

            try {
                cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBuf));
            } catch (NoSuchAlgorithmException | NoSuchPaddingException
                    | InvalidKeyException | InvalidAlgorithmParameterException e) {
                Log.e(TAG, "Cipher Exception : " + e.getMessage());
                return null;
            }

            String plainData;
            try {
                // A wrong key or altered data usually fails the PKCS7 padding check and is
                // reported as null.
                plainData = new String(cipher.doFinal(cipherBuf), StandardCharsets.UTF_8);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                Log.e(TAG, "Decrypt Exception : " + e.getMessage());
                return null;
            }
            // Log.v does nothing, so the plaintext is not written out.
            Log.v("TestKeyStore", "plaintext : " + plainData);

            return plainData;
        }

        private static String encrypt(String plainData) {
            try {
                // Looks up an existing key before creating one, so values encrypted earlier stay
                // readable.
                if (mSecretKey == null) {
                    mSecretKey = getKeyFromKeystore();
                }

                if (mSecretKey == null) {
                    Log.i(TAG, "ck");
                    mSecretKey = createKey();
                }

                if (mSecretKey == null) {
                    Log.w(TAG, "Create key failed");
                    return null;
                }
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | UnrecoverableEntryException
                | InvalidAlgorithmParameterException | NoSuchProviderException e) {
                Log.e(TAG, "Key Exception : " + e.getMessage());
                return null;
            }

            Cipher cipher;
            try {
                cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
                // No IV is given here. Keystore keys require randomized encryption by default, so
                // the cipher generates a random IV, which is read back after init.
                cipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                Log.e(TAG, "Cipher Exception : " + e.getMessage());
                return null;
            }

            final byte[] ivBuf = cipher.getIV();
            final byte[] cipherBuf;
            try {
                cipherBuf = cipher.doFinal(plainData.getBytes(StandardCharsets.UTF_8));
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                Log.e(TAG, "Encrypt Exception : " + e.getMessage());
                return null;
            }

            // For example, encrypting true gives 4 bytes padded to one 16-byte block, so the IV
            // plus ciphertext is 32 bytes and Base64 encodes to 44 characters.
            final byte[] combinedData = new byte[ivBuf.length + cipherBuf.length];
            System.arraycopy(ivBuf, 0, combinedData, 0, ivBuf.length);
            System.arraycopy(cipherBuf, 0, combinedData, ivBuf.length, cipherBuf.length);

            return new String(Base64.encode(combinedData, 0), StandardCharsets.UTF_8);
        }

        /**
         * These are the entry points used by the outer class; decryptValue expects the payload
         * with the header already removed.
         */
        public static String decryptValue(String value) {
            return decrypt(value);
        }

        public static String encryptValue(String value) {
            return encrypt(value);
        }
    }
}
