/*
 * Encrypts and decrypts setting values with AES in CBC mode, using a key and an IV that both come
 * from the device's Android ID through chained SHA-256 hashing. encrypt turns text into UTF-8
 * bytes, encrypts them, Base64-encodes the result and puts HEADER in front; decrypt undoes those
 * steps in reverse order. The boolean, int and long overloads go through String.valueOf on the way
 * in and parse the decrypted text on the way out.
 */
package com.samsung.android.authfw.pass.Helper;

import android.util.Base64;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.state.Device;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptHelper {
    private static final String TAG = EncryptHelper.class.getSimpleName();

    /**
     * Prepended to every encrypt result; decrypt drops this many leading characters without
     * checking what they are.
     */
    public static final String HEADER = "#%01####";

    /**
     * Read once when the class loads; a different ID changes both key and IV, so text encrypted
     * under the old ID no longer decrypts.
     */
    private static final String mAndroidId = Device.getAndroidID();

    /* --- APIs to Encrypt & Decrypt datas --- */

    public static String decrypt(String input) {
        String decryptedString = null;

        // A null input throws here, before the try block, and an input shorter than HEADER throws
        // StringIndexOutOfBoundsException.
        input = input.substring(EncryptHelper.HEADER.length(), input.length());

        byte[] decrypted;

        try {
            SecretKeySpec key = new SecretKeySpec(EncryptHelper.getKey(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(EncryptHelper.getIv()));
            decrypted = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
        } catch (NoSuchPaddingException |
                NullPointerException |
                NoSuchAlgorithmException |
                InvalidKeyException |
                InvalidAlgorithmParameterException |
                IllegalBlockSizeException |
                BadPaddingException |
                IllegalArgumentException
                e) {
            // Every caught failure, such as invalid Base64, a wrong key or bad padding, reaches
            // the caller as null.
            PSLog.e(TAG, "Error-Decrypt");
            return decryptedString;
        }

        if(decrypted != null) {
            try {
                decryptedString = new String(decrypted, "UTF-8");
            } catch(UnsupportedEncodingException e) {
                PSLog.e(TAG, "decrypted string cannot be encoded to UTF-8");
                decryptedString = null;
            }
        }

        PSLog.ev(TAG, "[DEC][INPUT]" + input);
        return decryptedString;
    }

    public static boolean decryptBoolean(String input, boolean defaultValue) {
        String result = EncryptHelper.decrypt(input);
        // Boolean.valueOf gives true only for "true" in any letter case, so any other decrypted
        // text yields false rather than defaultValue.
        return result == null ? defaultValue : Boolean.valueOf(result);
    }

    public static int decryptInt(String input, int defaultValue) {
        String result = EncryptHelper.decrypt(input);
        // Null from decrypt gives defaultValue, but decrypted text that is not a decimal int
        // throws NumberFormatException.
        return result == null ? defaultValue : Integer.valueOf(result);
    }

    public static long decryptLong(String input, long defaultValue) {
        String result = EncryptHelper.decrypt(input);
        return result == null ? defaultValue : Long.valueOf(result);
    }

    public static String encrypt(String input) {
        String encryptedString = null;
        byte[] encrypted;
        try {
            SecretKeySpec key = new SecretKeySpec(getKey(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(EncryptHelper.getIv()));

            encrypted = cipher.doFinal(input.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException | NoSuchPaddingException | NoSuchAlgorithmException |
                InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException |
                BadPaddingException e) {
            PSLog.e(TAG, "encrypt");
            encrypted = null;
        }

        if(encrypted != null) {
            try {
                // Base64.DEFAULT output ends with a line break, which Base64.decode in decrypt
                // accepts.
                encryptedString = new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
            } catch(UnsupportedEncodingException e) {
                PSLog.e(TAG, "encrypted String cannot be encoded to UTF-8");
                encryptedString = null;
            }
        }

        PSLog.ev(TAG, "[ENC][OUTPUT]" + EncryptHelper.HEADER + encryptedString);
        // If encryption failed, encryptedString is null and the concatenation returns HEADER
        // followed by the text "null".
        return EncryptHelper.HEADER + encryptedString;
    }

    public static String encrypt(boolean input) {
        return encrypt(String.valueOf(input));
    }

    public static String encrypt(int input) {
        return encrypt(String.valueOf(input));
    }

    public static String encrypt(long input) {
        return encrypt(String.valueOf(input));
    }

    /* --- Internal method to create a key (AES-256) for encrypt & decrypt --- */

    private static byte[] generateKeyHash(byte[] input) {
        MessageDigest digest = null;
        byte[] keyBytes = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(input);
            keyBytes = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            PSLog.e(TAG, "NoSuchAlgorithmException : " + e.getMessage());
        }
        return keyBytes;
    }

    private static byte[] getIv() {
        byte[] key = mAndroidId.getBytes();
        // Twenty-five chained SHA-256 rounds, then the first 16 bytes, which is the AES block
        // size; the round count keeps it apart from the key's 20 rounds.
        for(int i = 0; i < 25; i++) {
            key = generateKeyHash(key);
        }

        return Arrays.copyOf(key, 16);
    }

    private static byte[] getKey() {
        byte[] key = mAndroidId.getBytes();
        // Each SHA-256 round yields 32 bytes, so the result after 20 rounds is a 256-bit AES key.
        for(int i = 0; i < 20; i++) {
            key = generateKeyHash(key);
        }

        return key;
    }
}
