/*
 * Service bind operation built from AuthenticateArgs with transaction code 10. It holds three
 * strings, each null until its setter is called: a bind assertion, a device root key certificate
 * and a user key certificate.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;

public class SvcBindOperation extends SvcOperations {

    private static final String TAG = SvcBindOperation.class.getSimpleName();
    private String mBindAssertion = null;
    private String mDeviceRootKeyCert = null;
    private String mUserKeyCert = null;


    public SvcBindOperation(Context context, int callingUid, int operationCode, AuthenticateArgs args) {
        super(context, callingUid, operationCode, 10, args.getAppId(), args.getAppVer(),
                args.getSvcUserId(), args.getSvcEventId(), args.getSvcBizCode(), args.getAuthenticator(),
                args.getAdditionalData());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public String getBindAssertion() {
        return mBindAssertion;
    }

    public void setBindAssertion(String bindAssertion) {
        mBindAssertion = bindAssertion;
    }

    public String getDeviceRootKeyCert() {
        return mDeviceRootKeyCert;
    }

    public void setDeviceRootKeyCert(String deviceRootKeyCert) {
        mDeviceRootKeyCert = deviceRootKeyCert;
    }

    public String getUserKeyCert() {
        return mUserKeyCert;
    }

    public void setUserKeyCert(String userKeyCert) {
        mUserKeyCert = userKeyCert;
    }

    /**
     * Logs and returns the type given at construction, read through getDefinedVerificationType.
     */
    @Override
    public String getVerificationType() {
        PSLog.d(TAG, "define - " + getDefinedVerificationType());
        return getDefinedVerificationType();
    }

    /**
     * Every call throws AssertionError, so no code path that records a used verification type may
     * run on this class.
     */
    @Override
    public void setUsedVerificationType(String verificationType) {
        throw new AssertionError("Not support api");
    }
}
