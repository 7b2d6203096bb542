/*
 * Serves setting operations for the pass feature. settingOperation dispatches on the
 * "operation_code" extra of an Intent and returns an Intent whose result, where there is one, sits
 * under the key OpCode.stringValueOf(255). State lives in SettingStorageHelper and
 * KeyStorageHelper. getState and isActivated read that state to report readiness, and reset wipes
 * it together with certificates, account data, databases and authenticators. Authenticator
 * counters are copied into an Intent keyed by authenticator name, so they can be carried across a
 * reset and written back.
 */
package com.samsung.android.authfw.pass.Helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.common.utils.CommonDevice;
import com.samsung.android.authfw.pass.Account.AccountManager;
import com.samsung.android.authfw.pass.Account.utils.AccountStorageUtil;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.OpCode;
import com.samsung.android.authfw.pass.common.args.UserDataArgs;
import com.samsung.android.authfw.pass.db.DBOperations;
import com.samsung.android.authfw.pass.permission.LicenseHelper;
import com.samsung.android.authfw.pass.permission.WhiteList;

public final class SettingHelper {
    /**
     * Package whose presence and version code are checked by hasPassApplication and
     * getCurrentSamsungPassAppVersion.
     */
    private static final String CHECK_PACKAGE_NAME = "com.samsung.android.samsungpass";
    private static final String TAG = SettingHelper.class.getSimpleName();

    private SettingHelper() {
    }

    /**
     * ORs flag into settings only when condition holds: addFlag(4, true, 1) gives 5, and
     * addFlag(4, false, 1) gives 4.
     */
    private static long addFlag(long settings, boolean condition, long flag) {
        return condition ? settings | flag : settings;
    }

    /**
     * Only errorCode 0 stores the current pass app version; any other code leaves the stored
     * version as it was.
     */
    private static void doUpdateComplete(Context context, int errorCode) {
        PSLog.v(TAG, "doUpdateComplete(" + ErrorCode.stringValueOf(errorCode) + ")");
        switch (errorCode) {
            case 0:
                SettingStorageHelper.setSettings(context, "samsung_pass_application_version", getCurrentSamsungPassAppVersion(context));
                return;
            default:
                PSLog.e(TAG, "Update Failure");
                return;
        }
    }

    /**
     * Counters are read from settings keys formed as the name plus "_COUNTER", with missing ones
     * read as 0. They are put as int extras keyed by the bare name, which is the form
     * setAuthenticatorCounter reads back.
     */
    private static Intent getAuthenticatorCounter(Context context) {
        Intent operationArgs = new Intent();
        for (String authenticatorName : AuthenticatorType.getPassAuthenticators()) {
            operationArgs.putExtra(authenticatorName, SettingStorageHelper.getIntSettings(context, authenticatorName + "_COUNTER", 0));
        }
        return operationArgs;
    }

    /**
     * Returns the installed pass package's versionCode, or 0 when the package is not found; 128 is
     * the value of PackageManager.GET_META_DATA.
     */
    public static int getCurrentSamsungPassAppVersion(Context context) {
        int samsungPassAppVersion = 0;
        try {
            samsungPassAppVersion = context.getPackageManager().getPackageInfo(CHECK_PACKAGE_NAME.trim(), 128).versionCode;
            PSLog.d(TAG, "getCurrentSamsungPassAppVersion(" + samsungPassAppVersion + ")");
        } catch (PackageManager.NameNotFoundException e) {
            PSLog.e(TAG, "Samsung Pass package doesn't exist.");
        }
        return samsungPassAppVersion;
    }

    // Builds a bitmask of the conditions that currently block Samsung Pass.
    public static long getState(Context context, int opCode) {
        // Flags are ORed in one at a time; if any check throws, the remaining checks are skipped
        // and the mask built so far is returned. Example: with only the pass app missing and a
        // tampered device, the result is 1 | 128 = 129, logged as 10000001. The lock flag 1280
        // sets bits 256 and 1024, so a locked device also shows the 256 bit used for
        // "user_sign_up_compete" being false.
        long state = 0;
        try {
            state = addFlag(0, !hasPassApplication(context), 1);
            state = addFlag(state, !hasProvisionKey(context), 2);
            state = addFlag(state, TzApp.getInstance().getFilePath() == null, 32);
            state = addFlag(state, !SettingStorageHelper.getBooleanSettings(context, "user_sign_up_compete"), 256);
            state = addFlag(state, PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList().size() <= 0, 4);
            state = addFlag(state, AuthFwApp.isOnTamperedDev(), 128);
            state = addFlag(state, SettingStorageHelper.getBooleanSettings(context, "samsung_account_log_out"), 512);
            state = addFlag(state, SettingStorageHelper.getBooleanSettings(context, "find_my_mobile_lock"), 1280);
            state = addFlag(state, !hasAndroidId(context), 64);
            state = addFlag(state, !hasUserData(context), 8);
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
        }
        PSLog.i(TAG, "[" + opCode + "][" + Long.toBinaryString(state) + "]");
        return state;
    }

    /**
     * Reports this application's own versionName, or "" if the lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName().trim(), 128).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PSLog.e(TAG, "NameNotFoundException");
        }
        PSLog.v(TAG, "AuthFW version is " + version);
        return version;
    }

    /**
     * A null ID and an empty ID both count as missing.
     */
    private static boolean hasAndroidId(Context context) {
        String androidID = CommonDevice.getAndroidID(context);
        if (androidID != null && !androidID.isEmpty()) {
            return true;
        }
        PSLog.w(TAG, "No androidID");
        return false;
    }

    /**
     * Always answers false under the result key, without reading any stored password.
     */
    private static Intent hasHashedPassword() {
        return new Intent().putExtra(OpCode.stringValueOf(Integer.valueOf(255)), false);
    }

    /**
     * Returns true when the pass package is installed; a NameNotFoundException leads to false.
     */
    private static boolean hasPassApplication(Context context) {
        try {
            if (context.getPackageManager().getPackageInfo(CHECK_PACKAGE_NAME.trim(), 128) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            PSLog.w(TAG, "PackageManager.NameNotFoundException" + e.getMessage());
        }
        PSLog.w(TAG, "Samsung Pass package doesn't exist.");
        return false;
    }

    private static boolean hasProvisionKey(Context context) {
        // Provisioned means a non-empty value under "dkh", the DEVICE_KEY_HANDLE id in key
        // storage.
        boolean provision = KeyStorageHelper.get(context, "dkh").length() > 0;
        if (!provision) {
            PSLog.w(TAG, "No provision");
        }
        return provision;
    }

    private static boolean hasUserData(Context context) {
        // Both the user id and the device id must be non-empty; setUserData is what writes them.
        boolean userData = SettingStorageHelper.getStringSettings(context, "x-spass-usrId").length() > 0
                && SettingStorageHelper.getStringSettings(context, "x-spass-dvcId").length() > 0;
        if (!userData) {
            PSLog.w(TAG, "No user data");
        }
        return userData;
    }

    public static boolean isActivated(Context context) {
        // Uses & rather than && so that both checks run and each one logs its own warning.
        return hasProvisionKey(context) & hasUserData(context);
    }

    private static void reset(Context context) {
        PSLog.i(TAG, "rst");
        // A failed certificate delete is only logged; the rest of the wipe still runs.
        if (!BaseUtil.deleteAllCertificate(context)) {
            PSLog.w(TAG, "cert remove error");
        }
        AccountManager.getInstance().reset();
        LicenseHelper.reset();
        DBOperations.getDatabase(DBOperations.APP_INFO).deleteAll(context);
        DBOperations.getDatabase(DBOperations.KEY_INFO).deleteAll(context);
        SettingStorageHelper.removeSettingStorage(context);
        KeyStorageHelper.removeKeyStorage(context);
        PassAuthenticatorManager.getInstance().reset();
    }

    /**
     * Opcode 80 wipes everything, 81 wipes but keeps the authenticator counters, and any other
     * opcode does nothing and returns false.
     */
    public static boolean reset(Context context, int opCode) {
        boolean result = true;
        switch (opCode) {
            case 80:
                reset(context);
                break;
            case 81:
                // Counters are copied out before reset calls removeSettingStorage and are written
                // back afterwards; the result is whether every counter write succeeded.
                Intent operationArgs = getAuthenticatorCounter(context);
                reset(context);
                result = setAuthenticatorCounter(context, operationArgs).getBooleanExtra(OpCode.stringValueOf(255), false);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Writes each authenticator's counter from the extras, using 0 if an extra is absent. The &=
     * keeps going after a failed write so every counter is attempted, and the result is true only
     * if all writes succeeded.
     */
    private static Intent setAuthenticatorCounter(Context context, Intent operationArgs) {
        boolean result = true;
        for (String authenticatorName : AuthenticatorType.getPassAuthenticators()) {
            result &= SettingStorageHelper.setSettings(context, authenticatorName + "_COUNTER", operationArgs.getIntExtra(authenticatorName, 0));
        }
        return new Intent().putExtra(OpCode.stringValueOf(Integer.valueOf(255)), result);
    }

    public static void setFlagFmmLockState(Context context, Intent operationArgs) {
        // A missing extra clears the lock flag, because the default is false.
        boolean flagFmmLockState = operationArgs.getBooleanExtra(OpCode.stringValueOf(96), false);
        PSLog.i(TAG, "setFlagFmmLockState: " + flagFmmLockState);
        SettingStorageHelper.setSettings(context, "find_my_mobile_lock", flagFmmLockState);
    }

    private static boolean setUserData(Context context, String operationArgs) {
        try {
            UserDataArgs userDataArgs;
            try {
                // Parsing errors are rethrown as a plain Exception, so the outer catch logs them
                // and returns false.
                userDataArgs = UserDataArgs.fromJson(operationArgs);
            } catch (IllegalArgumentException | IllegalStateException e) {
                throw new Exception("userDataArgs.fromJson(args=" + operationArgs + ") occurred IllegalStateException.");
            }
            PSLog.v(TAG, "UserDataArgs : " + userDataArgs.toString());
            // The non-short-circuit & writes the device id even when the user id write fails.
            boolean result = SettingStorageHelper.setSettings(context, "x-spass-usrId", String.valueOf(userDataArgs.getPassUserId()))
                    & SettingStorageHelper.setSettings(context, "x-spass-dvcId", String.valueOf(userDataArgs.getPassDeviceId()));
            result &= CommonDevice.setCountryCode(context, userDataArgs.getPassCc2());
            // Clearing the log-out flag, storing the app version and starting the whitelist update
            // happen whatever result holds, and none of them changes the return value.
            SettingStorageHelper.setSettings(context, "samsung_account_log_out", false);
            SettingStorageHelper.setSettings(context, "samsung_pass_application_version", getCurrentSamsungPassAppVersion(context));
            new WhiteList().updateInBackground();
            return result;
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            return false;
        }
    }

    public static Intent settingOperation(Context context, Intent operationArgs) {
        // A missing operation code becomes -1 and falls to the default branch, which logs and
        // returns an empty Intent.
        int opCode = operationArgs.getIntExtra("operation_code", -1);
        Intent operationResult = new Intent();
        boolean result;
        switch (opCode) {
            case 64:
                // Cases 64, 65, 67 and 83 return their own Intent; the others return
                // operationResult, which carries a result only for 68, 84 and 85.
                return getAuthenticatorCounter(context);
            case 65:
                return setAuthenticatorCounter(context, operationArgs);
            case 66:
                SettingStorageHelper.setSettings(context, "server_url", operationArgs.getStringExtra(OpCode.stringValueOf(Integer.valueOf(66))));
                break;
            case 67:
                result = setUserData(context, operationArgs.getStringExtra(OpCode.stringValueOf(67)));
                return new Intent().putExtra(OpCode.stringValueOf(Integer.valueOf(255)), result);
            case 68:
                result = operationArgs.getBooleanExtra(OpCode.stringValueOf(68), false);
                // The hashed password is removed whatever the flag value, and the outcome of that
                // removal is not reported; only the sign-up flag write is.
                AccountStorageUtil.removeHashedPassword();
                operationResult.putExtra(OpCode.stringValueOf(Integer.valueOf(255)), SettingStorageHelper.setSettings(context, "user_sign_up_compete", result));
                break;
            case 69:
                SettingStorageHelper.setSettings(context, "samsung_account_log_out", true);
                break;
            case 82:
                // An absent extra means 0, which doUpdateComplete treats as success.
                doUpdateComplete(context, operationArgs.getIntExtra(OpCode.stringValueOf(82), 0));
                break;
            case 83:
                return hasHashedPassword();
            case 84:
                result = SettingStorageHelper.getBooleanSettings(context, "samsung_account_log_out");
                operationResult.putExtra(OpCode.stringValueOf(Integer.valueOf(255)), result);
                break;
            case 85:
                result = SettingStorageHelper.getBooleanSettings(context, "flag_use_in_sa");
                PSLog.v(TAG, "getFlagUseInSA(" + result + ")");
                operationResult.putExtra(OpCode.stringValueOf(Integer.valueOf(255)), result);
                break;
            case 86:
                // A missing extra stores false.
                SettingStorageHelper.setSettings(context, "flag_use_in_sa", operationArgs.getBooleanExtra(OpCode.stringValueOf(Integer.valueOf(86)), false));
                break;
            case 96:
                setFlagFmmLockState(context, operationArgs);
                break;
            default:
                PSLog.e(TAG, "Operation Code is wrong!");
                break;
        }
        return operationResult;
    }
}
