/*
 * Binder service for face identification, kept as a single process-wide instance. startIdentify
 * checks that face is supported and enabled and that no identification is running, then marks one
 * as running with a fresh CancellationSignal and starts BioFaceManager.authenticate.
 * AuthenticateListener turns each biometric callback into an Intent, with an OPERATION code and
 * extras, and sends it to the caller's remote listener. Error, failure and success end the session
 * through completeIdentify; help messages leave it running. cancelIdentify cancels the signal of
 * the running session.
 */
package com.samsung.android.authfw.pass.authenticator;

import android.content.Intent;
import android.os.CancellationSignal;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFaceManager;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.logger.PSLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class FaceprintManager extends IFaceprintManager.Stub {
    private static final String TAG = FaceprintManager.class.getSimpleName();
    /**
     * OPERATION codes: 0 success, 1 error, 2 help, 3 fail.
     */
    private static final int sOp_Success = 0;
    private static final int sOp_Error = 1;
    private static final int sOp_Help = 2;
    private static final int sOp_Fail = 3;
    private static final String OPERATION = "OPERATION";
    private static final String ERROR_STRING = "ERROR_STRING";
    private static final String ERROR_CODE = "ERROR_CODE";
    private static final String HELP_STRING = "HELP_STRING";
    private static final String HELP_CODE = "HELP_CODE";
    private static final String WRAPPED_DATA = "WRAPPED_DATA";
    private static FaceprintManager INSTANCE;
    private BioFaceManager bioFaceManager;
    /**
     * Marks a running identification. It is set only inside the locked block of startIdentify and
     * cleared by completeIdentify.
     */
    private AtomicBoolean mOnIdentify = new AtomicBoolean(false);
    /**
     * Non-null only while an identification is running.
     */
    private CancellationSignal mAuthCancellationSignal;

    private FaceprintManager() {}

    public static synchronized FaceprintManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FaceprintManager();
        }
        return INSTANCE;
    }

    /**
     * Synchronized like cancelIdentify, so a cancel never sees the flag set while the signal is
     * already cleared.
     */
    private synchronized void completeIdentify() {
        mOnIdentify.set(false);
        mAuthCancellationSignal = null;
        bioFaceManager = null;
    }

    private boolean isOnIdentify() {
        return mOnIdentify.get();
    }

    /**
     * A fail result carries only OPERATION = 3, with no code or text.
     */
    private void sendFail(IFaceprintAuthenticateListener rlt) {
        Intent rltIntent = new Intent();
        rltIntent.putExtra(OPERATION, sOp_Fail);
        sendResult(rltIntent, rlt);
    }

    private void sendResult(Intent intent, IFaceprintAuthenticateListener rlt) {
        PSLog.v(TAG, "sendResult");
        // A RemoteException from the caller's listener is logged and swallowed, so the callback
        // code that follows, such as completeIdentify, still runs.
        try {
            rlt.onAuthenticationResult(intent);
        } catch (RemoteException e) {
            PSLog.e(TAG, "RemoteException : " + e.getMessage());
        }
    }

    @Override
    public synchronized boolean cancelIdentify() throws RemoteException {
        PSLog.v(TAG, "cancelIdentify");
        // Returns true only when a session is running; otherwise there is no signal to cancel.
        if (isOnIdentify()) {
            PSLog.v(TAG, "cancel");
            mAuthCancellationSignal.cancel();
            return true;
        }
        return false;
    }

    @Override
    public boolean isEnabled() throws RemoteException {
        PSLog.v(TAG, "isEnabled");
        // Enabled needs both isSupported and an entry in the enabled list.
        return isSupported() &&
               PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList().contains("Faceprint");
    }

    @Override
    public boolean isSupported() throws RemoteException {
        PSLog.v(TAG, "isSupported");
        // Needs both the device face feature and an entry in the supported list.
        return Feature.isSupportFace() &&
               PassAuthenticatorManager.getInstance().getSupportedAuthenticatorList().contains("Faceprint");
    }

    @Override
    public void startIdentify(byte[] challenge, IFaceprintAuthenticateListener rlt) throws RemoteException {
        PSLog.v(TAG, "startIdentify");
        if (!Feature.isSupportFace() && PassAuthenticatorManager.getInstance().getSupportedAuthenticatorList()
                .contains("Faceprint")) {
            PSLog.w(TAG, "Not support face authenticator");
            sendFail(rlt);
            return;
        }
        // A face authenticator missing from the enabled list is refused with a fail result.
        if (!PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList()
                .contains("Faceprint")) {
            PSLog.w(TAG, "Not enabled face authenticator");
            sendFail(rlt);
            return;
        }
        // Unlocked early check; it is repeated under the lock below because another call may start
        // in between.
        if (isOnIdentify()) {
            PSLog.w(TAG, "Operation is already started");
            sendFail(rlt);
            return;
        }
        // The flag is set before the face manager is created, so a request arriving during
        // creation is turned away.
        // A fresh signal for each identification, so cancelIdentify reaches only the current one.
        final CancellationSignal cancellationSignal;
        // Test and set happen together under the monitor, so only one of two concurrent calls can
        // claim the session; the local copy is the signal passed to authenticate.
        synchronized (this) {
            if (isOnIdentify()) {
                cancellationSignal = null;
            } else {
                mOnIdentify.set(true);
                mAuthCancellationSignal = new CancellationSignal();
                cancellationSignal = mAuthCancellationSignal;
            }
        }
        if (cancellationSignal == null) {
            PSLog.w(TAG, "Operation is already started");
            sendFail(rlt);
            return;
        }
        // If creation fails, the session must be released as well as reported.
        bioFaceManager = PassInjection.getBiometricsManager().createBioFaceManager(PassInjection.getAppContext());
        if (bioFaceManager == null) {
            PSLog.e(TAG, "bioFaceManager is null");
            sendFail(rlt);
            // release the identify state so later requests are not blocked
            completeIdentify();
            return;
        }
        AuthenticateListener authenticationCallback =
                new AuthenticateListener(this, rlt);
        // From here on, results arrive only through the listener callbacks.
        bioFaceManager.authenticate(challenge, cancellationSignal, authenticationCallback);
    }

    /**
     * Binds one identification to the remote listener that asked for it and translates each
     * biometric callback into a result Intent.
     */
    public static class AuthenticateListener implements BioFaceManager.AuthenticationCallback {
        private final FaceprintManager mFaceprintManager;
        private final IFaceprintAuthenticateListener mFacePrintAuthenticateListener;

        public AuthenticateListener(FaceprintManager fm, IFaceprintAuthenticateListener l) {
            mFaceprintManager = fm;
            mFacePrintAuthenticateListener = l;
        }

        @Override
        public void onAuthenticationError(int i, CharSequence charSequence) {
            PSLog.w(TAG, "oAE(" + i + ")");
            Intent rltIntent = new Intent();
            rltIntent.putExtra(OPERATION, sOp_Error);
            rltIntent.putExtra(ERROR_CODE, i);
            // Null or empty text is sent as "", so the ERROR_STRING extra always holds a String.
            rltIntent.putExtra(ERROR_STRING, TextUtils.isEmpty(charSequence) ? "" : charSequence.toString());
            mFaceprintManager.sendResult(rltIntent, mFacePrintAuthenticateListener);
            // Sent first, then the session ends, so an error also frees the manager for the next
            // startIdentify.
            mFaceprintManager.completeIdentify();
        }

        @Override
        public void onAuthenticationFailed() {
            PSLog.w(TAG, "oAF()");
            mFaceprintManager.sendFail(mFacePrintAuthenticateListener);
            mFaceprintManager.completeIdentify();
        }

        @Override
        public void onAuthenticationHelp(int i, CharSequence charSequence) {
            PSLog.w(TAG, "oAH(" + i + ")");
            Intent rltIntent = new Intent();
            rltIntent.putExtra(OPERATION, sOp_Help);
            rltIntent.putExtra(HELP_CODE, i);
            rltIntent.putExtra(HELP_STRING, TextUtils.isEmpty(charSequence) ? "" : charSequence.toString());
            // Help does not call completeIdentify, so the session stays open for later callbacks.
            mFaceprintManager.sendResult(rltIntent, mFacePrintAuthenticateListener);
        }

        @Override
        public void onAuthenticationSucceeded(byte[] registryBlob) {
            if (registryBlob == null) {
                // A null blob becomes an empty array, so the log shows "oAS(0)" and WRAPPED_DATA
                // is never null.
                registryBlob = new byte[0];
            }
            PSLog.i(TAG, "oAS(" + registryBlob.length + ")");
            Intent rltIntent = new Intent();
            rltIntent.putExtra(OPERATION, sOp_Success);
            rltIntent.putExtra(WRAPPED_DATA, registryBlob);
            mFaceprintManager.sendResult(rltIntent, mFacePrintAuthenticateListener);
            mFaceprintManager.completeIdentify();
        }
    }
}
