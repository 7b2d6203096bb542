/*
 * Returns the device's Android ID, caching it in a private shared-preferences file so the
 * secure-settings lookup runs only while the cached value is empty; later calls read the stored
 * copy.
 */
package com.samsung.android.authfw.trustzone.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();

    private static final String COMMON_SETTINGS_STORAGE = "common_settings_storage";
    private static final String SP_KEY_ANDROID_ID = "key_android_id_hash";

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String aid = SharedPreferenceUtil.get(COMMON_SETTINGS_STORAGE, SP_KEY_ANDROID_ID);

        // SharedPreferenceUtil.get returns an empty string, never null, when nothing is stored, so
        // calling isEmpty here cannot fail on null.
        if (aid.isEmpty()) {
            Log.v(TAG, "get android id");
            aid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            SharedPreferenceUtil.set(COMMON_SETTINGS_STORAGE, SP_KEY_ANDROID_ID, aid);
        }

        if (TextUtils.isEmpty(aid)) {
            Log.w(TAG, "AndroidID is empty [" + aid + "]");
        }

        return aid;
    }
}
