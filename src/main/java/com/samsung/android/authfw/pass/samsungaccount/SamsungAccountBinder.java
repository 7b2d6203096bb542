/*
 * Binds to the account app's request service, asks it for a fresh access token and hands the
 * outcome to SamsungAccountManager. getAccessToken starts the bind, and onServiceConnected stores
 * the service handle and calls requestAccessToken, which registers a SamsungAccountCallback and
 * sends the request bundle. The answer arrives in onReceiveAccessToken and ends in sendSuccess or
 * sendErrorCode. Both notify the manager first; releaseService then unregisters the callback,
 * unbinds and clears state so a later getAccessToken can bind again. The single instance holds
 * this state between calls, and mIsConnected stops a second bind from starting while one is
 * pending.
 */
package com.samsung.android.authfw.pass.samsungaccount;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.msc.sa.aidl.ISAService;
import com.msc.sa.aidl.SACallbackStub;
import com.msc.sa.aidl.SAServiceProxy;
import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;

/**
 * SamsungAccountBinder
 *
 * Bind service which support Samsung account
 */
class SamsungAccountBinder {
    private static final String TAG = SamsungAccountBinder.class.getSimpleName();

    /**
     * The action and class name together make the bind intent explicit, aimed at one service class
     * inside the account package.
     */
    private static final String SAMSUNG_ACCOUNT_ACTION = "com.msc.action.samsungaccount.REQUEST_SERVICE";
    private static final String SAMSUNG_ACCOUNT_CLASS_NAME = "com.msc.sa.service.RequestService";
    private static final int REQUEST_CODE_GET_ACCESS_TOKEN = 2;

    private static SamsungAccountBinder mInstance = null;

    /**
     * The connection passed to bindService. unbindService must get this same object, so it is kept
     * until releaseService.
     */
    private SamsungAccountServiceConnection mSamsungAccountServiceConnection;
    /**
     * Set in onServiceConnected and cleared by onServiceDisconnected or releaseService. While it
     * is non-null, isBind reports a bind still to undo.
     */
    private ISAService mISAService = null;
    /**
     * Code returned by registerCallback. It is needed both to send the token request and to
     * unregister the callback afterward.
     */
    private String mRegistrationCode = null;

    /**
     * Set just before bindService and cleared only in releaseService, so any getAccessToken call
     * between the two does nothing.
     */
    private boolean mIsConnected = false;

    public static SamsungAccountBinder getInstance() {
        if (mInstance == null) {
            mInstance = new SamsungAccountBinder();
        }
        return mInstance;
    }

    /**
     * connected with service
     *
     * @return mISaService result null or not.
     */
    private boolean isBind(){
        return mISAService != null;
    }

    /**
     * Runs after every outcome, and mIsConnected is cleared first so a new request can bind
     * whatever happens below. The callback is unregistered only when both a handle and a
     * registration code exist, because a failed registration leaves the code null. A
     * RemoteException there is only logged, and the unbind below still goes ahead.
     */
    private void releaseService() {
        CommonLog.v(TAG, "releaseService()");
        mIsConnected = false;
        if(mISAService != null && mRegistrationCode != null) {
            try {
                ((SAServiceProxy) mISAService).unregisterCallback(mRegistrationCode);
            } catch (RemoteException e) {
                CommonLog.e(TAG, "releaseService() failed due to remote");
            }
        }

        // Unbinding happens only while a service handle is held. The connection, handle and code
        // are then dropped together, so the next request starts from nothing.
        if(isBind()) {
            CommonLog.v(TAG, "unbindService()");
            CommonContext.get().unbindService(mSamsungAccountServiceConnection);
            mSamsungAccountServiceConnection = null;
            mISAService = null;
            mRegistrationCode = null;
        }
    }

    /**
     * When service bind complete, register the callback and request the access token
     * with bundle data.
     */
    private void requestAccessToken() {
        CommonLog.i(TAG, "[1][1]");
        // The only caller is onServiceConnected, right after it stores the handle, so null here
        // means the bind delivered a null binder. That case ends with PSA_0100 and a release.
        if (mISAService == null) {
            CommonLog.v(TAG, "mISAService is null");
            sendErrorCode(SamsungAccountError.PSA_0100);
            return;
        }

        try {
            // The callback keeps a reference to this binder, so its results come back through
            // sendSuccess and sendErrorCode. The returned code ties the later request to this
            // callback.
            mRegistrationCode = ((SAServiceProxy) mISAService).registerCallback(CommonContext.get().getPackageName(), new SamsungAccountCallback(this));
            CommonLog.v(TAG, "onServiceConnected mRegistrationCode " + mRegistrationCode);
            if (mRegistrationCode == null) {
                CommonLog.e(TAG, "registrationCode is null");
                sendErrorCode(SamsungAccountError.PSA_0100);
                return;
            }
            // The bundle lists the extra data keys from SignedSamsungAccount, so the reply carries
            // the fields its builder reads.
            Bundle bundle = new Bundle();
            bundle.putStringArray(SamsungAccountManager.BUNDLE_NAME_ADDITIONAL_DATA, SignedSamsungAccount.getAdditionalDataKeyArray());

            // Any stored token is sent as the expired one. The log shows only *** or nothing, so
            // the token itself never reaches the log.
            String expiredAccessToken = SamsungAccountManager.getInstance().getStoredSamsungAccount().getAccessToken();
            CommonLog.d(TAG, "Expired Access Token is {" + (TextUtils.isEmpty(expiredAccessToken) ? "" : "***") + "}");
            if (!TextUtils.isEmpty(expiredAccessToken)) {
                bundle.putString(SamsungAccountManager.BUNDLE_NAME_EXPIRED_ACCESS_TOKEN, expiredAccessToken);
            }
            ((SAServiceProxy) mISAService).requestAccessToken(bundle, mRegistrationCode);
        } catch (RemoteException e) {
            // A RemoteException from either registering or requesting ends the attempt with
            // PSA_0100 and releases the bind.
            CommonLog.e(TAG, "requestInformation RemoteException ");
            sendErrorCode(SamsungAccountError.PSA_0100);
        }
    }

    /**
     * The manager is told first, which empties its listener list, and only then is the service
     * released. The log marker carries the outcome code, for example [2][SAC_0301].
     */
    private void sendErrorCode(String errorCode) {
        CommonLog.w(TAG, "[2][" + errorCode + "]");
        SamsungAccountManager.getInstance().onError(errorCode);
        releaseService();
    }

    /**
     * Same order as sendErrorCode. The manager stores saData before it notifies its listeners, and
     * the log marker uses 0 for success.
     */
    private void sendSuccess(SignedSamsungAccount saData) {
        CommonLog.i(TAG, "[2][0]");
        SamsungAccountManager.getInstance().onRefreshSuccess(saData);
        releaseService();
    }

    /**
     * method to access Samsung account to refresh access token
     */
    public void getAccessToken() {
        CommonLog.i(TAG, "[0]"); //sendaccesstoken request
        // Only the first call since the last release binds, with a new connection object each
        // time. BIND_AUTO_CREATE starts the service if it is not already running.
        if(!mIsConnected) {
            mIsConnected = true;
            Intent intent = new Intent();
            CommonLog.v(TAG, "bindService()");
            intent.setAction(SAMSUNG_ACCOUNT_ACTION);
            intent.setClassName(SamsungAccountManager.SAMSUNG_ACCOUNT_PKG_NAME, SAMSUNG_ACCOUNT_CLASS_NAME);
            mSamsungAccountServiceConnection = new SamsungAccountServiceConnection(this);
            CommonContext.get().bindService(intent, mSamsungAccountServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * service connection to Samsung account
     */
    public static final class SamsungAccountServiceConnection implements ServiceConnection {
        private final SamsungAccountBinder mSamsungAccountBinder;

        private SamsungAccountServiceConnection(SamsungAccountBinder samsungAccountBinder) {
            mSamsungAccountBinder = samsungAccountBinder;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            CommonLog.i(TAG, "[1][0][0]");

            ISAService service;
            // A null binder leaves the handle null, which requestAccessToken turns into PSA_0100.
            if (iBinder == null) {
                service = null;
            } else {
                // Use the local interface when available, otherwise wrap the binder in a proxy
                IInterface localInterface = iBinder.queryLocalInterface("com.msc.sa.aidl.ISAService");
                if (localInterface instanceof ISAService) {
                    service = (ISAService) localInterface;
                } else {
                    SAServiceProxy proxy = new SAServiceProxy();
                    proxy.remote = iBinder;
                    service = proxy;
                }
            }
            mSamsungAccountBinder.mISAService = service;
            // The request is sent in the same callback, as soon as the handle is stored.
            mSamsungAccountBinder.requestAccessToken();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            CommonLog.i(TAG, "[1][0][1]");
            // Only the handle is cleared. The registration code and mIsConnected stay as they are
            // until releaseService runs.
            mSamsungAccountBinder.mISAService = null;
        }
    }

    /**
     * callback with fill the Samsung account to share preference
     */
    public static class SamsungAccountCallback extends SACallbackStub {
        private final SamsungAccountBinder mSamsungAccountBinder;

        private SamsungAccountCallback(SamsungAccountBinder samsungAccountBinder) {
            // attachInterface registers this stub under the callback descriptor, so a
            // queryLocalInterface call for that descriptor in the same process returns this object
            // directly.
            attachInterface(this, "com.msc.sa.aidl.ISACallback");
            mSamsungAccountBinder = samsungAccountBinder;
        }

        private void sendErrorCode(String errorCode) {
            // A failed reply with a null or empty error_code is reported as PSA_0000 instead of an
            // empty code.
            if (TextUtils.isEmpty(errorCode)) {
                errorCode = SamsungAccountError.PSA_0000;
            }
            mSamsungAccountBinder.sendErrorCode(errorCode);
        }

        private void sendSuccess(SignedSamsungAccount saData) {
            mSamsungAccountBinder.sendSuccess(saData);
        }

        @Override
        public void onReceiveAccessToken(int requestID, boolean success, Bundle result) {
            CommonLog.i(TAG, "[1][2]"); // response All access token from samsung account
            CommonLog.v(TAG, "onReceiveAccessToken requestID " + requestID + " success : " + success + " data : " + result);
            // On failure, the bundle's error_code string is passed on unchanged, for example
            // SAC_0301, or PSA_0000 when it is missing.
            if(!success) {
                sendErrorCode(result.getString("error_code"));
                return;
            }
            SignedSamsungAccount saData;
            try {
                // An IllegalArgumentException from the builder is reported as SAC_0501 and ends
                // the request like any other error.
                saData = SignedSamsungAccount.newBuilder(result).build();
            } catch (IllegalArgumentException ex) {
                CommonLog.e(TAG, "Samsung account send invalid data : " + ex.getMessage());
                sendErrorCode(SamsungAccountError.SAC_0501);
                return;
            }
            sendSuccess(saData);
        }

        @Override
        public void onReceiveSCloudAccessToken(int requestID, boolean success, Bundle result) {
            // This and the callbacks below only log. They never notify the manager or release the
            // bind.
            CommonLog.d(TAG, "onReceiveSCloudAccessToken requestID " + requestID + " success : " + success + " data : " + result);
        }

        @Override
        public void onReceiveAuthCode(int requestID, boolean success, Bundle result) {
            CommonLog.d(TAG, "onReceiveAuthCode requestID " + requestID + " success : " + success + " data : " + result);
        }

        @Override
        public void onReceiveChecklistValidation(int requestID, boolean success, Bundle result) {
            CommonLog.d(TAG, "onReceiveChecklistValidation requestID " + requestID + " success : " + success + " data : " + result);
        }

        @Override
        public void onReceiveDisclaimerAgreement(int requestID, boolean success, Bundle result) {
            CommonLog.d(TAG, "onReceiveDisclaimerAgreement requestID " + requestID + " success : " + success + " data : " + result);
        }

        @Override
        public void onReceivePasswordConfirmation(int requestID, boolean success, Bundle result) {
            CommonLog.d(TAG, "onReceivePasswordConfirmation requestID " + requestID + " success : " + success + " data : " + result);
        }
    }
}
