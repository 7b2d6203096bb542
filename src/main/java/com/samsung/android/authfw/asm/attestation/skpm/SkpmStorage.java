/*
 * Persists the provisioning certificate and wrapped key handle as strings in the private "ASM"
 * shared preferences file. Each entry is stored under the key name plus a fixed suffix. On save,
 * byte arrays are passed to a.c().b().a to get the string that is stored; on load, the stored
 * string is passed to its String overload to get bytes back.
 */
package com.samsung.android.authfw.asm.attestation.skpm;

import android.content.Context;
import android.content.SharedPreferences;

import com.b.a.c.a;
import com.samsung.android.authfw.AuthFwApp;

public class SkpmStorage {
    private static final String SUFFIX_CERTIFICATE = "_CERTIFICATE";
    private static final String SUFFIX_KEYHANDLE = "_KEYHANDLE";


    private static String loadData(String name) {
        SharedPreferences sharedPreferences = AuthFwApp.getAppContext().getSharedPreferences(
                "ASM", Context.MODE_PRIVATE);
        // Returns null when nothing was saved under the name, and the load methods then return
        // null without calling the helper.
        return sharedPreferences.getString(name, null);
    }


    private static boolean saveData(String name, String data) {
        SharedPreferences.Editor editor = AuthFwApp.getAppContext().getSharedPreferences(
                "ASM", Context.MODE_PRIVATE).edit();
        editor.putString(name, data);
        // commit writes synchronously and reports whether the write succeeded, and that result
        // becomes the save method's return value.
        return editor.commit();
    }


    public static boolean saveCertificate(String keyName, byte[] cert) {
        // With suffixes, e.g. "FIDO_Bound_FP_ECC_P256_CERTIFICATE" and
        // "FIDO_Bound_FP_ECC_P256_KEYHANDLE", the two values for one key name use separate
        // entries.
        String certName = keyName + SUFFIX_CERTIFICATE;
        String certData = a.c().b().a(cert);
        return saveData(certName, certData);
    }


    public static byte[] loadCertificate(String keyName) {
        String certName = keyName + SUFFIX_CERTIFICATE;
        String certData = loadData(certName);

        if (certData == null) {
            return null;
        }

        byte[] cert = a.c().b().a(certData);

        return cert;
    }


    public static boolean saveKeyhandle(String keyName, byte[] wk) {
        String wkName = keyName + SUFFIX_KEYHANDLE;
        String wkData = a.c().b().a(wk);
        return saveData(wkName, wkData);
    }


    public static byte[] loadKeyhandle(String keyName) {
        String wkName = keyName + SUFFIX_KEYHANDLE;
        String wkData = loadData(wkName);

        if (wkData == null) {
            return null;
        }

        byte[] wk = a.c().b().a(wkData);

        return wk;
    }

}
