/*
 * Static entry points that turn a JSON request into a TLV command, run it through
 * TzApp.execSecurely, and turn the TLV reply back into bytes, a list of byte arrays or a JSON
 * response. Each public operation parses its request and checks inputs with helpers that throw
 * IllegalArgumentException. It then builds and encodes a command, executes it, requires reply
 * status 0 and extracts the payload. Any exception is caught and becomes an empty array, empty
 * string or empty list, so callers must treat empty as failure. Nonce creation and single-item
 * decryption go through a per-verification-method strategy from DecryptFactory, which shapes the
 * nonce and user-verify token sent to the secure side. Bulk operations split their input into
 * chunks of at most MAX_BULK_SIZE, send one command per chunk and concatenate the per-chunk
 * results in order.
 */
package com.samsung.android.authfw.pass;

import android.content.Context;
import android.util.Log;

import util.KeyUtil;

import app.trusted.AuthManager;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.sdk.pass.message.DecryptPasskeyRequest;
import com.samsung.android.authfw.sdk.pass.message.DecryptPasskeyResponse;
import com.samsung.android.authfw.sdk.pass.message.EncryptPasskeyRequest;
import com.samsung.android.authfw.sdk.pass.message.EncryptPasskeyResponse;
import com.samsung.android.authfw.sdk.pass.message.EncryptionCreateNonceRequest;
import com.samsung.android.authfw.sdk.pass.message.EncryptionDecryptRequest;
import com.samsung.android.authfw.sdk.pass.message.EncryptionEncryptRequest;
import com.samsung.android.authfw.sdk.pass.message.SignContinuousReqeust;
import com.samsung.android.authfw.sdk.pass.message.SignContinuousResponse;
import com.samsung.android.authfw.sdk.pass.message.SignFullReqeust;
import com.samsung.android.authfw.sdk.pass.message.SignFullResponse;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAccessToken;
import com.samsung.android.authfw.trustzone.tlv.TlvAttestKeyKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvBaseSignCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvBaseSignResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvDecryptBulkCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvDecryptBulkResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvDecryptCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvDecryptPasskeyCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvDecryptPasskeyResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvDecryptResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceKeyHandlePsk;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptBulkCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptBulkResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptPasskeyCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptPasskeyResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptedData;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptedPrivateKey;
import com.samsung.android.authfw.trustzone.tlv.TlvGetNonceCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvGetNonceResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvKeyPolicy;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPlainData;
import com.samsung.android.authfw.trustzone.tlv.TlvUserVerifyMethod;
import com.samsung.android.authfw.trustzone.tlv.TlvUserVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedPrivateKey;

import com.google.common.collect.Lists;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PassCryptoOperation {
    private static final String TAG = PassCryptoOperation.class.getSimpleName();

    /**
     * This is the upper bound on items in a single bulk command and its response, checked in
     * appendEncryptBulkResponse.
     */
    private static final int MAX_BULK_SIZE = 30;
    /**
     * These names are matched exactly, case-sensitively, by isValidVerificationMethod and
     * DecryptFactory.getDecrypt. Any other string, including null, is rejected before a command is
     * built.
     */
    public static final String VERIFICATION_METHOD_FINGERPRINT = "Fingerprint";
    public static final String VERIFICATION_METHOD_PIN = "PIN";
    public static final String VERIFICATION_METHOD_IRIS = "Iris";
    public static final String VERIFICATION_METHOD_SCREEN_LOCK_3P = "ScreenLock3P";
    /**
     * Encoded as UTF-8 and zero-padded to 64 bytes in createChallenge, so the Iris challenge
     * always carries a 64-byte app id block whatever the name's length.
     */
    public static final String AUTHNR_APP_ID = "authnr";

    /**
     * Shared by every call; it and the strategy objects it hands out have no mutable state, so one
     * static instance serves all requests.
     */
    private static final DecryptFactory decryptFactory = new DecryptFactory();

    /**
     * Splits a list into the consecutive chunks that each become one bulk command; used by both
     * bulk command builders so encrypt and decrypt chunk identically.
     */
    private static final Function<List<byte[]>, List<List<byte[]>>> partitionedList =
            PassCryptoOperation::wrapPartitionableList;

    /**
     * Requires a 32-byte request nonce and a known method. It gets a nonce from the secure side,
     * then lets the method's strategy turn that nonce into the value handed back. On any failure
     * the result is an empty array, never null and never an exception.
     */
    public static byte[] createNonce(Context context, String request) {
        PSLog.i(TAG, "createNonce");
        byte[] finalNonce;
        try {
            EncryptionCreateNonceRequest getNonceRequest = EncryptionCreateNonceRequest.fromJson(request);
            // The client nonce must be exactly 32 bytes; checkNonce also rejects null.
            validateNonce(getNonceRequest.getNonce());
            // A nonce request carries no certificates, so an empty list is passed and only the
            // method name is checked by isValidVerificationMethod.
            checkTrue("verification method is wrong : " + getNonceRequest.getVerificationMethod(), isValidVerificationMethod(getNonceRequest.getVerificationMethod(), Collections.emptyList()));
            byte[] commandTlv = createTlvGetNonceCommand(getNonceRequest);
            // The returned reply must be non-empty; an empty or null array fails checkNotEmpty and
            // drops to the catch.
            byte[] responseTlv = TzApp.getInstance().execSecurely(commandTlv);
            checkNotEmpty(responseTlv, "failed to securely tz-execute");
            // Throws unless the reply status is 0 and the nonce it carries is exactly 32 bytes,
            // which the Iris challenge layout relies on.
            byte[] tzFinalNonce = parseFinalNonce(responseTlv);
            // PIN ignores the secure-side nonce and returns 32 fresh random bytes, ScreenLock3P
            // returns it as is, Iris wraps it into a 108-byte challenge, and Fingerprint returns
            // it only if the backend accepts it.
            finalNonce = decryptFactory.getDecrypt(getNonceRequest.getVerificationMethod()).getFinalNonce(context, tzFinalNonce);
            // A rejected fingerprint challenge comes back as an empty array, so it lands here and
            // the call reports failure as an empty result. 32-byte (PIN, ScreenLock3P,
            // Fingerprint) and 108-byte (Iris) results pass.
            if (finalNonce.length < 32) {
                finalNonce = new byte[0];
            } else {
                // The copy keeps the caller from sharing the array the strategy returned, which
                // for ScreenLock3P and Fingerprint is the parsed reply's nonce.
                finalNonce = finalNonce.clone();
            }

            return finalNonce;
        } catch (Exception e) {
            // Catches everything, including the IllegalArgumentException from the check helpers
            // and the one getDecrypt throws, so the method never propagates an error.
            KeyUtil.logException(e, new StringBuilder("getNonce failed : "), PassCryptoOperation.TAG);
            finalNonce = new byte[0];
        }
        return finalNonce;
    }

    /**
     * Sends the PSK device key handle and an encrypted passkey key handle to the secure side and
     * returns the JSON of a response holding the unwrapped key. Any failure yields an empty
     * string.
     */
    public static String decryptPasskey(String request) {
        PSLog.i(TAG, "decryptpk");
        try {
            DecryptPasskeyRequest decryptPasskeyRequest = DecryptPasskeyRequest.fromJson(request);
            // Both handles must be non-null and non-empty before a command is built.
            checkNotEmpty(decryptPasskeyRequest.getDeviceKeyHandlePsk(), "psk is invalid");
            checkNotEmpty(decryptPasskeyRequest.getEncryptedPasskeyKeyhandle(), "passkey is invalid");
            byte[] commandTlv = createTlvDecryptPasskeyCommand(decryptPasskeyRequest);
            byte[] responseTlv = TzApp.getInstance().execSecurely(commandTlv);
            checkNotEmpty(responseTlv, "failed to securely tz-execute");
            // createDecryptPasskeyResponse throws if the status is non-zero or the returned key is
            // empty, and that also ends in the catch.
            return createDecryptPasskeyResponse(responseTlv).toJson();
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("encryptPasskey failed : "), PassCryptoOperation.TAG);
            return "";
        }
    }

    /**
     * Validates the request, builds a decrypt command whose nonce, verify method and verify token
     * come from the request's verification method, and returns a copy of the plaintext. On failure
     * the result is an empty array.
     */
    public static byte[] decrypt(String request) {
        PSLog.i(TAG, "decrypt");
        byte[] finalDecryptedData;
        try {
            EncryptionDecryptRequest decryptRequest = EncryptionDecryptRequest.fromJson(request);
            checkNotEmpty(decryptRequest.getEncryptedData(), "EncryptedData is invalid");
            // For ScreenLock3P this also throws when the certificate list is null or holds an
            // empty entry; for the other methods certificates are not inspected here.
            checkTrue("verification method is wrong : " + decryptRequest.getVerificationMethod(), isValidVerificationMethod(decryptRequest.getVerificationMethod(), decryptRequest.getcertificates()));
            // Preconditions per method: Iris needs a 108-byte request nonce, the others a 32-byte
            // one. Fingerprint fetches its token from the secure side and ignores the request's
            // token.
            byte[] commandTlv = createTlvDecryptCommand(decryptRequest);
            byte[] responseTlv = TzApp.getInstance().execSecurely(commandTlv);
            checkNotEmpty(responseTlv, "failed to securely tz-execute");
            // Throws unless the status is 0 and the plaintext is non-empty, so a successful call
            // never returns an empty array.
            finalDecryptedData = parseFinalDecryptedData(responseTlv).clone();
            return finalDecryptedData;
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("decrypt failed : "), PassCryptoOperation.TAG);
            System.out.println(Log.getStackTraceString(e));
            finalDecryptedData = new byte[0];
        }
        return finalDecryptedData;
    }

    /**
     * Wraps the request's device key handle and plain data in one encrypt command and returns a
     * copy of the ciphertext, or an empty array on any failure.
     */
    public static byte[] encrypt(String request) {
        PSLog.i(TAG, "encrypt");
        byte[] finalEncryptedData;
        try {
            EncryptionEncryptRequest encryptRequest = EncryptionEncryptRequest.fromJson(request);
            // Only the plain data is checked here; the device key handle goes into the command as
            // given.
            checkNotEmpty(encryptRequest.getPlainData(), "data is invalid");
            byte[] commandTlv = createTlvEncryptCommand(encryptRequest);
            byte[] responseTlv = TzApp.getInstance().execSecurely(commandTlv);
            checkNotEmpty(responseTlv, "failed to securely tz-execute");
            finalEncryptedData = parseFinalEncryptedData(responseTlv).clone();
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("encrypt failed : "), PassCryptoOperation.TAG);
            finalEncryptedData = new byte[0];
        }
        return finalEncryptedData;
    }

    /**
     * Requires a non-empty nonce, then signs the request fields via sign and returns the signature
     * wrapped in JSON. Any exception, including a non-zero status, gives an empty string.
     */
    public static String signFull(String request) {
        try {
            SignFullReqeust signFullReqeust = SignFullReqeust.fromJson(request);
            checkNotEmpty(signFullReqeust.getNonce(), "nonce is invalid");
            byte[] signature = sign(signFullReqeust.getNonce(), signFullReqeust.getAvt(), signFullReqeust.getPolicy(), signFullReqeust.getAccessToken(), signFullReqeust.getAttestKeyKeyHandle(), signFullReqeust.getPlainData());

            return SignFullResponse.newBuilder(signature).build().toJson();
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("signFull failed : "), PassCryptoOperation.TAG);
            return "";
        }
    }

    /**
     * Shared by signFull and signContinuous. It encodes the six fields in the fixed order of
     * TlvBaseSignCommand, executes it and returns the signature. Errors propagate to the caller's
     * catch rather than being handled here.
     */
    private static byte[] sign(byte[] nonce, byte[] avt, int policy, byte[] accessToken, byte[] attestHandle, byte[] plainData) {
        final byte[] commandTlv = createTlvBaseSignCommand(nonce, avt, policy, accessToken, attestHandle, plainData).encode();
        checkNotEmpty(commandTlv, "getting command failed");
        final byte[] responseTlv = TzApp.getInstance().execSecurely(commandTlv);
        checkNotEmpty(responseTlv, "failed to securely tz-execute");
        return parseSignSignature(responseTlv);
    }

    /**
     * Same as signFull but with the request's continuous nonce; no nonce check runs before sign,
     * so input validation rests on the command builder and the secure side.
     */
    public static String signContinuous(String request) {
        try {
            SignContinuousReqeust reqeust = SignContinuousReqeust.fromJson(request);
            byte[] signature = sign(reqeust.getContinuousNonce(), reqeust.getAvt(), reqeust.getPolicy(), reqeust.getAccessToken(), reqeust.getAttestKeyKeyHandle(), reqeust.getPlainData());

            return SignContinuousResponse.newBuilder(signature).build().toJson();
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("signContinuous failed : "), PassCryptoOperation.TAG);
            return "";
        }
    }

    /**
     * Mirror of decryptPasskey: sends the PSK device key handle and a wrapped passkey key handle
     * and returns the JSON of a response holding the encrypted key, or an empty string on failure.
     */
    public static String encryptPasskey(String request) {
        PSLog.i(TAG, "encryptpk");
        try {
            EncryptPasskeyRequest decryptPasskeyRequest = EncryptPasskeyRequest.fromJson(request);
            checkNotEmpty(decryptPasskeyRequest.getDeviceKeyHandlePsk(), "psk is invalid");
            checkNotEmpty(decryptPasskeyRequest.getWrappedPasskeyKeyhandle(), "passkey is invalid");
            byte[] commandTlv = createTlvEncryptPasskeyCommand(decryptPasskeyRequest);
            byte[] responseTlv = TzApp.getInstance().execSecurely(commandTlv);
            checkNotEmpty(responseTlv, "failed to securely tz-execute");
            return createEncryptPasskeyResponse(responseTlv).toJson();
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("encryptPasskey failed : "), PassCryptoOperation.TAG);
            return "";
        }
    }

    /**
     * Encrypts many items under one device key handle. Example: 65 items become three commands of
     * 30, 30 and 5 items, whose replies are concatenated back into one list. Returns an empty list
     * on any failure.
     */
    public static List<byte[]> encryptBulk(List<byte[]> plainDataList, byte[] deviceKeyHandle) {
        PSLog.i(TAG, "encryptBulk");
        List<byte[]> encryptedDataList;
        try {
            // A null list throws NullPointerException here, which the catch also turns into an
            // empty list.
            checkTrue("plainDataList is empty", plainDataList.size() != 0);
            checkNotEmpty(deviceKeyHandle, "deviceKeyHandle is empty");
            List<byte[]> commandTlvList = createTlvEncryptBulkCommandList(plainDataList, deviceKeyHandle);
            // Runs all chunk commands through the list overload of execSecurely; the reply list is
            // then parsed in the same order.
            List<byte[]> responseTlvList = TzApp.getInstance().execSecurely(commandTlvList);
            checkTrue("failed to securely tz-execute", responseTlvList.size() != 0);
            // The parser swallows its own errors and returns an empty list, so one bad chunk reply
            // empties the whole result rather than giving a partial one.
            encryptedDataList = parseTlvEncryptBulkResponseList(responseTlvList);
        } catch (Exception e) {
            PSLog.e(TAG, "encryptBulk failed : " + e.getMessage());
            encryptedDataList = Collections.emptyList();
        }

        return encryptedDataList;
    }

    /**
     * Reverse of encryptBulk with the same chunking, checks and failure behaviour: items are
     * wrapped as encrypted data and the replies yield plaintexts.
     */
    public static List<byte[]> decryptBulk(List<byte[]> encDataList, byte[] deviceKeyHandle) {
        PSLog.i(TAG, "decryptBulk");
        List<byte[]> plainDataList;
        try {
            checkTrue("encDataList is empty", encDataList.size() != 0);
            checkNotEmpty(deviceKeyHandle, "deviceKeyHandle is empty");
            List<byte[]> commandTlvList = createTlvDecryptBulkCommandList(encDataList, deviceKeyHandle);
            List<byte[]> responseTlvList = TzApp.getInstance().execSecurely(commandTlvList);
            checkTrue("failed to securely tz-execute", responseTlvList.size() != 0);
            plainDataList = parseTlvDecryptBulkResponseList(responseTlvList);
        } catch (Exception e) {
            PSLog.e(TAG, "decryptBulk failed : " + e.getMessage());
            plainDataList = Collections.emptyList();
        }

        return plainDataList;
    }

    /**
     * Turns a sign reply into the signature bytes; a non-zero status code throws
     * IllegalArgumentException.
     */
    private static byte[] parseSignSignature(byte[] responseTlv) {
        TlvBaseSignResponse tlvBaseSignResponse = new TlvBaseSignResponse(responseTlv);
        short status = tlvBaseSignResponse.getTlvStatusCode().getStatusCode();
        checkTrue(strings.KeyUtil.prefixed(status, "process failed : "), status == 0);
        return tlvBaseSignResponse.getTlvSignature().getSignature();
    }

    /**
     * Checks status 0, then insists on a 32-byte nonce so downstream strategies (notably
     * createChallenge's fixed 108-byte buffer) get the length they expect.
     */
    private static byte[] parseFinalNonce(byte[] responseTlv) {
        TlvGetNonceResponse tlvGetNonceResponse = new TlvGetNonceResponse(responseTlv);
        short status = tlvGetNonceResponse.getTlvStatusCode().getStatusCode();
        checkTrue(strings.KeyUtil.prefixed(status, "process failed : "), status == 0);
        byte[] finalTzNonce = tlvGetNonceResponse.getTlvNonce().getNonce();
        checkNonce(finalTzNonce, "final nonce failed");
        return finalTzNonce;
    }

    /**
     * Checks status 0 and a non-empty ciphertext; the array returned is the parsed one, which
     * encrypt then copies.
     */
    private static byte[] parseFinalEncryptedData(byte[] responseTlv) {
        TlvEncryptResponse tlvEncryptResponse = new TlvEncryptResponse(responseTlv);
        short status = tlvEncryptResponse.getTlvStatusCode().getStatusCode();
        checkTrue(strings.KeyUtil.prefixed(status, "process failed : "), status == 0);
        byte[] finalEncryptedData = tlvEncryptResponse.getTlvEncryptedData().getEncryptedData();
        checkNotEmpty(finalEncryptedData, "get final encrypted data failed");
        return finalEncryptedData;
    }

    /**
     * Checks status 0 and a non-empty plaintext; decrypt copies the result before returning it.
     */
    private static byte[] parseFinalDecryptedData(byte[] responseTlv) {
        TlvDecryptResponse tlvDecryptResponse = new TlvDecryptResponse(responseTlv);
        short status = tlvDecryptResponse.getTlvStatusCode().getStatusCode();
        checkTrue(strings.KeyUtil.prefixed(status, "process failed : "), status == 0);

        byte[] finalDecryptedData = tlvDecryptResponse.getTlvPlainData().getPlainData();
        checkNotEmpty(finalDecryptedData, "get finalDecryptedData failed");
        return finalDecryptedData;
    }

    /**
     * Status must be 0 and the unwrapped key non-empty before it is placed in the response
     * builder.
     */
    private static DecryptPasskeyResponse createDecryptPasskeyResponse(byte[] responseTlv) {
        TlvDecryptPasskeyResponse tlvDecryptPasskeyResponse = new TlvDecryptPasskeyResponse(responseTlv);
        short status = tlvDecryptPasskeyResponse.getTlvStatusCode().getStatusCode();
        checkTrue(strings.KeyUtil.prefixed(status, "process failed : "), status == 0);
        byte[] passkey = tlvDecryptPasskeyResponse.getTlvWrappedPasskeyKeyhandle().getWrappedPrivateKey();
        checkNotEmpty(passkey, "get final decrypted data failed");
        return DecryptPasskeyResponse.newBuilder(passkey).build();
    }

    /**
     * Status must be 0 and the encrypted key non-empty before it is placed in the response
     * builder.
     */
    private static EncryptPasskeyResponse createEncryptPasskeyResponse(byte[] responseTlv) {
        TlvEncryptPasskeyResponse tlvDecryptPasskeyResponse = new TlvEncryptPasskeyResponse(responseTlv);
        short status = tlvDecryptPasskeyResponse.getTlvStatusCode().getStatusCode();
        checkTrue(strings.KeyUtil.prefixed(status, "process failed : "), status == 0);
        byte[] passkey = tlvDecryptPasskeyResponse.getTlvEncryptedPasskeyKeyhandle().getEncryptedPrivateKey();
        checkNotEmpty(passkey, "get final encrypted data failed");
        return EncryptPasskeyResponse.newBuilder(passkey).build();
    }

    /**
     * Parses each chunk reply in order and appends its items, so output order follows chunk order
     * and item order within each reply.
     */
    private static List<byte[]> parseTlvEncryptBulkResponseList(List<byte[]> encodedResponeList) {
        try {
            List<byte[]> encryptedList = new ArrayList<>();
            // A check failing inside the lambda throws out of forEach into the catch below, which
            // discards whatever was already appended.
            encodedResponeList.forEach(encodedRespone -> {
                checkTrue("response item is empty", encodedRespone.length > 0);
                List<byte[]> parsedRespones;
                parsedRespones = parseTlvEncryptBulkResponse(encodedRespone);
                appendEncryptBulkResponse(encryptedList, parsedRespones);
            });
            return encryptedList;
        } catch (Exception e) {
            // Returning an empty list lets encryptBulk report failure the same way as its own
            // catch.
            PSLog.e(TAG, "Decrypt response check failed : " + e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Same loop as the encrypt variant but parsing decrypt replies; each reply must also hold
     * between 1 and MAX_BULK_SIZE items.
     */
    private static List<byte[]> parseTlvDecryptBulkResponseList(List<byte[]> encodedResponeList) {
        try {
            List<byte[]> encryptedList = new ArrayList<>();
            encodedResponeList.forEach(encodedRespone -> {
                checkTrue("response item is empty", encodedRespone.length > 0);
                List<byte[]> parsedRespones;
                parsedRespones = parseTlvDecryptBulkResponse(encodedRespone);
                appendEncryptBulkResponse(encryptedList, parsedRespones);
            });
            return encryptedList;
        } catch (Exception e) {
            PSLog.e(TAG, "Decrypt response check failed : " + e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Builds and encodes a two-field command: device key handle, then plain data. Throws if
     * encoding yields nothing.
     */
    private static byte[] createTlvEncryptCommand(EncryptionEncryptRequest encryptRequest) {
        byte[] commandTlv = TlvEncryptCommand.newBuilder(
                TlvDeviceKeyHandle.newBuilder(encryptRequest.getDeviceKeyHandle())
                        .build(),
                TlvPlainData.newBuilder(encryptRequest.getPlainData())
                        .build()
        ).build().encode();
        checkNotEmpty(commandTlv, "getting command failed");
        return commandTlv;
    }

    /**
     * Two-field command of PSK device key handle and encrypted private key, encoded and checked
     * for non-empty output.
     */
    private static byte[] createTlvDecryptPasskeyCommand(DecryptPasskeyRequest request) {
        byte[] commandTlv = TlvDecryptPasskeyCommand.newBuilder(
                TlvDeviceKeyHandlePsk.newBuilder(request.getDeviceKeyHandlePsk())
                        .build(),
                TlvEncryptedPrivateKey.newBuilder(request.getEncryptedPasskeyKeyhandle())
                        .build()
        ).build().encode();
        checkNotEmpty(commandTlv, "getting command failed");
        return commandTlv;
    }

    /**
     * Two-field command of PSK device key handle and wrapped private key, encoded and checked for
     * non-empty output.
     */
    private static byte[] createTlvEncryptPasskeyCommand(EncryptPasskeyRequest request) {
        byte[] commandTlv = TlvEncryptPasskeyCommand.newBuilder(
                TlvDeviceKeyHandlePsk.newBuilder(request.getDeviceKeyHandlePsk())
                        .build(),
                TlvWrappedPrivateKey.newBuilder(request.getWrappedPasskeyKeyhandle())
                        .build()
        ).build().encode();
        checkNotEmpty(commandTlv, "getting command failed");
        return commandTlv;
    }

    /**
     * Returns the unencoded command so sign can encode it and check the bytes itself. Fields are
     * placed in order: nonce, auth verify token, policy, access token, attest key handle, plain
     * data.
     */
    private static TlvBaseSignCommand createTlvBaseSignCommand(final byte[] nonce, final byte[] avt, final int policy, final byte[] accessToken, final byte[] keyHandle, byte[] plainData) {
        final TlvBaseSignCommand cmd = TlvBaseSignCommand.newBuilder(
                TlvNonce.newBuilder(nonce).build(),
                TlvAuthVerifyToken.newBuilder(avt).build(),
                TlvKeyPolicy.newBuilder(policy).build(),
                TlvAccessToken.newBuilder(accessToken).build(),
                TlvAttestKeyKeyHandle.newBuilder(keyHandle).build(),
                TlvPlainData.newBuilder(plainData).build()
        ).build();
        return cmd;
    }

    /**
     * Wraps the client's 32-byte nonce, already checked by createNonce, in a get-nonce command.
     */
    private static byte[] createTlvGetNonceCommand(EncryptionCreateNonceRequest request) {
        byte[] commandTlv = TlvGetNonceCommand.newBuilder(
                TlvNonce.newBuilder(request.getNonce())
                        .build()
        ).build().encode();
        checkNotEmpty(commandTlv, "getting command failed");
        return commandTlv;
    }

    /**
     * Picks the strategy for the request's method, lets it derive the final nonce and token, and
     * passes its numeric verify method so the token TLV is included or left out accordingly.
     */
    private static byte[] createTlvDecryptCommand(EncryptionDecryptRequest decryptRequest) {
        Decrypt decrypt = decryptFactory.getDecrypt(decryptRequest.getVerificationMethod());
        TokenPair finalAuthData = decrypt.getFinalAuthToken(decryptRequest.getNonce(), decryptRequest.getAuthToken());
        return createTlvDecryptCommand(decryptRequest.getDeviceKeyHandle(), finalAuthData.getFinalNonce(), decryptRequest.getEncryptedData(), decrypt.getUserVerifyMethod(), finalAuthData.getFinalAuthToken(), decryptRequest.getcertificates());
    }

    /**
     * Certificates are optional here: null gives an empty certificate list. ScreenLock3P requests
     * have already been checked to carry a non-null list of non-empty entries.
     */
    private static byte[] createTlvDecryptCommand(byte[] deviceKeyHandle, byte[] finalNonce, byte[] encryptedData, short verifyMethod, byte[] finalAuthToken, List<byte[]> certificates) {
        TlvDeviceKeyHandle deviceKeyHandleTlv = TlvDeviceKeyHandle.newBuilder(deviceKeyHandle)
                .build();
        TlvNonce nonceTlv = TlvNonce.newBuilder(finalNonce)
                .build();
        TlvEncryptedData encryptedDataTlv = TlvEncryptedData.newBuilder(encryptedData)
                .build();

        TlvUserVerifyMethod verifyMethodTlv = TlvUserVerifyMethod.newBuilder(verifyMethod)
                .build();
        // Null for PIN, and for Iris when no token was supplied.
        TlvUserVerifyToken userVerifyTlv = creteTlvUserVerifyToken(finalAuthToken, verifyMethod);

        List<TlvCertificate> certificateTlvList = new ArrayList<>();
        if (certificates != null) {
            for (byte[] certificate : certificates) {
                certificateTlvList.add(TlvCertificate.newBuilder(certificate)
                        .build());
            }
        }

        // The crypto verify token is always left null, and the user verify token is set even when
        // null.
        byte[] commandTlv = TlvDecryptCommand.newBuilder(
                deviceKeyHandleTlv,
                nonceTlv,
                encryptedDataTlv,
                verifyMethodTlv)
                .setTlvUserVerifyToken(userVerifyTlv)
                .setTlvCryptoVerifyToken(null)
                .setTlvCertificates(certificateTlvList)
                .build().encode();
        checkNotEmpty(commandTlv, "getting command failed");
        return commandTlv;
    }

    // Fingerprint (2) and screen lock (16384) always carry a verify token, iris (64) only when one is given.
    private static TlvUserVerifyToken creteTlvUserVerifyToken(byte[] finalAuthToken, short verifyMethod) {
        // Iris with a null token (no auth token, or an empty one) yields null here; PIN (8192)
        // always yields null.
        TlvUserVerifyToken userVerifyTlv = (verifyMethod == 2 || (verifyMethod == 64 && finalAuthToken != null) || verifyMethod == 16384) ? TlvUserVerifyToken.newBuilder(finalAuthToken).build() : null;
        return userVerifyTlv;
    }

    /**
     * Builds one encoded encrypt-bulk command per chunk, all sharing the same device key handle
     * TLV. Example: 31 items give two commands of 30 and 1.
     */
    private static List<byte[]> createTlvEncryptBulkCommandList(List<byte[]> dataList, byte[] deviceKeyHandle) {
        List<byte[]> encryptedDataList;
        TlvDeviceKeyHandle deviceKeyHandleTlv = TlvDeviceKeyHandle.newBuilder(deviceKeyHandle).build();
        // Chunks are views over dataList, so it must not change while commands are being built.
        List<List<byte[]>> partitionedDataLists = partitionedList.apply(dataList);
        encryptedDataList = partitionedDataLists.stream().map(list -> buildEncryptBulkCommand(deviceKeyHandleTlv, list)).collect(Collectors.toList());
        PSLog.d(TAG, "Size of Bulk: " + encryptedDataList.size());
        return encryptedDataList;
    }

    /**
     * Each item becomes a plain-data TLV in the same order as the chunk.
     */
    private static byte [] buildEncryptBulkCommand(TlvDeviceKeyHandle deviceKeyHandleTlv, List<byte[]>list){
        TlvEncryptBulkCommand encryptBulkCommand = TlvEncryptBulkCommand.newBuilder(deviceKeyHandleTlv, getTlvPlainDataList(list)).build();
        return encryptBulkCommand.encode();
    }

    /**
     * Public wrapper that encodes a single chunk without the chunking done by
     * createTlvEncryptBulkCommandList; the caller must keep the chunk to at most MAX_BULK_SIZE
     * items for the reply to pass appendEncryptBulkResponse.
     */
    public static byte [] encodeEncryptBulkCommand(TlvDeviceKeyHandle deviceKeyHandleTlv, List<byte[]>list){
        return buildEncryptBulkCommand(deviceKeyHandleTlv, list);
    }

    /**
     * Decrypt counterpart of createTlvEncryptBulkCommandList, with the same chunk size and shared
     * key handle.
     */
    private static List<byte[]> createTlvDecryptBulkCommandList(List<byte[]> dataList, byte[] deviceKeyHandle) {
        List<byte[]> encryptedDataList;
        TlvDeviceKeyHandle deviceKeyHandleTlv = TlvDeviceKeyHandle.newBuilder(deviceKeyHandle).build();
        List<List<byte[]>> partitionedDataLists = partitionedList.apply(dataList);
        encryptedDataList = partitionedDataLists.stream().map(list -> buildDecryptBulkCommand(deviceKeyHandleTlv, list)).collect(Collectors.toList());
        PSLog.d(TAG, "Size of Bulk: " + encryptedDataList.size());
        return encryptedDataList;
    }

    /**
     * Each item becomes an encrypted-data TLV in chunk order.
     */
    private static byte [] buildDecryptBulkCommand(TlvDeviceKeyHandle deviceKeyHandleTlv, List<byte[]>list){
        TlvDecryptBulkCommand encryptBulkCommand = TlvDecryptBulkCommand.newBuilder(deviceKeyHandleTlv, getTlvEncryptedDataList(list)).build();
        return encryptBulkCommand.encode();
    }

    /**
     * Public wrapper that encodes a single chunk, as encodeEncryptBulkCommand does for encryption.
     */
    public static byte [] encodeDecryptBulkCommand(TlvDeviceKeyHandle deviceKeyHandleTlv, List<byte[]>list){
        return buildDecryptBulkCommand(deviceKeyHandleTlv, list);
    }

    /**
     * Maps each ciphertext to an encrypted-data TLV, keeping order.
     */
    private static List<TlvEncryptedData> getTlvEncryptedDataList(List<byte[]> dataList) {
        return dataList.stream().map(data -> TlvEncryptedData.newBuilder(data).build())
                .collect(Collectors.toList());
    }

    /**
     * Maps each plaintext to a plain-data TLV, keeping order.
     */
    private static List<TlvPlainData> getTlvPlainDataList(List<byte[]> dataList) {

        return dataList.stream().map(data -> TlvPlainData.newBuilder(data).build())
                .collect(Collectors.toList());
    }

    /**
     * Requires status 0 and at least one item, then returns the ciphertexts in reply order.
     */
    private static List<byte[]> parseTlvEncryptBulkResponse(byte[] responeTlv) {
        TlvEncryptBulkResponse respones = new TlvEncryptBulkResponse(responeTlv);
        short status = respones.getTlvStatusCode().getStatusCode();
        checkTrue(strings.KeyUtil.prefixed(status, "process failed : "), status == 0);
        checkTrue("TlvPlainDataList is Empty", respones.getTlvEncryptedDataList().size() > 0);

        return respones.getTlvEncryptedDataList().stream().map(TlvEncryptedData::getEncryptedData).collect(Collectors.toList());
    }

    /**
     * Requires status 0 and at least one item, then returns the plaintexts in reply order.
     */
    private static List<byte[]> parseTlvDecryptBulkResponse(byte[] responeTlv) {
        TlvDecryptBulkResponse respones = new TlvDecryptBulkResponse(responeTlv);
        short status = respones.getTlvStatusCode().getStatusCode();
        checkTrue(strings.KeyUtil.prefixed(status, "process failed : "), status == 0);
        checkTrue("TlvPlainDataList is Empty", respones.getTlvPlainDataList().size() > 0);

        return respones.getTlvPlainDataList().stream().map(TlvPlainData::getPlainData).collect(Collectors.toList());
    }

    /**
     * Shared by both bulk parsers: a chunk reply with 0 items or more than MAX_BULK_SIZE items
     * throws, so nothing is appended for it.
     */
    private static void appendEncryptBulkResponse(List<byte[]> encryptedDataList, List<byte[]> cipherList) {
        checkTrue("response plainData size is invalid: " + cipherList.size(),
                cipherList.size() > 0 && cipherList.size() <= MAX_BULK_SIZE);
        encryptedDataList.addAll(cipherList);
    }

    /**
     * Returns true only for the four known names; null or any other string gives false, which
     * callers turn into an exception. For ScreenLock3P, a null list or an empty certificate throws
     * instead of returning false.
     */
    private static boolean isValidVerificationMethod(String verificationMethod, List<byte[]> certificates) {
        boolean valid = false;
        // createNonce passes an empty list, which passes this check with nothing to iterate.
        if (VERIFICATION_METHOD_SCREEN_LOCK_3P.equals(verificationMethod)) {
            checkTrue("certificates is invalid", certificates != null);
            for (byte[] certificate : certificates) {
                checkNotEmpty(certificate, "certificate is invalid");
            }
        }

        if (VERIFICATION_METHOD_FINGERPRINT.equals(verificationMethod) || VERIFICATION_METHOD_IRIS.equals(verificationMethod) || VERIFICATION_METHOD_PIN.equals(verificationMethod) || VERIFICATION_METHOD_SCREEN_LOCK_3P.equals(verificationMethod)) {
            valid = true;
        }
        return valid;
    }

    /**
     * Every check helper ends here; callers rely on IllegalArgumentException being caught by the
     * public methods' catch blocks.
     */
    private static void check(boolean cond, String errorMsg) {
        if (!cond) {
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * Null or any length other than 32 fails.
     */
    private static void checkNonce(byte[] nonce, String errorMsg) {
        check(nonce != null && nonce.length == 32, errorMsg);
    }

    /**
     * Null or a zero-length array fails.
     */
    private static void checkNotEmpty(byte[] byteArray, String errorMsg) {
        check(byteArray != null && byteArray.length > 0, errorMsg);
    }

    /**
     * Takes the message first, the reverse of check's argument order.
     */
    private static void checkTrue(String message, boolean con) {
        check(con, message);
    }

    /**
     * Holds one strategy per verification method; the private constructor means only the static
     * decryptFactory field creates one.
     */
    public static final class DecryptFactory {
        PinDecrypt pinDecrypt = new PinDecrypt();
        FingerprintDecrypt fingerprintDecrypt = new FingerprintDecrypt();
        IrisDecrypt irisDecrypt = new IrisDecrypt();
        ScreenLock3PDecrypt screenLock3PDecrypt = new ScreenLock3PDecrypt();

        private DecryptFactory() {}

        /**
         * Callers validate the key first; a null key would make the string switch throw
         * NullPointerException, and an unknown one throws IllegalArgumentException.
         */
        private Decrypt getDecrypt(String key) {
            switch (key) {
                case VERIFICATION_METHOD_PIN:
                    return pinDecrypt;
                case VERIFICATION_METHOD_FINGERPRINT:
                    return fingerprintDecrypt;
                case VERIFICATION_METHOD_IRIS:
                    return irisDecrypt;
                case VERIFICATION_METHOD_SCREEN_LOCK_3P:
                    return screenLock3PDecrypt;
                default:
                    throw new IllegalArgumentException("not supported Verification method : " + key);
            }
        }
    }

    /**
     * Carries the nonce and auth token a strategy derives for a decrypt command; the arrays are
     * stored as given, without copying, and the token may be null.
     */
    public static final class TokenPair {

        private final byte[] finalNonce;
        private final byte[] finalAuthToken;

        public TokenPair(byte[] finalNonce, byte[] finalAuthToken) {
            this.finalNonce = finalNonce;
            this.finalAuthToken = finalAuthToken;
        }

        public byte[] getFinalAuthToken() {
            return finalAuthToken;
        }

        public byte[] getFinalNonce() {
            return finalNonce;
        }

    }

    /**
     * Strategy for one verification method. getFinalNonce shapes createNonce's result,
     * getFinalAuthToken shapes decrypt's command, and getUserVerifyMethod supplies the numeric
     * method that decides whether a verify token is sent.
     */
    public interface Decrypt {
        byte[] getFinalNonce(Context context, byte[] tzNonce);

        TokenPair getFinalAuthToken(byte[] tzNonce, byte[] authToken);

        short getUserVerifyMethod();
    }

    public static final class PinDecrypt implements Decrypt {
        private PinDecrypt() {}

        /**
         * The request nonce must be 32 bytes; it is sent unchanged and any given auth token is
         * dropped.
         */
        @Override
        public TokenPair getFinalAuthToken(byte[] tzNonce, byte[] authToken) {
            PSLog.i(TAG, "dcp");
            validateNonce(tzNonce);
            return new TokenPair(tzNonce, null);
        }

        /**
         * The secure-side nonce is discarded; the caller gets 32 random bytes instead.
         */
        @Override
        public byte[] getFinalNonce(Context context, byte[] tzNonce) {
            return createFinalNonceForPin();
        }

        /**
         * 8192 is not among the methods creteTlvUserVerifyToken gives a token to, so PIN commands
         * carry none.
         */
        @Override
        public short getUserVerifyMethod() {
            return 8192;
        }
    }

    /**
     * Passes nonce and token through untouched; certificate checks for this method happen in
     * isValidVerificationMethod.
     */
    public static final class ScreenLock3PDecrypt implements Decrypt {
        private ScreenLock3PDecrypt() {}

        @Override
        public byte[] getFinalNonce(Context context, byte[] tzNonce) {
            return tzNonce;
        }

        /**
         * Nonce must be 32 bytes; the request's auth token, possibly null, becomes the verify
         * token, which this method always sends.
         */
        @Override
        public TokenPair getFinalAuthToken(byte[] tzNonce, byte[] authToken) {
            PSLog.i(TAG, "dc3p");
            validateNonce(tzNonce);
            return new TokenPair(tzNonce, authToken);
        }

        @Override
        public short getUserVerifyMethod() {
            return 16384;
        }
    }

    /**
     * Works with the 108-byte challenge built by createChallenge: decrypt recovers the 32-byte
     * nonce from its tail.
     */
    public static final class IrisDecrypt implements Decrypt {
        private IrisDecrypt() {}

        @Override
        public TokenPair getFinalAuthToken(byte[] tzNonce, byte[] authToken) {
            PSLog.i(TAG, "dci");
            // 108 = 4-byte outer header + 4-byte app id header + 64-byte app id + 4-byte nonce
            // header + 32-byte nonce.
            checkTrue("nonce is invalid", tzNonce != null && tzNonce.length == 108);

            // The first 4 bytes of the token are dropped; a token of 1 to 3 bytes makes
            // copyOfRange throw, which decrypt turns into an empty result.
            byte[] finalAuthToken = (authToken == null || authToken.length <= 0) ? null : Arrays.copyOfRange(authToken, 4, authToken.length);
            // The last 32 bytes, offsets 76 to 107, are exactly the nonce written at the end of
            // the challenge.
            byte[] finalNonce = Arrays.copyOfRange(tzNonce, tzNonce.length - 32, tzNonce.length);

            return new TokenPair(finalNonce, finalAuthToken);
        }

        @Override
        public byte[] getFinalNonce(Context context, byte[] tzNonce) {
            return buildChallenge(tzNonce);
        }

        @Override
        public short getUserVerifyMethod() {
            return 64;
        }
    }

    /**
     * Fingerprint strategy: the nonce is registered with the backend before use, and the verify
     * token is fetched from the secure side rather than taken from the request.
     */
    public static final class FingerprintDecrypt implements Decrypt {
        private FingerprintDecrypt() {}

        @Override
        public byte[] getFinalNonce(Context context, byte[] tzNonce) {
            return sendFingerprintChallenge(context, tzNonce);
        }

        /**
         * The request's token is ignored; the secure side returns a blob for this nonce whose
         * header status must be 0.
         */
        @Override
        public TokenPair getFinalAuthToken(byte[] tzNonce, byte[] Ignored) {
            PSLog.i(TAG, "dcf");
            validateNonce(tzNonce);
            byte[] rt = TzApp.getInstance().getWrappedObject(tzNonce);
            validateWrappedObject(rt);
            ByteBuffer bf = ByteBuffer.wrap(rt);
            bf.order(ByteOrder.LITTLE_ENDIAN);
            // Reads bytes 0-1 as a little-endian status; bytes 2-3 are skipped and the token
            // starts at offset 4. Example: a 36-byte reply yields a 32-byte token. A 1-byte reply
            // throws BufferUnderflowException here.
            short responseStatus = bf.getShort();
            checkTrue("send request failed", responseStatus == 0);
            byte[] finalAuthToken = Arrays.copyOfRange(rt, 4, rt.length);
            return new TokenPair(tzNonce, finalAuthToken);
        }

        @Override
        public short getUserVerifyMethod() {
            return 2;
        }
    }

    private static void validateNonce(byte[] nonce) {
        checkNonce(nonce, "nonce is invalid");
    }

    private static void validateWrappedObject(byte[] nonce) {
        checkNotEmpty(nonce, "getWrappedObject() failed");
    }

    /**
     * Returns the challenge itself when the backend accepts it and an empty array otherwise, which
     * createNonce then reports as failure.
     */
    private static byte[] setFingerprintChallenge(Context context, byte[] challenge) {
        boolean result = AuthManager.getInstance(context).backend.verifyData(challenge);
        if (!result) {
            PSLog.e(TAG, "send request failed");
            return new byte[0];
        }

        return challenge;
    }

    private static byte[] sendFingerprintChallenge(Context context, byte[] tzNonce) {
        return setFingerprintChallenge(context, tzNonce);
    }

    private static byte[] buildChallenge(byte[] tzNonce) {
        return createChallenge(tzNonce);
    }

    /**
     * Uses a new SecureRandom per call; the 32-byte length matches checkNonce, so a later decrypt
     * request carrying it passes validation.
     */
    private static byte[] createFinalNonceForPin() {
        SecureRandom random = new SecureRandom();
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        return nonce;
    }

    // Little-endian tag/length blocks: outer block, 64-byte app id block, nonce block.
    private static byte[] createChallenge(byte[] nonce) {
        // copyOfRange past the end pads with zeros, so the 6-byte name becomes a 64-byte block.
        byte[] appIdByte = Arrays.copyOfRange(AUTHNR_APP_ID.getBytes(StandardCharsets.UTF_8), 0, 64);

        // 64 + 44 = 108 bytes, a size that fits only a 32-byte nonce; a longer one overflows the
        // buffer and a shorter one leaves trailing zeros. parseFinalNonce guarantees 32 on the
        // createNonce path.
        byte[] challenge = new byte[appIdByte.length + 44];

        ByteBuffer buffer = ByteBuffer.wrap(challenge);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short) 21249);
        // The outer length counts everything after this 4-byte header: 64 + 40 = 104 bytes.
        buffer.putShort((short) (appIdByte.length + 40));
        buffer.putShort((short) 21250);
        buffer.putShort((short) appIdByte.length);
        buffer.put(appIdByte);
        // Header of the final block; its length field is the nonce length, 32 here.
        buffer.putShort((short) 1);
        buffer.putShort((short) nonce.length);
        buffer.put(nonce);

        return challenge;
    }

    /**
     * Null throws NullPointerException here. Consecutive views of at most MAX_BULK_SIZE items,
     * one for each bulk command.
     */
    private static <T> List<List<T>> wrapPartitionableList(List<T> iffierator) {
        // Guava's partition returns views whose last chunk may be shorter, e.g. 61 items give
        // sizes 30, 30 and 1.
        return Lists.partition(iffierator, MAX_BULK_SIZE);
    }

    public static String getTag() {
        return TAG;
    }
}
