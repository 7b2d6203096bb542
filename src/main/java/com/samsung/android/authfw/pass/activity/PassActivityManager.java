/*
 * Starts the Pass screens for callers and routes each result back to the right callback. Callbacks
 * wait in static concurrent maps keyed by their hashCode. That key travels to the screen as an int
 * extra, and the screen takes the callback out again through getPassActivityResultCallback or
 * getDSVInputViewActivityResultCallback. Both of these remove the entry, so each result is
 * delivered at most once, and a second callback with the same hashCode replaces the first. Most
 * requests go through SamsungPassHelperActivity with a RequestCode in KEY_PASS_ACTION. The
 * signature screen is started directly, and account confirmation is handed to
 * SamsungAccountManager. startPassActivity maps operation codes 0, 4 and 97 to enrollment, account
 * confirmation and FMM unlock.
 */
package com.samsung.android.authfw.pass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.pass.Operation.dsv.InitDSV;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.pass.PassCallback;

import java.util.concurrent.ConcurrentHashMap;

public class PassActivityManager {
    private static final String TAG = PassActivityManager.class.getSimpleName();
    /**
     * Pending helper-activity callbacks; an entry stays until the helper activity reads it back.
     */
    private static ConcurrentHashMap<Integer, PassActivityResult> mActivityResultMap = new ConcurrentHashMap<>();
    /**
     * The signature (DSV) screens' callbacks, kept the same way; DSVInputViewActivity and
     * DSVInputHelperActivity read them back by the hashCode extra.
     */
    private static ConcurrentHashMap<Integer, DSVInputViewActivityResult> mDSVInputViewActivityResultMap = new ConcurrentHashMap<>();

    public static String getTag() {
        return TAG;
    }

    /**
     * The callback is registered before the screen starts, so it is already in the map when the
     * helper activity looks it up. The three strings are checked and forwarded by the helper, and
     * a failure there comes back as 255.
     */
    public static void collectCI(String appId, String serverCert, String serviceRootCert,
                                  PassActivityResult activityResultCallback) {
        mActivityResultMap.put(activityResultCallback.hashCode(), activityResultCallback);
        Intent intent = new Intent();
        intent.putExtra(SamsungPassHelperActivity.KEY_PASS_ACTION, SamsungPassHelperActivity.RequestCode.COLLECT_CI);
        intent.putExtra(SamsungPassHelperActivity.class.getSimpleName(), activityResultCallback.hashCode());
        intent.putExtra(SamsungPassHelperActivity.NAME_PARTNER_APP_ID, appId);
        intent.putExtra(SamsungPassHelperActivity.NAME_SERVER_CERT, serverCert);
        intent.putExtra(SamsungPassHelperActivity.NAME_SERVICE_ROOT_CERT, serviceRootCert);
        startPassHelperActivity(intent);
    }

    /**
     * Delegates to SamsungAccountManager, which refreshes the access token;
     * ConfirmSamsungAccountCallback then turns the outcome into a result for the listener.
     */
    private static void confirmSamsungAccount(int operationCode, PassCallback listener) {
        SamsungAccountManager.SamsungAccountListener samsungAccountListener =
                new PassActivityManager.ConfirmSamsungAccountCallback(operationCode, listener);
        SamsungAccountManager.getInstance().refreshAccessTokenByActivity(samsungAccountListener);
    }

    /**
     * While the FMM lock flag is set, the unlock flow runs instead, and the listener gets the
     * unlock result with operation code 97 rather than an enrollment result. On the enrollment
     * path no callback is registered and the listener is not used, because the helper starts
     * enrollment without waiting for a result.
     */
    private static void enrollUserBiometrics(String biometricType, PassCallback listener, byte[] credential,
                                             boolean originated) {
        if (SettingStorage.getFlagDeviceIsLockedByFMM()) {
            CommonLog.e(TAG, "FW is locked by fmm");
            unlockFMM(listener);
        } else {
            Intent intent = new Intent();
            intent.putExtra(SamsungPassHelperActivity.KEY_PASS_ACTION, SamsungPassHelperActivity.RequestCode.ENROLL);
            // An empty credential is treated as absent and is not put in the intent.
            if (credential != null && credential.length > 0) {
                intent.putExtra(SamsungPassHelperActivity.NAME_SA_CREDENTIAL, credential);
            }
            intent.putExtra(SamsungPassHelperActivity.NAME_SA_ORIGINATED, originated);
            intent.putExtra(SamsungPassHelperActivity.NAME_BIOMETRIC_TYPE, biometricType);
            startPassHelperActivity(intent);
        }
    }

    /**
     * Returns the single instance held by StartPassManagerHolder; every other member of this class
     * is static.
     */
    public static synchronized PassActivityManager getInstance() {
        return PassActivityManager.StartPassManagerHolder.getInstance();
    }

    /**
     * Removes the entry while reading it, so a second call for the same id returns null, which the
     * helper activity logs instead of calling back.
     */
    public static PassActivityResult getPassActivityResultCallback(int hashCode) {
        return mActivityResultMap.remove(hashCode);
    }

    /**
     * Removes on read, like getPassActivityResultCallback.
     */
    public static DSVInputViewActivityResult getDSVInputViewActivityResultCallback(int hashCode) {
        return mDSVInputViewActivityResultMap.remove(hashCode);
    }

    /**
     * A dummy signature is made first: when the caller's key cannot sign, its InitDSV code goes
     * straight to the callback and no screen starts.
     */
    public static void startDSVInputViewActivity(Context context, int uid, DSVInputViewActivityResult callback,
                                                 String args) {
        int isDSVInitialized = new InitDSV(context, uid, args).isDSVInitialized();
        if (isDSVInitialized != 0) {
            callback.onFinished(isDSVInitialized, null, null, null);
            return;
        }
        // The callback is stored only after the dummy signature succeeds, so the early-return path
        // leaves nothing in the map.
        mDSVInputViewActivityResultMap.put(callback.hashCode(), callback);
        Intent intent = new Intent(context, DSVInputViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start work when the given context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(DSVInputViewActivity.class.getSimpleName(), callback.hashCode());
        intent.putExtra("uid", uid);
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    /**
     * Unknown codes are only logged, and the listener then receives nothing. credential and
     * originated matter only for code 0.
     */
    public static void startPassActivity(int operationCode, String biometricType, PassCallback listener,
                                         byte[] credential, boolean originated) {
        switch (operationCode) {
            case 0: {
                enrollUserBiometrics(biometricType, listener, credential, originated);
                break;
            }
            case 4: {
                confirmSamsungAccount(operationCode,listener);
                break;
            }
            case 97: {
                unlockFMM(listener);
                break;
            }
            default: {
                CommonLog.e(TAG, "Not supported operation!");
            }
        }
    }

    /**
     * Always starts through CommonContext with FLAG_ACTIVITY_NEW_TASK, so callers need no Activity
     * of their own.
     */
    private static void startPassHelperActivity(Intent intent) {
        intent.setClass(CommonContext.get(), SamsungPassHelperActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonContext.get().startActivity(intent);
    }

    private static void unlockFMM(PassCallback listener) {
        SamsungPassUnlockActivityCallback activityResultCallback =
                new PassActivityManager.SamsungPassUnlockActivityCallback(listener);
        unlockFMM(activityResultCallback);
    }

    /**
     * Uses the same registration pattern as collectCI but adds no extra arguments. On RESULT_OK
     * the helper clears the FMM lock flag before calling back with 0.
     */
    public static void unlockFMM(PassActivityResult callback) {
        mActivityResultMap.put(callback.hashCode(), callback);
        Intent intent = new Intent();
        intent.putExtra(SamsungPassHelperActivity.KEY_PASS_ACTION, SamsungPassHelperActivity.RequestCode.UNLOCK_FMM);
        intent.putExtra(SamsungPassHelperActivity.class.getSimpleName(), callback.hashCode());
        startPassHelperActivity(intent);
    }

    /**
     * Uses the same registration pattern. The helper sends the UPDATE_FW action with this package
     * as data and calls back with 0 and the returned intent on RESULT_OK, or with 255 otherwise.
     */
    public static void updateFW(PassActivityResult callback) {
        mActivityResultMap.put(callback.hashCode(), callback);
        Intent intent = new Intent();
        intent.putExtra(SamsungPassHelperActivity.KEY_PASS_ACTION, SamsungPassHelperActivity.RequestCode.UPDATE_FW);
        intent.putExtra(SamsungPassHelperActivity.class.getSimpleName(), callback.hashCode());
        startPassHelperActivity(intent);
    }

    /**
     * Wraps the helper's result code into ResultDataArgs JSON for a PassCallback and ignores the
     * returned Intent. The public constructor fixes the operation code at 97, the same code
     * startPassActivity uses for unlock.
     */
    public static final class SamsungPassUnlockActivityCallback implements PassActivityResult {
        private final int mOperationCode;
        private final PassCallback mListener;

        public SamsungPassUnlockActivityCallback(PassCallback listener) {
            this(97, listener);
        }

        private SamsungPassUnlockActivityCallback(int operationCode, PassCallback listener) {
            this.mOperationCode = operationCode;
            this.mListener = listener;
        }

        @Override
        public void onFinished(int code, Intent data) {
            ResultDataArgs args = ResultDataArgs.newBuilder(mOperationCode, code).build();
            try {
                // A RemoteException means the caller's process could not be reached over Binder;
                // it is logged and the result is dropped.
                mListener.onResult(args.toJson());
            } catch (RemoteException e) {
                CommonLog.e(getTag(), "RemoteException - " + e.getMessage());
            }
        }
    }

    /**
     * Reports success as 0 and each error as a mapped code, always paired with the operation code
     * it was built with, which is 4 when it comes from startPassActivity.
     */
    public static final class ConfirmSamsungAccountCallback implements SamsungAccountManager.SamsungAccountListener {
        private final PassCallback mAppListener;
        private final int mOperationCode;

        private ConfirmSamsungAccountCallback(int operationCode, PassCallback listener) {
            mOperationCode = operationCode;
            mAppListener = listener;
        }

        /**
         * Groups account error strings into two result codes, 16 and 18; any other string, such as
         * "SAC_0500", gives 255. error must not be null, because a switch on a null String throws
         * NullPointerException.
         */
        private int getErrorCode(String error) {
            switch (error) {
                case "SAC_0204":
                case "SAC_0301": {
                    return 16;
                }
                case "SAC_0102":
                case "SAC_0402":
                case "PSA_0300": {
                    return 18;
                }
                default: {
                    return 255;
                }
            }
        }

        @Override
        public void onError(String error) {
            ResultDataArgs args = ResultDataArgs.newBuilder(mOperationCode, getErrorCode(error)).build();
            try {
                mAppListener.onResult(args.toJson());
            } catch (RemoteException e) {
                CommonLog.e(getTag(), "RemoteException - " + e.getMessage());
            }
        }

        @Override
        public void onSuccess() {
            ResultDataArgs args = ResultDataArgs.newBuilder(mOperationCode, 0).build();
            try {
                mAppListener.onResult(args.toJson());
            } catch (RemoteException e) {
                CommonLog.e(getTag(), "RemoteException - " + e.getMessage());
            }
        }
    }

    /**
     * INSTANCE is created when this holder class is first initialised, which happens on the first
     * getInstance call.
     */
    public static class StartPassManagerHolder {
        private static final PassActivityManager INSTANCE = new PassActivityManager();

        public static PassActivityManager getInstance() {
            return INSTANCE;
        }

        private StartPassManagerHolder() {
        }
    }
}
