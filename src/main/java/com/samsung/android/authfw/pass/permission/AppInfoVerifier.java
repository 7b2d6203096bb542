/*
 * Decides whether a calling app may use the service by checking it against the normal white list
 * held in AppInfoStorage. A lookup that misses falls back to synchronous white list updates
 * through WhiteListUpdateManager, one per UpdateState in declaration order, and is retried after
 * each update. A hit schedules a background refresh instead. All public entry points are
 * synchronized on the class, so they never run concurrently with each other. activate does its
 * work on a new thread and answers through the PassCallback.
 */
package com.samsung.android.authfw.pass.permission;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.passservice.PassCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class handles verifying application
 *
 */
public class AppInfoVerifier {

    private static final String TAG = AppInfoVerifier.class.getSimpleName();
    private static final WhiteListUpdateManager.WhiteListType WHITE_LIST_TYPE = WhiteListUpdateManager.WhiteListType.NORMAL;

    /**
     * Verify application is registered
     * @param pkgName Package name
     * @return Registration result
     */
    public static synchronized boolean verify(String pkgName) {
        // Only checks that the package has a stored entry; it does no caller or signature check
        // and never triggers an update.
        return AppInfoStorage.getByPkgName(pkgName) != null;
    }

    /**
     * Verifies white list UPDATE
     * However, to update it in the background.
     */
    public static synchronized void update() {
        WhiteListUpdateManager.backgroundUpdate(WHITE_LIST_TYPE);
    }

    /**
     * Gets white list
     * @return  Result code
     */
    public static synchronized int getList() {
        return WhiteListUpdateManager.updateWhiteList(WHITE_LIST_TYPE, WhiteListUpdateManager.UpdateState.GET_CHANGED);
    }

    /**
     * Verifies client
     *
     * @param callerUid  : UID of caller
     * @param appId      : ID of application client
     * @return  0 if application is allowed or error code if it fails
     */
    public static synchronized int verify(int callerUid, String appId) {
        // Callers with the privileged permission skip the white list entirely and get 0.
        if (! PackageVerifier.hasPrivilegedPermission(callerUid)) {
            ArrayList<WhiteListUpdateManager.UpdateState> states = new ArrayList<>(Arrays.asList(WhiteListUpdateManager.UpdateState.values()));
            for (WhiteListUpdateManager.UpdateState state : states) {
                WhiteListAppInfo whiteListAppInfo = AppInfoStorage.get(appId);
                if (whiteListAppInfo != null) {
                    // An entry only counts when its package is one of the caller's UID packages
                    // and its stored certificate hash equals the installed package's hash. Either
                    // mismatch returns 1 at once, without trying further updates.
                    if (! isCallerContainsPkg(whiteListAppInfo.getPackageName(), callerUid)) {
                        PSLog.w(TAG, "not matched pkg");
                        return 1;
                    }
                    if (! whiteListAppInfo.getAppCertHash().equals(PackageVerifier.getAppCertificationHash(whiteListAppInfo.getPackageName()))) {
                        PSLog.w(TAG, "not matched signature");
                        return 1;
                    }
                    // A hit is answered from storage and refreshed in the background, so the
                    // caller doesn't wait for an update.
                    WhiteListUpdateManager.backgroundUpdate(WHITE_LIST_TYPE);
                    return 0;
                } else {
                    // A miss runs this state's update synchronously. Any non-zero result is passed
                    // straight back; otherwise the loop looks up the entry again with the next
                    // state.
                    int result = WhiteListUpdateManager.updateWhiteList(WHITE_LIST_TYPE, state);
                    if (result != 0) {
                        return result;
                    }
                }
            }
            // Checks once more after the last state's update, applying the same package and
            // signature rules.
            WhiteListAppInfo whiteListAppInfo = AppInfoStorage.get(appId);
            if (whiteListAppInfo != null && isCallerContainsPkg(whiteListAppInfo.getPackageName(), callerUid)
                    && whiteListAppInfo.getAppCertHash().equals(PackageVerifier.getAppCertificationHash(whiteListAppInfo.getPackageName()))) {
                return 0;
            }
            PSLog.w(TAG, "not permitted application");
            return 1;
        }
        return 0;
    }

    private static ArrayList<String> getPkgNameList(int callerUid) {
        ArrayList<String> pkgNameList;
        PackageManager packageManager = AuthFwApp.getAppContext().getPackageManager();
        // getPackagesForUid returns null when the UID has no packages; the empty list then makes
        // every package check fail.
        String packageList[] = packageManager.getPackagesForUid(callerUid);

        if (packageList == null) {
            PSLog.e(TAG, "packageList is null");
            pkgNameList = new ArrayList<>();
        } else {
            pkgNameList = new ArrayList<>(Arrays.asList(packageList));
        }

        return pkgNameList;
    }

    private static boolean isCallerContainsPkg(String pkgName, int callerUid) {
        return getPkgNameList(callerUid).contains(pkgName);
    }

    /**
     * Acction of activate.
     * @param operationCode Operation code
     * @param pkgName package name
     * @param activationResult PassCallback of result
     */
    public static synchronized void activate(int operationCode, String pkgName, PassCallback activationResult) {

        // A null or empty package name is answered with 191 on the calling thread, and no thread
        // is started.
        if (TextUtils.isEmpty(pkgName)) {
            PSLog.e(TAG, "Not support shared user id");

            try {
                activationResult.onResult(ResultDataArgs
                        .newBuilder(operationCode, 191)
                        .build().toJson());
            } catch (RemoteException e) {
                PSLog.e(TAG, "RemoteException : " + e.getMessage());
            }

            return;
        }

        // Runs off the caller's thread because it can run several synchronous white list updates;
        // the callback is invoked from the new thread.
        new Thread(new ActivateRunnable(operationCode, pkgName, activationResult)).start();
    }

    private static final class ActivateRunnable implements Runnable {
        private final int mOperationCode;
        private final String mPkgName;
        private final PassCallback mActivationResult;

        private ActivateRunnable(int operationCode, String pkgName, PassCallback activationResult) {
            this.mOperationCode = operationCode;
            this.mPkgName = pkgName;
            this.mActivationResult = activationResult;
        }

        private void sendErrorCode(int errorCode) {
            try {
                ResultDataArgs resultData = ResultDataArgs.newBuilder(mOperationCode, errorCode).build();
                mActivationResult.onResult(resultData.toJson());
            } catch (RemoteException e) {
                PSLog.e(TAG, "RemoteException : " + e.getMessage());
            }
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public void run() {
            // Before each state's update the package is checked again, so it is answered with 176
            // as soon as it is registered. Update results map 0 to continue, 1 to 177, 16 to 178
            // and anything else to 191.
            for (WhiteListUpdateManager.UpdateState state : WhiteListUpdateManager.UpdateState.values()) {
                if (verify(mPkgName)) {
                    sendErrorCode(176);
                    return;
                }

                int errorCode = WhiteListUpdateManager.updateWhiteList(WHITE_LIST_TYPE, state);
                switch (errorCode) {
                    case 0:
                        break;
                    case 1:
                        sendErrorCode(177);
                        return;
                    case 16:
                        sendErrorCode(178);
                        return;
                    default:
                        sendErrorCode(191);
                        return;
                }
            }

            // After the last state's update, a final check gives 176 if the package is registered,
            // otherwise 191.
            if (verify(mPkgName)) {
                sendErrorCode(176);
                return;
            }
            sendErrorCode(191);
        }
    }
}
