/*
 * Stores and reads plain key-value settings in private SharedPreferences files, each named by one
 * of the storage constants below. Every method looks the file up again through CommonContext, so
 * callers need no setup. No state is shared here beyond Android's own per-name cache of the
 * preferences object. Writers build one Editor, apply a single change and commit it synchronously,
 * returning whether the write reached disk. Readers fall back to the caller's default, an empty
 * string or null when the preferences object is missing.
 */
package com.samsung.android.authfw.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class SharedPreferenceUtil {

  private static final String TAG = SharedPreferenceUtil.class.getSimpleName();

  /**
   * The class holds only static methods; the constructor throws, so even reflective instantiation
   * fails.
   */
  private SharedPreferenceUtil() {
    throw new AssertionError();
  }

  /**
   * These names are passed as the storage argument, and each one is a separate preferences file,
   * so moving a key from one to another leaves the old value behind.
   */
  public static final String PASS_SETTING_STORAGE = "pass_setting_storage";
  public static final String PASS_POLICY_STORAGE = "pass_policy_storage";
  public static final String COMMON_SETTINGS_STORAGE = "common_settings_storage";
  public static final String PASS_MDL_SETTING_STORAGE = "pass_mdl_st_storage";
  public static final String PASS_MDL_PASSPORT_ADDED = "pass_mdl_passport_added";
  public static final String PASS_MDL_DL_ADDED = "pass_mdl_dl_added";
  public static final String PASS_MDL_MAP_VALUE_STORAGE = "pass_mdl_mv_storage";
  public static final String PASS_SRK_MDL_STORAGE = "pass_mDL_storage";
  public static final String PASS_KEY_STORAGE = "pass_key_storage";

  /**
   * Source-only marker for parameters that take one of the names above; it is gone at runtime and
   * checks nothing.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Storage {
  }

  /**
   * Replaces whatever was stored under key, even a boolean or int, after which getBoolean or
   * getInt on that key would throw ClassCastException from SharedPreferences.
   */
  public static boolean set(@Storage String storage, String key, String value) {

    // Android returns the same cached instance for a name within a process, so repeated lookups
    // are cheap and see each other's committed writes.
    SharedPreferences sp = CommonContext.get().getSharedPreferences(storage, Context.MODE_PRIVATE);
    if (null == sp) {
      CommonLog.e(TAG, "SharedPreferences is null");
      return false;
    }

    SharedPreferences.Editor editor = sp.edit();
    if (null == editor) {
      CommonLog.e(TAG, "SharedPreferences.Editor is null");
      return false;
    }

    editor.putString(key, value);
    // commit blocks until the file is written and reports failure as false, which is why these
    // setters return its result.
    return editor.commit();
  }

  public static boolean set(@Storage String storage, String key, boolean value) {

    SharedPreferences sp = CommonContext.get().getSharedPreferences(storage, Context.MODE_PRIVATE);
    if (null == sp) {
      CommonLog.e(TAG, "SharedPreferences is null");
      return false;
    }

    SharedPreferences.Editor editor = sp.edit();
    if (null == editor) {
      CommonLog.e(TAG, "SharedPreferences.Editor is null");
      return false;
    }

    editor.putBoolean(key, value);
    return editor.commit();
  }

  public static boolean set(@Storage String storage, String key, int value) {
    SharedPreferences sp = CommonContext.get().getSharedPreferences(storage, Context.MODE_PRIVATE);
    if (null == sp) {
      CommonLog.e(TAG, "SharedPreferences is null");
      return false;
    }

    SharedPreferences.Editor editor = sp.edit();
    if (null == editor) {
      CommonLog.e(TAG, "SharedPreferences.Editor is null");
      return false;
    }
    editor.putInt(key, value);
    return editor.commit();
  }

  /**
   * Also true for a key holding an empty string, which get cannot tell apart from a missing key.
   */
  public static boolean contains(@Storage String storage, String key) {
    SharedPreferences ps = CommonContext.get().getSharedPreferences(storage, Context.MODE_PRIVATE);

    if (null == ps) {
      CommonLog.e(TAG, "SharedPreferences is null");
      return false;
    }

    return ps.contains(key);
  }

  public static String get(@Storage String storage, String key) {
    SharedPreferences ps = CommonContext.get().getSharedPreferences(storage, Context.MODE_PRIVATE);

    if (null == ps) {
      CommonLog.e(TAG, "SharedPreferences is null");
      return "";
    }

    // A missing key gives "", so an empty result never proves the key is absent; use contains for
    // that.
    return ps.getString(key, "");
  }

  /**
   * The map comes straight from SharedPreferences and should be treated as read-only.
   */
  public static Map<String, ?> getAll(@Storage String storage) {
    SharedPreferences ps = CommonContext.get().getSharedPreferences(storage, Context.MODE_PRIVATE);

    if (null == ps) {
      CommonLog.e(TAG, "SharedPreferences is null");
      return null;
    }

    return ps.getAll();
  }

  public static boolean getBoolean(@Storage String storage, String key, boolean defaultValue) {
    SharedPreferences ps = CommonContext.get().getSharedPreferences(storage, Context.MODE_PRIVATE);

    if (null == ps) {
      CommonLog.e(TAG, "SharedPreferences is null");
      return defaultValue;
    }

    return ps.getBoolean(key, defaultValue);
  }

  public static int getInt(@Storage String storage, String key, int defaultValue) {
    SharedPreferences ps = CommonContext.get().getSharedPreferences(storage, Context.MODE_PRIVATE);

    if (null == ps) {
      CommonLog.e(TAG, "SharedPreferences is null");
      return defaultValue;
    }

    return ps.getInt(key, defaultValue);
  }

  /**
   * Hands back the raw object for callers that need listeners or several edits in one commit,
   * without the null logging the other methods do.
   */
  public static SharedPreferences getSharedPreferences(@Storage String storage) {
    return CommonContext.get().getSharedPreferences(storage, Context.MODE_PRIVATE);
  }


  public static boolean remove(@Storage String storage, String key) {
    SharedPreferences sp = CommonContext.get().getSharedPreferences(storage, Context.MODE_PRIVATE);
    if (null == sp) {
      CommonLog.e(TAG, "SharedPreferences is null");
      return false;
    }

    SharedPreferences.Editor editor = sp.edit();
    if (null == editor) {
      CommonLog.e(TAG, "SharedPreferences is null");
      return false;
    }

    // Removing a key that is not there still commits and returns true when the write succeeds.
    editor.remove(key);
    return editor.commit();
  }

  public static boolean removeAll(@Storage String storage) {
    // Clears every key in the named file in a single commit.
    SharedPreferences sp = CommonContext.get().getSharedPreferences(storage, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.clear();
    return editor.commit();
  }

}
