/*
 * Reads and writes the account values kept for this component: API server URL, country code, token
 * refresh time, log-in id, access token and GUID. Each one sits under a fixed key in the settings
 * store, reached through SettingStorageHelper with the application context. Each getter pairs with
 * one setter on the same key string, so a key changed in one must be changed in the other. The
 * hashed password is handled differently: it lives in the separate "pass_account_storage"
 * preferences, and this class can only remove it.
 */
package com.samsung.android.authfw.pass.Account.utils;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.utils.SharedPreferenceUtil;
import com.samsung.android.authfw.pass.Helper.SettingStorageHelper;

public class AccountStorageUtil {
    /**
     * Key inside the "pass_account_storage" preferences, not in the settings store that the other
     * methods use.
     */
    public static final String KEY_SA_HASHED_PASSWORD = "sa_hashed_password";

    public static String getApiServerUrl() {
        return SettingStorageHelper.getStringSettings(AuthFwApp.getAppContext(), "sp_id_samsung_account_api_server_url");
    }

    public static String getSACountryCode() {
        return SettingStorageHelper.getStringSettings(AuthFwApp.getAppContext(), "x-spass-sacc2");
    }

    /**
     * Yields 0 when no refresh time has been stored, so 0 also stands for a value that was never
     * set.
     */
    public static long getSATokenRefreshTime() {
        return SettingStorageHelper.getLongSettings(AuthFwApp.getAppContext(), "samsung_account_access_token_refresh_time", 0);
    }

    public static String getSaLogId() {
        return SettingStorageHelper.getStringSettings(AuthFwApp.getAppContext(), "sp_id_samsung_account_log_in_id");
    }

    public static String getSamsungAccountAccessToken() {
        return SettingStorageHelper.getStringSettings(AuthFwApp.getAppContext(), "samsung_account_access_token");
    }

    public static String getSamsungAccountGUID() {
        return SettingStorageHelper.getStringSettings(AuthFwApp.getAppContext(), "samsung_account_guid");
    }

    /**
     * Returns the result that SharedPreferenceUtil reports for the removal; the account values in
     * the settings store are left untouched.
     */
    public static boolean removeHashedPassword() {
        return SharedPreferenceUtil.remove("pass_account_storage", KEY_SA_HASHED_PASSWORD);
    }

    /**
     * Each setter returns what SettingStorageHelper.setSettings reports, which lets callers see a
     * failed write.
     */
    public static boolean setApiServerUrl(String str) {
        return SettingStorageHelper.setSettings(AuthFwApp.getAppContext(), "sp_id_samsung_account_api_server_url", str);
    }

    public static boolean setSACountryCode(String str) {
        return SettingStorageHelper.setSettings(AuthFwApp.getAppContext(), "x-spass-sacc2", str);
    }

    public static boolean setSATokenRefreshTime(long value) {
        return SettingStorageHelper.setSettings(AuthFwApp.getAppContext(), "samsung_account_access_token_refresh_time", value);
    }

    public static boolean setSaLogId(String str) {
        return SettingStorageHelper.setSettings(AuthFwApp.getAppContext(), "sp_id_samsung_account_log_in_id", str);
    }

    public static boolean setSamsungAccountAccessToken(String str) {
        return SettingStorageHelper.setSettings(AuthFwApp.getAppContext(), "samsung_account_access_token", str);
    }

    public static boolean setSamsungAccountGUID(String str) {
        return SettingStorageHelper.setSettings(AuthFwApp.getAppContext(), "samsung_account_guid", str);
    }
}
