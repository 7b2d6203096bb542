/*
 * Keeps strings in two private SharedPreferences files: a key store that holds values as given,
 * and a settings store whose scalar values go through EncryptHelper before each write and after
 * each read. The Context is taken once into a WeakReference when the class loads, and every method
 * opens the file from it on each call. Key-store writes use apply, which returns before the disk
 * write, while settings writes use commit and report success. String lists sit unencrypted in the
 * settings file as a size entry plus one entry per index.
 */
package com.samsung.android.authfw.pass.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.authfw.common.CommonContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StorageHelper {
    private static final String PASS_KEY_STORAGE = "pass_key_storage";
    public static final String PASS_SETTING_STORAGE = "pass_setting_storage";

    /**
     * Short names used as keys in the key store.
     */
    public static final String SERVER_PROVISION_ASSERTION = "spa"; // server_provision_assertion
    public static final String SERVER_KEY_HANDLE = "skh";  // server_key_handle
    public static final String DEVICE_KEY_HANDLE = "dkh";  // device_key_handle

    public static final String CERTIFICATES = "certificates";

    public static final String CRYPTO_VERIFY_TOKEN_ONLINE = "cvto";  // crypto_verify_token (online)
    public static final String CRYPTO_VERIFY_TOKEN_PIN = "cvtp";  // crypto_verify_token (pin)

    /* --- Storage for Key-Value --- */

    private static WeakReference<Context> mContext = new WeakReference<Context>(CommonContext.get());

    public static String get(String key) {
        // Here, in the other key-store methods and in the scalar setters, mContext.get() is used
        // without a null check; only the settings getters and the list methods test it and fall
        // back.
        SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_KEY_STORAGE, mContext.get().MODE_PRIVATE);
        if (sharedPreferences == null) {
            return null;
        }
        return sharedPreferences.getString(key, null);
    }

    public static void set(String key, String value) {
        SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_KEY_STORAGE, mContext.get().MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.putString(key, value);
            // apply updates the in-memory map at once, so a later get in this process sees the
            // value before the disk write ends.
            editor.apply();
        }
    }

    public static void remove(String key) {
        final SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_KEY_STORAGE, mContext.get().MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Clears only the key store; the settings file is left as it is.
     */
    public static void removeKeyStorage() {
        SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_KEY_STORAGE, mContext.get().MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.clear();
            editor.apply();
        }
    }

    /* --- APIs to Set & Get Settings --- */

    public static boolean removeSettingStorage() {
        SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_SETTING_STORAGE, mContext.get().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes before returning and gives false when the write fails.
        return editor.commit();
    }

    public static boolean getBooleanSettings(String key) {
        return getBooleanSettings(key, false);
    }

    public static boolean getBooleanSettings(String key, boolean defaultValue) {
        boolean result = defaultValue;
        if(mContext != null && mContext.get() != null) {
            SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_SETTING_STORAGE, mContext.get().MODE_PRIVATE);
            // A missing key returns String.valueOf(defaultValue), which the comparison treats as
            // nothing stored. Stored values start with HEADER, so they never equal "true" or
            // "false". Example: key missing, default true, getString gives "true", the strings
            // match, result stays true with no decryption.
            String value = sharedPreferences.getString(key, String.valueOf(defaultValue));
            if(!value.equals(String.valueOf(defaultValue))) {
                // A value that fails to decrypt gives defaultValue through decryptBoolean.
                result = EncryptHelper.decryptBoolean(value, defaultValue);
            }
        }
        return result;
    }

    public static int getIntSettings(String key, int defaultValue) {
        // With no Context this returns 0, not defaultValue; result only becomes defaultValue
        // inside the check.
        int result = 0;
        if(mContext != null && mContext.get() != null) {
            result = defaultValue;
            SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_SETTING_STORAGE, mContext.get().MODE_PRIVATE);
            // Example: default 5 and key missing gives "5", which matches, so 5 returns without
            // decryption.
            String value = sharedPreferences.getString(key, String.valueOf(defaultValue));
            if(!value.equals(String.valueOf(defaultValue))) {
                result = EncryptHelper.decryptInt(value, defaultValue);
            }
        }
        return result;
    }

    public static long getLongSettings(String key, long defaultValue) {
        long result = 0;
        if(mContext != null && mContext.get() != null) {
            result = defaultValue;
            SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_SETTING_STORAGE, mContext.get().MODE_PRIVATE);
            String value = sharedPreferences.getString(key, String.valueOf(defaultValue));
            if(!value.equals(String.valueOf(defaultValue))) {
                result = EncryptHelper.decryptLong(value, defaultValue);
            }
        }
        return result;
    }

    public static String getStringSettings(String key) {
        return getStringSettings(key, null);
    }

    public static String getStringSettings(String key, String defaultValue) {
        String result = defaultValue;
        if(mContext != null && mContext.get() != null) {
            SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_SETTING_STORAGE, mContext.get().MODE_PRIVATE);
            String value = sharedPreferences.getString(key, defaultValue);
            // value can be null only when defaultValue is null and the key is missing.
            if(value == null) {
                result = null;
            } else if(!value.equals(defaultValue)) {
                result = EncryptHelper.decrypt(value);
            }
        }
        return result;
    }

    public static boolean setSettings(String key, boolean value) {
        SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_SETTING_STORAGE, mContext.get().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The encrypted text always starts with HEADER, so the getters never confuse it with their
        // default text.
        editor.putString(key, EncryptHelper.encrypt(value));
        return editor.commit();
    }

    public static boolean setSettings(String key, int value) {
        SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_SETTING_STORAGE, mContext.get().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, EncryptHelper.encrypt(value));
        return editor.commit();
    }

    public static boolean setSettings(String key, long value) {
        SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_SETTING_STORAGE, mContext.get().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, EncryptHelper.encrypt(value));
        return editor.commit();
    }

    public static boolean setSettings(String key, String value) {
        SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_SETTING_STORAGE, mContext.get().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value throws inside EncryptHelper.encrypt, which calls getBytes on it outside its
        // catch.
        editor.putString(key, EncryptHelper.encrypt(value));
        return editor.commit();
    }

    public static ArrayList<String> getStringArraySettings(String key) {
        ArrayList<String> result = new ArrayList<>();

        if(mContext != null && mContext.get() != null) {
            SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_SETTING_STORAGE, mContext.get().MODE_PRIVATE);
            // A list under key "c" with two items is stored as "c_Size" = 2 plus "c0" and "c1".
            int listSize = sharedPreferences.getInt(key + "_Size", 0);
            if (listSize > 0) {
                for (int i = 0; i < listSize; i++) {
                    // An index entry missing from the file is returned as "INVALID".
                    result.add(sharedPreferences.getString(key + i, "INVALID"));
                }
            }
        }

        return result;
    }

    public static boolean setSettings(String key, ArrayList<String> array) {
        boolean isSuccess = false;
        if(mContext != null && mContext.get() != null) {
            SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(PASS_SETTING_STORAGE, mContext.get().MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Shrinking a list leaves entries past the new size in the file, but readers stop at
            // the size entry and never return them.
            editor.putInt(key + "_Size", array.size());
            for (int i = 0; i < array.size(); i++) {
                editor.remove(key + i);
                editor.putString(key + i, array.get(i));
            }

            // Stays false when the Context is gone, since nothing is written then.
            isSuccess = editor.commit();
        }
        return isSuccess;
    }
}
