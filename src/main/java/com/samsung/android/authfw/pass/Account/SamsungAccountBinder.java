package com.samsung.android.authfw.pass.Account;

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
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Account.utils.AccountStorageUtil;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountError;

/**
 * Asks the account sign-in service for a fresh access token for one request of
 * SamsungAccountManager, and hands the outcome to that request's event handler (found by its
 * hash): the signed account on success, the service's error code otherwise.
 */
final class SamsungAccountBinder {
    private static final String TAG = SamsungAccountBinder.class.getSimpleName();

    private static final String SAMSUNG_ACCOUNT_ACTION = "com.msc.action.samsungaccount.REQUEST_SERVICE";
    private static final String SAMSUNG_ACCOUNT_CLASS_NAME = "com.msc.sa.service.RequestService";

    private static SamsungAccountBinder sInstance;

    static synchronized SamsungAccountBinder getInstance() {
        if (sInstance == null) {
            sInstance = new SamsungAccountBinder();
        }
        return sInstance;
    }

    private static void post(int hash, int event, Object obj) {
        try {
            SamsungAccountManager.getInstance().getEventHandler(hash).obtainMessage(event, obj).sendToTarget();
        } catch (IllegalStateException e) {
            PSLog.w(TAG, "request " + hash + " is gone");
        }
    }

    /** Binds anew for the request; the binding ends once its outcome is handed on. */
    void getAccessToken(int hash) {
        PSLog.i(TAG, "[0]");
        Intent intent = new Intent(SAMSUNG_ACCOUNT_ACTION);
        intent.setClassName(SamsungAccountManager.SAMSUNG_ACCOUNT_PKG_NAME, SAMSUNG_ACCOUNT_CLASS_NAME);
        Connection connection = new Connection(hash);
        if (!AuthFwApp.getAppContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            PSLog.e(TAG, "bindService failed");
            AuthFwApp.getAppContext().unbindService(connection);
            post(hash, SamsungAccountManager.EVENT_UPDATE_FAILURE_IN_SERVICE, SamsungAccountError.PSA_0100);
        }
    }

    private static final class Connection extends SACallbackStub implements ServiceConnection {
        private final int mHash;
        private ISAService mService;
        private String mRegistrationCode;
        private boolean mDone;

        private Connection(int hash) {
            attachInterface(this, "com.msc.sa.aidl.ISACallback");
            mHash = hash;
        }

        /** Hands the outcome on once, then drops the registration and the binding. */
        private synchronized void finish(int event, Object obj) {
            if (mDone) {
                return;
            }
            mDone = true;
            post(mHash, event, obj);
            if (mService != null && mRegistrationCode != null) {
                try {
                    ((SAServiceProxy) mService).unregisterCallback(mRegistrationCode);
                } catch (RemoteException e) {
                    PSLog.e(TAG, "unregister failed");
                }
            }
            AuthFwApp.getAppContext().unbindService(this);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            PSLog.i(TAG, "[1]");
            if (binder == null) {
                finish(SamsungAccountManager.EVENT_UPDATE_FAILURE_IN_SERVICE, SamsungAccountError.PSA_0100);
                return;
            }
            // The local interface when the service runs in this process, else a proxy over the binder
            IInterface local = binder.queryLocalInterface("com.msc.sa.aidl.ISAService");
            if (local instanceof ISAService) {
                mService = (ISAService) local;
            } else {
                SAServiceProxy proxy = new SAServiceProxy();
                proxy.remote = binder;
                mService = proxy;
            }
            try {
                mRegistrationCode = ((SAServiceProxy) mService).registerCallback(AuthFwApp.getAppContext().getPackageName(), this);
                if (mRegistrationCode == null) {
                    finish(SamsungAccountManager.EVENT_UPDATE_FAILURE_IN_SERVICE, SamsungAccountError.PSA_0100);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putStringArray(SamsungAccountManager.BUNDLE_NAME_ADDITIONAL_DATA,
                        SamsungAccountManager.BUNDLE_KEY_ADDITIONAL_DATA);
                String expiredAccessToken = AccountStorageUtil.getSamsungAccountAccessToken();
                if (!TextUtils.isEmpty(expiredAccessToken)) {
                    bundle.putString(SamsungAccountManager.BUNDLE_NAME_EXPIRED_ACCESS_TOKEN, expiredAccessToken);
                }
                ((SAServiceProxy) mService).requestAccessToken(bundle, mRegistrationCode);
            } catch (RemoteException e) {
                PSLog.e(TAG, "request failed");
                finish(SamsungAccountManager.EVENT_UPDATE_FAILURE_IN_SERVICE, SamsungAccountError.PSA_0100);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PSLog.i(TAG, "[2]");
            finish(SamsungAccountManager.EVENT_UPDATE_FAILURE_IN_SERVICE, SamsungAccountError.PSA_0000);
        }

        @Override
        public void onReceiveAccessToken(int requestID, boolean success, Bundle result) {
            PSLog.i(TAG, "[3]");
            if (!success) {
                String errorCode = result == null ? null : result.getString("error_code");
                finish(SamsungAccountManager.EVENT_UPDATE_FAILURE_IN_SERVICE,
                        TextUtils.isEmpty(errorCode) ? SamsungAccountError.PSA_0000 : errorCode);
                return;
            }
            try {
                finish(SamsungAccountManager.EVENT_UPDATE_SUCCESS, new SignedSamsungAccount(result));
            } catch (IllegalArgumentException | NullPointerException e) {
                PSLog.e(TAG, "invalid data : " + e.getMessage());
                finish(SamsungAccountManager.EVENT_UPDATE_FAILURE_IN_SERVICE, SamsungAccountError.SAC_0501);
            }
        }

        @Override
        public void onReceiveSCloudAccessToken(int requestID, boolean success, Bundle result) {
        }

        @Override
        public void onReceiveAuthCode(int requestID, boolean success, Bundle result) {
        }

        @Override
        public void onReceiveChecklistValidation(int requestID, boolean success, Bundle result) {
        }

        @Override
        public void onReceiveDisclaimerAgreement(int requestID, boolean success, Bundle result) {
        }

        @Override
        public void onReceivePasswordConfirmation(int requestID, boolean success, Bundle result) {
        }
    }
}
