/*
 * Runs the server authentication step of a SaaS login and checks its result. run() confirms that
 * the verification type is a known, enabled authenticator and then calls processFido.
 * processOperation posts the authentication body to the server; postProcessOperation parses the
 * reply, verifies the auth token and stores the verify token in the shared OperationArgs. On
 * success the arguments are registered with AuthenticateManager under the calling uid and an
 * AuthenticateResult is sent. On a signature failure the certificates are recovered and the saved
 * reply is replayed; a later signature failure drops the auth token and signature and reports 255.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import helper.KeyUtil;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.message.AuthenticateRequest;
import com.samsung.android.authfw.pass.net.message.AuthenticateResponse;
import com.samsung.android.authfw.pass.signature.Signer;

import java.security.SignatureException;

class SaasAuthenticate extends SaasOperation {
    private static final int OP_CODE = 35;
    private static final String TAG = "SaasAuthenticate";
    /**
     * Returned by getTransactionType.
     */
    private static final int TX_CODE = 12;
    /**
     * The server reply saved while certificate recovery runs, so that
     * resumeCertificatesRecoveryTransaction can replay it.
     */
    private String mAuthenticateResponse;
    private final OperationArgs mArgs;
    private final int mCallingUid;

    public SaasAuthenticate(Context context, int pid, int callingUid, OperationArgs argsOfOperation, IOperationAuthListener authListener) {
        super(context, pid, authListener);
        this.mArgs = argsOfOperation;
        this.mCallingUid = callingUid;
    }

    private boolean doProcessPostAuthenticate(String authToken) throws RemoteException, SignatureException {
        // Cleared first, so that a failure further down leaves no verify token from an earlier
        // attempt.
        mArgs.setFidoAuthVerifyToken(null);

        // Every required identifier must be non-empty. A failing check, or a null value, raises an
        // exception that processPostAuthenticate logs and turns into false.
        Checks.checkArgument(mArgs.getAppCertHash().length() > 0);
        Checks.checkArgument(mArgs.getAppId().length() > 0);
        Checks.checkArgument(mArgs.getSvcUserId().length() > 0);
        Checks.checkArgument(mArgs.getSamsungEventId().length() > 0);
        Checks.checkArgument(mArgs.getSvcEventId().length() > 0);

        // An empty token fails without any verification, which postProcessOperation reports as
        // 255.
        if (authToken.length() == 0) {
            PSLog.e(getTag(), "authenticateResult is invalid");
            return false;
        }
        byte[] fav = verifyAuthAuthToken();
        // A null or empty verify result throws SignatureException, which is what starts the
        // certificate recovery path in postProcessOperation.
        if (fav == null || fav.length == 0) {
            PSLog.e(getTag(), "vaat failed");
            throw new SignatureException();
        }

        try{
            String sdJson = mArgs.getAdditionalData();
            // When the additional data parses and Signer reports that the non-volatile verify
            // token is not required, the auth token and its signature are cleared. Parse errors
            // are logged and ignored, so in that case the tokens are kept.
            if(sdJson != null
                    && !TextUtils.isEmpty(sdJson)
                    && Signer.isNotNonVolatileFidoAuthVerifyTokenRequired(AdditionalData.fromJson(mArgs.getAdditionalData()))){
                mArgs.setFidoAuthAuthToken(null);
                mArgs.setFidoAuthAuthTokenSignature(null);
            }
        }
        catch (Exception e){
            KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
        }

        // The verify token is stored only after all checks and the token verification have passed.
        mArgs.setFidoAuthVerifyToken(fav);

        return true;
    }

    private String getSvcAuthBody() throws Exception {
        // The verification type is sent as its AuthenticatorType integer. Any exception here
        // reaches processOperation, which reports 255.
        return AuthenticateRequest.newBuilder(mArgs.getSvcUserId(), AuthenticatorType.integerValueOf(mArgs.getVerificationType()), getPartnerAuditSupport()).setSvcEventId(mArgs.getSvcEventId()).build().toJson();
    }

    public void completePrepareOperation(ReturnUafRequest request) {
        // This operation has no prepare step, so the call always throws.
        throw new IllegalStateException("run - completePrepareOperation()");
    }

    public int getCallingUid() {
        return mCallingUid;
    }

    public int getOpCode() {
        return OP_CODE;
    }

    public OperationArgs getOperationArgs() {
        return mArgs;
    }

    public String getTag() {
        return TAG;
    }

    public int getTransactionType() {
        return TX_CODE;
    }

    void postProcessOperation(String inResponse) {
        AuthenticateResponse authResponse;
        try {
            authResponse = AuthenticateResponse.fromJson(inResponse);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(getTag(), "AuthenticateResponse.fromJson(inResponse=" + inResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        // Built before verification from the reply's token and the current verification type, but
        // sent only on success.
        AuthenticateResult authenticateResult = AuthenticateResult.newBuilder(mArgs.getSvcUserId(), authResponse.getAuthToken(), mArgs.getVerificationType()).setSvcEventId(mArgs.getSvcEventId()).build();
        boolean success = false;
        try {
            success = processPostAuthenticate(authResponse.getAuthToken());
        } catch (SignatureException se){
            // Recover the certificates once and retry; otherwise drop the auth token
            if(getCertificateRecoveryCount() < 1){
                // Saved for the replay in resumeCertificatesRecoveryTransaction. The early return
                // means nothing is reported until that replay runs.
                mAuthenticateResponse = inResponse;
                sendTransactionForCertificatesRecovery(new CertificatesRecoveryTransactionListener());
                return;
            }
            else{
                // success stays false here, so the branch below reports 255.
                mArgs.setFidoAuthAuthToken(null);
                mArgs.setFidoAuthAuthTokenSignature(null);
            }
        }

        if (success) {
            // Registered before the result is sent, so the stored arguments already hold the
            // verify token by the time the caller sees success.
            AuthenticateManager.getInstance().setOperationArgs(getCallingUid(), mArgs);
            sendAuthenticateResult(authenticateResult);
        } else {
            PSLog.e(getTag(), "processPostAuthenticate failed");
            sendErrorCode(255);
        }
    }

    void processOperation() {
        try {
            sendServerRequest(SvcNetworkOperationTypes.AUTHENTICATION, getSvcAuthBody());
        } catch (Exception e) {
            String tag = getTag();
            KeyUtil.logException(e, new StringBuilder("Exception : "), tag);
            sendErrorCode(255);
        }
    }

    /**
     * SignatureException is rethrown so postProcessOperation can start certificate recovery. Any
     * other exception is logged and turned into false.
     */
    public boolean processPostAuthenticate(String authToken) throws SignatureException {
        try {
            return doProcessPostAuthenticate(authToken);
        } catch (SignatureException se) {
            throw se;
        }catch (Exception e){
            String tag = getTag();
            KeyUtil.logException(e, new StringBuilder("doProcessPostBind failed : "), tag);
        }
        return false;
    }

    @Override
    void resumeCertificatesRecoveryTransaction() {
        // Replays the saved reply; getCertificateRecoveryCount decides whether another signature
        // failure retries again or drops the tokens.
        postProcessOperation(mAuthenticateResponse);
    }

    public void run() {
        try {
            // Exceptions from either check or from processFido are logged and reported as 255.
            Checks.checkArgument("authenticatorType is invalid : " + mArgs.getVerificationType(), AuthenticatorType.contains(mArgs.getVerificationType()));
            Checks.checkArgument("[" + getOperationArgs().getVerificationType() + "] is not contains enabled authenticator list" + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList(), PassAuthenticatorManager.getInstance().isEnabled(mArgs.getVerificationType()));
            processFido();
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            sendErrorCode(255);
        }
    }
}
