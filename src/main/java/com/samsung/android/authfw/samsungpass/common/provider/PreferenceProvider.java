/*
 * Serves preference data to another component through ContentProvider.call, while query, insert,
 * update, delete and getType do nothing and return null or 0. onCreate stores a weak reference to
 * the provider's Context in ByteArrays and clears one stored key. call handles two method names:
 * migratePreferences packs preference and storage strings into a Bundle, and getIconExists reports
 * whether the launcher icon is still present.
 */
package com.samsung.android.authfw.samsungpass.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import analytics.util.CommonUtils;

import logging.ParcelHelper;

import preferences.ByteArrays;

import java.lang.ref.WeakReference;

public class PreferenceProvider extends ContentProvider {
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        ParcelHelper.logInfo("PreferenceProvider", "onCreate");
        // Set before the first ByteArrays.getPreferences() call in this provider, so the reference
        // is already in place for every later call().
        ByteArrays.contextRef = new WeakReference<>(getContext());
        SharedPreferences.Editor edit = ByteArrays.getPreferences().edit();
        edit.remove("key_34_integer__stopped_time");
        // commit writes synchronously, so the key is gone before onCreate returns.
        edit.commit();
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        Bundle result;
        String passKeyStorage;
        String criticalPreferences;
        ParcelHelper.logDebug("PreferenceProvider", "call method: " + method);
        // 65535 is the largest char value and matches no case below, so any method name other than
        // the two listed falls to the default branch and returns null.
        char methodIndex = 65535;
        switch (method) {
            case "migratePreferences":
                methodIndex = 0;
                break;
            case "getIconExists":
                methodIndex = 1;
                break;
        }
        String otherPreferences = null;
        switch (methodIndex) {
            case 0:
                ParcelHelper.logDebug("PreferenceProvider", "MIGRATE_PREFERENCES_METHOD_NAME");
                Bundle migrated = new Bundle();
                Context context = getContext();
                // An empty preference store skips the critical read and leaves criticalPreferences
                // null, so the bundle stays empty and the fallback below takes over.
                if (ByteArrays.getPreferences().getAll().isEmpty()) {
                    ParcelHelper.logDebug("a", "PASS Preference is empty ");
                    criticalPreferences = null;
                } else {
                    try {
                        criticalPreferences = ByteArrays.getCriticalPreferences(context);
                    } catch (Exception e) {
                        ParcelHelper.logError("a", "Failed getting critical preferences: " + e.getMessage());
                        criticalPreferences = null;
                    }
                }
                // Other preferences, pass settings and the key storage are added only when
                // critical preferences were obtained, and each key is put only if its string is
                // non-empty.
                if (!TextUtils.isEmpty(criticalPreferences)) {
                    migrated.putString("migrated_crit_preferences", criticalPreferences);
                    if (!ByteArrays.getPreferences().getAll().isEmpty()) {
                        try {
                            otherPreferences = ByteArrays.getOtherPreferences();
                        } catch (Exception e) {
                            ParcelHelper.logError("a", "Exception occurred during extracting Preferences" + e.getMessage());
                        }
                    }
                    if (!TextUtils.isEmpty(otherPreferences)) {
                        migrated.putString("com.samsung.android.samsungpass_preferences", otherPreferences);
                    }
                    String passSettings = CommonUtils.getPassSettingsJsonOrNull(getContext());
                    if (!TextUtils.isEmpty(passSettings)) {
                        migrated.putString("pass_setting_storage", passSettings);
                    }
                    String keyStorage = ByteArrays.getPassKeyStorage(getContext());
                    if (!TextUtils.isEmpty(keyStorage)) {
                        migrated.putString("pass_key_storage", keyStorage);
                    }
                }
                // Nothing migrated: still hand over the storages when preferences are empty and not yet migrated
                if (migrated.size() == 0) {
                    Bundle fallback = new Bundle();
                    Context fallbackContext = getContext();
                    // Example: the preferences are non-empty but the critical read throws. The
                    // migrated bundle stays empty, and because the store is not empty this
                    // condition fails, so an empty Bundle is returned.
                    if (fallbackContext != null && ByteArrays.getPreferences().getAll().isEmpty() && !ByteArrays.isDataMigrated(fallbackContext)) {
                        passKeyStorage = ByteArrays.getPassKeyStorage(fallbackContext);
                        if (!TextUtils.isEmpty(passKeyStorage)) {
                            fallback.putString("pass_key_storage", passKeyStorage);
                        }
                        String fallbackSettings = CommonUtils.getPassSettingsJsonOrNull(fallbackContext);
                        if (!TextUtils.isEmpty(fallbackSettings)) {
                            fallback.putString("pass_setting_storage", fallbackSettings);
                        }
                    }
                    result = fallback;
                } else {
                    result = migrated;
                }
                // The parameter extras is reused to hold the return value; it is replaced by the
                // built Bundle, and the caller's Bundle is not filled in.
                extras = result;
                break;
            case 1:
                ParcelHelper.logDebug("PreferenceProvider", "GET_ICON_EXISTS_METHOD_NAME");
                result = new Bundle();
                Context iconContext = getContext();
                // Stores false under getIconExistsKey when there is no Context or no launcher
                // icon, and true otherwise, so the returned bundle always carries the key.
                if (iconContext == null || !Checks.hasLauncherIcon(iconContext)) {
                    ParcelHelper.logError("PreferenceProvider", "Context is null OR App icon is already removed");
                    result.putBoolean("getIconExistsKey", false);
                } else {
                    result.putBoolean("getIconExistsKey", true);
                }
                extras = result;
                break;
            default:
                ParcelHelper.logError("PreferenceProvider", "Unknown method : " + method);
                // Unknown methods return null rather than an empty Bundle.
                return null;
        }
        return extras;
    }
}
