/*
 * Static entry points that store and read encrypted values by key, create and use an RSA key pair
 * held by a secure-world application, and fetch random bytes from it. Each key operation builds a
 * TLV command from handles and tokens kept in MdlStorage and sends it through TzApp.execSecurely.
 * An empty response or a nonzero status code counts as failure, which returns an empty array, an
 * empty string or false rather than throwing. Stored values go through MdlCryptoInternal encoders
 * chosen by size, and reads dispatch on a little-endian format integer at the start of the stored
 * bytes. sign needs the account key that createRSAKeys records, and createRSAKeys needs the device
 * key handle already in MdlStorage.
 */
package com.samsung.android.authfw.pass.mcmdl;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.sdk.pass.message.BiometricTokenExpiredException;
import com.samsung.android.authfw.sdk.pass.message.InvalidBiometricException;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAccessToken;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvCreateRsaKeyPairCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvCreateRsaKeyPairResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceKeyKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPlainData;
import com.samsung.android.authfw.trustzone.tlv.TlvPublicKey;
import com.samsung.android.authfw.trustzone.tlv.TlvRandomNumberCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvRandomNumberResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvRsaSignCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvRsaSignResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvRsaVerifyCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvRsaVerifyResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvSignature;
import com.samsung.android.authfw.trustzone.tlv.TlvSize;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedPrivateKey;


import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MdlCryptoHelper {
    private static final String TAG = "MdlCryptoHelper";

    /**
     * These are fixed slots in the raw public-key layout that verify builds; Arrays.copyOf fits
     * the exponent and modulus into 3 and 256 bytes.
     */
    private static final short MAX_RSA_N_LENGTH = 256;
    private static final short MAX_RSA_E_LENGTH = 3;
    private static final short KEY_LEN_LENGTH = 2;
    private static final short PUBLIC_KEY_ENCODING_SCHEME_LENGTH = 2;
    /**
     * This is the only encoding scheme that createRSAKeys accepts and the one verify writes.
     */
    private static final short PUBLIC_KEY_ENCODING_SCHEME_RAW = 1;

    /**
     * This is the size of the random token createRSAKeys generates for a new account key handle.
     */
    @SuppressWarnings("PMD.UndefineMagicConstantRule")
    static final int ACCESS_TOKEN_LENGTH = 32;

    /**
     * Returns the decoded value for key, or an empty array when the device key is missing, nothing
     * is stored, the format is unknown, or decoding yields null or no bytes. The key DPri never
     * reads storage: it returns its own name as UTF-8 bytes when an account key exists and an
     * empty array otherwise.
     */
    public static byte[] secureRead(String key) throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.i(TAG, "secureRead : key = " + key);

        long now = System.currentTimeMillis();

        if (!MdlCryptoInternal.isDeviceKeyExist()) {
            PSLog.e(TAG, "DK is not found");
            return new byte[0];
        }

        if (key.equals("DPri")) {
            if (MdlCryptoInternal.isAccountKeyExist()) {
                return "DPri".getBytes(StandardCharsets.UTF_8);
            }
            return new byte[0];
        }

        byte[] raw = MdlStorage.read(key);
        if (raw.length == 0) {
            PSLog.i(TAG, "No value found");
            return new byte[0];
        }

        // The first four bytes, read little-endian, pick the format; for example, stored bytes 02
        // 00 00 00 followed by the payload go to decodeBigContents. Stored data shorter than four
        // bytes makes getInt throw BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(raw);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int format = buffer.getInt();
        // wrap shares raw, so array() is raw itself and position() is 4 after getInt; the copy is
        // everything after the format field.
        byte[] contents = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        byte[] result;
        switch (format) {
            case BigContentsConstant.FORMAT_1:
                result = MdlCryptoInternal.decodeContents(key, contents);
                break;
            case BigContentsConstant.FORMAT_2:
                result = MdlCryptoInternal.decodeBigContents(key, contents);
                break;
            case BigContentsConstant.FORMAT_3:
                result = MdlCryptoInternal.decodeBigContentsWithFastMode(key, contents);
                break;
            default:
                PSLog.e(TAG, "invalid format found : " + format);
                result = new byte[0];
                break;
        }

        if (result == null || result.length == 0) {
            PSLog.e(TAG, "decoding failed");
            return new byte[0];
        }

        now = System.currentTimeMillis() - now;
        PSLog.v(TAG, "secureRead(" + key + " : " + (result.length / 1024) + "." + (result.length % 1024) + " KB) takes "
                + (now / 1000) + "." + (now % 1000) + " seconds");
        return result;
    }

    /**
     * Encodes contents with one of three encoders chosen by length and stores the result. It
     * returns false if ensureCreateDeviceKey fails, if encoding returns no bytes, or if
     * MdlStorage.store reports failure.
     */
    public static boolean secureStore(String key, byte[] contents) throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.i(TAG, "secureStore : key = " + key);

        long now = System.currentTimeMillis();

        if (!MdlCryptoInternal.ensureCreateDeviceKey()) {
            PSLog.d(TAG, "ensureCreateDeviceKey failed");
            return false;
        }

        byte[] encoded;
        // Lengths above 12288 use fast mode, 6145 to 12288 use the chunked big format, and 6144 or
        // less use the single-block format; for example, 10000 bytes go to encodeBigContents.
        if (contents.length > BigContentsConstant.FAST_MODE_THRESHOLD_SIZE) {
            encoded = MdlCryptoInternal.encodeBigContentsWithFastMode(key, contents);
        } else if (contents.length > BigContentsConstant.CHUNK_SIZE) {
            encoded = MdlCryptoInternal.encodeBigContents(key, contents);
        } else {
            encoded = MdlCryptoInternal.encodeContents(key, contents);
        }

        if (encoded.length == 0) {
            PSLog.e(TAG, "generating contents failed");
            return false;
        }

        boolean ret = MdlStorage.store(key, encoded);

        now = System.currentTimeMillis() - now;
        PSLog.v(TAG, "secureStore(" + key + " : " + (contents.length / 1024) + "." + (contents.length % 1024) + " KB) takes "
                + (now / 1000) + "." + (now % 1000) + " seconds");

        return ret;
    }

    /**
     * Tries MdlCryptoInternal's batch store for the whole map first. If that returns false, it
     * stores entries one at a time through the single-key overload and stops at the first failure,
     * so earlier entries stay stored and later ones are not tried. An empty map whose batch
     * attempt fails returns false, because the loop never runs.
     */
    public static boolean secureStore(final Map<String, byte[]> keyValuePairs)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.i(TAG, "secureStore : keyValuePairs size = " + keyValuePairs.size());
        for (String key : keyValuePairs.keySet()) {
            PSLog.i(TAG, "secureStore : key = " + key);
        }
        long now = System.currentTimeMillis();

        boolean result = MdlCryptoInternal.trySecureStoreSmallContentsList(keyValuePairs);
        if (result) {
            now = System.currentTimeMillis() - now;
            PSLog.v(TAG, "secureStore takes " + (now / 1000) + "." + (now % 1000) + " seconds");
            return result;
        }

        // The map's own iteration order decides which entries get stored before a failure.
        for (Map.Entry<String, byte[]> entry : keyValuePairs.entrySet()) {
            result = secureStore(entry.getKey(), entry.getValue());
            if (!result) {
                PSLog.e(TAG, "secureStore failed : " + entry.getKey());
                return result;
            }
        }
        now = System.currentTimeMillis() - now;
        PSLog.v(TAG, "secureStore takes " + (now / 1000) + "." + (now % 1000) + " seconds");
        return result;
    }

    /**
     * Accepts the batch read only when it returns exactly one entry per key. Otherwise it reads
     * each key singly through the single-key overload and returns an empty list as soon as any key
     * reads empty. Callers therefore get a value for every key or no values; in the fallback,
     * values follow the order of keys.
     */
    public static List<byte[]> secureRead(final List<String> keys)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.i(TAG, "secureRead : keys size = " + keys.size());
        for (String key : keys) {
            PSLog.i(TAG, "secureRead : key = " + key);
        }
        long now = System.currentTimeMillis();

        List<byte[]> result = MdlCryptoInternal.trySecureReadSmallContentsList(keys);
        if (result != null && result.size() == keys.size()) {
            now = System.currentTimeMillis() - now;
            PSLog.v(TAG, "secureRead takes " + (now / 1000) + "." + (now % 1000) + " seconds");
            return result;
        }

        result = new ArrayList<>();
        for (String key : keys) {
            byte[] ret = secureRead(key);
            if (ret == null || ret.length == 0) {
                PSLog.e(TAG, "secureRead failed : " + key);
                return Collections.emptyList();
            }
            result.add(ret);
        }
        now = System.currentTimeMillis() - now;
        PSLog.v(TAG, "secureRead takes " + (now / 1000) + "." + (now % 1000) + " seconds");
        return result;
    }

    /**
     * Asks the secure application for an RSA key pair, keeps the returned wrapped private key and
     * a fresh random access token as the account key in MdlStorage, and returns the public key as
     * PEM text. Any failure returns an empty string. An existing account key does not stop the
     * call; it is only logged.
     */
    public static String createRSAKeys() throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.i(TAG, "createRSAKeys");

        if (MdlCryptoInternal.isAccountKeyExist()) {
            PSLog.w(TAG, "AK is existing");
        }

        String result = "";
        // SecureRandom makes the 32-byte token that later sign calls present together with the
        // wrapped private key.
        byte[] akHandleAccessToken = new byte[ACCESS_TOKEN_LENGTH];
        SecureRandom random = new SecureRandom();
        random.nextBytes(akHandleAccessToken);

        // The command carries the new token, the device key handle and its token, and the stored
        // online auth-verify token. That token's access token goes in the nonce field.
        byte[] commands = TlvCreateRsaKeyPairCommand.newBuilder(
                TlvAccessToken.newBuilder(akHandleAccessToken).build(),
                TlvAccessToken.newBuilder(MdlStorage.getDeviceKeyHandleAccessToken()).build(),
                TlvDeviceKeyKeyHandle.newBuilder(MdlStorage.getDeviceKeyHandle()).build(),
                TlvNonce.newBuilder(MdlStorage.getAuthVerifyTokenOnlineAccessToken()).build(),
                TlvAuthVerifyToken.newBuilder(MdlStorage.getAuthVerifyTokenOnline()).build()
        ).build().encode();
        if (commands == null || commands.length == 0) {
            PSLog.e(TAG, "getting command failed");
            return result;
        }

        byte[] response = TzApp.getInstance().execSecurely(commands);
        if (response.length == 0) {
            PSLog.e(TAG, "execs failed");
            return result;
        }

        TlvCreateRsaKeyPairResponse resp = new TlvCreateRsaKeyPairResponse(response);
        short respResult = resp.getTlvStatusCode().getStatusCode();
        // Like sign, and unlike getRandomNumber and verify, this method passes a nonzero status to
        // handleTaError before returning empty.
        if (respResult != 0) {
            PSLog.e(TAG, "process failed : " + respResult);
            MdlCryptoInternal.handleTaError(respResult);
            return result;
        }

        // The public key blob is little-endian: a 2-byte scheme, a 2-byte length and the exponent,
        // then a 2-byte length and the modulus. For example, scheme 1, length 3 with three
        // exponent bytes, then length 256 with 256 modulus bytes, which is the same layout verify
        // writes.
        byte[] rawPublicKey = resp.getTlvPublicKey().getPublicKey();
        ByteBuffer raw = ByteBuffer.wrap(rawPublicKey);
        raw.order(ByteOrder.LITTLE_ENDIAN);

        short encodingScheme = raw.getShort();
        if (encodingScheme != PUBLIC_KEY_ENCODING_SCHEME_RAW) {
            PSLog.e(TAG, "Invalid key encoding scheme found");
            return result;
        }

        short keyLen = raw.getShort();
        byte[] e = new byte[keyLen];
        raw.get(e);
        keyLen = raw.getShort();
        byte[] n = new byte[keyLen];
        raw.get(n);

        PublicKey publicKey = MdlCryptoInternal.getPublicKey(n, e);
        if (publicKey == null) {
            PSLog.e(TAG, "getPublicKey failed");
            return result;
        }
        // The handle and token are saved only after the public key converts, so a bad key blob
        // leaves account key state unchanged; a PEM failure below happens after they are saved.
        MdlStorage.setAccountKeyHandleAccessToken(akHandleAccessToken);
        MdlStorage.setAccountKeyHandle(resp.getTlvWrappedPrivateKey().getWrappedPrivateKey());

        StringWriter stringWriter = new StringWriter();
        // Try-with-resources closes the writer, which pushes the PEM text into stringWriter before
        // toString reads it.
        try (JcaPEMWriter writer = new JcaPEMWriter(stringWriter)) {
            writer.writeObject(publicKey);
        } catch (IOException e1) {
            PSLog.e(TAG, "PEM writing failed");
            return result;
        }

        result = stringWriter.toString();
        return result;
    }

    /**
     * Requests length random bytes from the secure application and returns them only if exactly
     * length bytes come back. A nonzero status or a wrong count gives an empty array; for example,
     * asking for 16 and receiving 15 returns empty.
     */
    public static byte[] getRandomNumber(int length) {
        PSLog.i(TAG, "getRandomNumber : length = " + length);

        byte[] result = new byte[0];
        byte[] commands = TlvRandomNumberCommand.newBuilder(TlvSize.newBuilder(length).build()).build().encode();

        if (commands == null || commands.length == 0) {
            PSLog.e(TAG, "getting command failed");
            return result;
        }

        byte[] response = TzApp.getInstance().execSecurely(commands);

        if (response.length == 0) {
            PSLog.e(TAG, "execs failed");
            return result;
        }

        TlvRandomNumberResponse resp = new TlvRandomNumberResponse(response);
        short respResult = resp.getTlvStatusCode().getStatusCode();
        if (respResult != 0) {
            PSLog.e(TAG, "process failed : " + respResult);
            return result;
        }

        result = resp.getTlvRandomNumber().getRandomNumber();
        if (result == null || result.length != length) {
            PSLog.e(TAG, "generating RN failed : " + respResult);
            result = new byte[0];
        }
        return result;
    }

    /**
     * Only MdlStorage is touched here; no command goes to the secure application.
     */
    public static boolean mdlSecureRemove(String key) {
        PSLog.i(TAG, "secureRemove : key = " + key);
        return MdlStorage.remove(key);
    }

    public static boolean mdlSecureRemoveAll() {
        PSLog.i(TAG, "secureRemoveAll");
        return MdlStorage.removeAll();
    }

    /**
     * Checks presence only, without decoding or checking the device key, so a key reported here
     * can still read as empty from secureRead.
     */
    public static boolean secureContainsKey(String key) {
        boolean ret = MdlStorage.isExist(key);
        return ret;
    }

    /**
     * Signs the hash of data with the account key inside the secure application. The command
     * presents both key handles, their tokens and the online auth-verify token. It returns the
     * signature, or an empty array if either key is missing, the exchange fails, or the status is
     * nonzero.
     */
    public static byte[] sign(byte[] data) throws InvalidBiometricException, BiometricTokenExpiredException {
        PSLog.i(TAG, "sign : " + data.length);
        // The UTF-8 string is built even though PSLog.d drops it while its DEBUG flag is false.
        PSLog.d(TAG, "sign data = " + new String(data, StandardCharsets.UTF_8));

        byte[] result = new byte[0];

        if (!MdlCryptoInternal.isDeviceKeyExist()) {
            PSLog.e(TAG, "DK is not found");
            return result;
        }

        if (!MdlCryptoInternal.isAccountKeyExist()) {
            PSLog.e(TAG, "AK is not found");
            return result;
        }

        // data is replaced by its digest, so the command carries the hash and not the caller's
        // bytes.
        data = Encoding.hash(data);
        byte[] commands = TlvRsaSignCommand.newBuilder(
                TlvPlainData.newBuilder(data).build(),
                TlvAccessToken.newBuilder(MdlStorage.getAccountKeyHandleAccessToken()).build(),
                TlvWrappedPrivateKey.newBuilder(MdlStorage.getAccountKeyHandle()).build(),
                TlvAccessToken.newBuilder(MdlStorage.getDeviceKeyHandleAccessToken()).build(),
                TlvDeviceKeyKeyHandle.newBuilder(MdlStorage.getDeviceKeyHandle()).build(),
                TlvNonce.newBuilder(MdlStorage.getAuthVerifyTokenOnlineAccessToken()).build(),
                TlvAuthVerifyToken.newBuilder(MdlStorage.getAuthVerifyTokenOnline()).build()
        ).build().encode();
        if (commands == null || commands.length == 0) {
            PSLog.e(TAG, "getting command failed");
            return result;
        }

        byte[] response = TzApp.getInstance().execSecurely(commands);
        if (response.length == 0) {
            PSLog.e(TAG, "execs failed");
            return result;
        }

        TlvRsaSignResponse resp = new TlvRsaSignResponse(response);
        short respResult = resp.getTlvStatusCode().getStatusCode();
        if (respResult != 0) {
            PSLog.e(TAG, "process failed : " + respResult);
            MdlCryptoInternal.handleTaError(respResult);
            return result;
        }

        result = resp.getTlvSignature().getSignature();

        return result;
    }

    /**
     * Checks sign against the hash of data using pub inside the secure application, and returns
     * true only for a zero status. pub must be an RSAPublicKey, or the cast throws
     * ClassCastException.
     */
    public static boolean verify(byte[] data, byte[] sign, PublicKey pub) {
        PSLog.i(TAG, "verify : " + data.length + " : " + sign.length);
        PSLog.d(TAG, "verify data = " + new String(data, StandardCharsets.UTF_8));

        // Hashing here matches sign, so a signature that sign made over the same data is checked
        // against the same digest.
        data = Encoding.hash(data);
        TlvPlainData tlvData = TlvPlainData.newBuilder(data).build();
        TlvSignature tlvSign = TlvSignature.newBuilder(sign).build();

        RSAPublicKey rsaPub = (RSAPublicKey) pub;

        byte[] exponent = MdlCryptoInternal.convertBigIntegerToByteArray(rsaPub.getPublicExponent());
        byte[] modulus = MdlCryptoInternal.convertBigIntegerToByteArray(rsaPub.getModulus());

        // The buffer is 2 + 2 * 2 + 3 + 256 = 265 bytes, matching the blob layout that
        // createRSAKeys parses.
        int publicKeyRawSize = PUBLIC_KEY_ENCODING_SCHEME_LENGTH + 2 * KEY_LEN_LENGTH + MAX_RSA_E_LENGTH + MAX_RSA_N_LENGTH;
        ByteBuffer rawPublicKey = ByteBuffer.allocate(publicKeyRawSize);
        rawPublicKey.order(ByteOrder.LITTLE_ENDIAN);

        rawPublicKey.putShort(PUBLIC_KEY_ENCODING_SCHEME_RAW);
        // Each length field holds the real byte count, while copyOf zero-pads a shorter value
        // after its bytes to fill the fixed slot; for example, a 256-byte modulus fills its slot
        // exactly.
        rawPublicKey.putShort((short) exponent.length);
        rawPublicKey.put(Arrays.copyOf(exponent, MAX_RSA_E_LENGTH));

        rawPublicKey.putShort((short) modulus.length);
        rawPublicKey.put(Arrays.copyOf(modulus, MAX_RSA_N_LENGTH));

        byte[] commands = TlvRsaVerifyCommand.newBuilder(
                tlvData,
                tlvSign,
                TlvPublicKey.newBuilder(rawPublicKey.array()).build()
        ).build().encode();
        if (commands == null || commands.length == 0) {
            PSLog.e(TAG, "getting command failed");
            return false;
        }

        byte[] response = TzApp.getInstance().execSecurely(commands);
        if (response.length == 0) {
            PSLog.e(TAG, "execs failed");
            return false;
        }

        TlvRsaVerifyResponse resp = new TlvRsaVerifyResponse(response);
        short respResult = resp.getTlvStatusCode().getStatusCode();
        if (respResult != 0) {
            PSLog.e(TAG, "process failed : " + respResult);
            return false;
        }

        PSLog.v(TAG, "Verification success : " + respResult);

        return true;
    }
}
