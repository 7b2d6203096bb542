/*
 * Builds TLV commands for a trusted application, runs them through the TzApp singleton and wraps
 * non-empty replies in response objects. signWithChallenge picks one of two signing paths. With a
 * license key handle, the handle is encoded into the command, which goes to execSecurely. Without
 * one, a CommandGenerator goes to execSecurelyWithDrk and encodes the DRK key handle it is given.
 * verifyWithChallengeCommand decodes a Base64 signature and two certificates, sends a verify
 * command and wraps the reply. Both entry points catch any exception, log it and return null, so
 * null is the result of every failure path here.
 */
package com.samsung.android.authfw.common.license.operation;

import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.CommandGenerator;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAccessToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvClientChallenge;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvPlainData;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSignWithChallengeCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSignWithChallengeKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSignWithChallengeResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSignature;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyWithChallengeCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyWithChallengeResponse;
import com.samsung.android.auth.client.AuthServiceClient;

import java.util.ArrayList;
import java.util.List;

final class LicenseTaOperation {
    private static final String TAG = LicenseTaOperation.class.getSimpleName();

    /**
     * Signs plainData under the access token with the given license key handle. It returns null
     * when the command encodes to nothing or the secure call replies with an empty array.
     * Exceptions propagate to signWithChallenge, which catches them.
     */
    private TlvSignWithChallengeResponse doSignWithChallengeWithAclk(final byte[] accessToken, final byte[] plainData, final byte[] licenseKeyHandle) {
        PSLog.i(TAG, "swcwa");

        TlvSignWithChallengeResponse tlvSignWithChallengeResponse = null;

        TlvAccessToken tlvAccessToken = TlvAccessToken.newBuilder(accessToken).build();
        TlvPlainData tlvPlainData = TlvPlainData.newBuilder(plainData).build();
        TlvSignWithChallengeKeyHandle tlvSignWithChallengeKeyHandle = TlvSignWithChallengeKeyHandle.newBuilder(licenseKeyHandle).build();

        byte [] cmd = TlvSignWithChallengeCommand.newBuilder(tlvAccessToken, tlvPlainData).settlvSignWithChallengeKeyHandle(tlvSignWithChallengeKeyHandle).build().encode();
        // A null and an empty encoding are both treated as a build failure, and the secure call is
        // skipped.
        if ((cmd == null) || (cmd.length == 0))
        {
            PSLog.e(TAG, "getting tlvSaSignUpCommand failed");
        }
        else
        {
            // Only an empty reply counts as failure here. A non-empty reply is parsed by the
            // TlvSignWithChallengeResponse constructor, and any exception it throws reaches the
            // caller's catch.
            byte[] resp = TzApp.getInstance().execSecurely(cmd);
            if (resp.length == 0)
            {
                PSLog.e(TAG, "failed to securely tz-execute");
            }
            else
            {
                tlvSignWithChallengeResponse = new TlvSignWithChallengeResponse(resp);
            }
        }

        PSLog.i(TAG, "swcwa completed");

        return tlvSignWithChallengeResponse;
    }

    /**
     * Same signing flow as the license-key path, but no key handle is known here. The command is
     * built inside a CommandGenerator that receives the DRK key handle as an argument.
     */
    private TlvSignWithChallengeResponse doSignWithChallengeWithDrk(final byte[] accessToken, final byte[] plainData) {
        PSLog.i(TAG, "swcwd");

        TlvSignWithChallengeResponse tlvSignWithChallengeResponse = null;

        // Token and data TLVs are built once and made final so the anonymous generator can capture
        // them; each getCommand call only adds a new DRK handle TLV.
        final TlvAccessToken tlvAccessToken = TlvAccessToken.newBuilder(accessToken).build();
        final TlvPlainData tlvPlainData = TlvPlainData.newBuilder(plainData).build();

        CommandGenerator commandGenerator = new CommandGenerator() {
            @Override
            public byte[] getCommand(AuthServiceClient taInfo, byte[] drkKeyHandle) {
                TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(drkKeyHandle).build();
                final byte[] command = TlvSignWithChallengeCommand.newBuilder(tlvAccessToken, tlvPlainData).setTlvDrkKeyHandle(tlvDrkKeyHandle).build().encode();
                if ((command == null) || (command.length == 0))
                {
                    PSLog.e(TAG, "getting tlvSaSignUpCommand failed");
                    return (new byte[0]);
                }
                else
                {
                    return command;
                }
            }
        };

        // The generator is handed over instead of a finished command, and an empty reply is the
        // only failure checked here.
        byte[] resp = TzApp.getInstance().execSecurelyWithDrk(commandGenerator);
        if (resp.length == 0)
        {
            PSLog.e(TAG, "execSecurelyWithDrk() failed");
        }
        else
        {
            tlvSignWithChallengeResponse = new TlvSignWithChallengeResponse(resp);
        }

        PSLog.i(TAG, "swcwd completed");

        return tlvSignWithChallengeResponse;
    }


    /**
     * The path is chosen by licenseKeyHandle alone: any non-null handle, even an empty array,
     * takes the license-key path, and null takes the DRK path. Any exception from either path is
     * logged and turned into a null return, the same value the paths use for their own failures.
     */
    public TlvSignWithChallengeResponse signWithChallenge(final byte[] accessToken, final byte[] plainData, final byte[] licenseKeyHandle) {
        try {

            if (licenseKeyHandle != null) {
                return doSignWithChallengeWithAclk(accessToken, plainData, licenseKeyHandle);
            }
            else {
                return doSignWithChallengeWithDrk(accessToken, plainData);
            }
        } catch (Exception e) {
            PSLog.e(TAG, "generateClientChallengeResponse failed : " + e.getMessage());
        }

        return null;
    }

    /**
     * Expects signature, subjectCert and issuerCert as Base64 strings. Invalid Base64 makes
     * Guava's decoder throw IllegalArgumentException, which verifyWithChallengeCommand catches.
     */
    private TlvVerifyWithChallengeResponse doVerifyWithChallengeCommand(final byte[] clientChallenge, final byte[] plainData, final String signature, final String subjectCert, final String issuerCert)
    {
        PSLog.i(TAG, "vwcc");


        TlvVerifyWithChallengeResponse tlvVerifyWithChallengeResponse = null;

        TlvClientChallenge tlvClientChallenge = TlvClientChallenge.newBuilder(clientChallenge).build();
        TlvPlainData tlvPlainData = TlvPlainData.newBuilder(plainData).build();
        TlvSignature tlvSignature = TlvSignature.newBuilder(BaseEncoding.base64().decode(signature)).build();
        TlvCertificate tlvSubjectCert = TlvCertificate.newBuilder(BaseEncoding.base64().decode(subjectCert)).build();
        TlvCertificate tlvIssuerCert = TlvCertificate.newBuilder(BaseEncoding.base64().decode(issuerCert)).build();

        // Subject certificate is added first and issuer second, so the command lists them in that
        // order.
        List<TlvCertificate> certificates = new ArrayList<>();
        certificates.add(tlvSubjectCert);
        certificates.add(tlvIssuerCert);

        byte [] cmd = TlvVerifyWithChallengeCommand.newBuilder(tlvClientChallenge, tlvPlainData, tlvSignature, certificates)
                .build().encode();
        // As in signing, a null or empty encoding skips the secure call and leaves the result
        // null.
        if ((cmd == null) || (cmd.length == 0))
        {
            PSLog.e(TAG, "getting tlvSaSignUpCommand failed");
        }
        else
        {
            byte[] resp = TzApp.getInstance().execSecurely(cmd);
            if (resp.length == 0)
            {
                PSLog.e(TAG, "failed to securely tz-execute");
            }
            else
            {
                tlvVerifyWithChallengeResponse = new TlvVerifyWithChallengeResponse(resp);
            }
        }

        PSLog.i(TAG, "vwcc completed");

        return tlvVerifyWithChallengeResponse;
    }

    /**
     * Package-private wrapper that turns any exception from decoding, encoding or the secure call
     * into a logged null result.
     */
    TlvVerifyWithChallengeResponse verifyWithChallengeCommand(final byte[] clientChallenge, final byte[] plainData, final String signature, final String subjectCert, final String issuerCert) {
        TlvVerifyWithChallengeResponse tlvVerifyWithChallengeResponse = null;

        try {
            tlvVerifyWithChallengeResponse = doVerifyWithChallengeCommand(clientChallenge, plainData, signature, subjectCert, issuerCert);
        }
        catch (Exception e) {
            PSLog.e(TAG, "verifyWithChallengeCommand failed : " + e.getMessage());
        }

        return tlvVerifyWithChallengeResponse;
   }
}
