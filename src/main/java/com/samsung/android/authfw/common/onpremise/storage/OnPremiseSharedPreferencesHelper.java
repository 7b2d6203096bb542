/*
 * Stores and reads values in three private SharedPreferences files, for keys, certificates and
 * settings, encrypting each value with StorageCrypto on write and decrypting it on read. Each
 * public accessor picks one file by its constant and delegates to a private routine for longs,
 * strings, single removals or full clears. Longs are kept as encrypted decimal strings, so the
 * same key must be read with the same type it was written with. Writes use commit and report
 * success, while removals use apply and return at once. The source-retained annotations mark which
 * key group a parameter belongs to and have no effect at run time.
 */
package com.samsung.android.authfw.common.onpremise.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.authfw.common.utils.StorageCrypto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SharedPreferencesHelper for shared preference manipulation.
 */
final class OnPremiseSharedPreferencesHelper {
    // shared preference file names
    static final String KEYS = "spnopk";
    /**
     * File names passed to getSharedPreferences; each one names a separate file in MODE_PRIVATE.
     */
    static final String CERTIFICATES = "spnopc";
    static final String SETTINGS = "spnops";

    /**
     * Entry keys passed as the key argument of the accessors below; the same key in two different
     * files names two separate entries.
     */
    static final String ACL_KEYHANDLE = "kkak";
    static final String SERVER_SUBJECT_CERT_FOR_ACL_SIGN = "cksscfas";
    static final String SERVER_ISSUER_CERT_FOR_ACL_SIGN = "cksicfas";
    static final String CLIENT_SUBJECT_CERT_FOR_ACL_KEYHANDLE_SIGN = "ckcscfaks";
    static final String CLIENT_ISSUER_CERT_FOR_ACL_KEYHANDLE_SIGN = "ckcicfaks";

    static final String ACL_SERVER_LAST_UPDATE_TIME = "skaslut";
    static final String ACL_CLIENT_LAST_UPDATE_TIME = "skaclut";

    public OnPremiseSharedPreferencesHelper() {
    }

    /**
     * apply writes the cleared file in the background, so the call returns before the change
     * reaches disk.
     */
    private static void removeAll(String storage, Context context) {
        SharedPreferences.Editor preferencesEditor =
                context.getSharedPreferences(storage, Context.MODE_PRIVATE).edit();
        preferencesEditor.clear();
        preferencesEditor.apply();
    }

    private static long getLong(String storage, Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(storage, Context.MODE_PRIVATE);
        // A missing key yields the default's own decimal text, for example "-1" for a default of
        // -1, which the next check recognises without decrypting.
        String encryptedElement = prefs.getString(key, String.valueOf(defaultValue));

        if (encryptedElement.equals(String.valueOf(defaultValue))) {
            return defaultValue;
        } else {
            try {
                // Decrypted text that is not a valid long, including null, raises
                // NumberFormatException and falls back to the default; for example, text "42"
                // returns 42.
                return Long.valueOf(StorageCrypto.decrypt(encryptedElement));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public static long getLongCertificates(Context context, @CertificatesKey String key, long defaultValue) {
        return getLong(CERTIFICATES, context, key, defaultValue);
    }

    public static long getLongKeys(Context context, @KeysKey String key, long defaultValue) {
        return getLong(KEYS, context, key, defaultValue);
    }

    public static long getLongSettings(Context context, @SettingsKey String key, long defaultValue) {
        return getLong(SETTINGS, context, key, defaultValue);
    }

    private static String getString(String storage, Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(storage, Context.MODE_PRIVATE);
        // A missing key returns defaultValue itself, so a null default makes the first test true
        // and returns null.
        String encryptedElement = prefs.getString(key, defaultValue);

        if (encryptedElement == null || encryptedElement.equals(defaultValue)) {
            return defaultValue;
        } else {
            // Only values that differ from the default are decrypted, so the caller's default is
            // always handed back in plain form.
            return StorageCrypto.decrypt(encryptedElement);
        }
    }

    public static String getStringCertificates(Context context, @CertificatesKey String key, String defaultValue) {
        return getString(CERTIFICATES, context, key, defaultValue);
    }

    public static String getStringKeys(Context context, @KeysKey String key, String defaultValue) {
        return getString(KEYS, context, key, defaultValue);
    }

    public static String getStringSettings(Context context, @SettingsKey String key, String defaultValue) {
        return getString(SETTINGS, context, key, defaultValue);
    }

    private static void remove(String storage, Context context, String key) {
        SharedPreferences.Editor preferencesEditor = context
                .getSharedPreferences(storage, Context.MODE_PRIVATE)
                .edit();
        preferencesEditor.remove(key);
        preferencesEditor.apply();
    }

    public static void removeAllCertificates(Context context) {
        removeAll(CERTIFICATES, context);
    }

    public static void removeAllKeys(Context context) {
        removeAll(KEYS, context);
    }

    public static void removeAllSettings(Context context) {
        removeAll(SETTINGS, context);
    }

    /**
     * Clears settings, then keys, then certificates; each clear is asynchronous, so the three
     * files may not all be empty on disk when this returns.
     */
    public static void removeAll(Context context) {
        removeAllSettings(context);
        removeAllKeys(context);
        removeAllCertificates(context);
    }

    public static void removeCertificates(Context context, @CertificatesKey String key) {
        remove(CERTIFICATES, context, key);
    }

    public static void removeKeys(Context context, @KeysKey String key) {
        remove(KEYS, context, key);
    }

    public static void removeSettings(Context context, @SettingsKey String key) {
        remove(SETTINGS, context, key);
    }

    private static boolean setLong(String storage, Context context, String key, long value) {
        SharedPreferences.Editor preferencesEditor = context
                .getSharedPreferences(storage, Context.MODE_PRIVATE)
                .edit();
        // The long is stored as its decimal text, for example 42 becomes "42" before encryption,
        // which is the form getLong parses back.
        String plainText = String.valueOf(value);
        preferencesEditor.putString(key, StorageCrypto.encrypt(plainText));

        // commit writes synchronously and returns false if the write fails, unlike the apply used
        // by the removal methods.
        return preferencesEditor.commit();
    }

    public static boolean setLongCertificates(Context context, @CertificatesKey String key, long value) {
        return setLong(CERTIFICATES, context, key, value);
    }

    public static boolean setLongKeys(Context context, @KeysKey String key, long value) {
        return setLong(KEYS, context, key, value);
    }

    public static boolean setLongSettings(Context context, @SettingsKey String key, long value) {
        return setLong(SETTINGS, context, key, value);
    }

    private static boolean setString(String storage, Context context, String key, String value) {
        SharedPreferences.Editor preferencesEditor = context
                .getSharedPreferences(storage, Context.MODE_PRIVATE)
                .edit();
        // The value is encrypted as given; reading it back with a default equal to the stored
        // ciphertext would return that default instead of decrypting.
        preferencesEditor.putString(key, StorageCrypto.encrypt(value));

        return preferencesEditor.commit();
    }

    public static boolean setStringCertificates(Context context, @CertificatesKey String key, String value) {
        return setString(CERTIFICATES, context, key, value);
    }

    public static boolean setStringKeys(Context context, @KeysKey String key, String value) {
        return setString(KEYS, context, key, value);
    }

    public static boolean setStringSettings(Context context, @SettingsKey String key, String value) {
        return setString(SETTINGS, context, key, value);
    }

    /**
     * Source-retained marker annotations with no members; they document the intended key group and
     * are dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Storage {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CertificatesKey {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface KeysKey {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingsKey {
    }
}
