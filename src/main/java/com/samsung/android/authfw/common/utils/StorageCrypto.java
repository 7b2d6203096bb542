/*
 * Encrypts strings for storage and decrypts them back, choosing the scheme from an eight-character
 * header in front of each value. New values always go through CryptoV2. Its AES-256 key lives in
 * the Android keystore, and its output is a random IV followed by the ciphertext, Base64-encoded.
 * CryptoV1 derives its key and IV from the Android ID by repeated SHA-256, so values written with
 * its header still decrypt. The int, long and boolean helpers store the text form of the value and
 * parse it back, using a default on failure.
 */
package com.samsung.android.authfw.common.utils;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts or decrypts stored values with AES. The header in front of each value tells which
 * version of the scheme was used. Only AES algorithms are supported.
 */
public final class StorageCrypto {
  /**
   * Both headers are eight characters long, so HEADER_LENGTH fits either and decrypt can cut the
   * body at a fixed offset.
   */
  public static final String HEADER_V1 = "#%01####";
  private static final String HEADER_V2 = "#%02####";
  private static final int HEADER_LENGTH = HEADER_V1.length();
  private static final String TAG = StorageCrypto.class.getSimpleName();

  public static String getTag() {
    return TAG;
  }

  /**
   * Null means CryptoV2 could not get a key, set up the cipher or encrypt; the header is added
   * only to a real body.
   */
  public static String encrypt(String input) {
    final String body = StorageCrypto.CryptoV2.encryptV2(input);
    return body == null ? null : StorageCrypto.HEADER_V2 + body;
  }

  /**
   * Requires more than eight characters: a V2 value of a five-character string is "#%02####" plus
   * 45 Base64 characters (16-byte IV, one 16-byte block, and the trailing newline of
   * Base64.DEFAULT), and the switch hands those 45 to decryptV2.
   */
  public static String decrypt(String encryptedData) {
    Checks.checkArgument("input is invalid",
        !TextUtils.isEmpty(encryptedData) && encryptedData.length() > StorageCrypto.HEADER_LENGTH);
    String header = encryptedData.substring(0, StorageCrypto.HEADER_LENGTH);
    final String body = encryptedData.substring(
        StorageCrypto.HEADER_LENGTH, encryptedData.length());

    // An unknown header throws IllegalArgumentException rather than returning null, so callers of
    // this method must be ready to catch it.
    switch (header) {
      case StorageCrypto.HEADER_V1:
        return StorageCrypto.CryptoV1.decryptV12(body);
      case StorageCrypto.HEADER_V2:
        return StorageCrypto.CryptoV2.decryptV2(body);
      default:
        throw new IllegalArgumentException("header is wrong");

    }
  }

  // The callers pass their Context too; the keys come from CommonContext either way.
  public static String encrypt(Context context, String input) {
    return encrypt(input);
  }

  public static String encrypt(Context context, int input) {
    return encrypt(String.valueOf(input));
  }

  public static String encrypt(Context context, long input) {
    return encrypt(String.valueOf(input));
  }

  public static String encrypt(Context context, boolean input) {
    return encrypt(String.valueOf(input));
  }

  public static String decrypt(Context context, String encryptedData) {
    return decrypt(encryptedData);
  }

  // The stored text of a number or flag; defValue when it cannot be decrypted or read.
  public static int decryptInt(Context context, String encryptedData, int defValue) {
    try {
      // A null result from decrypt reaches parseInt, whose NumberFormatException is an
      // IllegalArgumentException, so failed decryption, an unknown header and non-numeric text all
      // give defValue.
      return Integer.parseInt(decrypt(encryptedData));
    } catch (IllegalArgumentException e) {
      return defValue;
    }
  }

  public static long decryptLong(Context context, String encryptedData, long defValue) {
    try {
      return Long.parseLong(decrypt(encryptedData));
    } catch (IllegalArgumentException e) {
      return defValue;
    }
  }

  public static boolean decryptBoolean(Context context, String encryptedData, boolean defValue) {
    try {
      String value = decrypt(encryptedData);
      // parseBoolean never throws: any text other than "true", in any case, gives false rather
      // than defValue, so only null or a thrown error produces the default.
      return value == null ? defValue : Boolean.parseBoolean(value);
    } catch (IllegalArgumentException e) {
      return defValue;
    }
  }

  /**
   * Writes the older format; decrypt still reads it because it handles both headers.
   */
  public static String encryptV1(String input) {
    return StorageCrypto.HEADER_V1 + StorageCrypto.CryptoV1.encryptV12(input);
  }

  /**
   * Accepts only V1-headed values; unlike decrypt, a V2 value fails the header check here instead
   * of going to CryptoV2.
   */
  public static String decryptV1(String encryptedData) {
    Checks.checkArgument("input is invalid",
        !TextUtils.isEmpty(encryptedData) && encryptedData.length() > StorageCrypto.HEADER_LENGTH);

    Checks.checkArgument("header is wrong", StorageCrypto.HEADER_V1.equals(
        encryptedData.substring(0, StorageCrypto.HEADER_LENGTH)));

    final String body = encryptedData.substring(
        StorageCrypto.HEADER_LENGTH, encryptedData.length());
    return StorageCrypto.CryptoV1.decryptV12(body);
  }

  @SuppressWarnings("unused")
  public static String decryptV1WithFailureException(String encryptedData)
      throws IllegalBlockSizeException, BadPaddingException {
    Checks.checkArgument("input is invalid",
        !TextUtils.isEmpty(encryptedData) && encryptedData.length() > StorageCrypto.HEADER_LENGTH);

    Checks.checkArgument("header is wrong", StorageCrypto.HEADER_V1.equals(
        encryptedData.substring(0, StorageCrypto.HEADER_LENGTH)));

    final String body = encryptedData.substring(
        StorageCrypto.HEADER_LENGTH, encryptedData.length());
    // Unlike decryptV1, which returns null on failure, this path passes on
    // IllegalBlockSizeException and BadPaddingException and throws IllegalStateException for other
    // failures.
    return StorageCrypto.CryptoV1.decryptOrThrow(body);

  }


  /**
   * AES-CBC with PKCS7 padding, under a key and IV that are recomputed from the Android ID on
   * every call and never stored.
   */
  public static final class CryptoV1 {
    private CryptoV1() {
    }

    /**
     * Returns null only when SHA-256 is unavailable.
     */
    private static byte[] generateKeyHash(byte[] input) {
      byte[] result;
      try {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(input);
        result = messageDigest.digest();
      } catch (NoSuchAlgorithmException e) {
        CommonLog.e(getTag(), "NoSuchAlgorithmException : " + e.getMessage());
        result = null;
      }
      return result;
    }

    // The key is the Android ID hashed 20 times with SHA-256.
    private static byte[] getKey() {
      String androidId = DeviceUtil.getAndroidId(CommonContext.get());

      Checks.checkNotNull("aid is null", androidId);

      // Twenty SHA-256 rounds leave 32 bytes, so the SecretKeySpec built from them is an AES-256
      // key; changing the round count or the charset makes every stored V1 value unreadable.
      byte[] result = androidId.getBytes(UTF_8);
      for (int i = 0; i < 20; i++) {
        result = generateKeyHash(result);
      }
      return result;
    }

    // The IV is the first 16 bytes of the Android ID hashed 25 times with SHA-256.
    private static byte[] getIv() {
      String androidId = DeviceUtil.getAndroidId(CommonContext.get());

      Checks.checkNotNull("aid is null", androidId);

      byte[] result = androidId.getBytes(UTF_8);
      // Twenty-five rounds give a digest different from the key's; copyOf keeps 16 bytes because
      // AES-CBC needs an IV of exactly one block.
      for (int i = 0; i < 25; i++) {
        result = generateKeyHash(result);
      }
      return (null != result) ? Arrays.copyOf(result, 16) : new byte[16];
    }

    private static byte[] internalDecrypt(String encryptedData) throws
        NoSuchAlgorithmException,
        NoSuchPaddingException, InvalidKeyException,
        InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
      Key key = new SecretKeySpec(getKey(), "AES");
      IvParameterSpec iv = new IvParameterSpec(getIv());

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
      cipher.init(Cipher.DECRYPT_MODE, key, iv);
      // Base64.decode throws IllegalArgumentException on malformed text, and doFinal throws
      // BadPaddingException when the key or IV differ from the ones used to encrypt.
      byte[] decryptedData = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));

      return decryptedData;
    }

    public static String decryptV12(String encryptedData) {
      String result = null;
      try {
        byte[] plainByte = internalDecrypt(encryptedData);
        if(plainByte != null) {
          result = new String(plainByte, UTF_8);
        }
      } catch (NoSuchPaddingException | NullPointerException | NoSuchAlgorithmException
          | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException
          | BadPaddingException  | IllegalArgumentException e ) {
        // Every listed failure, including malformed Base64, becomes a null return with nothing but
        // a log line.
        CommonLog.e(getTag(), "Error-Decrypt");
      }
      return result;
    }
    private static String decryptV12WithFailureException(String encryptedData)
        throws IllegalBlockSizeException, BadPaddingException {

      byte[] decodedData = null;

      try {

        // This exception is caught by the IllegalBlockSizeException clause below, logged with
        // length 0 and thrown again, so empty input behaves like corrupt ciphertext.
        if (TextUtils.isEmpty(encryptedData)) {
          CommonLog.e(getTag(), "invalid input");
          throw new IllegalBlockSizeException();
        }

        decodedData = internalDecrypt(encryptedData);

      } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
        // Provider and key errors are only logged; decodedData stays null, and the check after the
        // try turns them into IllegalStateException.
        CommonLog.e(getTag(), e.getClass().getSimpleName());
      } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
        CommonLog.e(getTag(), e.getClass().getSimpleName() + " : " + Optional
            .ofNullable(
            getKey()).map(key -> key.length).orElse(-1) + ", " + (getIv().length));
      } catch (IllegalBlockSizeException | BadPaddingException e) {
        CommonLog.e(getTag(), e.getClass().getSimpleName() + " : " + Optional
            .ofNullable(
            encryptedData).map(data -> data.length()).orElse(-1));

        // Thrown again so callers can tell wrong-key or damaged data apart from failures of the
        // environment.
        throw e;

      } catch (IndexOutOfBoundsException | NullPointerException | IllegalArgumentException e) {
        CommonLog.e(getTag(), e.getClass().getSimpleName() + " : " + Optional
            .ofNullable(
                encryptedData).map(data -> data.length()).orElse(-1));

      }
      // Also rejects a correctly decrypted empty plaintext, so an empty string stored with V1
      // cannot be read back through this path.
      if (null == decodedData || decodedData.length == 0) {
        throw new IllegalStateException("decrypt failed");
      }

      String result = new String(decodedData, UTF_8);
      if (result.length() == 0) {
        throw new IllegalStateException("encode failed");
      }
      return result;
    }

    public static String decryptOrThrow(String encryptedData)
        throws IllegalBlockSizeException, BadPaddingException {
      return decryptV12WithFailureException(encryptedData);
    }

    public static String encryptV12(String input) {
      byte[] result = null;
      try {
        Key key = new SecretKeySpec(getKey(), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(getIv()));
        // With the key and IV fixed per device, the same input always gives the same Base64 text,
        // which decryptV12 reverses with the same derivation.
        result = cipher.doFinal(input.getBytes(UTF_8));
      } catch (NoSuchPaddingException e) {
        CommonLog.e(getTag(), "NSPE");
      } catch (NoSuchAlgorithmException e) {
        CommonLog.e(getTag(), "NSAE");
      } catch (InvalidKeyException e) {
        Optional<byte[]> key = Optional.ofNullable(getKey());
        int keyLen = key.map(k -> k.length).orElse(-1);
        int ivLen = getIv().length;
        CommonLog.e(getTag(), "IKE : " + keyLen + ", " + ivLen);
      } catch (InvalidAlgorithmParameterException e) {
        Optional<byte[]> key = Optional.ofNullable(getKey());
        int keyLen = key.map(k -> k.length).orElse(-1);
        int ivLen = getIv().length;
        CommonLog.e(getTag(), "IAPE : " + keyLen + ", " + ivLen);
      } catch (IllegalBlockSizeException e) {
        CommonLog.e(getTag(), "IBSE : " + input.length());
      } catch (BadPaddingException e) {
        CommonLog.e(getTag(), "BPE : " + input.length());
      }
      Checks.checkArgument(null != result, "encrypt failed");

      // Base64.DEFAULT wraps long lines and ends with a newline; Base64.decode in decryptV12
      // accepts that form.
      return new String(Base64.encode(result, Base64.DEFAULT), UTF_8);
    }

  }

  /**
   * A keystore-held AES key that never leaves the Android keystore, with a fresh IV for each
   * encryption stored beside the ciphertext.
   */
  public static final class CryptoV2 {
    /**
     * The alias contains TAG, the class's simple name, so renaming StorageCrypto would look up a
     * different alias and leave existing V2 values unreadable.
     */
    public static final String KEY_ALIAS = "com.samsung.android.authfw_" + TAG + "V2" + "Key";
    /**
     * Set on the first successful encrypt and reused after that; decrypt never reads it and always
     * asks the keystore.
     */
    private static SecretKey mSecretKey = null;
    private static SecretKey getKeyFromKeystore() throws
        KeyStoreException,
        CertificateException, NoSuchAlgorithmException,
        IOException, UnrecoverableEntryException {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      // The AndroidKeyStore instance must be loaded, here with a null parameter, before its
      // entries can be read.
      keyStore.load(null);

      KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(
          KEY_ALIAS, null);
      // Null when nothing has been created under the alias, or when it was removed; both decrypt
      // and encrypt treat this as "no key yet".
      if (secretKeyEntry == null) {
        return null;
      }
      return secretKeyEntry.getSecretKey();
    }
    private static void deleteKeyFromKeystore() throws KeyStoreException, CertificateException,
        NoSuchAlgorithmException,
        IOException {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);

      keyStore.deleteEntry(KEY_ALIAS);
    }

    private static SecretKey createKey() throws NoSuchProviderException,
        NoSuchAlgorithmException, InvalidAlgorithmParameterException {

      // Keystore keys are bound to the modes and paddings allowed here, so encrypt and decrypt
      // must keep using AES/CBC/PKCS7PADDING with this key.
      final KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
          KEY_ALIAS,
          KeyProperties.PURPOSE_ENCRYPT
              | KeyProperties.PURPOSE_DECRYPT)
          .setKeySize(256)
          .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
          .build();

      KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
          "AndroidKeyStore");
      keyGenerator.init(keyGenParameterSpec);

      return keyGenerator.generateKey();
    }

    public static String decryptV2(String encryptedData)
    {
        return decrypt(encryptedData);
    }

    // Input is Base64 of a 16-byte IV followed by the ciphertext.
    private static String decrypt(String data) {

      // Malformed Base64 makes decode throw IllegalArgumentException, which is not caught here and
      // reaches the caller of StorageCrypto.decrypt.
      final byte[] bytes = Base64.decode(data, Base64.DEFAULT);
      // At least 17 bytes are needed: a 16-byte IV plus ciphertext, which PKCS7 always pads to a
      // multiple of 16, for example 32 bytes in all for a 5-byte input.
      if (bytes == null || bytes.length <= 16) {
        CommonLog.w(getTag(), "encryptedData is invalid");
        return null;
      }

      // The first 16 bytes are the IV that encrypt placed in front.
      final byte[] iv = new byte[16];
      System.arraycopy(bytes, 0, iv, 0, 16);

      final byte[] encryptedData = new byte[bytes.length - 16];
      System.arraycopy(bytes, 16, encryptedData, 0, encryptedData.length);

      String plaintext;

      SecretKey secretKey = null;
      try {
        // Reads the keystore directly rather than mSecretKey, so decryption works in a process
        // that has not encrypted anything yet.
        secretKey = getKeyFromKeystore();
        if (null == secretKey) {
          CommonLog.w(getTag(), "get key failed");
          return null;
        }
      } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException |
              UnrecoverableEntryException e) {
        CommonLog.e(getTag(), "Key Exception : " + e.getMessage());
        return null;
      }

      Cipher cipher = null;
      try {
        cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
      } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
              InvalidAlgorithmParameterException e) {
        CommonLog.e(getTag(), "Cipher Exception : " + e.getMessage());
        return null;
      }

      try {
        plaintext = new String(cipher.doFinal(encryptedData), StandardCharsets.UTF_8);
      } catch (IllegalBlockSizeException | BadPaddingException e) {
        // A key that differs from the one used to encrypt, for example after the alias was created
        // again, usually shows up here as BadPaddingException and gives null.
        CommonLog.e(getTag(), "Decrypt Exception : " + e.getMessage());
        return null;
      }

      return plaintext;
    }

    public static String encryptV2(String input)
    {
        return encrypt(input);
    }

    private static String encrypt(String data) {

      try {

        // The keystore is asked only until a key is cached, and a new key is created only when the
        // keystore has none, so values encrypted earlier stay readable.
        if (mSecretKey == null) {
          mSecretKey = getKeyFromKeystore();
        }

        if (mSecretKey == null) {
          CommonLog.i(getTag(), "ck");
          mSecretKey = createKey();
        }
        if (mSecretKey == null) {
          CommonLog.w(getTag(), "Create key failed");
          return null;
        }
      } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException |
              UnrecoverableEntryException |
              InvalidAlgorithmParameterException | NoSuchProviderException e) {
        CommonLog.e(getTag(), "Key Exception : " + e.getMessage());
        return null;
      }

      Cipher cipher = null;
      try {
        cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
        // No IV is passed: keystore keys require randomized encryption by default, so the provider
        // makes a fresh 16-byte IV, which getIV returns below.
        cipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
      } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
        CommonLog.e(getTag(), "Cipher Exception : " + e.getMessage());
        return null;
      }

      byte[] iv = cipher.getIV();

      byte[] encryption;
      try {
        encryption = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
      } catch (IllegalBlockSizeException | BadPaddingException e) {
        CommonLog.e(getTag(), "Encrypt Exception : " + e.getMessage());
        return null;
      }

      // The layout is IV then ciphertext, exactly what decrypt splits at offset 16.
      final byte[] combined = new byte[iv.length + encryption.length];
      System.arraycopy(iv, 0, combined, 0, iv.length);
      System.arraycopy(encryption, 0, combined, iv.length, encryption.length);

      final byte[] bytes = Base64.encode(combined, Base64.DEFAULT);

      return new String(bytes, StandardCharsets.UTF_8);
    }


  }

}
