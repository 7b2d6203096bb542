/*
 * Reads and writes encrypted values in two private SharedPreferences files, one for license
 * certificates and one for license key handles. Package-level static methods pick the file and
 * pass the call to shared private helpers. These helpers open the preferences from the application
 * context, encrypt values with StorageCrypto before storing them as strings and decrypt them on
 * reading. Source-only StringDef annotations restrict, at lint time, which file names and keys
 * each method accepts.
 */
package com.samsung.android.authfw.common.license.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.utils.StorageCrypto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"EmptyClass", "unused"})
public class SharedPreferenceHelper {

    static final String SETTINGS = "spnlss"; // not used

    // Preferences file name for certificate values; keys used with it come from CertificatesKey.
    static final String CERTIFICATES = "spnlsc";

    @CertificatesKey static final String SERVER_SUBJECT_CERT_FOR_LICENSE_SIGN = "lssscfls";
    @CertificatesKey static final String SERVER_ISSUER_CERT_FOR_LICENSE_SIGN = "lssicfls";
    @CertificatesKey static final String CLIENT_SUBJECT_CERT_FOR_LICENSE_KEY_HANDLE_SIGN = "lscscflkhs";
    @CertificatesKey static final String CLIENT_ISSUER_CERT_FOR_LICENSE_KEY_HANDLE_SIGN = "lscicflkhs";

    // Preferences file name for key handle values; keys used with it come from KeysKey.
    static final String KEYS = "spnlsk";

    @KeysKey static final String LICENSE_KEYHANDLE = "lskkak";

    // Source retention only, so these constraints are checked by lint and leave nothing behind at
    // runtime.
    @androidx.annotation.StringDef({SETTINGS, CERTIFICATES, KEYS})
    @Retention(RetentionPolicy.SOURCE)
    @interface Storage {

    }

    @androidx.annotation.StringDef({SERVER_SUBJECT_CERT_FOR_LICENSE_SIGN, SERVER_ISSUER_CERT_FOR_LICENSE_SIGN,
            CLIENT_SUBJECT_CERT_FOR_LICENSE_KEY_HANDLE_SIGN, CLIENT_ISSUER_CERT_FOR_LICENSE_KEY_HANDLE_SIGN})
    @Retention(RetentionPolicy.SOURCE)
    @interface CertificatesKey {

    }

    @androidx.annotation.StringDef({LICENSE_KEYHANDLE})
    @Retention(RetentionPolicy.SOURCE)
    @interface KeysKey {

    }

    // Longs are stored as encrypted strings, so the default is turned into text for the lookup. If
    // the stored text equals that text, decryption is skipped and the default is returned; for
    // defValue -1 and a missing key, getString yields "-1", which matches, so -1 comes back
    // unchanged. Any other text goes to decryptLong with defValue as its fallback.
    private static long getLong(@Storage String storage, @NonNull String key, long defValue) {
        String result = AuthFwApp.getAppContext().getSharedPreferences(storage, Context.MODE_PRIVATE).getString(key, String.valueOf(defValue));

        if (!result.equals(String.valueOf(defValue))) {
            defValue = StorageCrypto.decryptLong(AuthFwApp.getAppContext(), result, defValue);
        }

        return defValue;
    }

    private static boolean setLong(@Storage String storage, @NonNull String key, long value) {

        SharedPreferences.Editor editor = AuthFwApp.getAppContext().getSharedPreferences(storage, Context.MODE_PRIVATE).edit();
        editor.putString(key, StorageCrypto.encrypt(AuthFwApp.getAppContext(), value));
        // commit writes synchronously and returns whether the write succeeded, which the setters
        // pass on to their callers.
        return editor.commit();
    }

    // A missing key returns defValue as it is, without decryption; any other stored text is
    // decrypted before being returned.
    private static String getString(@Storage String storage, @NonNull String key, String defValue) {
        String result = AuthFwApp.getAppContext().getSharedPreferences(storage, Context.MODE_PRIVATE).getString(key, defValue);

        if (!result.equals(defValue)) {
            result = StorageCrypto.decrypt(AuthFwApp.getAppContext(), result);
        }

        return result;
    }

    private static boolean setString(@Storage String storage, @NonNull String key, String value) {
        SharedPreferences.Editor editor = AuthFwApp.getAppContext().getSharedPreferences(storage, Context.MODE_PRIVATE).edit();
        editor.putString(key, StorageCrypto.encrypt(AuthFwApp.getAppContext(), value));
        return editor.commit();
    }

    private static void remove(@Storage String storage, @NonNull String key) {
        SharedPreferences.Editor editor = AuthFwApp.getAppContext().getSharedPreferences(storage, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // apply writes in the background and reports no result, unlike the setters, which use
        // commit.
        editor.apply();
    }

    private static void removeAll(@Storage String storage) {
        SharedPreferences.Editor editor = AuthFwApp.getAppContext().getSharedPreferences(storage, Context.MODE_PRIVATE).edit();
        // clear removes every key in this one preferences file only; the other file is untouched.
        editor.clear();
        editor.apply();
    }

    static long getLongCertificates(@CertificatesKey String key, long defValue) {
        return getLong(CERTIFICATES, key, defValue);
    }

    @SuppressWarnings("UnusedReturnValue")
    static boolean setLongCertificates(@CertificatesKey String key, long value) {
        return setLong(CERTIFICATES, key, value);
    }

    static String getStringCertificates(@CertificatesKey String key, String defValue) {
        return getString(CERTIFICATES, key, defValue);
    }

    static boolean setStringCertificates(@CertificatesKey String key, String value) {
        return setString(CERTIFICATES, key, value);
    }

    static void removeCertificates(@CertificatesKey String key) {
        remove(CERTIFICATES, key);
    }

    static void removeAllCertificates() {
        removeAll(CERTIFICATES);
    }

    static long getLongKeys(@KeysKey String key, long defValue) {
        return getLong(KEYS, key, defValue);
    }

    @SuppressWarnings("UnusedReturnValue")
    static boolean setLongKeys(@KeysKey String key, long value) {
        return setLong(KEYS, key, value);
    }

    static String getStringKeys(@KeysKey String key, String defValue) {
        return getString(KEYS, key, defValue);
    }

    static boolean setStringKeys(@KeysKey String key, String value) {
        return setString(KEYS, key, value);
    }

    static void removeKeys(@KeysKey String key) {
        remove(KEYS, key);
    }

    static void removeAllKeys() {
        removeAll(KEYS);
    }
}
