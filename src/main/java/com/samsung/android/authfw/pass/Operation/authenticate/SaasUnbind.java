/*
 * Unbinds a service user's key. `run()` checks the verification type and calls the inherited
 * `processFido()`. `processOperation()` sends an UNBIND request built from the user id,
 * verification type and partner-audit flag. `postProcessOperation()` parses the reply, builds the
 * result, and calls `processPostUnbind`. That removes the stored key info and, when an external
 * certificate is required, verifies the auth token and puts the verify token into the arguments. A
 * `SignatureException` there starts one certificate recovery, and the saved raw reply is then
 * replayed without contacting the server again.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.os.RemoteException;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.message.UnbindRequest;
import com.samsung.android.authfw.pass.net.message.UnbindResponse;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.pass.PassCallback;

import java.security.SignatureException;

class SaasUnbind extends SaasOperation {

    private static final String TAG = SaasUnbind.class.getSimpleName();
    /**
     * Shares transaction code 11 with `SaasPreUnbind`; `OP_CODE` 37 distinguishes the unbind
     * itself.
     */
    private static final int TX_CODE = 11;
    private static final int OP_CODE = 37;

    // Arguments
    private final OperationArgs mArgs;
    private final int mCallingUid;

    // Arguments for resuming
    private String mUnbindResponse;

    SaasUnbind(final Context context, final int callingUid,
               final OperationArgs args, final PassCallback callback) {
        super(context, callback);
        mArgs = args;
        mCallingUid = callingUid;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    int getTransactionType() {
        return TX_CODE;
    }

    @Override
    int getCallingUid() {
        return mCallingUid;
    }

    @Override
    OperationArgs getOperationArgs() {
        return mArgs;
    }

    @Override
    void completePrepareOperation(final ReturnUafRequest returnUafRequest) {
        // Unbind has no prepare phase here; a call to this method throws.
        throw new AssertionError("completePrepareOperation()");
    }

    @Override
    void processOperation() {
        try {
            // Any exception while building or sending the request ends the operation with error
            // 255.
            final String unbindBody = getUnbindBody();
            sendServerRequest(SvcNetworkOperationTypes.UNBIND, unbindBody);
        } catch (final Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    @Override
    void postProcessOperation(final String responseString) {
        final UnbindResponse unbindResponse;
        try {
            // Any `IllegalArgumentException` or `IllegalStateException` from parsing ends the
            // operation with error 255 before key info is touched.
            unbindResponse = UnbindResponse.fromJson(responseString);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(getTag(), "UnbindResponse.fromJson(inResponse=" + responseString + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        final AuthenticateResult authenticateResult = AuthenticateResult.newBuilder(mArgs.getSvcUserId(), unbindResponse.getAuthToken(), mArgs.getVerificationType())
                .setSvcEventId(mArgs.getSvcEventId()).build();

        boolean returnValue;
        try {
            returnValue = processPostUnbind(authenticateResult.getSvcAuthToken());
        } catch (SignatureException e) {
            // Only the first signature failure starts recovery. A later one sets `returnValue` to
            // false, and the operation ends with error 255.
            if (getCertificateRecoveryCount() < 1) {
                // save mUnbindResponse in order to resume SaasUnbind
                mUnbindResponse = responseString;
                final CertificatesRecoveryTransactionListener listener = new CertificatesRecoveryTransactionListener();
                sendTransactionForCertificatesRecovery(listener);
                return;
            }
            returnValue = false;
        }

        if (!returnValue) {
            PSLog.e(getTag(), "processPostBind failed");
            sendErrorCode(255);
            return;
        }
        // When this flag is set, the arguments, now holding the new verify token, are registered
        // with `AuthenticateManager` for the caller's uid.
        if (getIsExternalCertificateRequired()) {
            AuthenticateManager.getInstance().setOperationArgs(getCallingUid(), mArgs);
        }
        sendAuthenticateResult(authenticateResult);
    }

    @Override
    void resumeCertificatesRecoveryTransaction() {
        // Replays post-processing with the saved reply, so the UNBIND request is not sent a second
        // time. Key removal is attempted again on the replay.
        postProcessOperation(mUnbindResponse);
    }

    @Override
    public void run() {
        try {
            Preconditions.checkArgument(AuthenticatorType.contains(mArgs.getVerificationType()),
                    "authenticatorType is invalid : " + mArgs.getVerificationType());
            Preconditions.checkArgument(PassAuthenticatorManager.getInstance()
                            .isEnabled(mArgs.getVerificationType()),
                    "Not enabled authenticator : " + PassAuthenticatorManager.getInstance()
                            .getEnabledAuthenticatorList());
            processFido();
        } catch (final Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    @Override
    int getOpCode() {
        return OP_CODE;
    }

    /**
     * Passes `SignatureException` through for recovery; every other exception, including failed
     * `checkState` calls, becomes false.
     */
    boolean processPostUnbind(final String authToken) throws SignatureException {
        try {
            return doProcessPostUnbind(authToken);
        } catch (final SignatureException e) {
            throw e;
        } catch (final Exception e) {
            PSLog.e(getTag(), "doProcessPostUnbind failed : " + e.getMessage());
            return false;
        }
    }

    private boolean doProcessPostUnbind(final String authToken) throws RemoteException, SignatureException {
        // Remove sensitive data.
        mArgs.setFidoAuthVerifyToken(null);
        // Check Arguments.
        Preconditions.checkState(mArgs.getAppCertHash().length() > 0);
        Preconditions.checkState(mArgs.getAppId().length() > 0);
        Preconditions.checkState(mArgs.getSvcUserId().length() > 0);
        Preconditions.checkState(mArgs.getSamsungEventId().length() > 0);
        Preconditions.checkState(mArgs.getSvcEventId().length() > 0);
        // An empty token returns false; a null token throws, which `processPostUnbind` reports as
        // false.
        if (authToken.length() == 0) {
            PSLog.e(getTag(), "authToken is invalid");
            return false;
        }
        // If removal reports false, only a warning is logged and the unbind still succeeds.
        if (!KeyInfoStorage.remove(mArgs)) {
            PSLog.w(getTag(), "dks");
        }
        // The auth token is verified only on this path. A null or empty verify token throws
        // `SignatureException`, which lets `postProcessOperation()` start recovery.
        if (isExternalCertificateRequired()) {
            final byte[] fidoAuthVerificationToken = verifyAuthAuthToken();
            if (fidoAuthVerificationToken == null || fidoAuthVerificationToken.length == 0) {
                PSLog.e(getTag(), "vaat failed");
                throw new SignatureException();
            }
            mArgs.setFidoAuthAuthToken(null);
            mArgs.setFidoAuthAuthTokenSignature(null);
            mArgs.setFidoAuthVerifyToken(fidoAuthVerificationToken);
            setIsExternalCertificateRequired();
        } else {
            mArgs.setFidoAuthAuthToken(null);
            mArgs.setFidoAuthAuthTokenSignature(null);
        }
        return true;
    }

    private String getUnbindBody() throws Exception {
        // The unbind body carries no assertion or certificate flags, only the user id,
        // verification type, audit flag and service event id.
        final boolean isPartnerAuditSupport = getPartnerAuditSupport();

        return UnbindRequest.newBuilder(mArgs.getSvcUserId(), AuthenticatorType.integerValueOf(mArgs.getVerificationType()), isPartnerAuditSupport)
                .setSvcEventId(mArgs.getSvcEventId())
                .build().toJson();
    }
}
