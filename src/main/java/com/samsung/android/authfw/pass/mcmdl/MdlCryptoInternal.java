/*
 * Seals and unseals application contents through a trusted application reached by TzApp. It keeps
 * the result in a small little-endian container that starts with a format type: 1 is a single
 * record, 2 is a series of length-prefixed records of at most 6144 plaintext bytes each, and 3 is
 * fast mode, where a random AES key and IV are wrapped by the trusted application and the payload
 * itself is encrypted locally. Every trusted-application call is a TLV command built from a hash
 * of the key name, the data, the device key handle and access token, and the online auth-verify
 * token and nonce, all taken from MdlStorage. After each call the response status is checked, and
 * status 4 or 7 becomes an exception. Other failures are returned as empty arrays, lists or maps.
 * ensureCreateDeviceKey must have stored a device key handle and access token before any store or
 * read command can carry them.
 */
package com.samsung.android.authfw.pass.mcmdl;

import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.sdk.pass.message.BiometricTokenExpiredException;
import com.samsung.android.authfw.sdk.pass.message.InvalidBiometricException;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAccessToken;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvCreateDeviceKeyCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvCreateDeviceKeyResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceKeyKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptedData;
import com.samsung.android.authfw.trustzone.tlv.TlvMapKey;
import com.samsung.android.authfw.trustzone.tlv.TlvMapValue;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvReadCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvReadResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvStoreCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvStoreResponse;


import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A holder of static helpers only; the private constructor below keeps it from being instantiated.
 */
class MdlCryptoInternal {
    private static final String TAG = "MdlCryptoInternal";

    /**
     * Local AES-CBC settings used only by fast mode: a 16-byte IV and a 32-byte key, so the cipher
     * runs as AES-256.
     */
    private static final String FAST_MODE_ENCRYPTION_ALGORITHM = "AES";
    private static final String FAST_MODE_ENCRYPTION_TRANSFORMATION = FAST_MODE_ENCRYPTION_ALGORITHM + "/CBC/PKCS5Padding";
    private static final int FAST_MODE_ENCRYPTION_IV_SIZE = 16;
    private static final int FAST_MODE_ENCRYPTION_KEY_SIZE = 32;

    private MdlCryptoInternal() {
        // Throwing rather than leaving the body empty means even a reflective call cannot create
        // an instance.
        throw new AssertionError();
    }

    /**
     * Wipes key material. The backing array of a heap buffer is overwritten with zeros from
     * position 0, then both arrays are zero-filled. A direct or read-only buffer reports
     * hasArray() false, so for it only the position and limit are reset.
     */
    public static void cleanBuffer(ByteBuffer buffer, byte[] encKey, byte[] decKey) {
        buffer.clear();
        if (buffer.hasArray() && buffer.array() != null) {
            // Writes a zero array as long as the whole backing array. For a wrapped array this
            // zeroes the caller's original array too, because the buffer shares it.
            buffer.put(new byte[buffer.array().length]);
        }
        buffer.clear();
        Arrays.fill(encKey, (byte) 0);
        Arrays.fill(decKey, (byte) 0);
    }

    /**
     * Turns a BigInteger into unsigned big-endian bytes by dropping the sign byte that toByteArray
     * adds when the top bit is set. For example, 255 gives {0x00, 0xFF}, which becomes {0xFF}.
     * Zero gives {0x00}, which becomes an empty array. getPublicKey does the reverse by putting
     * the zero byte back.
     */
    public static byte[] convertBigIntegerToByteArray(BigInteger bigInteger) {
        byte[] bytes = bigInteger.toByteArray();
        if (bytes[0] == 0) {
            byte[] tmp = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, tmp, 0, tmp.length);
            bytes = tmp;
        }
        return bytes;
    }

    /**
     * Reverses encodeBigContents record by record. Each record is a little-endian int length
     * followed by that many encrypted bytes, decrypted by one trusted-application call. The value
     * must begin at the first length prefix, because the leading format type is not read here. Any
     * bad length or failed chunk discards everything decoded so far and returns an empty array.
     */
    public static byte[] decodeBigContents(String key, byte[] value)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        ByteBuffer srcBuffer = ByteBuffer.wrap(value);
        srcBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The output buffer is sized to the input length, so the decrypted chunks together must
        // fit in that many bytes or put throws BufferOverflowException.
        ByteBuffer dstBuffer = ByteBuffer.allocate(value.length);

        while (srcBuffer.remaining() > 0) {
            int edSize = srcBuffer.getInt();
            // Rejects a length prefix that claims more bytes than remain. For example, 10 bytes
            // left after the prefix with a length of 200 stops parsing here.
            if (edSize > srcBuffer.remaining()) {
                PSLog.e(TAG, "parsing failed : " + edSize + ", " + srcBuffer.remaining());
                return new byte[0];
            }
            byte[] ed = new byte[edSize];
            srcBuffer.get(ed);

            byte[] dc = decryptChunk(key, ed);
            if (dc == null || dc.length == 0) {
                PSLog.e(TAG, "Invalid dc found");
                return new byte[0];
            }

            dstBuffer.put(dc);
        }
        // Only the bytes actually written, up to position, are returned, not the whole allocated
        // array.
        byte[] bc = Arrays.copyOf(dstBuffer.array(), dstBuffer.position());
        return bc;
    }

    /**
     * Reverses encodeBigContentsWithFastMode. It reads a length-prefixed wrapped parameter block,
     * then a length-prefixed ciphertext. The trusted application unwraps the 48-byte block into an
     * IV and a key, and the ciphertext is then decrypted locally with AES-CBC. As in
     * decodeBigContents, the format type must already be stripped from value.
     */
    public static byte[] decodeBigContentsWithFastMode(String key, byte[] value)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        ByteBuffer srcBuffer = ByteBuffer.wrap(value);
        srcBuffer.order(ByteOrder.LITTLE_ENDIAN);

        int eksSize = srcBuffer.getInt();
        if (eksSize > srcBuffer.remaining()) {
            PSLog.e(TAG, "parsing failed : " + eksSize + ", " + srcBuffer.remaining());
            return new byte[0];
        }
        byte[] eks = new byte[eksSize];
        srcBuffer.get(eks);

        int edsSize = srcBuffer.getInt();
        if (edsSize > srcBuffer.remaining()) {
            PSLog.e(TAG, "parsing failed : " + edsSize + ", " + srcBuffer.remaining());
            return new byte[0];
        }
        byte[] eds = new byte[edsSize];
        srcBuffer.get(eds);

        // Only the small parameter block goes through the trusted application; the bulk data never
        // does.
        byte[] dks = decryptChunk(key, eks);
        if (dks == null || dks.length == 0) {
            PSLog.e(TAG, "Invalid dc found");
            return new byte[0];
        }

        // Layout : {iv - 16 bytes | enc-key - 32 bytes}
        ByteBuffer dksBuffer = ByteBuffer.wrap(dks);
        byte[] decryptionIv = new byte[FAST_MODE_ENCRYPTION_IV_SIZE];
        byte[] decryptionKey = new byte[FAST_MODE_ENCRYPTION_KEY_SIZE];

        // The order must match the layout written by the encoder: the IV comes first, then the
        // key.
        dksBuffer.get(decryptionIv);
        dksBuffer.get(decryptionKey);

        byte[] dds = decrypt(eds, decryptionKey, decryptionIv);

        // dksBuffer wraps dks, so this zeroes the unwrapped parameter array as well as the key and
        // IV copies. That happens before the result is checked, so the key material is wiped
        // whether decryption worked or not.
        cleanBuffer(dksBuffer, decryptionKey, decryptionIv);

        // An empty result from decrypt is only logged, and the same empty array is returned to the
        // caller.
        if (dds.length == 0) {
            PSLog.e(TAG, "Invalid dd found");
        }

        return dds;
    }

    /**
     * Decrypts one type-1 record whose format int has already been removed. A null or empty result
     * from the trusted application becomes an empty array. Exceptions for status 4 and 7 pass
     * through.
     */
    public static byte[] decodeContents(
        String key,
        byte[] value)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        byte[] dataContent = decryptChunk(key, value);
        if (dataContent == null || dataContent.length == 0) {
            PSLog.e(TAG, "Invalid dc found");
            return new byte[0];
        }
        return dataContent;
    }

    /**
     * Batch form of decodeContents. It succeeds only if one decrypted value comes back for each
     * key; otherwise it returns an empty list.
     */
    public static List<byte[]> decodeContentsList(
        List<String> keys,
        List<byte[]> values)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        List<byte[]> dataContents = decryptChunkList(keys, values);
        if (dataContents == null || dataContents.size() == 0
            || dataContents.size() != keys.size()) {
            PSLog.e(TAG, "Invalid dc found");
            return Collections.emptyList();
        }
        return dataContents;
    }

    /**
     * Local AES/CBC/PKCS5Padding decryption. Any exception, such as a wrong key length or a
     * padding failure from a wrong key or IV, is logged and turned into an empty array.
     */
    public static byte[] decrypt(byte[] value, byte[] key, byte[] iv) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, FAST_MODE_ENCRYPTION_ALGORITHM);
            Cipher cipher = Cipher.getInstance(FAST_MODE_ENCRYPTION_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(value);
            return decrypted;
        } catch (Exception e) {
            PSLog.e(TAG, "decrypt failed : " + e.getMessage());
            return new byte[0];
        }
    }

    /**
     * Decrypts one encrypted blob with a single TLV read command and returns a copy of the plain
     * data. A status of 4 or 7 throws through handleTaError. Any other non-zero status, an empty
     * response or empty plain data returns an empty array.
     */
    public static byte[] decryptChunk(
        String key,
        byte[] value)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.d(TAG, "decryptChunk : key = " + key + ", value.length = " + value.length);

        byte[] cmd = getTlvReadCommand(key, value).encode();
        if (cmd == null || cmd.length == 0) {
            PSLog.e(TAG, "getting command failed");
            return new byte[0];
        }

        long start = System.currentTimeMillis();
        byte[] res = TzApp.getInstance().execSecurely(cmd);
        long end = System.currentTimeMillis();
        long elapsed = end - start;
        // The digits after each point are a remainder, not a decimal fraction. For example, 2500
        // bytes in 1050 ms logs as 2.452 KB and 1.50 seconds.
        PSLog.v(TAG, "decryptChunk(" + key + " : " + (value.length / 1024)
            + "." + (value.length % 1024) + " KB) takes " + (elapsed / 1000)
            + "." + (elapsed % 1000) + " seconds");

        if (res.length == 0) {
            PSLog.e(TAG, "execs failed");
            return new byte[0];
        }

        byte dataContent[] = null;
        TlvReadResponse tlvResponse = new TlvReadResponse(res);
        int statusCode = tlvResponse.getTlvStatusCode().getStatusCode();
        if (statusCode != 0) {
            PSLog.e(TAG, "process failed : " + statusCode);
            // Throws for status 4 or 7. For any other non-zero code it returns normally, so the
            // empty array below is what the caller gets.
            handleTaError(statusCode);
            return new byte[0];
        }
        byte[] chunk = tlvResponse.getTlvPlainData().getPlainData();
        if (chunk == null || chunk.length == 0) {
            PSLog.e(TAG, "Invalid chunk  found");
            tlvResponse.clear();
            return new byte[0];
        }
        // The plain data is copied before clear() is called on the response, so the returned array
        // stands apart from the response object.
        dataContent = Arrays.copyOf(chunk, chunk.length);
        tlvResponse.clear();
        PSLog.v(TAG, "decrypted chunk size = " + dataContent.length);
        return dataContent;
    }

    /**
     * Decrypts many blobs in one batched execSecurely call. Response i is taken to belong to
     * command i. It is all or nothing: the first bad response, bad status or empty chunk returns
     * an empty list. The number of responses is not checked against the number of keys here;
     * decodeContentsList does that check.
     */
    public static List<byte[]> decryptChunkList(
        List<String> keys,
        List<byte[]> values)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.d(TAG, "decryptChunkList : key = " + keys.size() + ", values = " + values.size());
        List<byte[]> dataContents = new ArrayList<byte[]>();

        // A size mismatch would pair keys with the wrong blobs, so it is rejected before any
        // command is built.
        if (keys.size() != values.size()) {
            PSLog.e(TAG, "keys counts and values counts are not matched : "
                + "keys = " + keys.size() + ", values = " + values.size());
            return Collections.emptyList();
        }

        List<byte[]> cmds = new ArrayList<byte[]>();
        for (int i = 0; i < keys.size(); i++) {
            byte[] cmd = getTlvReadCommand(keys.get(i), values.get(i)).encode();
            if (cmd == null || cmd.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return Collections.emptyList();
            }
            cmds.add(cmd);
        }

        long start = System.currentTimeMillis();
        List<byte[]> responses = TzApp.getInstance().execSecurely(cmds);
        long end = System.currentTimeMillis();
        long elapsed = end - start;
        PSLog.v(TAG, "decryptChunkList(" + values.size() + " values) takes " + (elapsed / 1000)
            + "." + (elapsed % 1000) + " seconds");

        if (responses.size() == 0) {
            PSLog.e(TAG, "execs list failed");
            return Collections.emptyList();
        }

        // Iterates in response order and appends, so the output list follows the order of the
        // input keys only if the batch call keeps command order.
        for (byte[] res : responses) {
            if (res.length == 0) {
                PSLog.e(TAG, "execs failed");
                return Collections.emptyList();
            }

            byte dataContent[] = null;
            TlvReadResponse tlvResponse = new TlvReadResponse(res);
            int statusCode = tlvResponse.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                PSLog.e(TAG, "process failed : " + statusCode);
                handleTaError(statusCode);
                return Collections.emptyList();
            }
            byte[] chunk = tlvResponse.getTlvPlainData().getPlainData();
            if (chunk == null || chunk.length == 0) {
                PSLog.e(TAG, "Invalid chunk found");
                tlvResponse.clear();
                return Collections.emptyList();
            }
            dataContent = Arrays.copyOf(chunk, chunk.length);
            tlvResponse.clear();
            dataContents.add(dataContent);
            PSLog.v(TAG, "decrypted chunk size = " + dataContent.length);
        }
        return dataContents;
    }

    /**
     * Writes format type 2. The plaintext is split into chunks of at most 6144 bytes, each sealed
     * by its own trusted-application call and written as an int length plus the ciphertext. For
     * example, 15000 bytes become chunks of 6144, 6144 and 2712 in a buffer of getCapacity(15000)
     * = 16536 bytes. An empty value skips the loop and returns only the 4-byte type.
     */
    public static byte[] encodeBigContents(
        String key,
        byte[] value)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.v(TAG, "encodeBigContents size : " + value.length);
        ByteBuffer dstBuffer = ByteBuffer.allocate(getCapacity(value));
        dstBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Format type 2 : multiple length-prefixed records
        dstBuffer.putInt(2);

        int offset = 0;
        while (offset < value.length) {
            int chunkSize = value.length - offset;
            if (chunkSize >= 6144) {
                chunkSize = 6144;
            }

            byte[] chunk = Arrays.copyOfRange(value, offset, offset + chunkSize);

            byte[] ed = encryptChunk(key, chunk);
            // One failed chunk discards the whole result; partial output is never returned.
            if (ed == null || ed.length == 0) {
                PSLog.e(TAG, "Invalid ed found");
                return new byte[0];
            }
            dstBuffer.putInt(ed.length);
            dstBuffer.put(ed);
            // offset advances by the plaintext chunk size, not the ciphertext size, so the loop
            // ends exactly at value.length.
            offset += chunkSize;
        }

        return Arrays.copyOf(dstBuffer.array(), dstBuffer.position());
    }

    /**
     * Writes format type 3. A fresh random 16-byte IV and 32-byte key encrypt the whole value
     * locally in one pass. Only the 48-byte IV-and-key block is sealed by the trusted application.
     * The output is the type, the length and bytes of the sealed block, then the length and bytes
     * of the ciphertext.
     */
    public static byte[] encodeBigContentsWithFastMode(
        String key,
        byte[] value)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.v(TAG, "encodeBigContentsWithFastMode size : " + value.length);
        ByteBuffer dstBuffer = ByteBuffer.allocate(getCapacity(value));
        dstBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Format type 3 : fast mode
        dstBuffer.putInt(3);

        byte[] encryptionIv = MdlCryptoHelper.getRandomNumber(FAST_MODE_ENCRYPTION_IV_SIZE);
        byte[] encryptionKey = MdlCryptoHelper.getRandomNumber(FAST_MODE_ENCRYPTION_KEY_SIZE);
        byte[] ed = encrypt(value, encryptionKey, encryptionIv);

        // MdlCryptoHelper.getRandomNumber and encrypt both report failure as an empty array, so
        // all three results are checked before anything is written.
        if (encryptionKey.length == 0 || encryptionIv.length == 0 || ed.length == 0) {
            PSLog.e(TAG, "Invalid ek, ei, ed found");
            return new byte[0];
        }

        // Layout : {iv - 16 bytes | enc-key - 32 bytes}
        ByteBuffer parameterBuffer = ByteBuffer.allocate(FAST_MODE_ENCRYPTION_IV_SIZE + FAST_MODE_ENCRYPTION_KEY_SIZE);
        // The IV goes first and the key second, matching the order decodeBigContentsWithFastMode
        // reads them back.
        parameterBuffer.put(encryptionIv);
        parameterBuffer.put(encryptionKey);
        byte[] eks = encryptChunk(key, parameterBuffer.array());

        // The plain IV and key are wiped right after wrapping, before the eks check, so they are
        // gone on both the success and failure paths that follow.
        cleanBuffer(parameterBuffer, encryptionKey, encryptionIv);

        if (eks == null || eks.length == 0) {
            PSLog.e(TAG, "Invalid eki found");
            return new byte[0];
        }
        // eks = {ei}DK
        dstBuffer.putInt(eks.length);
        dstBuffer.put(eks);

        // ed = {dd}EK
        dstBuffer.putInt(ed.length);
        dstBuffer.put(ed);

        return Arrays.copyOf(dstBuffer.array(), dstBuffer.position());
    }

    /**
     * Writes format type 1: the int type followed directly by one ciphertext, with no length
     * prefix. The record therefore runs to the end of the array, which is what
     * trySecureReadSmallContentsList relies on when it strips the first four bytes.
     */
    public static byte[] encodeContents(
        String key,
        byte[] value)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.v(TAG, "encodeContents size : " + value.length);
        ByteBuffer dstBuffer = ByteBuffer.allocate(getCapacity(value));
        dstBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Format type 1 : single record
        dstBuffer.putInt(1);

        byte[] ed = encryptChunk(key, value);
        if (ed == null || ed.length == 0) {
            PSLog.e(TAG, "Invalid ed found");
            return new byte[0];
        }
        dstBuffer.put(ed);

        return Arrays.copyOf(dstBuffer.array(), dstBuffer.position());
    }

    /**
     * Seals every entry in one batch, then prefixes each ciphertext with format type 1. The result
     * must have exactly one entry per input key, or an empty map is returned.
     */
    public static Map<String, byte[]> encodeContentsList(
        Map<String, byte[]> keyContentPairs)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.v(TAG, "encodeContentsList size : " + keyContentPairs.size());
        Map<String, byte[]> keyDataPairs = encryptChunkList(keyContentPairs);
        if (keyDataPairs == null || keyDataPairs.size() == 0
            || keyDataPairs.size() != keyContentPairs.size()) {
            PSLog.e(TAG, "Invalid ed found");
            return Collections.emptyMap();
        }

        Map<String, byte[]> keyValuePairs = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<String, byte[]> entry : keyDataPairs.entrySet()) {
            // The buffer is sized exactly: 4 bytes for the type plus the ciphertext, so the copy
            // below equals the whole array.
            ByteBuffer vBuffer = ByteBuffer.allocate(4 + entry.getValue().length);
            vBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Format type 1 : single record
            vBuffer.putInt(1);

            vBuffer.put(entry.getValue());
            byte[] value = Arrays.copyOf(vBuffer.array(), vBuffer.position());

            keyValuePairs.put(entry.getKey(), value);
        }
        return keyValuePairs;
    }

    /**
     * Local AES/CBC/PKCS5Padding encryption. The padding always adds 1 to 16 bytes; for example, a
     * 100-byte input gives 112 bytes. Any exception is logged and gives an empty array.
     */
    public static byte[] encrypt(byte[] value, byte[] key, byte[] iv) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, FAST_MODE_ENCRYPTION_ALGORITHM);
            Cipher cipher = Cipher.getInstance(FAST_MODE_ENCRYPTION_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value);
            return encrypted;
        } catch (Exception e) {
            PSLog.e(TAG, "encrypt failed : " + e.getMessage());
        }
        return new byte[0];
    }

    /**
     * Seals one plaintext with a single TLV store command and returns the encrypted data from the
     * response. A status of 4 or 7 throws; any other failure returns an empty array.
     */
    public static byte[] encryptChunk(
        String key,
        byte[] value)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.d(TAG, "encryptChunk : key = " + key);
        byte[] eds = null;
        TlvStoreCommand storeCommand = getTlvStoreCommand(key, value);

        byte[] cmd = storeCommand.encode();
        // The command object holds the plaintext and access token, so it is cleared as soon as its
        // encoded bytes exist.
        storeCommand.clear();
        if (cmd == null || cmd.length == 0) {
            PSLog.e(TAG, "getting command failed");
            return new byte[0];
        }
        long start = System.currentTimeMillis();
        byte[] res = TzApp.getInstance().execSecurely(cmd);
        long end = System.currentTimeMillis();
        long elapsed = end - start;
        PSLog.v(TAG, "encryptChunk(" + key + " : " + (value.length / 1024)
            + "." + (value.length % 1024) + " KB) takes " + (elapsed / 1000) + "."
            + (elapsed % 1000) + " seconds");
        // The encoded command also holds the plaintext and access token. It is zeroed once the
        // call returns, before the response is checked.
        Arrays.fill(cmd, (byte) 0);

        if (res.length == 0) {
            PSLog.e(TAG, "execs failed");
            return new byte[0];
        }

        TlvStoreResponse tlvResponse = new TlvStoreResponse(res);
        int statusCode = tlvResponse.getTlvStatusCode().getStatusCode();
        if (statusCode != 0) {
            PSLog.e(TAG, "process failed : " + statusCode);
            handleTaError(statusCode);
            return new byte[0];
        }
        eds = tlvResponse.getTlvEncryptedData().getEncryptedData();
        if (eds == null || eds.length == 0) {
            PSLog.e(TAG, "Invalid ed  found");
            return new byte[0];
        }
        PSLog.v(TAG, "encrypted chunk size = " + eds.length);
        return eds;
    }

    /**
     * Seals all entries in one batched call. A parallel keys list records the map's iteration
     * order, so that response i is stored under the key whose command was at index i. The result
     * is a LinkedHashMap in that same order. Any failure returns an empty map. If fewer responses
     * come back than keys, the map is simply shorter; encodeContentsList rejects that case.
     */
    public static Map<String, byte[]> encryptChunkList(
        Map<String, byte[]> keyContentPairs)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.d(TAG, "encryptChunkList : keyValuePairs = " + keyContentPairs.size());
        Map<String, byte[]> keyDataPairs = new LinkedHashMap<String, byte[]>();

        List<byte[]> commands = new ArrayList<byte[]>();
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, byte[]> entry : keyContentPairs.entrySet()) {
            TlvStoreCommand storeCommand = getTlvStoreCommand(entry.getKey(), entry.getValue());
            byte[] cmd = storeCommand.encode();
            storeCommand.clear();
            if (cmd == null || cmd.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return Collections.emptyMap();
            }
            commands.add(cmd);
            keys.add(entry.getKey());
        }

        long start = System.currentTimeMillis();
        List<byte[]> responses = TzApp.getInstance().execSecurely(commands);
        long end = System.currentTimeMillis();
        long elapsed = end - start;
        PSLog.v(TAG, "encryptChunkList(" + keyContentPairs.size() + "keyValuePairs) takes "
            + (elapsed / 1000) + "." + (elapsed % 1000) + " seconds");

        // Every encoded command carries plaintext, so all of them are zeroed after the batch call,
        // before the results are examined.
        for (byte[] cmd : commands) {
            Arrays.fill(cmd, (byte) 0);
        }

        if (responses.size() == 0) {
            PSLog.e(TAG, "execs list failed");
            return Collections.emptyMap();
        }
        for (int i = 0; i < responses.size(); i++) {
            if (responses.get(i).length == 0) {
                PSLog.e(TAG, "execs failed");
                return Collections.emptyMap();
            }
            TlvStoreResponse tlvResponse = new TlvStoreResponse(responses.get(i));
            int statusCode = tlvResponse.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                PSLog.e(TAG, "process failed : " + statusCode);
                handleTaError(statusCode);
                return Collections.emptyMap();
            }
            byte[] eds = tlvResponse.getTlvEncryptedData().getEncryptedData();
            if (eds == null || eds.length == 0) {
                PSLog.e(TAG, "Invalid ed found");
                return Collections.emptyMap();
            }
            keyDataPairs.put(keys.get(i), eds);
            PSLog.v(TAG, "encrypted chunk size = " + eds.length);
        }

        return keyDataPairs;
    }

    /**
     * Returns true at once if a device key handle and access token are already stored. Otherwise
     * it asks the trusted application to create a device key bound to a new random access token
     * and the online auth-verify token and nonce. A status of 7 throws
     * BiometricTokenExpiredException. Status 4 is not mapped here, so it and other failures return
     * false.
     */
    public static boolean ensureCreateDeviceKey()
        throws BiometricTokenExpiredException {
        if (isDeviceKeyExist()) {
            return true;
        }

        /**
         * If DK doesn't exist, try DK creation.
         * If it succeeds, store the handle and its access token on the app's storage.
         */
        byte[] accessToken = new byte[32];
        // 32 bytes matches the exact length isDeviceKeyExist demands of a stored access token.
        new SecureRandom().nextBytes(accessToken);

        TlvCreateDeviceKeyCommand cmd = TlvCreateDeviceKeyCommand
            .newBuilder(TlvAccessToken.newBuilder(accessToken).build(),
                    TlvNonce.newBuilder(MdlStorage.getAuthVerifyTokenOnlineAccessToken()).build(),
                    TlvAuthVerifyToken.newBuilder(MdlStorage.getAuthVerifyTokenOnline()).build())
            .build();

        byte[] command = cmd.encode();
        if (command == null || command.length == 0) {
            PSLog.e(TAG, "getting command failed");
            return false;
        }

        byte[] response = TzApp.getInstance().execSecurely(command);
        if (response.length == 0) {
            PSLog.e(TAG, "execs failed");
            return false;
        }

        TlvCreateDeviceKeyResponse tlvResponse = new TlvCreateDeviceKeyResponse(response);

        int statusCode = tlvResponse.getTlvStatusCode().getStatusCode();
        if (statusCode != 0) {
            PSLog.e(TAG, "process failed : " + statusCode);
            handleTaErrorForBiometricTokenExpiredException(statusCode);
            return false;
        }

        byte[] deviceKeyHandle = tlvResponse.getTlvDeviceKeyKeyHandle().getDeviceKeyKeyHandle();
        if (deviceKeyHandle == null || deviceKeyHandle.length == 0) {
            PSLog.e(TAG, "Invalid DK found");
            return false;
        }

        // The token and handle are saved only after a non-empty handle comes back.
        // isDeviceKeyExist needs both, so a failure before this point leaves no device key
        // recorded.
        MdlStorage.setDeviceKeyHandleAccessToken(accessToken);
        MdlStorage.setDeviceKeyHandle(deviceKeyHandle);
        return true;
    }

    /**
     * Estimates the output buffer size: 512 bytes fixed, plus the plaintext, plus 256 bytes for
     * each started 6144-byte chunk and two more. For example, 0 bytes gives 1024, 6144 gives 7424,
     * and 15000 gives 16536.
     */
    public static int getCapacity(byte[] value) {
        int ret = 512 + value.length + ((value.length / 6144 + 2) * 256);
        PSLog.v(TAG, "getCapacity : " + value.length + " -> " + ret);
        return ret;
    }

    /**
     * Builds an RSA public key from a big-endian modulus and exponent. It returns null if the key
     * factory rejects them.
     */
    public static PublicKey getPublicKey(byte[] n, byte[] e) {
        PSLog.v(TAG, "getPublicKey");
        // prepend a zero byte so that the value is read as a positive integer
        if ((n[0] & 0x80) != 0) {
            ByteBuffer nBuffer = ByteBuffer.allocate(n.length + 1);
            nBuffer.put((byte) 0);
            nBuffer.put(n);
            // The copy length is n.length + 1, which is the whole buffer. For example, a modulus
            // starting 0xC3 becomes {0x00, 0xC3, ...} and stays positive.
            n = Arrays.copyOfRange(nBuffer.array(), 0, nBuffer.position());
        }

        if ((e[0] & 0x80) != 0) {
            ByteBuffer eBuffer = ByteBuffer.allocate(e.length + 1);
            eBuffer.put((byte) 0);
            eBuffer.put(e);
            e = Arrays.copyOfRange(eBuffer.array(), 0, eBuffer.position());
        }
        try {
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(n), new BigInteger(e));
            return KeyFactory.getInstance("RSA").generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e1) {
            PSLog.e(TAG, "Generating public key failed : " + e1.getMessage());
        }
        return null;
    }

    /**
     * Builds a read command from the hashed key name, the encrypted blob and the current
     * MdlStorage credentials. It mirrors getTlvStoreCommand field for field, except that it
     * carries TlvEncryptedData where the store carries TlvMapValue. The credentials are read from
     * storage on each call.
     */
    public static TlvReadCommand getTlvReadCommand(String key, byte[] value) {
        byte[] keyHash = Encoding.hash(key.getBytes(StandardCharsets.UTF_8));
        return TlvReadCommand
            .newBuilder(TlvMapKey.newBuilder(keyHash).build(),
                    TlvEncryptedData.newBuilder(value).build(),
                    TlvAccessToken.newBuilder(MdlStorage.getDeviceKeyHandleAccessToken()).build(),
                    TlvDeviceKeyKeyHandle.newBuilder(MdlStorage.getDeviceKeyHandle()).build(),
                    TlvNonce.newBuilder(MdlStorage.getAuthVerifyTokenOnlineAccessToken()).build(),
                    TlvAuthVerifyToken.newBuilder(MdlStorage.getAuthVerifyTokenOnline()).build())
            .build();
    }

    /**
     * Builds a store command with the same key hash and credentials as getTlvReadCommand, carrying
     * the plaintext as TlvMapValue.
     */
    public static TlvStoreCommand getTlvStoreCommand(String key, byte[] value) {
        byte[] keyHash = Encoding.hash(key.getBytes(StandardCharsets.UTF_8));
        return TlvStoreCommand
            .newBuilder(TlvMapKey.newBuilder(keyHash).build(),
                TlvMapValue.newBuilder(value).build(),
                TlvAccessToken.newBuilder(MdlStorage.getDeviceKeyHandleAccessToken()).build(),
                TlvDeviceKeyKeyHandle.newBuilder(MdlStorage.getDeviceKeyHandle()).build(),
                TlvNonce.newBuilder(MdlStorage.getAuthVerifyTokenOnlineAccessToken()).build(),
                TlvAuthVerifyToken.newBuilder(MdlStorage.getAuthVerifyTokenOnline()).build())
            .build();
    }

    /**
     * Maps a trusted-application status to an exception: 4 is checked first, then 7. Every other
     * code returns normally and is left to the caller.
     */
    public static void handleTaError(int errorCode)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        handleTaErrorForInvalidBiometricException(errorCode);
        handleTaErrorForBiometricTokenExpiredException(errorCode);
    }

    public static void handleTaErrorForBiometricTokenExpiredException(int errorCode)
        throws BiometricTokenExpiredException {
        // TA status 7 : biometric token expired
        if (errorCode == 7) {
            PSLog.e(TAG, "BiometricTokenExpiredException is triggered");
            throw new BiometricTokenExpiredException("An issued biometric token has been expired."
                + " Please try to authenticate user's biometric again");
        }
    }

    public static void handleTaErrorForInvalidBiometricException(int errorCode)
        throws InvalidBiometricException {
        // TA status 4 : invalid biometric
        if (errorCode == 4) {
            PSLog.e(TAG, "InvalidBiometricException is triggered");
            throw new InvalidBiometricException("Invalid biometric found due to UVI mismatch,"
                + " which means that all contents on secure storage have been revoked and invalidated."
                + " After removing all of them, they need to be newly stored again");
        }
    }

    /**
     * An account key counts as present only if its access token is exactly 32 bytes and its handle
     * is non-empty.
     */
    public static boolean isAccountKeyExist() {
        byte[] accountKeyHandleAccessToken = MdlStorage.getAccountKeyHandleAccessToken();
        byte[] accountKeyHandle = MdlStorage.getAccountKeyHandle();
        if (accountKeyHandleAccessToken != null
            && accountKeyHandleAccessToken.length == 32
            && accountKeyHandle != null && accountKeyHandle.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same test to the device key. Store and read commands depend on this pair, and
     * ensureCreateDeviceKey uses it to skip creation.
     */
    public static boolean isDeviceKeyExist() {
        byte[] deviceKeyHandleAccessToken = MdlStorage.getDeviceKeyHandleAccessToken();
        byte[] deviceKeyHandle = MdlStorage.getDeviceKeyHandle();
        if (deviceKeyHandleAccessToken != null
            && deviceKeyHandleAccessToken.length == 32
            && deviceKeyHandle != null && deviceKeyHandle.length > 0) {
            return true;
        }
        return false;
    }

    /*
     * Secure read the small contents in the form of keys and values on secure storage
     * Note that this only works with small contents, each stored as a single record
     * So, it doesn't work for big contents
     */
    public static List<byte[]> trySecureReadSmallContentsList(List<String> keys)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.i(TAG, "trySecureReadSmallContentsList : keys size = " + keys.size());
        long start = System.currentTimeMillis();
        // Unlike the store path, reading never creates a device key; without one, nothing can be
        // unsealed.
        if (!isDeviceKeyExist()) {
            PSLog.e(TAG, "trySecureReadSmallContentsList : DK is not found");
            return Collections.emptyList();
        }
        List<byte[]> values = new ArrayList<byte[]>();
        for (String key : keys) {
            // One key equal to "DPri" rejects the whole request, not just that entry.
            if (key.equals("DPri")) {
                PSLog.i(TAG, "trySecureReadSmallContentsList : DPri is not allowed");
                return Collections.emptyList();
            }
            byte[] value = MdlStorage.read(key);
            if (value.length == 0) {
                PSLog.e(TAG, "trySecureReadSmallContentsList : No value found");
                return Collections.emptyList();
            }
            ByteBuffer buffer = ByteBuffer.wrap(value);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int eraType = buffer.getInt();
            // Only type-1 records are accepted. A value written as type 2 or type 3 by the
            // big-content encoders fails here, and so does the whole request.
            if (eraType != 1) {
                PSLog.i(TAG, "trySecureReadSmallContentsList : Invalid format found");
                return Collections.emptyList();
            }
            // Strips the 4-byte type so that the rest is exactly the ciphertext written by
            // encodeContentsList.
            byte[] ed = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
            values.add(ed);
        }

        // All values are gathered first and then decrypted in one batched call. The results come
        // back in the same order as keys.
        List<byte[]> dc = MdlCryptoInternal.decodeContentsList(keys, values);
        if (dc == null || dc.size() == 0 || dc.size() != keys.size()) {
            PSLog.e(TAG, "decoding failed");
            return Collections.emptyList();
        }
        long end = System.currentTimeMillis();
        long elapsed = end - start;
        PSLog.v(TAG, "trySecureReadSmallContentsList" + "(keys = " + keys.size() + ", values = " + dc.size()
            + ") takes " + (elapsed / 1000) + "." + (elapsed % 1000) + " seconds");
        return dc;
    }

    /*
     * Secure store the small contents in the form of keys and values on secure storage
     * Note that this only works with small contents each of which is at most 6144 bytes
     * So, it doesn't work for big contents
     */
    public static boolean trySecureStoreSmallContentsList(Map<String, byte[]> keyContentPairs)
        throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.i(TAG, "trySecureStoreSmallContentsList : keyValuePairs size = " + keyContentPairs.size());
        long start = System.currentTimeMillis();
        // The device key is created here if it is missing, before the size check below. A request
        // rejected for size can therefore still leave a new device key stored.
        if (!MdlCryptoInternal.ensureCreateDeviceKey()) {
            PSLog.d(TAG, "ensureCreateDeviceKey failed");
            return false;
        }
        for (Map.Entry<String, byte[]> entry : keyContentPairs.entrySet()) {
            // The limit is 6144 bytes, the same as the chunk size in encodeBigContents, so each
            // value fits in one type-1 record. Any larger value rejects the whole map before
            // anything is sealed.
            if (entry.getValue().length > 6144) {
                PSLog.i(TAG, "trySecureStoreSmallContentsList : bc found ("
                    + entry.getKey() + ", " + entry.getValue().length + ")");
                return false;
            }
        }

        Map<String, byte[]> keyDataPairs = MdlCryptoInternal.encodeContentsList(keyContentPairs);

        if (keyDataPairs == null || keyDataPairs.size() == 0
            || keyDataPairs.size() != keyContentPairs.size()) {
            PSLog.e(TAG, "encodeContentsList failed");
            return false;
        }

        // Entries are written one at a time in map order. If a write fails partway, the earlier
        // entries stay stored and false is returned.
        for (Map.Entry<String, byte[]> entry : keyDataPairs.entrySet()) {
            if (!MdlStorage.store(entry.getKey(), entry.getValue())) {
                PSLog.e(TAG, "store failed");
                return false;
            }
        }
        long end = System.currentTimeMillis();
        long elapsed = end - start;
        PSLog.v(TAG, "trySecureStoreSmallContentsList(keyContentPairs = " + keyDataPairs.size()
            + ") takes " + (elapsed / 1000) + "." + (elapsed % 1000) + " seconds");
        return true;
    }
}
