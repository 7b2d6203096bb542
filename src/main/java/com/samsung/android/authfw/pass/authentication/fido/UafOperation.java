/*
 * Base for network-backed UAF steps. It holds the app identity, cert hash, event id and
 * verification type, and leaves request(), parseResponse() and sendError() to subclasses. start()
 * just calls request(); a subclass makes its network call with a UafOperationListener. That
 * listener routes a server result into parseResponse() and an error code straight into
 * sendError(). checkFidoResponse() maps a UAF status code to the 0/33/34/255 result codes also
 * used on the client side.
 */
package com.samsung.android.authfw.pass.authentication.fido;

import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.sec.android.fido.uaf.message.transport.UafStatusCode;
import com.sec.android.fido.uaf.message.transport.context.RpContext;

abstract class UafOperation {
    private final String mAppCertHash;
    private final String mAppId;
    private final String mAppVersion;
    private final String mSamsungEventId;
    private final int mVerificationType;

    /**
     * Adapts NetworkOperationResponseListener to this operation's abstract hooks; errors skip
     * parsing entirely.
     */
    public static class UafOperationListener implements NetworkOperationResponseListener {
        private final UafOperation mUafOperation;

        public UafOperationListener(UafOperation operation) {
            this.mUafOperation = operation;
        }

        public void onError(int errorCode) {
            this.mUafOperation.sendError(errorCode);
        }

        public void onResult(String result) {
            PSLog.d(this.mUafOperation.getTag(), "onResult(" + result + ")");
            this.mUafOperation.parseResponse(result);
        }
    }

    public abstract String getTag();

    public abstract void parseResponse(String response);

    public abstract void request();

    public abstract void sendError(int errorCode);

    public UafOperation(String appId, String appVersion, String appHash, String seid, int verificationType) {
        this.mAppVersion = appVersion;
        this.mAppId = appId;
        this.mSamsungEventId = seid;
        this.mAppCertHash = appHash;
        this.mVerificationType = verificationType;
    }

    // Maps a UAF status code to a result code; 0 means success
    public int checkFidoResponse(int statusCode) {
        // A code unknown to UafStatusCode is rejected here before any mapping, so the default
        // branch below only sees known codes without their own case.
        Checks.checkArgument("statusCode is invalid", UafStatusCode.contains(statusCode));
        if (!(statusCode == UafStatusCode.OK || statusCode == UafStatusCode.ACCEPTED)) {
            PSLog.e(getTag(), "UafOperation Error [" + UafStatusCode.stringValueOf(Integer.valueOf(statusCode)) + "]");
        }
        // Example: NOT_FOUND gives 33. UNACCEPTABLE_CLIENT_CAPABILITIES first deregisters the
        // authenticator for this operation's verification type and then gives 34. Any other known
        // non-success code gives 255.
        switch (statusCode) {
            case UafStatusCode.OK:
            case UafStatusCode.ACCEPTED:
                return 0;
            case UafStatusCode.NOT_FOUND:
                return 33;
            case UafStatusCode.UNACCEPTABLE_CLIENT_CAPABILITIES:
                PassAuthenticatorManager.getInstance().deregister(AuthenticatorType.stringValueOf(this.mVerificationType));
                return 34;
            default:
                return 255;
        }
    }

    public void start() {
        request();
    }

    public String getAppCertHash() {
        return this.mAppCertHash;
    }

    public String getAppId() {
        return this.mAppId;
    }

    public String getAppVersion() {
        return this.mAppVersion;
    }

    /**
     * Builds and serializes a fresh RpContext with the builder's defaults on every call.
     */
    public String getRpContext() {
        return RpContext.newBuilder().build().toJson();
    }

    public String getSamsungEventId() {
        return this.mSamsungEventId;
    }

    public int getVerificationType() {
        return this.mVerificationType;
    }
}
