/*
 * Holds one session's AES key and IV, encrypts strings with them, and hands the key and IV to the
 * server wrapped with the RSA public key from a certificate. The constructor makes the key, the IV
 * and the combined session key, and it parses the certificate; each later call reads that fixed
 * state. getEncryptedSessionKey gives the server the key material, and encryptByAES and
 * decryptByAES then use the same key and IV for every message. The static methods only store and
 * read certificate strings in SettingStorage and use no instance state.
 */
package com.samsung.android.authfw.pass.net.samsungpass;

import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SessionCrypto {

    /**
     * Preference keys are prefixed with the full class name so they stay distinct from other
     * entries in the same SettingStorage.
     */
    private static final String PREFERENCE_PASS_SERVICE_ROOT_CERTIFICATION =
            SessionCrypto.class.getName() + ".PASS_SERVICE_ROOT_CERTIFICATION";
    private static final String PREFERENCE_PASS_SERVER_CERTIFICATION =
            SessionCrypto.class.getName() + ".PASS_SERVER_CERTIFICATION";
    /**
     * The Android providers accept the PKCS7Padding name for AES, and it pads to the 16-byte block
     * size.
     */
    private static final String AES_CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static final String KEY_ALGORITHM = "AES";

    private static final String TAG = SessionCrypto.class.getSimpleName();

    /**
     * 32 ASCII bytes taken from the Base64 text of a random key, used directly as an AES-256 key.
     */
    private final byte[] mKey;
    /**
     * 48 bytes: the 32-byte key followed by the 16-byte IV.
     */
    private final byte[] mSessionKey;
    /**
     * One IV for the whole instance, so each encrypt and decrypt call starts from the same IV.
     */
    private final IvParameterSpec mIvParameterSpec;
    private final PublicKey mPublicKey;

    /**
     * Builds all the key material before parsing the certificate, so a bad certificate still
     * throws CertificateException and no instance is made.
     */
    public SessionCrypto(String publicKey) throws NoSuchAlgorithmException, CertificateException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        int iBitSize = 256;

        keyGenerator.init(iBitSize, secureRandom);

        // 256 random bits encode to 44 Base64 characters, and the first 32 are kept, giving a
        // 32-byte key made only of Base64 alphabet characters.
        mKey = Base64.encodeToString(keyGenerator.generateKey().getEncoded(), Base64.NO_WRAP)
                .substring(0, 32).getBytes(StandardCharsets.UTF_8);
        // 16 bytes matches the AES block size that CBC needs for its IV.
        byte[] ivParas = new byte[16];
        secureRandom.nextBytes(ivParas);

        mIvParameterSpec = new IvParameterSpec(ivParas);
        byte[] iv = mIvParameterSpec.getIV();
        // The session key handed to the server is the AES key followed by the IV
        mSessionKey = new byte[mKey.length + iv.length];
        System.arraycopy(mKey, 0, mSessionKey, 0, mKey.length);
        System.arraycopy(iv, 0, mSessionKey, mKey.length, iv.length);
        mPublicKey = getPublicKeyFromPemCert(publicKey);
    }

    /**
     * Accepts only the Base64 body of a certificate and adds the PEM begin and end lines around
     * it; input that already holds those lines makes an invalid PEM, and parsing throws
     * CertificateException.
     */
    private PublicKey getPublicKeyFromPemCert(String publicKey) throws CertificateException {
        PSLog.d(TAG, "getPublicKeyFromPemCert");

        final String startCotaKey = "-----BEGIN CERTIFICATE-----\n";
        final String endCotaKey = "\n-----END CERTIFICATE-----";
        String tempCert = startCotaKey + publicKey + endCotaKey;
        return ((X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(tempCert.getBytes(StandardCharsets.UTF_8)))).getPublicKey();
    }

    /**
     * Returns whatever SettingStorage holds under the server certificate key; the setter below
     * writes it.
     */
    public static String getServerCert() {
        return SettingStorage.getStringSettings(PREFERENCE_PASS_SERVER_CERTIFICATION);
    }

    public static String getServiceRootCert() {
        return SettingStorage.getStringSettings(PREFERENCE_PASS_SERVICE_ROOT_CERTIFICATION);
    }

    public static void setServerCert(String serverCert) {
        SettingStorage.setSettings(PREFERENCE_PASS_SERVER_CERTIFICATION, serverCert);
    }

    public static void setServiceRootCert(String serviceRootCert) {
        SettingStorage.setSettings(PREFERENCE_PASS_SERVICE_ROOT_CERTIFICATION, serviceRootCert);
    }

    /**
     * Takes Base64 ciphertext and returns UTF-8 plaintext. Empty input, bad Base64
     * (IllegalArgumentException from decode), a wrong key or bad padding all give "", so callers
     * can't tell a failure from empty plaintext.
     */
    public String decryptByAES(String input) {
        if (TextUtils.isEmpty(input)) {
            PSLog.w(TAG, "input is null");
            return "";
        }

        byte[] encrypted = null;

        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(mKey, KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(AES_CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, mIvParameterSpec);
            byte[] byteStr = Base64.decode(input, Base64.DEFAULT);
            encrypted = cipher.doFinal(byteStr);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException |
                InvalidAlgorithmParameterException | IllegalBlockSizeException |
                IllegalArgumentException | BadPaddingException e) {
            // On failure the full ciphertext is written to the error log.
            PSLog.e(TAG, "decryptByAES input: " + input);
            PSLog.e(TAG, "decryptByAES - " + e.getMessage());
        }
        if (encrypted == null) {
            return "";
        }

        return new String(encrypted, StandardCharsets.UTF_8);
    }

    /**
     * Mirrors decryptByAES: UTF-8 plaintext in, NO_WRAP Base64 ciphertext out, and "" on empty
     * input or any cipher failure. Only the input length is logged on failure.
     */
    public String encryptByAES(String input) {
        if (TextUtils.isEmpty(input)) {
            PSLog.w(TAG, "input is null");
            return "";
        }
        byte[] encrypted = null;

        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(mKey, KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(AES_CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, mIvParameterSpec);
            encrypted = cipher.doFinal(input.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException |
                InvalidAlgorithmParameterException | IllegalBlockSizeException |
                BadPaddingException e) {
            PSLog.e(TAG, "encryptByAES input length: " + input.length());
            PSLog.e(TAG, "encryptByAES - " + e.getMessage());
        }

        if (encrypted == null) {
            return "";
        }

        return new String(Base64.encode(encrypted, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Wraps the 48-byte session key with RSA OAEP (SHA-1). This fits even a 1024-bit key, whose
     * limit is 128 - 2*20 - 2 = 86 bytes; on any cipher failure the result is "".
     */
    public String getEncryptedSessionKey() {
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
            encrypted = cipher.doFinal(mSessionKey);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException |
                IllegalBlockSizeException | BadPaddingException e) {
            PSLog.e(TAG, "encryptedSessionKeyByRSA input length : " + mSessionKey.length);
            PSLog.e(TAG, "encryptedSessionKeyByRSA - " + e.getMessage());
        }
        if (encrypted == null) {
            return "";
        }
        return new String(Base64.encode(encrypted, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
