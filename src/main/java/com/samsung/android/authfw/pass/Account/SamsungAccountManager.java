/*
 * Manages refreshes of the Samsung account access token on a background HandlerThread and reports
 * each result to a listener as an int code. refreshAccessToken starts the worker thread if needed
 * and registers a per-request EventHandler keyed by its hashCode. It then posts one of three
 * messages: an immediate completion when the stored token is still fresh, a service-path request
 * through SamsungAccountBinder, or a helper-activity request. Results come back as messages to
 * that handler, which is found through getEventHandler. Success stores the account data and
 * refresh time, errors map to result codes, and some service errors fall back to the activity.
 * Each completion removes its handler, and the worker thread quits once none remain.
 */
package com.samsung.android.authfw.pass.Account;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.utils.MobileCountryCode;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.Account.utils.AccountStorageUtil;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.util.concurrent.ConcurrentHashMap;

public class SamsungAccountManager {

    /**
     * Selects the token path: SERVICE uses only the service path, ACTIVITY goes straight to the
     * helper activity, and ALL starts on the service path and falls back to the activity on some
     * errors.
     */
    public enum Type {
        ALL, SERVICE, ACTIVITY
    }

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String TAG = SamsungAccountManager.class.getSimpleName();

    /**
     * Persisted flag that setAuthTokenExpired sets and a successful refresh clears;
     * canUseSamsungAccount reads it.
     */
    private static final String SETTING_KEY_TOKEN_EXPIRED = SamsungAccountManager.class.getCanonicalName() + ".key_token_expired";
    /**
     * Wall-clock time in ms of the last successful refresh, compared against REFRESH_PERIOD.
     */
    private static final String SETTING_KEY_TOKEN_REFRESH_TIME = SamsungAccountManager.class.getCanonicalName() + ".key_token_refresh_time";
    private static SamsungAccountManager INSTANCE = null;
    /**
     * Also used as the account type passed to getAccountsByType.
     */
    static final String SAMSUNG_ACCOUNT_PKG_NAME = "com.osp.app.signin";
    /**
     * Message codes for EventHandler; the ones without private are visible to the rest of the
     * package.
     */
    private static final int EVENT_UPDATE_TOKEN_AIDL = 0;
    private static final int EVENT_UPDATE_TOKEN_ACTIVITY = 1;
    static final int EVENT_UPDATE_SUCCESS = 2;
    static final int EVENT_UPDATE_FAILURE_IN_SERVICE = 3;
    static final int EVENT_UPDATE_FAILURE = 4;
    private static final int EVENT_COMPLETE = 5;
    static final String BUNDLE_NAME_EXPIRED_ACCESS_TOKEN = "expired_access_token";
    static final String BUNDLE_NAME_ADDITIONAL_DATA = "additional";
    static final String BUNDLE_KEY_ADDITIONAL_DATA[] = {
            "user_id",
            "birthday",
            "email_id",
            "mcc",
            "server_url",
            "cc",
            "api_server_url",
            "auth_server_url",
            "device_physical_address_text",
            "login_id"
    };
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int.
     */
    private static final int REFRESH_PERIOD = 24 * 60 * 60 * 1000;

    private WorkerHandlerThread mWorkerHandlerThread;
    /**
     * Live requests keyed by EventHandler.hashCode(); the worker thread is kept alive while this
     * map is non-empty.
     */
    private final ConcurrentHashMap<Integer, EventHandler> mEventHandlerMap = new ConcurrentHashMap<>();

    /**
     * One per refresh request; it runs on the worker looper and holds the request's type and
     * listener until it completes.
     */
    private static final class EventHandler extends Handler {

        private final SamsungAccountResultListener mListener;
        private final SamsungAccountManager mSamsungAccountManager;
        private final Type mType;

        private EventHandler(Looper looper, SamsungAccountManager samsungAccountManager, Type type,
                             SamsungAccountResultListener listener) {
            super(looper);
            // Refuses the main looper, so token work and listener callbacks never run on the UI
            // thread.
            if (looper == Looper.getMainLooper()) {
                throw new IllegalStateException("invalid looper");
            }
            mSamsungAccountManager = samsungAccountManager;
            mType = type;
            mListener = listener;
        }

        /**
         * Reports the code to the listener first, then unregisters; after this, getEventHandler
         * for this hash throws.
         */
        private void complete(final int code) {
            mListener.onComplete(code);
            mSamsungAccountManager.complete(hashCode());
        }

        private void doHandleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_UPDATE_TOKEN_ACTIVITY:
                    getAccessTokenUsingActivity();
                    break;
                case EVENT_UPDATE_TOKEN_AIDL:
                    getAccessTokenUsingAIDL();
                    break;
                case EVENT_COMPLETE:
                    complete((int) msg.obj);
                    break;
                case EVENT_UPDATE_FAILURE_IN_SERVICE:
                    handleErrorByAIDL((String) msg.obj);
                    break;
                case EVENT_UPDATE_FAILURE:
                    handleError((String) msg.obj);
                    break;
                case EVENT_UPDATE_SUCCESS:
                    sendSuccess((SignedSamsungAccount) msg.obj);
                    break;
                default:
                    // Unknown codes throw, and handleMessage turns that into a 255 completion.
                    throw new UnsupportedOperationException();
            }
        }

        private void getAccessTokenUsingAIDL() {
            PSLog.i(TAG, "[S]");
            // Passes this handler's hash as the request key; getEventHandler resolves that key
            // back to this handler.
            SamsungAccountBinder.getInstance().getAccessToken(hashCode());
        }

        private void getAccessTokenUsingActivity() {
            PSLog.i(TAG, "[A]");
            Intent intent = new Intent(AuthFwApp.getAppContext(), SamsungAccountHelperActivity.class);
            // Required because the activity is started from the application context rather than
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EventHandler.class.getSimpleName(), hashCode());
            AuthFwApp.getAppContext().startActivity(intent);
        }

        /**
         * Maps error strings to result codes: SAC_0204 and SAC_0301 give 16, SAC_0102, SAC_0402
         * and PSA_0300 give 18, and anything else gives 255. A switch on a null string throws
         * NullPointerException, which handleMessage also turns into 255.
         */
        private void handleError(String err) {
            int resultCode;
            switch (err) {
                case "SAC_0204":
                case "SAC_0301":
                    resultCode = 16;
                    break;
                case "SAC_0102":
                case "SAC_0402":
                case "PSA_0300":
                    resultCode = 18;
                    break;
                default:
                    resultCode = 255;
                    break;
            }

            complete(resultCode);
        }

        private void handleErrorByAIDL(String err) {
            // SERVICE requests never fall back. For other types, SAC_0204, SAC_0301 and SAC_0402
            // retry through the helper activity without completing, so the request stays
            // registered. For example, ALL with SAC_0402 launches the activity, while SERVICE with
            // SAC_0402 completes with 18.
            if (mType == Type.SERVICE) {
                handleError(err);
            } else {
                switch (err) {
                    case "SAC_0204":
                    case "SAC_0301":
                    case "SAC_0402":
                        getAccessTokenUsingActivity();
                        break;
                    default:
                        handleError(err);
                        break;
                }
            }
        }

        private void sendSuccess(SignedSamsungAccount signedSamsungAccount) {
            PSLog.d(TAG, "success{" + signedSamsungAccount + "}");
            // Converts the account MCC to a two-letter country code before storing it.
            AccountStorageUtil.setSACountryCode(MobileCountryCode.getCCISO2fromMCC(signedSamsungAccount.getMcc()));
            AccountStorageUtil.setSamsungAccountGUID(signedSamsungAccount.getUserId());
            AccountStorageUtil.setSamsungAccountAccessToken(signedSamsungAccount.getAccessToken());
            AccountStorageUtil.setSaLogId(signedSamsungAccount.getLoginId());
            AccountStorageUtil.setApiServerUrl(signedSamsungAccount.getApiServerUri());
            SettingStorage.setSamsungAccountDeviceAddress(signedSamsungAccount.getDevicePhysicalAddressText());
            // Clearing the expired flag and stamping the time lets later ALL or SERVICE refreshes
            // within REFRESH_PERIOD complete with 0 without requesting a new token.
            SettingStorage.setSettings(SETTING_KEY_TOKEN_EXPIRED, false);
            SettingStorage.setSettings(SETTING_KEY_TOKEN_REFRESH_TIME, System.currentTimeMillis());

            complete(0);
        }

        @Override
        public void handleMessage(Message msg) {
            PSLog.v(TAG, "handleMessage : " + msg.what);
            if (mSamsungAccountManager == null) {
                PSLog.e(TAG, "SamsungAccountManager is null");
                return;
            }

            // A runtime failure, including a ClassCastException from an unexpected msg.obj, still
            // completes the request with 255, so the listener is answered and the handler
            // unregistered.
            try {
                doHandleMessage(msg);
            } catch (RuntimeException e) {
                PSLog.w(TAG, "handleMessage failed: " + msg.what + ", " + e.getMessage());
                complete(255);
            }
        }
    }

    /**
     * Background-priority thread whose looper serves every live EventHandler; it is started lazily
     * and quit when the last request completes.
     */
    private static final class WorkerHandlerThread extends HandlerThread {
        WorkerHandlerThread() {
            super(SamsungAccountManager.class.getSimpleName() + "WorkerThread", Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    private SamsungAccountManager() {
    }

    /**
     * Synchronized with refreshAccessToken so the thread cannot be quit between a new handler
     * being created and registered. Removing an unknown hash has no effect. The thread quits only
     * when the map becomes empty, and nulling the field makes the next refresh start a new thread.
     */
    private synchronized void complete(final int hash) {
        PSLog.i(TAG, "[1]");
        mEventHandlerMap.remove(hash);

        if (!mEventHandlerMap.isEmpty()) {
            return;
        }

        if (mWorkerHandlerThread != null && mWorkerHandlerThread.isAlive()) {
            mWorkerHandlerThread.quit();
        }
        mWorkerHandlerThread = null;
    }

    public static synchronized SamsungAccountManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SamsungAccountManager();
        }
        return INSTANCE;
    }

    /**
     * Being signed out yields false. An expired token yields false only when the uid's packages
     * include either listed package; other callers still get true.
     */
    public boolean canUseSamsungAccount(int uid) {
        if (isSamsungAccountSignedIn()) {
            if (isAuthTokenExpired()
                    && (PackageVerifier.getPkgNameList(uid).contains("com.sec.android.app.sbrowser")
                    || PackageVerifier.getPkgNameList(uid).contains("com.samsung.android.samsungpassautofill"))) {
                PSLog.w(TAG, "Samsung Account auth token is expired");
                return false;
            } else {
                return true;
            }
        } else {
            PSLog.w(TAG, "Samsung account is empty");
            return false;
        }
    }

    /**
     * Resolves a request hash back to its live handler; throws if the hash is unknown or the
     * request has already completed.
     */
    Handler getEventHandler(final int hash) {
        EventHandler handler = mEventHandlerMap.get(hash);
        if (handler == null) {
            throw new IllegalStateException("Handler is null");
        }
        return handler;
    }

    public boolean isAuthTokenExpired() {
        return SettingStorage.getBooleanSettings(SETTING_KEY_TOKEN_EXPIRED);
    }

    public boolean isSamsungAccountSignedIn() {
        AccountManager ga = AccountManager.get(AuthFwApp.getAppContext());
        if (ga == null) {
            PSLog.w(TAG, "ga is null");
            return false;
        }
        // Signed in means at least one account of that type exists.
        return ga.getAccountsByType(SAMSUNG_ACCOUNT_PKG_NAME).length > 0;
    }

    /**
     * Completes synchronously with 18 when signed out, without registering a handler; otherwise
     * the listener is called later on the worker thread.
     */
    public synchronized void refreshAccessToken(final Type type, final boolean isForcedRefresh, SamsungAccountResultListener listener) {
        PSLog.i(TAG, "[0]");
        if (!isSamsungAccountSignedIn()) {
            PSLog.w(TAG, "Need samsung account log in");
            listener.onComplete(18);
            return;
        }

        // A quit HandlerThread cannot be restarted, so a missing or dead one is replaced.
        if (mWorkerHandlerThread == null || !mWorkerHandlerThread.isAlive()) {
            mWorkerHandlerThread = new WorkerHandlerThread();
            mWorkerHandlerThread.start();
        }

        EventHandler eventHandler = new EventHandler(mWorkerHandlerThread.getLooper(), this, type, listener);
        mEventHandlerMap.put(eventHandler.hashCode(), eventHandler);

        switch (type) {
            case ALL:
            case SERVICE:
                // Reuse the stored token while it is younger than REFRESH_PERIOD, unless a refresh is forced
                if (!isForcedRefresh
                        && System.currentTimeMillis() - SettingStorage.getLongSettings(SETTING_KEY_TOKEN_REFRESH_TIME) <= REFRESH_PERIOD
                        && !TextUtils.isEmpty(AccountStorageUtil.getSamsungAccountAccessToken())
                        && !TextUtils.isEmpty(SettingStorage.getSamsungAccountDeviceAddress())) {
                    // Example: a refresh 10 h ago gives 36,000,000 <= 86,400,000, so with a stored
                    // token and device address the request completes with 0 on the worker thread.
                    eventHandler.obtainMessage(EVENT_COMPLETE, 0).sendToTarget();
                } else {
                    eventHandler.obtainMessage(EVENT_UPDATE_TOKEN_AIDL).sendToTarget();
                }
                break;
            case ACTIVITY:
                eventHandler.obtainMessage(EVENT_UPDATE_TOKEN_ACTIVITY).sendToTarget();
                break;
            default:
                throw new IllegalArgumentException("Invalid request");
        }
    }

    /**
     * Returns whatever SettingStorage reports for the write; the flag stays set until the next
     * successful refresh.
     */
    public boolean setAuthTokenExpired() {
        return SettingStorage.setSettings(SETTING_KEY_TOKEN_EXPIRED, true);
    }

}
