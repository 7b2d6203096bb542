/*
 * Tracks which FIDO authenticator types the device supports and keeps one Authenticator object per
 * type, both held in static, lazily filled caches. getFidoAuthenticators discovers the types from
 * the ASM layer. getAuthenticators builds the per-type map from stored settings, converting
 * version 0 settings to version 1 on first use. The list and update methods all work on that map,
 * and every method except reset is synchronized on the class. reset empties both caches so the
 * next call rediscovers and reloads.
 */
package com.samsung.android.authfw.pass.authenticator;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Helper.SettingStorageHelper;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AuthenticatorManager
{
  /**
   * Keyed by authenticator type string, filled only by getAuthenticators and emptied only by
   * reset.
   */
  private static Map<String, Authenticator> mAuthenticatorMap = Collections.synchronizedMap(new HashMap());
  private static final List<String> mSupportedAuthenticatorTypes = Collections.synchronizedList(new ArrayList());

  private static final String TAG = AuthenticatorManager.class.getSimpleName();
  private static final int VERSION = 1;

  /**
   * Returns false for an unknown type or a type absent from the discovered map; otherwise returns
   * what setSamsungPassEnable reports.
   */
  public static synchronized boolean enableAuthenticator(Context context, String authenticatorType, boolean enable)
  {
    if (!AuthenticatorType.contains(authenticatorType))
    {
      PSLog.e(TAG, "Not Supported Authenticator");
      return false;
    }
    Authenticator authenticator = (Authenticator)getAuthenticators(context).get(authenticatorType);
    if (authenticator == null)
      return false;
    return authenticator.setSamsungPassEnable(enable);
  }

  public static synchronized Map<String, Authenticator> getAuthenticators(Context context)
  {
    // Once filled, the map is returned as is, so stored settings are not reread until reset().
    if (!mAuthenticatorMap.isEmpty())
      return mAuthenticatorMap;
    // On failed discovery a fresh empty map is returned and nothing is cached, so the next call
    // tries discovery again.
    if (getFidoAuthenticators().isEmpty())
    {
      PSLog.e(TAG, "Discovery failed");
      return new HashMap();
    }
    // A missing version reads as 0, which sends a fresh install down the migration path below.
    int version = SettingStorageHelper.getIntSettings(context, "authenticator_manager_version", 0);
    if (1 == version)
    {
      PSLog.v(TAG, "load from shared preference - version 1");
      Iterator typeIterator = getFidoAuthenticators().iterator();
      while (typeIterator.hasNext())
      {
        String type = (String)typeIterator.next();
        Authenticator authenticator = Authenticator.getAuthenticator(context, type);
        PSLog.v(TAG, authenticator.toString());
        mAuthenticatorMap.put(type, authenticator);
      }
      return mAuthenticatorMap;
    }
    // Migrate the enabled list saved by version 0 to per-authenticator settings
    ArrayList enabledList = SettingStorageHelper.getStringArraySettingsForMigration(context, "enabled_authenticator");
    PSLog.v(TAG, "version 0 / Saved enabled list is " + enabledList);
    // The version is written before the loop, so later calls take the version-1 path even if this
    // loop fails partway.
    SettingStorageHelper.setSettings(context, "authenticator_manager_version", 1);
    Iterator typeIterator = getFidoAuthenticators().iterator();
    while (typeIterator.hasNext())
    {
      String type = (String)typeIterator.next();
      Authenticator authenticator = Authenticator.getAuthenticator(context, type);
      // For example, a saved list of [A] with discovered types [A, B] marks A registered and
      // enabled, while B keeps whatever it loaded.
      if (enabledList.contains(type))
      {
        authenticator.setRegisterFido(true);
        authenticator.setSamsungPassEnable(true);
      }
      PSLog.v(TAG, authenticator.toString());
      mAuthenticatorMap.put(type, authenticator);
    }
    return mAuthenticatorMap;
  }

  public static synchronized ArrayList<String> getEnabledAuthenticatorList(Context context)
  {
    ArrayList enabledList = new ArrayList();
    Iterator authenticatorIterator = getAuthenticators(context).values().iterator();
    while (authenticatorIterator.hasNext())
    {
      Authenticator authenticator = (Authenticator)authenticatorIterator.next();
      if (authenticator.isEnabled())
      {
        // Preferred entries are inserted at index 0 so they lead the list; the rest follow the
        // map's hash iteration order.
        if (authenticator.isPreferred())
          enabledList.add(0, authenticator.getAuthenticatorTypeString());
        else
          enabledList.add(authenticator.getAuthenticatorTypeString());
      }
    }
    PSLog.v(TAG, "enabled authenticator list is " + enabledList);
    return enabledList;
  }

  private static synchronized List<String> getFidoAuthenticators()
  {
    PSLog.v(TAG, "getFidoAuthenticators()");
    // If the ASM layer reports nothing, the list stays empty and discovery repeats on every call.
    if (!mSupportedAuthenticatorTypes.isEmpty())
      return mSupportedAuthenticatorTypes;
    Iterator asmAuthenticatorIterator = com.samsung.android.authfw.asm.authenticator.AuthenticatorManager.getInstance().getAuthenticatorList().iterator();
    while (asmAuthenticatorIterator.hasNext())
    {
      Iterator infoIterator = ((com.samsung.android.authfw.asm.authenticator.Authenticator)asmAuthenticatorIterator.next()).getAuthenticatorInfoList().iterator();
      while (infoIterator.hasNext())
      {
        AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo)infoIterator.next();
        PSLog.d(TAG, "authenticatorInfo : " + authenticatorInfo.getUserVerification());
        // Each AuthenticatorInfo's user-verification value is mapped to a type string, one entry
        // per info.
        mSupportedAuthenticatorTypes.add(AuthenticatorType.stringValueOf(authenticatorInfo.getUserVerification()));
      }
    }
    PSLog.v(TAG, "discovery authenticator list is " + mSupportedAuthenticatorTypes);
    return mSupportedAuthenticatorTypes;
  }

  public static synchronized List<String> getRegisteredAuthenticatorList(Context context)
  {
    ArrayList registeredList = new ArrayList();
    // On failed discovery this call returns an empty map, so an empty list is returned; otherwise
    // the second call below returns the same cached map.
    if (getAuthenticators(context).isEmpty())
    {
      PSLog.e(TAG, "authenticator map is empty!");
      return registeredList;
    }
    Iterator authenticatorIterator = getAuthenticators(context).values().iterator();
    while (authenticatorIterator.hasNext())
    {
      Authenticator authenticator = (Authenticator)authenticatorIterator.next();
      if (authenticator.isRegistered())
        registeredList.add(authenticator.getAuthenticatorTypeString());
    }
    PSLog.v(TAG, "registered authenticator list is " + registeredList);
    return registeredList;
  }

  public static synchronized List<String> getSupportedAuthenticatorList()
  {
    PSLog.v(TAG, "supported authenticator list is " + getFidoAuthenticators());
    // Returns the cached list itself rather than a copy, so callers see later resets and
    // additions.
    return getFidoAuthenticators();
  }

  /**
   * Not synchronized on the class; it relies on the synchronized collections. The stored version
   * stays 1, so the next load does not migrate again.
   */
  public static void reset()
  {
    PSLog.w(TAG, "reset");
    mSupportedAuthenticatorTypes.clear();
    mAuthenticatorMap.clear();
  }

  /**
   * Marks the matching authenticator preferred and clears the flag on every other one; it returns
   * true even when no discovered authenticator has that type.
   */
  public static synchronized boolean setPreferredAuthenticator(Context context, String authenticatorType)
  {
    if (!AuthenticatorType.contains(authenticatorType))
    {
      PSLog.e(TAG, "Not Supported Authenticator");
      return false;
    }
    Iterator authenticatorIterator = getAuthenticators(context).values().iterator();
    while (authenticatorIterator.hasNext())
    {
      Authenticator authenticator = (Authenticator)authenticatorIterator.next();
      if (authenticatorType.equals(authenticator.getAuthenticatorTypeString()))
        authenticator.setSamsungPassPreferred(true);
      else
        authenticator.setSamsungPassPreferred(false);
    }
    return true;
  }
}
