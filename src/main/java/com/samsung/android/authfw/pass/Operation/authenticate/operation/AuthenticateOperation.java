/*
 * Operation for authentication that stores three FIDO token byte arrays and the verification type
 * actually used. The Operations base lacks these: its token getters return empty arrays and its
 * setters drop their input. getVerificationType checks three sources in turn: the recorded used
 * type, then the requested type for a few operation codes, then a choice made from whether wrapped
 * data is present.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;

public class AuthenticateOperation extends Operations {

    private static final String TAG = AuthenticateOperation.class.getSimpleName();
    private byte[] mFidoAuthAuthToken = null;
    private byte[] mFidoAuthAuthTokenSignature = null;
    private byte[] mFidoAuthVerifyToken = null;
    private String mUsedVerificationType = null;

    public AuthenticateOperation(Context context, int callingUid, int operationCode, int trxCode,
            String applicationId, String applicationVersion, String svcUserId, String svcEventId, String svcBizCode,
            String verificationType, String additionalData) {
        super(context, callingUid, operationCode, trxCode, applicationId, applicationVersion, svcUserId, svcEventId,
                svcBizCode, verificationType, additionalData);
    }

    public AuthenticateOperation(Context context, int callingUid, int operationCode, AuthenticateArgs args) {
        // Fixes the transaction code at 2 and takes every other field from AuthenticateArgs.
        super(context, callingUid, operationCode, 2, args.getAppId(), args.getAppVer(),
                args.getSvcUserId(), args.getSvcEventId(), args.getSvcBizCode(), args.getAuthenticator(),
                args.getAdditionalData());
    }

    @Override
    public byte[] getFidoAuthAuthToken() {
        return mFidoAuthAuthToken;
    }

    @Override
    public byte[] getFidoAuthAuthTokenSignature() {
        return mFidoAuthAuthTokenSignature;
    }

    @Override
    public byte[] getFidoAuthVerifyToken() {
        return mFidoAuthVerifyToken;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * A type recorded by setUsedVerificationType wins. Otherwise operation codes 40, 39 and 41
     * return the type given at construction. Any other code infers the type from wrapped data:
     * null gives "Fingerprint", and any non-null array, even an empty one, gives "Iris". For
     * example, operation code 5 with wrapped data set and no recorded type yields "Iris".
     */
    @Override
    public String getVerificationType() {
        String result = null;

        if (mUsedVerificationType != null) {
            PSLog.d(TAG, "Actually - " + mUsedVerificationType);
            result = mUsedVerificationType;
        } else if (getOperationCode() == 40 || getOperationCode() == 39
                || getOperationCode() == 41) {
            result = super.getVerificationType();
        } else {
            // Without an explicit type, the wrapped data decides the authenticator
            if (getWrappedData() == null) {
                PSLog.d(TAG, "byWrapped - Fingerprint");
                result = "Fingerprint";
            } else {
                PSLog.d(TAG, "byWrapped - Iris");
                result = "Iris";
            }
        }

        return result;
    }

    @Override
    public void setFidoAuthAuthToken(byte[] fidoAuthAuthToken) {
        mFidoAuthAuthToken = fidoAuthAuthToken;
    }

    @Override
    public void setFidoAuthAuthTokenSignature(byte[] fidoAuthAuthTokenSignature) {
        mFidoAuthAuthTokenSignature = fidoAuthAuthTokenSignature;
    }

    @Override
    public void setFidoAuthVerifyToken(byte[] fidoAuthVerifyToken) {
        mFidoAuthVerifyToken = fidoAuthVerifyToken;
    }

    /**
     * Preconditions.checkArgument throws IllegalArgumentException when AuthenticatorType does not
     * contain the type. In that case the previously recorded type stays in place.
     */
    @Override
    public void setUsedVerificationType(String verificationType) {
        PSLog.d(TAG, "set - " + mUsedVerificationType);
        Preconditions.checkArgument(AuthenticatorType.contains(verificationType));
        mUsedVerificationType = verificationType;
    }
}
