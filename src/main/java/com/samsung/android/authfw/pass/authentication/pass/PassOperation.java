/*
 * Shared base for the Pass operations in this package: it fixes the app identity passed to
 * AuthenticateOperation and delivers results to the caller's IAuthenticateListener. Both send
 * methods wrap the listener call in a Runnable and post it to a Handler on the main looper.
 * Listeners are therefore always called on the main thread, while the operation's own steps run on
 * its worker handler.
 */
package com.samsung.android.authfw.pass.authentication.pass;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;

abstract class PassOperation extends AuthenticateOperation {
    /**
     * The caller's listener, handed to every runner; all results of this operation go to this one
     * object.
     */
    private final IAuthenticateListener mPassListener;

    /**
     * Holds one authentication result in final fields taken when it is posted, then calls
     * onAuthenticationFinished when the main looper runs it.
     */
    public static final class SendAuthenticationResultRunner implements Runnable {
        private final IAuthenticateListener mListener;
        private final int mErrorCode;
        private final AuthenticationResult mResult;
        private final int mRequestCode;

        public SendAuthenticationResultRunner(int requestCode, int errorCode, AuthenticationResult result, IAuthenticateListener passListener, int unused) {
            this(requestCode, errorCode, result, passListener);
        }

        private SendAuthenticationResultRunner(int requestCode, int errorCode, AuthenticationResult result, IAuthenticateListener passListener) {
            this.mRequestCode = requestCode;
            this.mErrorCode = errorCode;
            this.mResult = result;
            this.mListener = passListener;
        }

        @Override
        public void run() {
            this.mListener.onAuthenticationFinished(this.mRequestCode, this.mErrorCode, this.mResult);
        }
    }

    /**
     * Prepare-phase counterpart that calls onPrepareFinished; PrepareOperation passes a null
     * PrepareAuthResult on error.
     */
    public static final class SendPrepareResultRunner implements Runnable {
        private final IAuthenticateListener mListener;
        private final int mErrorCode;
        private final PrepareAuthResult mResult;
        private final int mRequestCode;

        public SendPrepareResultRunner(int requestCode, int errorCode, PrepareAuthResult result, IAuthenticateListener passListener, int unused) {
            this(requestCode, errorCode, result, passListener);
        }

        private SendPrepareResultRunner(int requestCode, int errorCode, PrepareAuthResult result, IAuthenticateListener passListener) {
            this.mRequestCode = requestCode;
            this.mErrorCode = errorCode;
            this.mResult = result;
            this.mListener = passListener;
        }

        @Override
        public void run() {
            this.mListener.onPrepareFinished(this.mRequestCode, this.mErrorCode, this.mResult);
        }
    }

    public PassOperation(int requestCode, int verificationType, IAuthenticateListener passListener) {
        // The app id is a fixed string, the version is this app's version name, and the
        // certificate hash is computed for this app's own package name. No caller identity enters
        // here.
        super(requestCode, "AKSOKJQFJOILJLK3", PassInjection.getVersionName(), PackageVerifier.getAppCertificationHash(PassInjection.getAppContext().getPackageName()), verificationType);
        this.mPassListener = passListener;
    }

    @Override
    public SamsungPassNetworkOperations.TransactionType getTransactionType() {
        // Subclasses that do not override this, such as PrepareSimpleLogIn, PrepareWebAuthenticate
        // and PrepareWebBind, throw AssertionError if it is called.
        throw new AssertionError();
    }

    public void sendAuthenticationResult(int errorCode, AuthenticationResult result) {
        // A new main-looper Handler is made on each call. The request code is read now and sent
        // with the result so the listener can match it to its request.
        new Handler(Looper.getMainLooper()).post(new SendAuthenticationResultRunner(getRequestCode(), errorCode, result, this.mPassListener, 0));
    }

    public void sendPrepareResult(int errorCode, PrepareAuthResult result) {
        new Handler(Looper.getMainLooper()).post(new SendPrepareResultRunner(getRequestCode(), errorCode, result, this.mPassListener, 0));
    }
}
