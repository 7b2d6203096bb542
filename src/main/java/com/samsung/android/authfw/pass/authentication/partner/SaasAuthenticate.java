/*
 * Runs a partner authentication: doSaasOperation posts the request with a callback that holds this
 * object, and doPostPassOperation then checks the server response and builds the result. The token
 * from verifyAuthAuthToken is kept in mFidoAuthVerifyToken between that check and the
 * certification token build, and complete clears it. A failed verify surfaces as
 * SignatureException, so a transaction recovery can be started while the recovery count is 0; any
 * other failure is logged and sent to the event handler as an error.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPostInfo;

import java.security.SignatureException;

public class SaasAuthenticate extends SaasOperation {

    private static final String TAG = SaasAuthenticate.class.getSimpleName();

    /**
     * Set by doProcessPostAuthenticate and read when building the certification token; null before
     * that and after complete.
     */
    private byte[] mFidoAuthVerifyToken;

    public SaasAuthenticate(int requestCode,
                            int type,
                            RpInfo rpInfo,
                            SaasPostInfo postInfo,
                            IAuthenticateListener iAuthenticateListener) {
        super(requestCode, type, rpInfo, postInfo, iAuthenticateListener);
    }

    /**
     * Returns false for an empty server result, throws SignatureException when the verify token is
     * null or empty, and returns true otherwise; if an argument check throws,
     * processPostAuthenticate turns that into false.
     */
    private boolean doProcessPostAuthenticate(String authenticateResult) throws SignatureException {

        Checks.checkArgument(getAppCertHash().length() > 0);
        Checks.checkArgument(getAppId().length() > 0);
        Checks.checkArgument(getSvcUserId().length() > 0);
        Checks.checkArgument(getSamsungEventId().length() > 0);
        Checks.checkArgument(getSvcEventId().length() > 0);
        if (authenticateResult.length() == 0) {
            PSLog.e(getTag(), "authenticateResult is invalid");
            return false;
        }

        mFidoAuthVerifyToken = verifyAuthAuthToken();
        if (mFidoAuthVerifyToken == null || mFidoAuthVerifyToken.length == 0) {
            PSLog.e(getTag(), "vaat failed");
            throw new SignatureException();
        }

        return true;
    }

    /**
     * The key scheme must be known to KeyScheme and, read as an integer, have bit 2 set: "3" gives
     * 3 & 2 = 2, so required; "1" gives 0, so not. Missing additional data or a non-numeric scheme
     * gives false.
     */
    private boolean isNonVolatileFidoAuthVerifyTokenRequired() {
        AdditionalData additionalData = getAdditionalData();

        if (additionalData == null) {
            PSLog.v(TAG, "additionalData is invalid");
            return false;
        }

        if (!KeyScheme.contains(getAdditionalData().getKeyScheme())) {
            PSLog.v(TAG, "additionalData is not allowed");
            return false;
        }

        boolean isRequired = false;
        try {
            int scheme = Integer.valueOf(getAdditionalData().getKeyScheme());
            isRequired = ((scheme & 2) == 2);
        } catch (NumberFormatException e) {
            // a non-numeric key scheme means the token is not required
        }

        return isRequired;
    }

    /**
     * Rethrows SignatureException so doPostPassOperation can try recovery, and maps every other
     * exception to false after logging it.
     */
    private boolean processPostAuthenticate(String authenticateResult) throws SignatureException {
        try {
            return doProcessPostAuthenticate(authenticateResult);
        } catch (SignatureException e) {
            throw e;
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("doProcessPostBind failed : "), getTag());
            return false;
        }
    }

    @Override
    public void complete() {
        mFidoAuthVerifyToken = null;
        super.complete();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public SamsungPassNetworkOperations.TransactionType getTransactionType() {
        return SamsungPassNetworkOperations.TransactionType.SAAS_AUTH;
    }

    @Override
    public void doSaasOperation() {
        // The response is handled through a SaasAuthenticationCallback that holds this operation.
        SamsungPassNetworkOperations.postAuthenticationRequest(
                getAppId(),
                getAppVersion(),
                getAppCertHash(),
                getSvcUserId(),
                getSvcEventId(),
                getSvcBizCode(),
                getSamsungEventId(),
                getVerificationType(),
                new SaasAuthenticationCallback(this)
        );
    }


    @Override
    public void doPostPassOperation() {
        boolean result = false;
        try {
            result = processPostAuthenticate(getServerResponse().getAuthToken());
        } catch (SignatureException e) {
            // Recovery is tried only while the count is below 1: at 0 the transaction restarts
            // with code 14 and this call ends; at 1 or more, result stays false and the error
            // below is sent.
            if (getCertificateRecoveryCount() < 1) {
                doTransactionRecovery(14);
                return;
            }
        }

        if (!result) {
            PSLog.e(getTag(), "processPostAuthenticate failed");
            KeyUtil.sendError(255, getEventHandler(), 3);
            return;
        }

        String certToken;
        try {
            CertificationToken.Builder builder = CertificationToken.newBuilder(getAppId(),
                    getAppVersion(),
                    getSvcUserId(),
                    getSvcEventId(),
                    getVerificationType(),
                    getSamsungEventId(),
                    mFidoAuthVerifyToken);

            // The auth token and its signature go into the certification token only when the key
            // scheme asks for them; otherwise both are set to null.
            if (!isNonVolatileFidoAuthVerifyTokenRequired()) {
                builder.setFidoAuthAuthToken(null);
                builder.setFidoAuthAuthTokenSignature(null);
            } else{
                builder.setFidoAuthAuthToken(getFidoAuthAuthToken());
                builder.setFidoAuthAuthTokenSignature(getFidoAuthAuthTokenSignature());
            }
            CertificationToken certificationToken = builder.build();
            certToken = certificationToken.toJson();
        } catch (Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            KeyUtil.sendError(255, getEventHandler(), 3);
            return;
        }

        // The result carries the server auth token and the certification token JSON and is posted
        // to the event handler as message 1.
        AuthenticationResult authenticationResult = AuthenticationResult.newBuilder(getServerResponse().getAuthToken())
                .setCertificationToken(certToken)
                .build();

        getEventHandler().obtainMessage(1, authenticationResult).sendToTarget();
    }

}
