/*
 * Stores boolean flags as encrypted strings in a private preferences file, with an in-memory map
 * in front so a key that was decrypted once is read from memory afterwards; setSettings updates
 * the map before writing the encrypted value.
 */
package com.samsung.android.authfw.trustzone.util;

import java.util.concurrent.ConcurrentHashMap;

public class SettingStorage {
    private static final String TAG = SettingStorage.class.getSimpleName();

    private static final String STORAGE = "pass_setting_storage";

    private static final ConcurrentHashMap<String, Boolean> mBooleanSettingsMap = new ConcurrentHashMap<>();

    private SettingStorage() {
        throw new AssertionError();
    }

    public static boolean getBooleanSettings(String key) {
        return getBooleanSettings(key, false);
    }

    public static boolean getBooleanSettings(String key, boolean defaultFlag) {
        Boolean value = mBooleanSettingsMap.get(key);

        if (value == null) {
            String value_str = SharedPreferenceUtil.get(STORAGE, key);
            // If nothing is stored for this key, the caller's default is returned and nothing is
            // cached.
            if (value_str.length() == 0) {
                return defaultFlag;
            }

            try {
                // Boolean.valueOf gives true only for the text true in any letter case; anything
                // else, including a null decrypt result, becomes false and is cached.
                value = Boolean.valueOf(StorageCrypto.decrypt(value_str));
            } catch (NumberFormatException e) {
                return defaultFlag;
            }

            mBooleanSettingsMap.put(key, value);
        }

        Log.v(TAG, "get " + key + " : " + value);
        return value;
    }

    public static boolean setSettings(String key, boolean value) {
        Log.v(TAG, "set " + key + " : " + value);

        mBooleanSettingsMap.put(key, value);
        return SharedPreferenceUtil.set(STORAGE, key, StorageCrypto.encrypt(String.valueOf(value)));
    }
}
