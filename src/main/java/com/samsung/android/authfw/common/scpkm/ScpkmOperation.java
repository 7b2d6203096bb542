package com.samsung.android.authfw.common.scpkm;

import android.util.Log;

import com.samsung.android.authfw.common.CommonContext;

import app.sem.SemServiceManager;

/**
 * Lazily created singleton that forwards nonce-based eSE and credential requests to
 * SemServiceManager and returns its result codes unchanged.
 */
public class ScpkmOperation {

    private static final String TAG = ScpkmOperation.class.getSimpleName();

    private static ScpkmOperation sInstance = null;
    private static SemServiceManager mSemServiceManager;

    private ScpkmOperation() {
        // The manager is built from CommonContext once, on the first getInstance call.
        mSemServiceManager = new SemServiceManager(CommonContext.get());
    }

    /**
     * Synchronized so concurrent first calls still construct only one instance and one manager.
     */
    public static synchronized ScpkmOperation getInstance() {
        if (sInstance == null) {
            sInstance = new ScpkmOperation();
        }
        return sInstance;
    }

    /**
     * Checks the eSE state through the SEM service manager.
     *
     * @return the result code returned by the SEM service manager
     */
    public int checkSeState(byte[] serverNonce, byte[] sessionNonce) {
        Log.d(TAG, "checkSeState");
        return mSemServiceManager.check_SeState(serverNonce, sessionNonce);
    }

    /**
     * Starts the request for credentials through the SEM service manager.
     *
     * @return the result code returned by the SEM service manager
     */
    public int startRequestCredentials(byte[] serverNonce, byte[] sessionNonce, String caServerUrl, byte[] jsonChallenge) {
        return mSemServiceManager.start_request_credentials(serverNonce, sessionNonce, caServerUrl, jsonChallenge);
    }

    /**
     * Stops the request for credentials.
     *
     * @return always return {@code true}
     */
    public boolean stopRequestCredentials() {
        mSemServiceManager.stop_request_credentials();
        return true;
    }
}
