/*
 * Runs the Mwbi bind step. run checks that the verification type is known and enabled and calls
 * processFido, and processOperation first runs processPreBind, posting the bind body to MBI_BIND
 * only if that passes. postProcessOperation parses the reply, checks the encrypted token with
 * processPostBind and sends it to the caller, storing the args in AuthenticateManager only when an
 * external certificate is required. A signature failure in processPreBind triggers one certificate
 * recovery, after which resumeCertificatesRecoveryTransaction runs processOperation again from the
 * start. Failures report error code 255.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.message.MwbiBindRequest;
import com.samsung.android.authfw.pass.net.message.MwbiResponse;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.pass.PassCallback;

import java.security.SignatureException;

class MwbiBind extends SaasBind {

    private static final String TAG = MwbiBind.class.getSimpleName();
    private static final int OP_CODE = 4102;

    private final MwbiOperationArgs mArgs;

    MwbiBind(final Context context, final int callingUid, final MwbiOperationArgs args, final PassCallback callback) {
        super(context, callingUid, args, callback);
        mArgs = args;
    }

    private String getBindBody() throws Exception {

        // Asks the server for the device root key certificate only when none is stored;
        // TextUtils.isEmpty is true for both null and an empty string, so either of those stored
        // values sets the flag.
        return MwbiBindRequest.newBuilder(mArgs.getSiteId(), mArgs.getSiteUrlHashEnc(), mArgs.getSvcEventId(),
                AuthenticatorType.integerValueOf(mArgs.getVerificationType()), getPartnerAuditSupport()).
                setNeedDeviceRootKeyCert(TextUtils.isEmpty(SettingStorage.getDRKCert())).build().toJson();
    }

    @Override
    int getOpCode() {
        return OP_CODE;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    void postProcessOperation(String inResponse) {
        MwbiResponse response;

        try {
            response = MwbiResponse.fromJson(inResponse);
        } catch (IllegalArgumentException |IllegalStateException e) {
            PSLog.e(TAG, "MwbiResponse.fromJson(inResponse=" + inResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        // processPostBind has no recovery path here, so a false result ends with error 255 and no
        // token is sent.
        boolean result = processPostBind(response.getAuthTokenEnc());
        if (!result) {
            PSLog.e(TAG, "processPostBind failed");
            sendErrorCode(255);
            return;
        }

        // Args are kept per calling uid only when getIsExternalCertificateRequired is true;
        // otherwise nothing is stored for later operations.
        if (getIsExternalCertificateRequired()) {
            AuthenticateManager.getInstance().setOperationArgs(getCallingUid(), mArgs);
        }

        sendAuthTokenEnc(response.getAuthTokenEnc());
    }

    @Override
    void processOperation() {
        boolean result = false;
        try {
            result = processPreBind();
        } catch (SignatureException e) {
            // Recover the certificates once, then run this operation again
            if (getCertificateRecoveryCount() < 1) {
                // Nothing is saved before recovery because the retry runs processPreBind again in
                // full; with a recovery count of 1 or more, the failure is final.
                sendTransactionForCertificatesRecovery(new SaasOperation.CertificatesRecoveryTransactionListener());
                return;
            }

            result = false;
        }

        if (!result) {
            PSLog.e(TAG, "processPreBind failed");
            sendErrorCode(255);
            return;
        }

        // The request is sent only after the pre-bind check passed; an exception while building or
        // sending the body reports error 255.
        try {
            sendServerRequest(SvcNetworkOperationTypes.MBI_BIND, getBindBody());
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    @Override
    void resumeCertificatesRecoveryTransaction() {
        // Restarts from processPreBind rather than replaying a response, because the signature
        // failure happens before any server request is made.
        processOperation();
    }

    @Override
    public void run() {
        try {
            Preconditions.checkArgument(AuthenticatorType.contains(getOperationArgs().getVerificationType()), "authenticatorType is invalid : " + getOperationArgs().getVerificationType());
            Preconditions.checkArgument(PassAuthenticatorManager.getInstance().isEnabled(getOperationArgs().getVerificationType()), "Not enabled authenticator : " + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
            processFido();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
}
