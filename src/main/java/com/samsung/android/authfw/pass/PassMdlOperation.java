/*
 * Bridges JSON requests to a trusted application (TA). Each public method parses its JSON request,
 * builds a TLV command from the request fields and sends the encoded bytes through the TzApp
 * singleton's execSecurely. It then decodes the matching TLV response and returns a JSON response.
 * Failures at any stage are logged through PSLog and reported as an empty string, except that TA
 * status 4 or 7 becomes InvalidBiometricException or BiometricTokenExpiredException in methods
 * that pass the status to the error handlers. The chunk methods share getTlvReadCommand and
 * getTlvStoreCommand, and the list variants send all commands in one execSecurely call and pair
 * responses with inputs by position.
 */
package com.samsung.android.authfw.pass;

import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.sdk.pass.message.BiometricTokenExpiredException;
import com.samsung.android.authfw.sdk.pass.message.CreateRsaKeysRequest;
import com.samsung.android.authfw.sdk.pass.message.CreateRsaKeysResponse;
import com.samsung.android.authfw.sdk.pass.message.DecryptChunkListRequest;
import com.samsung.android.authfw.sdk.pass.message.DecryptChunkListResponse;
import com.samsung.android.authfw.sdk.pass.message.DecryptChunkRequest;
import com.samsung.android.authfw.sdk.pass.message.DecryptChunkResponse;
import com.samsung.android.authfw.sdk.pass.message.EncryptChunkListRequest;
import com.samsung.android.authfw.sdk.pass.message.EncryptChunkListResponse;
import com.samsung.android.authfw.sdk.pass.message.EncryptChunkRequest;
import com.samsung.android.authfw.sdk.pass.message.EncryptChunkResponse;
import com.samsung.android.authfw.sdk.pass.message.EnsureCreateDeviceKeyRequest;
import com.samsung.android.authfw.sdk.pass.message.EnsureCreateDeviceKeyResponse;
import com.samsung.android.authfw.sdk.pass.message.GetRandomNumberRequest;
import com.samsung.android.authfw.sdk.pass.message.GetRandomNumberResponse;
import com.samsung.android.authfw.sdk.pass.message.InvalidBiometricException;
import com.samsung.android.authfw.sdk.pass.message.RsaSignRequest;
import com.samsung.android.authfw.sdk.pass.message.RsaSignResponse;
import com.samsung.android.authfw.sdk.pass.message.RsaVerifyRequest;
import com.samsung.android.authfw.sdk.pass.message.RsaVerifyResponse;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAccessToken;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvCreateDeviceKeyCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvCreateDeviceKeyResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvCreateRsaKeyPairCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvCreateRsaKeyPairResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceKeyKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptedData;
import com.samsung.android.authfw.trustzone.tlv.TlvMapKey;
import com.samsung.android.authfw.trustzone.tlv.TlvMapValue;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPlainData;
import com.samsung.android.authfw.trustzone.tlv.TlvPublicKey;
import com.samsung.android.authfw.trustzone.tlv.TlvRandomNumberCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvRandomNumberResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvReadCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvReadResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvRsaSignCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvRsaSignResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvRsaVerifyCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvRsaVerifyResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvSignature;
import com.samsung.android.authfw.trustzone.tlv.TlvSize;
import com.samsung.android.authfw.trustzone.tlv.TlvStoreCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvStoreResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedPrivateKey;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holder of static entry points only; besides TAG it has no fields, so nothing carries over from
 * one call to the next.
 */
class PassMdlOperation {
    /**
     * Log tag passed to every PSLog call in this class.
     */
    private static final String TAG = "PassMdlOperation";

    /**
     * Throws instead of returning, so the class cannot be instantiated even through reflection.
     */
    private PassMdlOperation() {
        throw new AssertionError();
    }

    /**
     * Builds a create-RSA-key-pair command from both access tokens, the device key handle, the
     * nonce and the auth verify token, and returns the TA's wrapped private key and public key as
     * CreateRsaKeysResponse JSON. Status 4 or 7 is thrown; every other failure gives "".
     */
    public static String createRsaKeys(final String ta2ca)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        // Parsing runs before the try block, so an exception from fromJson reaches the caller
        // instead of being turned into "".
        final CreateRsaKeysRequest req = CreateRsaKeysRequest.fromJson(ta2ca);

        try {
            PSLog.i(TAG, "createRSAKeys");
            final byte[] tlvCmd = TlvCreateRsaKeyPairCommand
                    .newBuilder(
                            TlvAccessToken.newBuilder(req.getAkAccessToken())
                                    .build(),
                            TlvAccessToken.newBuilder(req.getDkAccessToken())
                                    .build(),
                            TlvDeviceKeyKeyHandle.newBuilder(req.getDk())
                                    .build(),
                            TlvNonce.newBuilder(req.getNonce()).build(),
                            TlvAuthVerifyToken.newBuilder(req.getAvt()).build())
                    .build().encode();

            // Guards against an encoder that yields nothing; the TA is not contacted in that case.
            if (null == tlvCmd || tlvCmd.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return "";
            }

            final byte[] tlvResp = TzApp.getInstance().execSecurely(tlvCmd);

            // An empty reply from the TA call is treated as a failed exchange before any response
            // decoding is attempted.
            if (tlvResp.length == 0) {
                PSLog.e(TAG, "execs failed");
                return "";
            }

            final TlvCreateRsaKeyPairResponse tlv = new TlvCreateRsaKeyPairResponse(
                    tlvResp);
            // Status 0 means success; any other value is logged and passed to handleTaError, which
            // throws for 4 or 7 and otherwise returns so this method can return "".
            final short status = tlv.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                PSLog.e(TAG, "process failed : " + status);
                handleTaError(status);
                return "";
            }

            return CreateRsaKeysResponse
                    .newBuilder(tlv.getTlvWrappedPrivateKey()
                                    .getWrappedPrivateKey(),
                            tlv.getTlvPublicKey().getPublicKey())
                    .build().toJson();
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            // Rethrown so the two biometric exceptions raised by handleTaError pass the generic
            // catch below instead of becoming "".
            throw e;
        } catch (Exception e) {
            // Any other exception, including errors while decoding the TLV response, is logged by
            // message only and mapped to "".
            PSLog.e(TAG, "createRsaKeys failed : " + e.getMessage());
            return "";
        }
    }

    /**
     * Decrypts one encrypted chunk in the TA. The request's key and ciphertext go into a read
     * command built by getTlvReadCommand, and the plain data in the response is returned as
     * DecryptChunkResponse JSON.
     */
    public static String decryptChunk(final String ta2ca)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        DecryptChunkRequest req = DecryptChunkRequest.fromJson(ta2ca);

        try {
            final String key = req.getKey();
            final byte[] value = req.getValue();
            final byte[] akAccessToken = req.getDkAccessToken();
            final byte[] dk = req.getDk();
            final byte[] nonce = req.getNonce();
            final byte[] avt = req.getAvt();

            PSLog.d(TAG, "decryptChunk : key = " + key + ", value.length = "
                    + value.length);

            final byte[] tlvCmd = getTlvReadCommand(key, value, akAccessToken,
                    dk, nonce, avt).encode();

            if (null == tlvCmd || tlvCmd.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return "";
            }

            // The timing brackets only the TA call, so the logged duration excludes command
            // building and response parsing.
            long start = System.currentTimeMillis();
            final byte[] tlvResp = TzApp.getInstance().execSecurely(tlvCmd);
            long end = System.currentTimeMillis();
            long elapsedTime = end - start;

            // Logs whole KB followed by the leftover bytes, and whole seconds followed by the
            // leftover milliseconds: a 2560-byte value taking 1234 ms logs "2.512 KB" and "1.234
            // seconds".
            PSLog.v(TAG, "decryptChunk(" + key + " : "
                    + value.length / 1024 + "." + value.length % 1024
                    + " KB) takes " + elapsedTime / 1000L + "."
                    + elapsedTime % 1000L + " seconds");

            if (tlvResp.length == 0) {
                PSLog.e(TAG, "execs failed");
                return "";
            }

            // A response is decoded only after the non-empty check above, and its status is read
            // before any payload field.
            final TlvReadResponse tlvRsp = new TlvReadResponse(tlvResp);
            final short status = tlvRsp.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                PSLog.e(TAG, "process failed : " + status);
                handleTaError(status);
                return "";
            }

            final byte[] chunk = tlvRsp.getTlvPlainData().getPlainData();
            // A success status with missing or empty plain data is still a failure; the response
            // is cleared on this path too, as on the success path.
            if (null == chunk || chunk.length == 0) {
                PSLog.e(TAG, "Invalid chunk  found");
                tlvRsp.clear();
                return "";
            }

            // The plaintext is copied out before tlvRsp.clear(), so the returned bytes live in a
            // separate array from the response being cleared.
            final byte[] decryptedChunk = Arrays.copyOf(chunk, chunk.length);
            tlvRsp.clear();

            PSLog.v(TAG, "decrypted chunk size = "
                    + decryptedChunk.length);
            return DecryptChunkResponse.newBuilder(decryptedChunk).build()
                    .toJson();
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            throw e;
        } catch (Exception e) {
            PSLog.e(TAG, "decryptChunk failed : " + e.getMessage());
            return "";
        }
    }

    /**
     * Batch form of decryptChunk. Keys and values are paired by index, and one read command is
     * built per pair with the shared token, handle, nonce and auth verify token. All commands go
     * to the TA in one execSecurely call. The first failing command, response or empty chunk
     * aborts the whole batch, returning "" or throwing a biometric exception and discarding chunks
     * already decrypted.
     */
    public static String decryptChunkList(final String ta2ca)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        final DecryptChunkListRequest req = DecryptChunkListRequest
                .fromJson(ta2ca);

        try {
            final List<String> keys = req.getKeys();
            final List<byte[]> values = req.getValues();
            final byte[] akAccessToken = req.getDkAccessToken();
            final byte[] dk = req.getDk();
            final byte[] nonce = req.getNonce();
            final byte[] avt = req.getAvt();

            PSLog.d(TAG,
                    "decryptChunkList : key = " + keys.size() + ", values = "
                            + values.size());

            // Pairing is by position, so unequal counts cannot be paired; e.g. 3 keys with 2
            // values returns "" before any command is built.
            if (keys.size() != values.size()) {
                PSLog.e(TAG,
                        "keys counts and values counts are not matched : keys = "
                                + keys.size() + ", values = " + values.size());
                return "";
            }

            // prepare inputs
            final List<byte[]> cmds = new ArrayList<>();

            // Every command is encoded before the TA is contacted, so a failed encode returns ""
            // without running any part of the batch.
            for (int idx = 0; idx < keys.size(); ++idx) {
                final byte[] cmd = getTlvReadCommand(keys.get(idx),
                        values.get(idx), akAccessToken, dk, nonce, avt)
                        .encode();

                if (null == cmd || cmd.length == 0) {
                    PSLog.e(TAG, "getting command failed");
                    return "";
                }

                cmds.add(cmd);
            }

            long start = System.currentTimeMillis();
            final List<byte[]> resps = TzApp.getInstance().execSecurely(cmds);
            long end = System.currentTimeMillis();
            long elapsedTime = end - start;

            PSLog.v(TAG, "decryptChunkList(" + values.size()
                    + " values) takes " + elapsedTime / 1000L + "."
                    + elapsedTime % 1000L + " seconds");

            // An empty response list is the batch-level failure; an empty entry inside a non-empty
            // list is caught per item below.
            if (resps.size() == 0) {
                PSLog.e(TAG, "execs list failed");
                return "";
            }

            // handle outputs
            final List<byte[]> decList = new ArrayList<>();

            // Each response gets the same checks as in decryptChunk; status 4 or 7 in any entry
            // throws even when earlier entries succeeded.
            for (final byte[] resp : resps) {
                if (resp.length == 0) {
                    PSLog.e(TAG, "execs failed");
                    return "";
                }

                final TlvReadResponse tlvRsp = new TlvReadResponse(resp);
                final short status = tlvRsp.getTlvStatusCode().getStatusCode();
                if (status != 0) {
                    PSLog.e(TAG, "process failed : " + status);
                    handleTaError(status);
                    return "";
                }

                final byte[] chunk = tlvRsp.getTlvPlainData().getPlainData();
                if (null == chunk || chunk.length == 0) {
                    PSLog.e(TAG, "Invalid chunk found");
                    tlvRsp.clear();
                    return "";
                }

                // Copied before tlvRsp.clear(), as in decryptChunk, so decList keeps the plaintext
                // after the response is cleared.
                final byte[] decryptedChunk = Arrays.copyOf(chunk,
                        chunk.length);
                decList.add(decryptedChunk);
                tlvRsp.clear();

                PSLog.v(TAG, "decrypted chunk size = "
                        + decryptedChunk.length);
            }

            // decList is filled in response order, so the i-th chunk in the JSON comes from the
            // i-th response.
            return DecryptChunkListResponse.newBuilder(decList).build().toJson();
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            throw e;
        } catch (Exception e) {
            PSLog.e(TAG, "decryptChunkList failed : " + e.getMessage());
            return "";
        }
    }

    /**
     * Encrypts one value in the TA under the hashed key through a store command and returns the
     * ciphertext as EncryptChunkResponse JSON. The command body is cleared right after encoding,
     * and the encoded bytes are zero-filled right after the TA call.
     */
    public static String encryptChunk(final String ta2ca)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        final EncryptChunkRequest req = EncryptChunkRequest.fromJson(ta2ca);

        try {
            final String key = req.getKey();
            final byte[] value = req.getValue();
            final byte[] akAccessToken = req.getDkAccessToken();
            final byte[] dk = req.getDk();
            final byte[] nonce = req.getNonce();
            final byte[] avt = req.getAvt();

            // Only the key is logged here, not the plaintext value.
            PSLog.d(TAG, "encryptChunk : key = " + key);

            final TlvStoreCommand commandBody = getTlvStoreCommand(key, value,
                    akAccessToken, dk, nonce, avt);
            final byte[] tlvCmd = commandBody.encode();
            // Remove unencrypted data from the memory at the earliest
            // timing.
            commandBody.clear();

            if (null == tlvCmd || tlvCmd.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return "";
            }

            long start = System.currentTimeMillis();
            final byte[] tlvResp = TzApp.getInstance().execSecurely(tlvCmd);
            long end = System.currentTimeMillis();
            long elapsedTime = end - start;

            PSLog.v(TAG, "encryptChunk(" + key + " : "
                    + value.length / 1024 + "." + value.length % 1024
                    + " KB) takes " + elapsedTime / 1000L + "."
                    + elapsedTime % 1000L + " seconds");

            // Remove unencrypted data from the memory at the earliest
            // timing.
            Arrays.fill(tlvCmd, (byte) 0);

            // The command buffer is already zeroed at this point, so every later return, failures
            // included, runs with tlvCmd wiped.
            if (tlvResp.length == 0) {
                PSLog.e(TAG, "execs failed");
                return "";
            }

            // Store responses are checked in the same order as read responses: status first, then
            // the payload.
            final TlvStoreResponse tlvRsp = new TlvStoreResponse(tlvResp);
            final short status = tlvRsp.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                PSLog.e(TAG, "process failed : " + status);
                handleTaError(status);
                return "";
            }

            final byte[] encryptedChunk = tlvRsp.getTlvEncryptedData()
                    .getEncryptedData();
            // A success status without encrypted data is still reported as failure.
            if (null == encryptedChunk || encryptedChunk.length == 0) {
                PSLog.e(TAG, "Invalid ed  found");
                return "";
            }

            PSLog.v(TAG,
                    "encrypted chunk size = " + encryptedChunk.length);
            return EncryptChunkResponse.newBuilder(encryptedChunk).build()
                    .toJson();
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            throw e;
        } catch (Exception e) {
            PSLog.e(TAG, "encryptChunk failed : " + e.getMessage());
            return "";
        }
    }

    /**
     * Batch form of encryptChunk: one store command per map entry, all sent in one execSecurely
     * call, with results collected into a LinkedHashMap keyed by the original, unhashed keys. Each
     * command body is cleared after encoding and each encoded command is zero-filled after the TA
     * call returns.
     */
    public static String encryptChunkList(final String ta2ca)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        EncryptChunkListRequest req = EncryptChunkListRequest.fromJson(ta2ca);

        try {
            final Map<String, byte[]> keysValues = req.getKeyValuePairs();
            final byte[] akAccessToken = req.getDkAccessToken();
            final byte[] dk = req.getDk();
            final byte[] nonce = req.getNonce();
            final byte[] avt = req.getAvt();

            PSLog.d(TAG,
                    "encryptChunkList : keyValuePairs = " + keysValues.size());

            // LinkedHashMap keeps insertion order, so output entries follow the order in which
            // responses are processed.
            final Map<String, byte[]> encryptedKeyValues = new LinkedHashMap<>();

            // prepare inputs
            final List<byte[]> inputs = new ArrayList<>();
            // Records each plain key in the same order as inputs; commands carry only hashed keys,
            // and responses are matched back to keys purely by position through this list.
            final List<String> keyStorage = new ArrayList<>();

            // Iteration order of keysValues fixes the command order; for a map iterating "a" then
            // "b", inputs holds the commands for a and b in that order and keyStorage holds ["a",
            // "b"].
            for (Map.Entry<String, byte[]> entry : keysValues.entrySet()) {
                final TlvStoreCommand commandBody = getTlvStoreCommand(
                        entry.getKey(), entry.getValue(), akAccessToken,
                        dk, nonce, avt);
                final byte[] cmd = commandBody.encode();
                // Remove unencrypted data from the memory at the earliest
                // timing.
                commandBody.clear();

                if (null == cmd || cmd.length == 0) {
                    PSLog.e(TAG, "getting command failed");
                    return "";
                }

                inputs.add(cmd);
                keyStorage.add(entry.getKey());
            }

            long start = System.currentTimeMillis();
            final List<byte[]> resps = TzApp.getInstance().execSecurely(inputs);
            long end = System.currentTimeMillis();
            long elapsedTime = end - start;

            PSLog.v(TAG, "encryptChunkList(" + keysValues.size()
                    + "keyValuePairs) takes " + elapsedTime / 1000L + "."
                    + elapsedTime % 1000L + " seconds");
            // Remove unencrypted data from the memory at the earliest
            // timing.
            for (byte[] cmd : inputs) {
                // Zeroing runs before any response check, so every later return path leaves the
                // encoded command buffers wiped.
                Arrays.fill(cmd, (byte) 0);
            }

            if (resps.size() == 0) {
                PSLog.e(TAG, "execs list failed");
                return "";
            }

            // handle outputs
            int idx = 0;
            // idx advances only after a response passes all checks, so the n-th response is stored
            // under the n-th recorded key. Any failure returns "" and drops entries already placed
            // in encryptedKeyValues.
            for (byte[] resp : resps) {
                if (resp.length == 0) {
                    PSLog.e(TAG, "execs failed");
                    return "";
                }

                final TlvStoreResponse tlvRsp = new TlvStoreResponse(resp);
                final short status = tlvRsp.getTlvStatusCode().getStatusCode();
                if (status != 0) {
                    PSLog.e(TAG, "process failed : " + status);
                    handleTaError(status);
                    return "";
                }

                final byte[] encryptedChunk =
                        tlvRsp.getTlvEncryptedData().getEncryptedData();
                if (null == encryptedChunk || encryptedChunk.length == 0) {
                    PSLog.e(TAG, "Invalid ed found");
                    return "";
                }
                // Post-increment: the first response is stored under keyStorage.get(0), the second
                // under get(1), and so on.
                encryptedKeyValues.put(keyStorage.get(idx++), encryptedChunk);

                PSLog.v(TAG,
                        "encrypted chunk size = " + encryptedChunk.length);
            }

            return EncryptChunkListResponse.newBuilder(encryptedKeyValues)
                    .build().toJson();
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            throw e;
        } catch (Exception e) {
            PSLog.e(TAG, "encryptChunkList failed : " + e.getMessage());
            return "";
        }
    }

    /**
     * Asks the TA to create a device key from the DK access token, nonce and auth verify token,
     * and returns the resulting key handle as EnsureCreateDeviceKeyResponse JSON. Only
     * BiometricTokenExpiredException is thrown; other failures give "".
     */
    public static String ensureCreateDeviceKey(final String ta2ca)
            throws BiometricTokenExpiredException {
        final EnsureCreateDeviceKeyRequest req = EnsureCreateDeviceKeyRequest
                .fromJson(ta2ca);

        try {
            final byte[] tlvCmd = TlvCreateDeviceKeyCommand
                    .newBuilder(
                            TlvAccessToken.newBuilder(req.getDkAccessToken())
                                    .build(),
                            TlvNonce.newBuilder(req.getNonce()).build(),
                            TlvAuthVerifyToken.newBuilder(req.getAvt()).build())
                    .build().encode();

            if (null == tlvCmd || tlvCmd.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return "";
            }

            final byte[] tlvResp = TzApp.getInstance().execSecurely(tlvCmd);

            if (tlvResp.length == 0) {
                PSLog.e(TAG, "execs failed");
                return "";
            }

            final TlvCreateDeviceKeyResponse tlv = new TlvCreateDeviceKeyResponse(
                    tlvResp);
            final short status = tlv.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                PSLog.e(TAG, "process failed : " + status);
                // Only the expired-token check is applied here, so status 4 falls through and the
                // method returns "" instead of throwing InvalidBiometricException.
                handleTaErrorForBiometricTokenExpiredException(status);
                return "";
            }

            final byte[] deviceKeyKeyHandle
                    = tlv.getTlvDeviceKeyKeyHandle().getDeviceKeyKeyHandle();

            // A success status with no key handle is still reported as failure.
            if (null == deviceKeyKeyHandle || deviceKeyKeyHandle.length == 0) {
                PSLog.e(TAG, "Invalid DK found");
                return "";
            }

            return EnsureCreateDeviceKeyResponse
                    .newBuilder(deviceKeyKeyHandle)
                    .build().toJson();
        } catch (BiometricTokenExpiredException e) {
            throw e;
        } catch (Exception e) {
            PSLog.e(TAG, "ensureCreateDeviceKey failed : " + e.getMessage());
            return "";
        }
    }

    /**
     * Asks the TA for req.getLength() random bytes and returns them as GetRandomNumberResponse
     * JSON. No checked exception is thrown: every failure, including a TA status error, gives "".
     */
    public static String getRandomNumber(final String ta2ca) {
        final GetRandomNumberRequest req = GetRandomNumberRequest
                .fromJson(ta2ca);

        try {
            PSLog.i(TAG, "getRandomNumber : length = " + req.getLength());

            // prepare input
            final byte[] cmd = TlvRandomNumberCommand.newBuilder(TlvSize
                    .newBuilder(req.getLength()).build()).build().encode();

            if (null == cmd || cmd.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return "";
            }

            final byte[] resp = TzApp.getInstance().execSecurely(cmd);

            if (resp.length == 0) {
                PSLog.e(TAG, "execs failed");
                return "";
            }


            // handle outputs
            final TlvRandomNumberResponse tlv =
                    new TlvRandomNumberResponse(resp);
            final short status = tlv.getTlvStatusCode().getStatusCode();
            // Non-zero statuses are not routed to the error handlers here, so 4 and 7 also just
            // produce "".
            if (status != 0) {
                PSLog.e(TAG, "process failed : " + status);
                return "";
            }

            final byte[] rn = tlv.getTlvRandomNumber().getRandomNumber();

            // The TA must return exactly the requested count; e.g. a request for 32 bytes that
            // gets 16 back returns "".
            if (rn == null || rn.length != req.getLength()) {
                PSLog.e(TAG, "generating RN failed : " + status);
                return "";
            }
            return GetRandomNumberResponse.newBuilder(rn).build().toJson();
        } catch (Exception e) {
            PSLog.e(TAG, "getRandomNumber failed : " + e.getMessage());
            return "";
        }
    }

    /**
     * Builds the read command used by decryptChunk and decryptChunkList. It encodes the key as
     * UTF-8 and hashes it the same way getTlvStoreCommand does, so a key string gives the same map
     * key in store and read commands.
     */
    private static TlvReadCommand getTlvReadCommand(final String key,
            final byte[] value, final byte[] akAccessToken,
            final byte[] dk, final byte[] nonce,
            final byte[] avt) {
        // Hash the key to hide its actual value.
        return TlvReadCommand.newBuilder(
                TlvMapKey.newBuilder(
                        Encoding.hash(key.getBytes(StandardCharsets.UTF_8)))
                        .build(),
                TlvEncryptedData.newBuilder(value).build(),
                TlvAccessToken.newBuilder(akAccessToken).build(),
                TlvDeviceKeyKeyHandle.newBuilder(dk).build(),
                TlvNonce.newBuilder(nonce).build(),
                TlvAuthVerifyToken.newBuilder(avt).build())
                .build();
    }

    /**
     * Builds the store command used by encryptChunk and encryptChunkList, pairing the hashed key
     * with the plaintext value as the map value. Callers clear the returned command right after
     * encoding it.
     */
    private static TlvStoreCommand getTlvStoreCommand(final String key,
            final byte[] value, final byte[] akAccessToken,
            final byte[] dk, final byte[] nonce,
            final byte[] avt) {
        // Hash the key to hide its actual value.
        return TlvStoreCommand.newBuilder(
                TlvMapKey.newBuilder(
                        Encoding.hash(key.getBytes(StandardCharsets.UTF_8)))
                        .build(),
                TlvMapValue.newBuilder(value).build(),
                TlvAccessToken.newBuilder(akAccessToken).build(),
                TlvDeviceKeyKeyHandle.newBuilder(dk).build(),
                TlvNonce.newBuilder(nonce).build(),
                TlvAuthVerifyToken.newBuilder(avt).build())
                .build();
    }

    /**
     * Maps TA status codes to checked exceptions: 4 is tested first and throws
     * InvalidBiometricException, then 7 throws BiometricTokenExpiredException. Any other code
     * returns normally, and the caller goes on to return "".
     */
    private static void handleTaError(final int errorCode)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        handleTaErrorForInvalidBiometricException(errorCode);
        handleTaErrorForBiometricTokenExpiredException(errorCode);
    }

    /**
     * Throws a BiometricTokenExpiredException when the TA reports error
     * code 7.
     */
    private static void handleTaErrorForBiometricTokenExpiredException(
            int errorCode) throws BiometricTokenExpiredException {
        if (errorCode == 7) {
            PSLog.e(TAG, "BiometricTokenExpiredException is triggered");
            throw new BiometricTokenExpiredException(
                    "An issued biometric token has been expired. Please try "
                            + "to authenticate user's biometric again");
        }
    }

    /**
     * Throws an InvalidBiometricException when the TA reports error code 4.
     */
    private static void handleTaErrorForInvalidBiometricException(
            int errorCode) throws InvalidBiometricException {
        if (errorCode == 4) {
            PSLog.e(TAG, "InvalidBiometricException is triggered");
            throw new InvalidBiometricException(
                    "Invalid biometric found due to UVI mismatch, which means "
                            + "that all contents on secure storage have been "
                            + "revoked and invalidated. After removing all of "
                            + "them, they need to be newly stored again");
        }
    }

    /**
     * Signs req.getDigest() in the TA with the wrapped private key from req.getAk(), together with
     * both access tokens, the device key handle, nonce and auth verify token. The signature is
     * returned as RsaSignResponse JSON; status 4 or 7 throws, and other failures give "".
     */
    public static String rsaSign(final String ta2ca)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        final RsaSignRequest req = RsaSignRequest.fromJson(ta2ca);

        try {
            PSLog.i(TAG, "rsaSign");
            // The AK access token is sent alongside the wrapped private key and the DK access
            // token alongside the device key handle, in the builder's argument order.
            final byte[] tlvCmd = TlvRsaSignCommand
                    .newBuilder(TlvPlainData.newBuilder(req.getDigest()).build(),
                            TlvAccessToken.newBuilder(req.getAkAccessToken())
                                    .build(),
                            TlvWrappedPrivateKey.newBuilder(req.getAk()).build(),
                            TlvAccessToken.newBuilder(req.getDkAccessToken())
                                    .build(),
                            TlvDeviceKeyKeyHandle.newBuilder(req.getDk()).build(),
                            TlvNonce.newBuilder(req.getNonce()).build(),
                            TlvAuthVerifyToken.newBuilder(req.getAvt()).build())
                    .build().encode();

            if (null == tlvCmd || tlvCmd.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return "";
            }

            final byte[] tlvResp = TzApp.getInstance().execSecurely(tlvCmd);

            if (tlvResp.length == 0) {
                PSLog.e(TAG, "execs failed");
                return "";
            }

            final TlvRsaSignResponse tlv = new TlvRsaSignResponse(tlvResp);
            final short status = tlv.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                PSLog.e(TAG, "process failed : " + status);
                PassMdlOperation.handleTaError(status);
                return "";
            }

            return RsaSignResponse
                    .newBuilder(tlv.getTlvSignature().getSignature()).build()
                    .toJson();
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            throw e;
        } catch (Exception e) {
            PSLog.e(TAG, "rsaSign failed : " + e.getMessage());
            return "";
        }
    }

    /**
     * Verifies a signature over the digest with the given public key in the TA. A non-zero status
     * gives a well-formed false result rather than "", so "" here means the command could not be
     * built, sent or decoded. No biometric exception is thrown.
     */
    public static String rsaVerify(final String ta2ca) {
        final RsaVerifyRequest req = RsaVerifyRequest.fromJson(ta2ca);

        try {
            PSLog.i(TAG, "rsaVerify");
            // Unlike rsaSign, the verify command carries no access token, device key handle, nonce
            // or auth verify token.
            final byte[] tlvCmd = TlvRsaVerifyCommand
                    .newBuilder(TlvPlainData.newBuilder(req.getDigest()).build(),
                            TlvSignature.newBuilder(req.getSignature()).build(),
                            TlvPublicKey.newBuilder(req.getPublicKey()).build())
                    .build().encode();

            if (null == tlvCmd || tlvCmd.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return "";
            }

            final byte[] tlvResp = TzApp.getInstance().execSecurely(tlvCmd);

            if (tlvResp.length == 0) {
                PSLog.e(TAG, "execs failed");
                return "";
            }

            final TlvRsaVerifyResponse tlv = new TlvRsaVerifyResponse(tlvResp);
            final short status = tlv.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                PSLog.e(TAG, "Verification failed : " + status);

                // Every non-zero status, whatever its value, is reported as a failed verification.
                return RsaVerifyResponse.newBuilder(false).build().toJson();
            }

            PSLog.v(TAG, "Verification success : " + status);
            return RsaVerifyResponse.newBuilder(true).build().toJson();
        } catch (Exception e) {
            PSLog.e(TAG, "rsaVerify failed : " + e.getMessage());
            return "";
        }
    }
}
