/*
 * Reads and writes single string entries in named private SharedPreferences files obtained from
 * the shared TzContext, and reports a missing store by logging instead of throwing.
 */
package com.samsung.android.authfw.trustzone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.authfw.trustzone.TzContext;

public class SharedPreferenceUtil {
    private static final String TAG = SharedPreferenceUtil.class.getSimpleName();

    private SharedPreferenceUtil() {
        throw new AssertionError();
    }

    public static String get(String spName, String key) {
        // Starts as the empty string, so callers get an empty value, not null, when the store is
        // missing or the key is absent.
        String value = "";

        SharedPreferences sp = TzContext.get().getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (sp != null) {
            value = sp.getString(key, "");
        } else {
            Log.e(TAG, "SharedPreferences is null");
        }

        return value;
    }

    public static boolean set(String spName, String key, String value) {
        SharedPreferences sp = TzContext.get().getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (sp == null) {
            Log.e(TAG, "SharedPreferences is null");
            return false;
        }

        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            Log.e(TAG, "SharedPreferences.Editor is null");
            return false;
        }

        editor.putString(key, value);

        // commit writes synchronously and returns whether it succeeded, and that becomes this
        // method's result.
        return editor.commit();
    }
}
