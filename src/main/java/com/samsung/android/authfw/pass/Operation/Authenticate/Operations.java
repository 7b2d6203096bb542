/*
 * Base for the authenticate-flow steps. It captures the operation's context, codes, app identity,
 * server event id and authenticator type, runs the step on a background thread, and sends errors
 * back to the owning operation. Subclasses supply the connection and the log tag.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Networks.PassConnection;

import java.util.concurrent.Executors;

abstract class Operations implements Operation {
    protected Context mContext;
    protected AuthenticateOperation mPresentOperation = null;
    protected int mOperationCode;
    protected String mAuthenticatorType = null;

    protected String mApplicationId;
    protected String mApplicationVersion;
    protected String mApplicationCert;
    protected String mServerEventId;

    protected abstract PassConnection getConnection();

    /**
     * Values are read from the operation once, here, so this step does not see later changes made
     * on the operation. A null operation throws IllegalArgumentException.
     */
    public Operations(AuthenticateOperation operation) {
        if (operation == null) {
            PSLog.e(getTag(), "Operation is null");
            throw new IllegalArgumentException("Operation is null");
        }

        mPresentOperation = operation;
        mContext = mPresentOperation.getContext();
        mOperationCode = mPresentOperation.getOperationCode();
        mApplicationId = mPresentOperation.getApplicationId();
        mApplicationVersion = mPresentOperation.getApplicationVersion();
        mApplicationCert = mPresentOperation.getApplicationCert();
        mServerEventId = mPresentOperation.getServerEventId();
        mAuthenticatorType = mPresentOperation.getAuthenticator();
    }

    /**
     * Only the context is set; the fields that come from the operation keep their defaults.
     */
    public Operations(Context context) {
        if (context == null) {
            PSLog.e(getTag(), "Context is null");
            throw new IllegalArgumentException("Context is null");
        }

        mContext = context;
    }

    @Override
    public void execute() {
        PSLog.i(getTag(), "[1][1]");
        PSLog.v(getTag(), "Enter execute()");
        // Each call starts this step's run on a new single-thread executor, so execute returns at
        // once.
        Executors.newSingleThreadExecutor().execute(this);
        PSLog.v(getTag(), "Exit execute()");
    }

    public void sendErrorCode(int errorCode) {
        PSLog.i(getTag(), "[1][2][" + errorCode + "]");
        mPresentOperation.sendErrorCode(errorCode);
    }

    protected abstract String getTag();

    /**
     * getConnection must already return a non-null connection, so subclasses call this only after
     * creating theirs.
     */
    protected void setCommonServerParameter() {
        getConnection().setAppHeader(mApplicationId, mApplicationCert, mApplicationVersion);
        getConnection().setSeIdQuery(mServerEventId);
    }
}
