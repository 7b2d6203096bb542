/*
 * Finishes a partner (SaaS) unbind after the server replies. doSaasOperation posts the unbind
 * request with a SaasAuthenticationCallback built on this object, and doPostPassOperation later
 * takes the server auth token. It removes the local key record and, when an external certificate
 * is required, obtains a verify token. That token is kept in mFidoAuthVerifyToken until
 * doPostPassOperation wraps it in a CertificationToken, and complete clears it. A
 * SignatureException is the only failure that can start one transaction recovery; every other
 * failure is reported as an error.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPostInfo;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.authfw.pass.storage.db.KeyInfo;

import java.security.SignatureException;

public class SaasUnbind extends SaasOperation {
    private static final String TAG = "SaasUnbind";

    /**
     * Set only when isExternalCertificateRequired() holds and verification gave a non-empty token;
     * a non-null value makes doPostPassOperation attach a CertificationToken JSON to the result.
     */
    private byte[] mFidoAuthVerifyToken;

    public SaasUnbind(final int requestCode, final int verificationType,
                      final RpInfo rpInfo, final SaasPostInfo postInfo,
                      final IAuthenticateListener listener) {
        super(requestCode, verificationType, rpInfo, postInfo, listener);
    }

    private boolean doProcessPostUnbind(final String authToken) throws SignatureException {
        Checks.checkArgument(getAppCertHash().length() > 0);
        Checks.checkArgument(getAppId().length() > 0);
        Checks.checkArgument(getSvcUserId().length() > 0);
        Checks.checkArgument(getSamsungEventId().length() > 0);
        Checks.checkArgument(getSvcEventId().length() > 0);

        // An empty token is an ordinary failure (false), not a SignatureException, so it never
        // leads to recovery.
        if (authToken.length() == 0) {
            PSLog.e(getTag(), "authToken is invalid");
            return false;
        }

        // A failed removal only logs a warning and the unbind still goes on, so a missing local
        // record does not block it.
        if (!KeyInfoStorage.remove(new KeyInfo(getGroupId(), getAppCertHash(), getSvcUserId(), AuthenticatorType.stringValueOf(getVerificationType())))) {
            PSLog.w(getTag(), "dks");
        }

        if (isExternalCertificateRequired()) {
            mFidoAuthVerifyToken = verifyAuthAuthToken();
            // A null or empty verify token is raised as SignatureException so that
            // doPostPassOperation can try certificate recovery.
            if (mFidoAuthVerifyToken == null || mFidoAuthVerifyToken.length == 0) {
                PSLog.e(getTag(), "vaat failed");
                throw new SignatureException();
            }
        }

        return true;
    }

    /**
     * Passes SignatureException through unchanged for the recovery path, and turns any other
     * exception into a logged false.
     */
    private boolean processPostUnbind(final String authToken) throws SignatureException {
        try {
            return doProcessPostUnbind(authToken);
        } catch (SignatureException e) {
            throw e;
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("doProcessPostUnbind failed : "), getTag());
            return false;
        }
    }

    @Override
    public void complete() {
        mFidoAuthVerifyToken = null;
        super.complete();
    }

    @Override
    public void doPostPassOperation() {
        boolean isSuccessful;

        try {
            isSuccessful = processPostUnbind(getServerResponse().getAuthToken());
        } catch (SignatureException e) {
            // Recovery runs only while the recovery count is below 1, so a second signature
            // failure falls through to the error report.
            if (getCertificateRecoveryCount() < 1) {
                doTransactionRecovery(14);
                return;
            }
            isSuccessful = false;
        }

        if (!isSuccessful) {
            PSLog.e(getTag(), "processPostBind failed");
            KeyUtil.sendMessage(255, getEventHandler(), 3);
            return;
        }

        String fidoAuthVerifyToken = null;

        // Non-null only when the external certificate step ran; otherwise the result goes out
        // without a certification token.
        if (mFidoAuthVerifyToken != null) {
            try {
                CertificationToken token = CertificationToken.newBuilder(getAppId(), getAppVersion(), getSvcUserId(), getSvcEventId(), getVerificationType(), getSamsungEventId(), mFidoAuthVerifyToken).build();
                fidoAuthVerifyToken = token.toJson();
            } catch (Exception e) {
                PSLog.e(getTag(), "Exception : " + e.getMessage());
                KeyUtil.sendMessage(255, getEventHandler(), 3);
                return;
            }
        }

        // The result always carries the server auth token; the certification token stays null when
        // no external certificate was required.
        AuthenticationResult result = AuthenticationResult.newBuilder(getServerResponse().getAuthToken()).setCertificationToken(fidoAuthVerifyToken).build();
        getEventHandler().obtainMessage(1, result).sendToTarget();
    }

    @Override
    public SamsungPassNetworkOperations.TransactionType getTransactionType() {
        return SamsungPassNetworkOperations.TransactionType.SAAS_UNBIND;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doSaasOperation() {
        SamsungPassNetworkOperations.postUnbindRequest(getAppId(), getAppVersion(), getAppCertHash(), getSvcUserId(), getSvcEventId(), getSvcBizCode(), getSamsungEventId(), getVerificationType(), new SaasAuthenticationCallback(this));
    }
}
