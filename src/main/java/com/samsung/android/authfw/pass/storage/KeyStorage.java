/*
 * Keeps strings under named keys in one shared preference file, with short fixed keys for an
 * online crypto verify token, a PIN crypto verify token and a device key handle.
 */
package com.samsung.android.authfw.pass.storage;

import com.samsung.android.authfw.common.utils.SharedPreferenceUtil;

public class KeyStorage {
    private static final String CRYPTO_VERIFY_TOKEN_ONLINE = "cvto";
    private static final String CRYPTO_VERIFY_TOKEN_PIN = "cvtp";
    private static final String DEVICE_KEY_HANDLE = "dkh";
    private static final String STORAGE = "pass_key_storage";

    public static String get(String key) {
        return SharedPreferenceUtil.get(STORAGE, key);
    }

    public static String getCryptoVerifyTokenOnline() {
        return get(CRYPTO_VERIFY_TOKEN_ONLINE);
    }

    public static String getDeviceKeyHandle() {
        return get(DEVICE_KEY_HANDLE);
    }

    /**
     * Returns SharedPreferenceUtil's result; the named removers below drop it.
     */
    public static boolean remove(String key) {
        return SharedPreferenceUtil.remove(STORAGE, key);
    }

    public static void removeCryptoVerifyTokenOnline() {
        remove(CRYPTO_VERIFY_TOKEN_ONLINE);
    }

    public static void removeCryptoVerifyTokenPin() {
        remove(CRYPTO_VERIFY_TOKEN_PIN);
    }

    /**
     * Clears every key in this preference file, including any set through the generic set, not
     * just the three named here.
     */
    public static void removeKeyStorage() {
        SharedPreferenceUtil.removeAll(STORAGE);
    }

    public static boolean set(String key, String value) {
        return SharedPreferenceUtil.set(STORAGE, key, value);
    }

    public static void setCryptoVerifyTokenOnline(String token) {
        set(CRYPTO_VERIFY_TOKEN_ONLINE, token);
    }
}
