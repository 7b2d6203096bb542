/*
 * Builds TLV-encoded commands for a trusted-execution app, runs them through the TzApp singleton
 * and decodes the replies into response objects. Challenge generation follows one of two paths.
 * With a client ACL key handle, the command is encoded up front and passed to execSecurely.
 * Without one, a CommandGenerator callback builds the command only once execSecurelyWithDeviceKey
 * hands it the device key handle. ACL verification packs the client challenge, the ACL text, a
 * base64 signature and two base64 certificates into one command. The public methods wrap the
 * private ones and turn any thrown exception into null; null is also returned when encoding or
 * execution yields an empty byte array.
 */
package com.samsung.android.authfw.common.onpremise.acl;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.trustzone.CommandGenerator;
import com.samsung.android.authfw.trustzone.DeviceAttestationKeySpec;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAccessToken;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvClientAccessControlListKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvClientChallenge;
import com.samsung.android.authfw.trustzone.tlv.TlvClientGenerateChallengeCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvClientGenerateChallengeResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvServerAccessControlList;
import com.samsung.android.authfw.trustzone.tlv.TlvServerVerifyAccessControlListCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvServerVerifyAccessControlListResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvSignature;

import java.nio.charset.StandardCharsets;

import com.google.common.io.BaseEncoding;

import java.util.ArrayList;

import app.trusted.AuthManager;

final class OnPremiseTaOperation {
    private static final String TAG = OnPremiseTaOperation.class.getSimpleName();
    public OnPremiseTaOperation() {
    }

    /**
     * Produces a challenge response with the device key, wrapping the bytes passed as drkChallenge
     * as the access token. Returns null when TzApp hands back an empty array.
     */
    private TlvClientGenerateChallengeResponse doGenerateClientChallengeResponseWithDrk(
            final byte[] drkChallenge) {
        CommonLog.i(TAG, "gccrwd");
        // Built once outside the callback and captured by it, so every command the generator
        // builds carries this same token.
        final TlvAccessToken tlvAccessToken = TlvAccessToken.newBuilder(drkChallenge).build();

        // The key handle only becomes available inside the TzApp call, so the command is assembled
        // in this callback rather than beforehand. The callback returns an empty array when
        // encoding gives null or nothing.
        final CommandGenerator commandGenerator = new CommandGenerator() {
            @Override
            public byte[] getCommand(AuthManager authManager, byte[] keyHandle) {
                TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(keyHandle).build();
                byte[] tlvClientGenerateChallengeCommand =
                        TlvClientGenerateChallengeCommand.newBuilder(tlvAccessToken)
                        .setTlvDrkKeyHandle(tlvDrkKeyHandle).build().encode();
                if (tlvClientGenerateChallengeCommand != null
                        && tlvClientGenerateChallengeCommand.length != 0) {
                    return tlvClientGenerateChallengeCommand;
                } else {
                    CommonLog.e(TAG, "getting tlvSaSignUpCommand failed");
                    return new byte[0];
                }
            }
        };

        // If this returned null, the length check below would throw, and the public wrapper would
        // catch that and return null.
        byte[] tlvClientGenerateChallengeResponseEncoded =
                TzApp.getInstance().execSecurelyWithDeviceKey(
                        commandGenerator, DeviceAttestationKeySpec.DEFAULT);

        TlvClientGenerateChallengeResponse tlvClientGenerateChallengeResponse = null;
        if (tlvClientGenerateChallengeResponseEncoded.length == 0) {
            CommonLog.e(TAG, "execSecurelyWithDrk() failed");
        } else {
            tlvClientGenerateChallengeResponse =
                    new TlvClientGenerateChallengeResponse(tlvClientGenerateChallengeResponseEncoded);
        }
        CommonLog.i(TAG, "gccrwd completed");
        return tlvClientGenerateChallengeResponse;
    }

    /**
     * Makes the same request as the device-key path, but puts the caller's ACL key handle into the
     * command. The command can therefore be fully encoded before TzApp is called and sent with
     * plain execSecurely.
     */
    private TlvClientGenerateChallengeResponse doGenerateClientChallengeResponseWithAclk(
            final byte[] accessToken,
            final byte[] aclk) {
        CommonLog.i(TAG, "gccrwa");
        byte[] tlvClientGenerateChallengeCommand;
        TlvAccessToken tlvAccessToken = TlvAccessToken.newBuilder(accessToken).build();
        TlvClientAccessControlListKeyHandle tlvClientAclKeyHandle =
                TlvClientAccessControlListKeyHandle.newBuilder(aclk).build();
        tlvClientGenerateChallengeCommand =
                TlvClientGenerateChallengeCommand.newBuilder(tlvAccessToken)
                        .setTlvClientAccessControlListKeyHandle(tlvClientAclKeyHandle)
                        .build().encode();

        TlvClientGenerateChallengeResponse tlvClientGenerateChallengeResponse = null;
        // A null or empty encoding skips the TzApp call entirely, and the method returns null.
        if (tlvClientGenerateChallengeCommand == null || tlvClientGenerateChallengeCommand.length == 0) {
            CommonLog.e(TAG, "getting tlvSaSignUpCommand failed");
        } else {
            byte[] tlvClientGenerateChallengeResponseEncoded =
                    TzApp.getInstance().execSecurely(tlvClientGenerateChallengeCommand);
            if (tlvClientGenerateChallengeResponseEncoded.length != 0) {
                tlvClientGenerateChallengeResponse =
                        new TlvClientGenerateChallengeResponse(
                                tlvClientGenerateChallengeResponseEncoded);
            } else {
                CommonLog.e(TAG, "failed to securely tz-execute");
            }
        }

        CommonLog.i(TAG, "gccrwa completed");
        return tlvClientGenerateChallengeResponse;
    }

    /**
     * Verifies a server-signed ACL against the given client challenge. Returns null when the
     * command encodes to nothing or TzApp returns an empty array.
     */
    private TlvServerVerifyAccessControlListResponse doVerifyServerAccessControlListCommand(
            final byte[] clientChallenge,
            final String accessControlList,
            final String signature,
            final String certificate,
            final String otherCertificate) {
        CommonLog.i(TAG, "vsacl");
        TlvClientChallenge tlvClientChallenge = TlvClientChallenge.newBuilder(clientChallenge).build();
        // The ACL is sent as the bytes of the string in UTF-8. A null
        // accessControlList throws here, and the public wrapper turns that into null.
        TlvServerAccessControlList tlvServerAccessControlList =
                TlvServerAccessControlList.newBuilder(accessControlList.getBytes(StandardCharsets.UTF_8)).build();
        // The signature and both certificates arrive as base64 text. Guava's decoder throws
        // IllegalArgumentException on malformed input, and the public wrapper turns that into a
        // null result.
        TlvSignature tlvSignature =
                TlvSignature.newBuilder(BaseEncoding.base64().decode(signature)).build();
        TlvCertificate tlvCertificate =
                TlvCertificate.newBuilder(BaseEncoding.base64().decode(certificate)).build();
        TlvCertificate tlvOtherCertificate =
                TlvCertificate.newBuilder(BaseEncoding.base64().decode(otherCertificate)).build();
        // The certificate always goes first and otherCertificate second in the list handed to the
        // command builder.
        ArrayList<TlvCertificate> certificateList = new ArrayList<>();
        certificateList.add(tlvCertificate);
        certificateList.add(tlvOtherCertificate);

        byte[] tlvServerVerifyAccessControlListCommand =
                TlvServerVerifyAccessControlListCommand.newBuilder(
                        tlvClientChallenge, tlvServerAccessControlList, tlvSignature, certificateList)
                        .build().encode();

        TlvServerVerifyAccessControlListResponse
                tlvServerVerifyAccessControlListResponse = null;
        if (tlvServerVerifyAccessControlListCommand == null
                || tlvServerVerifyAccessControlListCommand.length == 0) {
            CommonLog.e(TAG, "getting tlvSaSignUpCommand failed");
        } else {
            byte[] tlvSaSignUpResponseEncoded =
                    TzApp.getInstance().execSecurely(tlvServerVerifyAccessControlListCommand);
            if (tlvSaSignUpResponseEncoded.length != 0) {
                tlvServerVerifyAccessControlListResponse =
                        new TlvServerVerifyAccessControlListResponse(tlvSaSignUpResponseEncoded);
            } else {
                CommonLog.e(TAG, "failed to securely tz-execute");
            }
        }

        CommonLog.i(TAG, "vsacl completed");
        return tlvServerVerifyAccessControlListResponse;
    }

    /**
     * Entry point for challenge generation. The accessToken bytes become the TLV access token on
     * both paths.
     */
    public TlvClientGenerateChallengeResponse generateClientChallengeResponse(
            final byte[] accessToken,
            final byte[] clientAccessControlListKeyHandle) {
        // Catching Exception also covers builder and encoding failures, so callers get null
        // instead of an exception.
        try{
            // Uses the ACL key handle when one is given, otherwise the device key
            if (clientAccessControlListKeyHandle != null) {
                return doGenerateClientChallengeResponseWithAclk(accessToken, clientAccessControlListKeyHandle);
            } else {
                return doGenerateClientChallengeResponseWithDrk(accessToken);
            }
        } catch (Exception e) {
            CommonLog.e(TAG, "generateClientChallengeResponse failed : " + e.getMessage());
            return null;
        }

    }

    /**
     * Entry point for ACL verification. Any exception from decoding, building or executing the
     * command yields null, as does an empty encoding or response.
     */
    public TlvServerVerifyAccessControlListResponse verifyServerAccessControlListCommand(
            final byte[] clientChallenge,
            final String accessControlList,
            final String signature,
            final String certificate,
            final String otherCertificate) {
        try{
            return doVerifyServerAccessControlListCommand(
                    clientChallenge, accessControlList, signature, certificate, otherCertificate);
        } catch (Exception e) {
            CommonLog.e(TAG, "verifyServerAccessControlListCommand failed : " + e.getMessage());
            return null;
        }
    }
}
