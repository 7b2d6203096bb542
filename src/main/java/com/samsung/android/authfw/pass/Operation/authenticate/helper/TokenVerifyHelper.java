/*
 * Asks the secure TzApp environment to verify a server auth-token assertion, optionally bound to a
 * continuous nonce, and returns the auth verify token it produces. The public overloads log input
 * sizes and delegate to doVerifyAuthAuthToken, which builds the TLV command, runs it securely and
 * checks the response status. Callers get a non-empty token on success, an empty array when a step
 * rejects the input or result, and null when an exception is thrown.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.helper;

import android.os.RemoteException;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvServerAuthAuthTokenAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyAuthAuthTokenCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyAuthAuthTokenResponse;

/**
 * helper class of tokens' verifying process
 */
public class TokenVerifyHelper {

    private static final String TAG =
        TokenVerifyHelper.class.getSimpleName();

    /**
     * Each failed check logs and returns an empty array instead of throwing; only exceptions from
     * the TLV classes or the secure call escape to the caller.
     */
    private static byte[]
    doVerifyAuthAuthToken(byte[] serverAuthAuthToken,
                          byte[] continuousNonce)
        throws RemoteException {
        PSLog.i(TAG, "vaat");
        PSLog.i(TAG, "vaat start");

        if (serverAuthAuthToken == null || serverAuthAuthToken.length == 0) {
            PSLog.e(TAG, "input data is invalid");
            return new byte[0];
        }

        TlvNonce tlvNonce = null;
        // Without a nonce, tlvNonce stays null and is passed to setTlvNonce as null.
        if (continuousNonce != null) {
            PSLog.v(TAG, "continuousNonce is available");
            tlvNonce = TlvNonce.newBuilder(continuousNonce).build();
        }
        byte[] command = TlvVerifyAuthAuthTokenCommand
            .newBuilder(new TlvServerAuthAuthTokenAssertion(serverAuthAuthToken))
            .setTlvNonce(tlvNonce)
            .build()
            .encode();

        if (command == null || command.length == 0) {
            PSLog.e(TAG, "getting command failed");
            return new byte[0];
        }

        // Runs the encoded command in the secure environment; an empty reply counts as failure.
        byte[] responseData = TzApp.getInstance().execSecurely(command);
        if (responseData.length == 0) {
            PSLog.e(TAG, "failed to securely tz-execute");
            return new byte[0];
        }

        TlvVerifyAuthAuthTokenResponse tlvResponse =
            new TlvVerifyAuthAuthTokenResponse(responseData);

        short statusCode = tlvResponse.getTlvStatusCode().getStatusCode();
        // Status 0 is the only success value; any other code ends with an empty array.
        if (statusCode != 0) {
            PSLog.e(TAG, "process failed : " + statusCode);
            return new byte[0];
        }

        byte[] avt = tlvResponse.getTlvAuthVerifyToken().getAuthVerifyToken();

        if (avt == null || avt.length == 0) {
            PSLog.e(TAG, "avt is null");
            return new byte[0];
        }

        // Returns a copy, so a caller changing it does not alter the array the response holds.
        return avt.clone();
    }

    public static byte[]
    verifyAuthAuthToken(byte[] serverAuthAuthToken) {
        // Single-argument form verifies without a continuous nonce.
        return verifyAuthAuthToken(serverAuthAuthToken, null);
    }

    public static byte[]
    verifyAuthAuthToken(byte[] serverAuthAuthToken,
                        byte[] continuousNonce) {

        // only the lengths are logged, never the token contents
        PSLog.v(TAG, "serverAssertion is {"
            + (serverAuthAuthToken == null
            ? "NULL" :
            serverAuthAuthToken.length + " bytes") + "}");
        PSLog.v(TAG, "continuousNonce is {"
            + (continuousNonce == null
            ? "NULL" :
            continuousNonce.length + " bytes") + "}");

        // Stays null if doVerifyAuthAuthToken throws, so null marks an exception while an empty
        // array marks a rejected step.
        byte[] avt = null;
        try {
            avt = doVerifyAuthAuthToken(serverAuthAuthToken, continuousNonce);
        } catch (Exception e) {
            PSLog.e(TAG, "doVerifyAuthAuthToken failed");
        }

        return avt;
    }
}
