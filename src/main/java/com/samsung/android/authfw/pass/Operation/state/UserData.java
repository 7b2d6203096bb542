/*
 * Keeps the pass user and device IDs in settings, stores account data parsed from a JSON payload,
 * and wipes stored pass data on reset. hasUserData is true once both IDs are stored, and
 * StateManager uses it as the activation test.
 */
package com.samsung.android.authfw.pass.Operation.state;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Account.SamsungAccountManager;
import com.samsung.android.authfw.pass.Database.AppInfo.AppInfoStorageManager;
import com.samsung.android.authfw.pass.Database.KeyInfo.KeyInfoStorageManager;
import com.samsung.android.authfw.pass.Helper.StorageHelper;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.Operation.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.pass.common.OpCode;
import com.samsung.android.authfw.pass.common.args.UserDataArgs;
import com.samsung.android.authfw.pass.permission.LicenseHelper;
import com.samsung.android.authfw.pass.permission.WhiteList;

public class UserData {
    private static final String TAG = UserData.class.getSimpleName();

    public static String getSPassDeviceId() {
        return StorageHelper.getStringSettings("x-spass-dvcId");
    }

    public static String getSPassUserId() {
        return StorageHelper.getStringSettings("x-spass-usrId");
    }

    public static boolean hasUserData() {
        // Only null counts as absent; an empty string counts as stored.
        if (getSPassDeviceId() == null || getSPassUserId() == null) {
            return false;
        }
        return true;
    }

    /**
     * Clears certificates, account state, licence data, the app and key databases, settings and
     * key storage, and authenticator state, in that order. A certificate deletion failure is only
     * logged, and the remaining steps still run.
     */
    public static void reset() {
        PSLog.i(TAG, "rst");
        if (!BaseUtil.deleteAllCertificate()) {
            PSLog.w(TAG, "cert remove error");
        }
        SamsungAccountManager.getInstance().reset();
        LicenseHelper.reset();
        AppInfoStorageManager.getInstance().deleteAll();
        KeyInfoStorageManager.getInstance().deleteAll();
        StorageHelper.removeSettingStorage();
        StorageHelper.removeKeyStorage();
        AuthenticatorManager.reset();
    }

    public static Intent setUserData(final Context context, String data) {
        // A null payload, or one that fromJson rejects, returns null instead of a result Intent.
        if (data == null) {
            PSLog.e(TAG, "UserData is null");
            return null;
        }
        UserDataArgs userDataArgs;
        try {
            userDataArgs = UserDataArgs.fromJson(data);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "userDataArgs.fromJson() occurred IllegalStateException.");
            return null;
        }
        PSLog.v(TAG, "UserDataArgs : " + userDataArgs.toString());
        SamsungAccountManager SAManager = SamsungAccountManager.getInstance();
        // The && chain stops at the first store that fails, so later values are not written. The
        // pass country code is written both as the device country code and as the account country
        // code.
        boolean result = setUserData(userDataArgs) && Device.setCountryCode(userDataArgs.getPassCc2())
                && SAManager.setSamsungAccountGUID(userDataArgs.getGUID())
                && SAManager.setSamsungAccountAccessToken(userDataArgs.getAccessToken())
                && SAManager.setSACountryCode(userDataArgs.getPassCc2());
        // These steps run whatever result is, so the log-out flag is cleared even when storing
        // failed.
        SAManager.setSamsungAccountState("refresh complete");
        StateManager.setFlagSamsungAccountLogOutState(false);
        // The whitelist fetch runs on its own thread, and the method returns without waiting for
        // it.
        new Thread(new Runnable() {
            public void run() {
                new WhiteList(context).getList();
            }
        }).start();
        Intent result2 = new Intent();
        result2.putExtra(OpCode.stringValueOf(255), result);
        return result2;
    }

    private static boolean setUserData(UserDataArgs args) {
        // The non-short-circuit & writes both IDs even if the first write fails, and the result is
        // true only if both succeed.
        return StorageHelper.setSettings("x-spass-usrId", String.valueOf(args.getPassUserId())) & StorageHelper.setSettings("x-spass-dvcId", String.valueOf(args.getPassDeviceId()));
    }
}
