/*
 * Wraps the "pass_key_storage" preferences so that key handles, tokens, certificates and the
 * wrapped KEK are stored as strings under the short ids declared here. Every method hands off to
 * SharedPreferenceUtil with that fixed store name; the Context parameter is accepted but not used.
 */
package com.samsung.android.authfw.pass.Helper;

import android.content.Context;

import com.samsung.android.authfw.common.utils.SharedPreferenceUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class KeyStorageHelper {
    public static final String CERTIFICATES = "certificates";
    public static final String CRYPTO_VERIFY_TOKEN_ONLINE = "cvto";
    public static final String CRYPTO_VERIFY_TOKEN_PIN = "cvtp";
    public static final String DEVICE_KEY_HANDLE = "dkh";
    public static final String SERVER_KEY_HANDLE = "skh";
    public static final String SERVER_PROVISION_ASSERTION = "spa";
    private static final String SIZE = "_Size";
    private static final String STORAGE = "pass_key_storage";
    private static final String TAG = KeyStorageHelper.class.getSimpleName();
    public static final String WRAPPED_KEK_SAVE_KEY = "wrappedKekSaveKey";

    /**
     * Source-retention marker for String parameters meant to hold one of the id constants; it is
     * discarded at compile time, so nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface id {
    }

    /**
     * Throws AssertionError, so no instance can be created, even reflectively.
     */
    private KeyStorageHelper() {
        throw new AssertionError();
    }

    public static String get(Context context, String id) {
        return SharedPreferenceUtil.get(STORAGE, id);
    }

    public static void remove(Context context, String id) {
        SharedPreferenceUtil.remove(STORAGE, id);
    }

    /**
     * Passes only the store name, so the removal is not limited to the ids declared here.
     */
    public static void removeKeyStorage(Context context) {
        SharedPreferenceUtil.removeAll(STORAGE);
    }

    public static void set(Context context, String id, String value) {
        SharedPreferenceUtil.set(STORAGE, id, value);
    }
}
