/*
 * Persists the certificate and wrapped key handle produced by provisioning as Base64 text in the
 * private ASM shared preferences, each under a key built from the key alias and a fixed suffix,
 * and reads them back as bytes.
 */
package com.samsung.android.authfw.asm.skpm;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.authfw.common.CommonContext;

import com.google.common.io.BaseEncoding;

import text.Strings;

public class SkpmStorage {
  private static final String SUFFIX_KEYHANDLE = "_KEYHANDLE";
  private static final String SUFFIX_CERTIFICATE = "_CERTIFICATE";

  private static boolean saveData(String key, String data) {
    Context context = CommonContext.get();
    SharedPreferences preferences = context.getSharedPreferences("ASM", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, data);

    // commit writes synchronously and returns whether the write succeeded, which becomes the
    // result of the save.
    return editor.commit();
  }

  /**
   * The two suffixes keep the key handle and certificate for one alias under separate preference
   * keys.
   */
  public static boolean saveKeyhandle(String keyAlias, byte[] data) {
    return saveData(Strings.concat(keyAlias, SUFFIX_KEYHANDLE), BaseEncoding.base64().encode(data));
  }

  public static boolean saveCertificate(String keyAlias, byte[] data) {
    return saveData(Strings.concat(keyAlias, SUFFIX_CERTIFICATE), BaseEncoding.base64().encode(data));
  }

  // NULL : not found
  private static String loadData(String key) {
    Context context = CommonContext.get();
    SharedPreferences preferences = context.getSharedPreferences("ASM", Context.MODE_PRIVATE);

    return preferences.getString(key, null);
  }

  /**
   * Returns null when nothing is stored for the alias; a stored value that is not valid Base64
   * makes decode throw IllegalArgumentException.
   */
  public static byte[] loadKeyhandle(String keyAlias) {
    String str = loadData(Strings.concat(keyAlias, SUFFIX_KEYHANDLE));
    if (str == null) {
      return null;
    }

    return BaseEncoding.base64().decode(str);
  }

  public static byte[] loadCertificate(String keyAlias) {
    String str = loadData(Strings.concat(keyAlias, SUFFIX_CERTIFICATE));
    if (str == null) {
      return null;
    }

    return BaseEncoding.base64().decode(str);
  }
}
