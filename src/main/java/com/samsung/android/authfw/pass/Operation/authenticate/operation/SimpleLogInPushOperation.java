/*
 * Simple-login operation started by a push. It is built from push args with transaction code -1,
 * keeps the site id and encrypted site URL hash, and takes its verification type from the args.
 * The inherited AuthenticateOperation rules then decide the type that is reported. A result slot
 * is filled later through setResult.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.args.SimpleLogInPushArgs;

public class SimpleLogInPushOperation extends AuthenticateOperation {
    private final String TAG = SimpleLogInPushOperation.class.getSimpleName();

    private final String mSiteId;
    private final String mSiteUrlHashEnc;

    private ResultDataArgs mResult = null;

    public SimpleLogInPushOperation(Context context, int callingUid, int operationCode,
            SimpleLogInPushArgs simpleLoginPushArgs) {
        super(context, callingUid, operationCode, -1, simpleLoginPushArgs.getAppId(),
                simpleLoginPushArgs.getAppVer(), null, simpleLoginPushArgs.getSvcEventId(),
                simpleLoginPushArgs.getSvcBizCode(), simpleLoginPushArgs.getAuthenticator(),
                simpleLoginPushArgs.getAdditionalData());
        mSiteId = simpleLoginPushArgs.getSiteId();
        mSiteUrlHashEnc = simpleLoginPushArgs.getSiteUrlHashEnc();
        // The push's seId is stored as the Samsung event id at once. This works because the super
        // call has already set up the Operations fields.
        setSamsungEventId(simpleLoginPushArgs.getSeId());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public ResultDataArgs getResult() {
        return mResult;
    }

    public void setResult(ResultDataArgs result) {
        mResult = result;
    }

    public String getSiteId() {
        return mSiteId;
    }

    public String getSiteUrlHashEnc() {
        return mSiteUrlHashEnc;
    }
}
