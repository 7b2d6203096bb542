/*
 * Asks the trusted authenticator to verify a server auth token assertion, optionally bound to a
 * nonce, and returns the auth verify token from its response. The command must finish with an OK
 * status and a non-empty token. Every exception becomes an empty array, so an empty result is the
 * only failure signal.
 */
package com.samsung.android.authfw.pass.signature;

import helper.KeyUtil;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvServerAuthAuthTokenAssertion;
import com.samsung.android.authfw.trustzone.tlv.TlvVerifyAuthAuthTokenCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvVerifyAuthAuthTokenResponse;
import com.samsung.android.authfw.tz.TrustedAuthenticator;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.util.ByteArrayUtil;

public class TokenVerifier {
    private static final String TAG = TokenVerifier.class.getSimpleName();

    public static byte[] verifyAuthAuthToken(byte[] serverAuthAuthTokenAssertion) {
        // Passes a null nonce, so the builder receives null from getTlvNonce.
        return verifyAuthAuthToken(serverAuthAuthTokenAssertion, null);
    }

    public static byte[] verifyAuthAuthToken(byte[] serverAuthAuthTokenAssertion, byte[] nonce) {
        try {
            TlvVerifyAuthAuthTokenResponse tvatr =
                    doVerifyAuthAuthToken(serverAuthAuthTokenAssertion, nonce);
            byte[] avt = tvatr.getTlvAuthVerifyToken().getAuthVerifyToken();
            Preconditions.checkState(ByteArrayUtil.isNotEmpty(avt), "avt is null");
            return avt;
        } catch (Exception e) {
            KeyUtil.logFailure(e, new StringBuilder("doVerifyAuthAuthToken failed : "), TAG);
        }
        return new byte[0];
    }

    private static TlvVerifyAuthAuthTokenResponse doVerifyAuthAuthToken(byte[] serverAuthAuthTokenAssertion,
            byte[] rpNonce) {
        PSLog.i(TAG, "vaat start");
        // A null or empty assertion fails before the authenticator is called.
        Preconditions.checkArgument(ByteArrayUtil.isNotEmpty(serverAuthAuthTokenAssertion), "input data is invalid");
        TlvVerifyAuthAuthTokenResponse tvatr = new TlvVerifyAuthAuthTokenResponse(
                TrustedAuthenticator.execute(createTlvVerifyAuthAuthCommand(serverAuthAuthTokenAssertion, rpNonce)));
        // A non-OK status throws with its numeric code in the message, and the public method
        // converts that into an empty array.
        Preconditions.checkState(TrustedAuthenticator.isStatusOk(tvatr.getTlvStatusCode()),
                "process failed : " + tvatr.getTlvStatusCode().getStatusCode());
        return tvatr;
    }

    private static TlvVerifyAuthAuthTokenCommand createTlvVerifyAuthAuthCommand(byte[] serverAuthAuthTokenAssertion,
            byte[] nonce) {
        return TlvVerifyAuthAuthTokenCommand.newBuilder(
                new TlvServerAuthAuthTokenAssertion(serverAuthAuthTokenAssertion))
                .setTlvNonce(getTlvNonce(nonce))
                .build();
    }

    /**
     * A null nonce stays null rather than becoming a TLV.
     */
    private static TlvNonce getTlvNonce(byte[] nonce) {
        return nonce == null ? null : TlvNonce.newBuilder(nonce).build();
    }
}
