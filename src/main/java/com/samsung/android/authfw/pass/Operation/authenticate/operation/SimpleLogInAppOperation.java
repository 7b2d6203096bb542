/*
 * Simple-login operation started from the app side. It is built from transaction args with
 * transaction code 142, verification type "None" and no service user id, and it keeps the CI flag,
 * encrypted session key and attachment. Later, setAuthenticateArgs checks that the app id, version
 * and event id match the authentication args, then records the authenticator and wrapped data.
 * setTransactionResult stores the expiry and sent time and prebuilds a ResultDataArgs callback
 * message. setResult fills a separate result slot.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.args.Result.SimpleLoginTransactionResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.args.SimpleLogInAuthArgs;
import com.samsung.android.authfw.pass.common.args.SimpleLogInTransactionArgs;

public class SimpleLogInAppOperation extends AuthenticateOperation {

    private final String TAG = SimpleLogInAppOperation.class.getSimpleName();

    private final boolean mIsUseCI;
    private final String mSessionKeyEnc;
    private final String mAttachment;

    private ResultDataArgs mResult = null;
    /**
     * Both stay -1 until setTransactionResult is called.
     */
    private int mExpireSec = -1;
    private long mSentTime = -1;
    private ResultDataArgs mTransactionResult;

    public SimpleLogInAppOperation(Context context, int callingUid, int operationCode,
            SimpleLogInTransactionArgs simpleLogInTrxArgs) {
        super(context, callingUid, operationCode, 142, simpleLogInTrxArgs.getAppId(),
                simpleLogInTrxArgs.getAppVer(), null, simpleLogInTrxArgs.getSvcEventId(),
                simpleLogInTrxArgs.getSvcBizCode(), "None",
                simpleLogInTrxArgs.getAdditionalData());
        mIsUseCI = simpleLogInTrxArgs.getIsUseCI();
        mSessionKeyEnc = simpleLogInTrxArgs.getSessionKeyEnc();
        mAttachment = simpleLogInTrxArgs.getAttachment();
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

    public String getSessionKeyEnc() {
        return mSessionKeyEnc;
    }

    public String getAttachment() {
        return mAttachment;
    }

    /**
     * Returns the same constant string for the site id and the site URL hash.
     * SimpleLogInPushOperation instead returns the values given in its args.
     */
    public String getSiteId() {
        return "__SPASS_PARAM_NA__";
    }

    public String getSiteUrlHashEnc() {
        return "__SPASS_PARAM_NA__";
    }

    public boolean isUseCI() {
        return mIsUseCI;
    }

    /**
     * Returns false instead of throwing when anything fails; the exception message is logged. The
     * three ID checks run before any state changes, so a mismatch leaves the operation untouched.
     * An authenticator that AuthenticatorType rejects throws from setUsedVerificationType before
     * the wrapped data is set.
     */
    public boolean setAuthenticateArgs(SimpleLogInAuthArgs simpleLoginArgs) {
        boolean result = false;

        try {
            Preconditions.checkArgument(getAppId().equals(simpleLoginArgs.getAppId()), "AppID is invalid");
            Preconditions.checkArgument(getAppVersion().equals(simpleLoginArgs.getAppVer()), "AppVer is invalid");
            Preconditions.checkArgument(getSvcEventId().equals(simpleLoginArgs.getSvcEventId()), "svcEventId is invalid");

            setUsedVerificationType(simpleLoginArgs.getAuthenticator());
            setWrappedData(simpleLoginArgs.getWrappedData());

            result = true;
        } catch (Exception e) {
            PSLog.e(TAG, "Exception - " + e.getMessage());
        }

        return result;
    }

    public ResultDataArgs getTransactionResult() {
        return mTransactionResult;
    }

    /**
     * The expiry and sent time are stored even if building the message fails; on failure
     * mTransactionResult becomes null. The message passes 4098 and 0 to ResultDataArgs.newBuilder
     * and carries the SimpleLoginTransactionResult as JSON.
     */
    public void setTransactionResult(int expireSec, long sentTime) {
        mExpireSec = expireSec;
        mSentTime = sentTime;
        try {
            // create simple login result
            SimpleLoginTransactionResult resultArgs = SimpleLoginTransactionResult
                    .newBuilder(expireSec, sentTime).build();
            // create callback message
            mTransactionResult = ResultDataArgs
                    .newBuilder(4098, 0)
                    .setAuthenticateResult(resultArgs.toJson()).build();
        } catch (Exception e) {
            PSLog.e(TAG, e.getMessage());
            mTransactionResult = null;
        }
    }

    public int getExpireSec() {
        return mExpireSec;
    }

    public long getSentTime() {
        return mSentTime;
    }
}
