/*
 * Provides three JSON-in, JSON-out operations that pass requests to a secure-world app through
 * TzApp. Each one parses a request, builds a TLV command, runs it, rejects a non-zero TLV status
 * code and builds a JSON response from the returned TLVs. Any exception, or an empty byte array
 * from TzApp, gives the caller "". createDataExchangeKey builds its command inside a callback run
 * with the default device attestation key, which supplies the key-handle bytes. The other two
 * encode their command up front and call execSecurely.
 */
package com.samsung.android.authfw.pass.mde;

import app.trusted.AuthManager;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.sdk.pass.message.CreateDataExchangeKeyRequest;
import com.samsung.android.authfw.sdk.pass.message.CreateDataExchangeKeyResponse;
import com.samsung.android.authfw.sdk.pass.message.GetEncryptedUserKeysRequest;
import com.samsung.android.authfw.sdk.pass.message.GetEncryptedUserKeysResponse;
import com.samsung.android.authfw.sdk.pass.message.RecoverUserKeysRequest;
import com.samsung.android.authfw.sdk.pass.message.RecoverUserKeysResponse;
import com.samsung.android.authfw.trustzone.DeviceAttestationKeySpec;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvChallenge;
import com.samsung.android.authfw.trustzone.tlv.TlvCreateDataExchangeKeyCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvCreateDataExchangeKeyResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceId;
import com.samsung.android.authfw.trustzone.tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptedUserKey;
import com.samsung.android.authfw.trustzone.tlv.TlvGetEncryptedUserKeysCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvGetEncryptedUserKeysResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvRecoverUserKeysCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvRecoverUserKeysResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvTime;
import com.samsung.android.authfw.trustzone.tlv.TlvUserId;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedAutofillSecretKey;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedDataExchangeKey;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedPassKeySecretKey;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class MultiDeviceEnvironmentSupport {
    private static final String TAG = MultiDeviceEnvironmentSupport.class.getSimpleName();

    /**
     * The JSON result carries the wrapped data exchange key and the encoded provisioning assertion
     * TLV from the secure-world response.
     */
    public static String createDataExchangeKey(String requestString) {
        try {
            PSLog.i(TAG, "createDataExchangeKey");
            CreateDataExchangeKeyRequest request = CreateDataExchangeKeyRequest.fromJson(requestString);
            // The callback receives pskAppId from TzApp and puts it into the command as the key
            // handle; the returned bytes are the secure-world response, not the command.
            byte[] encodedCommand = TzApp.getInstance().execSecurelyWithDeviceKey(
                    (authManager, pskAppId) -> encodeCreateDataExchangeKeyCommand(request, authManager, pskAppId),
                    DeviceAttestationKeySpec.DEFAULT);
            if (encodedCommand.length == 0) {
                PSLog.e(TAG, "execSecurelyWithDrk() failed");
                return "";
            }

            TlvCreateDataExchangeKeyResponse response = new TlvCreateDataExchangeKeyResponse(encodedCommand);

            short statusCode = response.getTlvStatusCode().getStatusCode();
            // A non-zero status is turned into an exception so it follows the same logging path as
            // parse errors and returns "".
            if (statusCode != 0) {
                throw new IllegalStateException("process failed : " + statusCode);
            }
            return CreateDataExchangeKeyResponse.newBuilder(
                response.getTlvWrappedDataExchangeKey().getWrappedDataExchangeKey(),
                response.getTlvProvisionAssertionDek().encode()).build().toJson();
        } catch (Exception e) {
            PSLog.e(TAG, "createDataExchangeKey failed: " + e.getMessage());
            PSLog.d(TAG, PSLog.getStackTraceString(e));
            return "";
        }
    }

    /**
     * Builds the command from user id, device id, challenge, current time and key handle, in that
     * order. User id, device id and time all go through getBytes(long), so each is sent as 8
     * little-endian bytes. A null or empty encoding gives an empty array, which the caller reads
     * as failure.
     */
    private static byte[] encodeCreateDataExchangeKeyCommand(CreateDataExchangeKeyRequest request,
                                                             AuthManager authManager, byte[] pskAppId) {
        byte[] tlvCreateDataExchangeKeyCipher = TlvCreateDataExchangeKeyCommand.
                newBuilder(
                        TlvUserId.newBuilder(getBytes(request.getUserId())).build(),
                        TlvDeviceId.newBuilder(getBytes(request.getDvcId())).build(),
                        TlvChallenge.newBuilder(request.getChallenge()).build(),
                        TlvTime.newBuilder(getBytes(System.currentTimeMillis())).build(),
                        TlvDrkKeyHandle.newBuilder(pskAppId).build()).
                build().encode();
        if (tlvCreateDataExchangeKeyCipher == null || tlvCreateDataExchangeKeyCipher.length == 0) {
            PSLog.e(TAG, "getting tlvGeneratePskCommand failed");
            return new byte[0];
        }
        return tlvCreateDataExchangeKeyCipher;
    }

    /**
     * Serialises a long as 8 little-endian bytes; for example 1 becomes 01 00 00 00 00 00 00 00,
     * and 258 becomes 02 01 00 00 00 00 00 00.
     */
    private static byte[] getBytes(long longValue) {
        ByteBuffer bb = ByteBuffer.allocate(Long.BYTES);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putLong(longValue);
        return bb.array();
    }

    /**
     * Each request certificate becomes one TlvCertificate, in request order. The response's
     * encrypted user key bytes are returned inside the JSON.
     */
    public static String getEncryptedUserKeys(String requestString) {
        try {
            PSLog.i(TAG, "getEncryptedUserKeys");
            GetEncryptedUserKeysRequest request = GetEncryptedUserKeysRequest.fromJson(requestString);
            List<byte[]> certs = request.getCertificates();
            List<TlvCertificate> tlvCerts = new ArrayList<>();
            for (byte[] cert : certs) {
                tlvCerts.add(TlvCertificate.newBuilder(cert).build());
            }
            TlvGetEncryptedUserKeysCommand cmd = TlvGetEncryptedUserKeysCommand.newBuilder(
                    tlvCerts,
                    TlvWrappedAutofillSecretKey.newBuilder(request.getWrappedAutofillSecretKey()).build(),
                    request.getWrappedPassKeySecretKey().isPresent() ?
                            TlvWrappedPassKeySecretKey.newBuilder(request.getWrappedPassKeySecretKey().get()).build() :
                            null).build();
            // Unlike createDataExchangeKey, this command is fully encoded here and runs without
            // the device-key callback.
            byte[] encodedCommand = TzApp.getInstance().execSecurely(cmd.encode());
            if (encodedCommand.length == 0) {
                PSLog.e(TAG, "execSecurely() failed");
                return "";
            }

            TlvGetEncryptedUserKeysResponse response = new TlvGetEncryptedUserKeysResponse(encodedCommand);

            short statusCode = response.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                throw new IllegalStateException("process failed : " + statusCode);
            }
            return GetEncryptedUserKeysResponse.newBuilder(
                    response.getTlvEncryptedUserKey().getTlvEncryptedUserKey())
                    .build().toJson();
        } catch (Exception e) {
            PSLog.e(TAG, "getEncryptedUserKeys failed: " + e.getMessage());
            PSLog.d(TAG, PSLog.getStackTraceString(e));
            return "";
        }
    }

    /**
     * Sends the wrapped data exchange key and the encrypted user keys from the request in one
     * command. It returns the wrapped autofill key, plus the wrapped pass-key secret key when the
     * response contains one.
     */
    public static String recoverUserKeys(String requestString) {
        try {
            PSLog.i(TAG, "recoverUserKeys");
            RecoverUserKeysRequest request = RecoverUserKeysRequest.fromJson(requestString);
            TlvRecoverUserKeysCommand cmd = TlvRecoverUserKeysCommand.newBuilder(
                    TlvWrappedDataExchangeKey.newBuilder(request.getWrappedDataExchangeKey()).build(),
                    TlvEncryptedUserKey.newBuilder(request.getEncryptedUserKeys()).build())
                    .build();
            byte[] encodedCommand = TzApp.getInstance().execSecurely(cmd.encode());
            if (encodedCommand.length == 0) {
                PSLog.e(TAG, "execSecurely() failed");
                return "";
            }

            TlvRecoverUserKeysResponse response = new TlvRecoverUserKeysResponse(encodedCommand);

            short statusCode = response.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                throw new IllegalStateException("process failed : " + statusCode);
            }
            RecoverUserKeysResponse.Builder builder = RecoverUserKeysResponse.newBuilder(
                response.getTlvWrappedAutofillSecretKey().getWrappedKey());
            // The pass-key TLV may be missing from the response; the builder field is set only
            // when it is present, so the JSON omits it otherwise.
            if (response.getTlvWrappedPassKeySecretKey() != null) {
                builder.setWrappedPassKeySecretKey(response.getTlvWrappedPassKeySecretKey().getWrappedKey());
            }
            return builder.build().toJson();
        } catch (Exception e) {
            PSLog.e(TAG, "recoverUserKeys failed: " + e.getMessage());
            PSLog.d(TAG, PSLog.getStackTraceString(e));
            return "";
        }
    }
}
