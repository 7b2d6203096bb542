/*
 * Tracks, for each authenticator type, flags for registered, enabled and preferred in a concurrent
 * map, along with a list of supported type names. Both are loaded from settings storage at
 * construction, and each setter saves the entry it changes. The constructor builds the supported
 * list first, then loads the per-type entries, migrating from the older enabled-list format when
 * the stored version is 0. Last, it starts a FIDO discovery whose callback passes the response to
 * a background runner, which appends newly reported types to the supported list and stores that
 * list. Each query builds on the one before it: enrolled needs supported plus device enrollment,
 * registered needs enrolled plus a registered entry, enabled needs registered, and preferred needs
 * enabled.
 */
package com.samsung.android.authfw.pass.authenticator;

import util.KeyUtil;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.client.common.message.Authenticator;
import com.samsung.android.authfw.client.common.message.DiscoveryData;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.client.sdk.operation.ResponseCallback;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.mcmdl.MdlCryptoHelper;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class PassAuthenticators {

  private static final String TAG = "PassAuthenticators";

  /**
   * Written as the stored format version once a version-0 migration runs; the loader accepts only
   * stored values 0 and 1.
   */
  private static final int VERSION = 1;

  private static final String SP_ID_AUTHENTICATOR_LIST_ENABLED = "enabled_authenticator";
  private static final String SP_ID_AUTHENTICATOR_LIST_SUPPORTED =
      "sp_id_supported_authenticator_list";
  private static final String KEY_AUTHENTICATOR_MANAGER_VERSION = "authenticator_manager_version";
  /**
   * Per-type storage key prefix, so Fingerprint's JSON entry is kept under
   * "authenticator_information_Fingerprint".
   */
  private static final String AUTHENTICATOR_PREFIX = "authenticator_information_";

  /**
   * Keyed by type string; the setters change values in place and then save them.
   */
  private final ConcurrentHashMap<String, AuthenticatorInfo> mAuthenticatorInfoMap;
  /**
   * The discovery runner appends to this from an executor thread while other methods take
   * snapshots of it; copy-on-write lets those reads go ahead without locking.
   */
  private final CopyOnWriteArrayList<String> mSupportedAuthenticatorList;

  private final Random mRandom = new Random();

  public PassAuthenticators() {
    mSupportedAuthenticatorList = new CopyOnWriteArrayList<>();
    // Must be filled before the map, because the map loaders call isEnrolled, which reads this
    // list; in the reverse order the field would still be null.
    mSupportedAuthenticatorList.addAll(loadSupportedAuthenticatorListFromStorage());

    mAuthenticatorInfoMap = new ConcurrentHashMap<>();
    mAuthenticatorInfoMap.putAll(loadRegisteredAuthenticatorFromStorage());

    // Discovery completes asynchronously, so the supported list can grow after the constructor
    // returns.
    updateFidoAuthenticator();
  }

  /**
   * Reads the stored registered flag only, without checking device enrollment; the preferred type
   * is inserted at index 0, and the rest follow the map's unspecified iteration order.
   */
  public ImmutableList getEnabledAuthenticatorList() {
    ArrayList<String> enabledAuthenticatorList = new ArrayList<>();
    for (AuthenticatorInfo info : mAuthenticatorInfoMap.values()) {
      if (!info.isRegistered() || !info.isEnabled()) {
        continue;
      }

      if (info.isPreferred()) {
        enabledAuthenticatorList.add(0, info.getAuthenticatorTypeString());
      } else {
        enabledAuthenticatorList.add(info.getAuthenticatorTypeString());
      }
    }

    return ImmutableList.copyOf(enabledAuthenticatorList);
  }

  public ImmutableList getEnrolledAuthenticatorList() {
    ArrayList<String> enrolledAuthenticatorTypeList = new ArrayList<>();

    // Walks a snapshot of the supported list, so the result keeps that list's order and drops
    // types the device has not enrolled.
    UnmodifiableListIterator<String> authTypeItr = getSupportedAuthenticatorList().listIterator(0);
    while (authTypeItr.hasNext()) {
      String supportedAuthTypeString = authTypeItr.next();
      if (!isEnrolled(supportedAuthTypeString)) {
        continue;
      }

      enrolledAuthenticatorTypeList.add(supportedAuthTypeString);
    }

    PSLog.v(TAG, "enrolled authenticator list is " + enrolledAuthenticatorTypeList);

    return ImmutableList.copyOf(enrolledAuthenticatorTypeList);
  }

  /**
   * Unlike isRegistered(String), this ignores current support and enrollment, so the two can
   * disagree for a type that is no longer enrolled.
   */
  public ImmutableList getRegisteredAuthenticatorList() {
    List<String> resultList = new ArrayList<>();
    for (AuthenticatorInfo info : mAuthenticatorInfoMap.values()) {
      if (info.isRegistered()) {
        resultList.add(info.getAuthenticatorTypeString());
      }
    }
    return ImmutableList.copyOf(resultList);
  }

  public ImmutableList getSupportedAuthenticatorList() {
    return ImmutableList.copyOf(mSupportedAuthenticatorList);
  }

  public boolean isEnabled(String authenticatorTypeStr) {
    // isRegistered has already confirmed a map entry exists, so this get returns an entry.
    return isRegistered(authenticatorTypeStr)
        && mAuthenticatorInfoMap.get(authenticatorTypeStr).isEnabled();
  }

  public boolean isPreferred(String authenticatorTypeStr) {
    return isEnabled(authenticatorTypeStr)
        && mAuthenticatorInfoMap.get(authenticatorTypeStr).isPreferred();
  }

  /**
   * Each step short-circuits: supported, then enrolled on the device, then an entry exists, then
   * its registered flag.
   */
  public boolean isRegistered(String authenticatorTypeStr) {
    return isEnrolled(authenticatorTypeStr)
        && mAuthenticatorInfoMap.get(authenticatorTypeStr) != null
        && mAuthenticatorInfoMap.get(authenticatorTypeStr).isRegistered();
  }

  public void setEnable(String authenticatorTypeStr, boolean isEnabled) {
    boolean isRegistered = isRegistered(authenticatorTypeStr);
    // Callers must pass a type for which isRegistered holds.
    Checks.checkArgument("Not registered authenticator type [" + authenticatorTypeStr + "]", isRegistered);

    AuthenticatorInfo authenticatorInfo = mAuthenticatorInfoMap.get(authenticatorTypeStr);
    authenticatorInfo.setEnabled(isEnabled);
    setAuthenticatorInfoToStorage(authenticatorInfo);
  }

  /**
   * Requires the type to be enabled; because every map entry is rewritten, one call causes one
   * storage write per entry.
   */
  public void setPrefer(String authenticatorTypeStr) {
    boolean isEnabled = isEnabled(authenticatorTypeStr);
    Checks.checkArgument("Not enabled authenticator type [" + authenticatorTypeStr + "]", isEnabled);

    // Preference is exclusive, so every other entry, registered or not, is cleared. Each entry is
    // persisted after its flag is set.
    for (AuthenticatorInfo info : mAuthenticatorInfoMap.values()) {
      if (authenticatorTypeStr.equals(info.getAuthenticatorTypeString())) {
        info.setPreferred(true);
      } else {
        info.setPreferred(false);
      }
      setAuthenticatorInfoToStorage(info);
    }
  }

  /**
   * Only support is required here, not enrollment; an entry is created on first use.
   */
  public void setRegister(String authenticatorTypeStr, boolean isRegistered) {
    boolean isSupported = mSupportedAuthenticatorList.contains(authenticatorTypeStr);
    Checks.checkArgument("Not support authenticator type [" + authenticatorTypeStr + "]", isSupported);

    AuthenticatorInfo authenticatorInfo = mAuthenticatorInfoMap.get(authenticatorTypeStr);
    if (authenticatorInfo == null) {
      authenticatorInfo = new AuthenticatorInfo(authenticatorTypeStr);
      mAuthenticatorInfoMap.put(authenticatorTypeStr, authenticatorInfo);
    }

    authenticatorInfo.setRegistered(isRegistered);
    // Registering also enables the type, and unregistering disables it and clears its preference,
    // so a type that is not registered is never left enabled or preferred.
    authenticatorInfo.setEnabled(isRegistered);

    if (!isRegistered) {
      authenticatorInfo.setPreferred(false);
    }

    setAuthenticatorInfoToStorage(authenticatorInfo);

    // Runs only when Faceprint is being registered, after its entry has been saved.
    if (isRegistered
        && !TextUtils.isEmpty(authenticatorTypeStr)
        && "Faceprint".equals(authenticatorTypeStr)) {
      MdlCryptoHelper.mdlSecureRemoveAll();
    }
  }

  /**
   * Static entry points that the nested discovery runner calls to grow and save the supported
   * list.
   */
  public static void addSupportedAuthenticator(PassAuthenticators instance, String authType) {
    instance.addSupportedAuthenticatorType(authType);
  }

  public static String getTag() {
    return TAG;
  }

  public static void storeSupportedAuthenticators(PassAuthenticators instance) {
    instance.storeSupportedAuthenticatorListToStorage();
  }

  /**
   * Returns null when nothing is stored under the key or the JSON parse throws
   * IllegalArgumentException; callers skip null results.
   */
  private static AuthenticatorInfo getAuthenticatorInfoFromStorage(String authenticatorTypeString) {
    String key = AUTHENTICATOR_PREFIX + authenticatorTypeString;
    String savedAuthInfo = SettingStorage.getStringSettings(key);
    if (TextUtils.isEmpty(savedAuthInfo)) {
      return null;
    }

    AuthenticatorInfo authenticatorInfo;
    try {
      authenticatorInfo = AuthenticatorInfo.fromJson(savedAuthInfo);
    } catch (IllegalArgumentException e) {
      KeyUtil.logMessage("[", authenticatorTypeString, "] is not registered", TAG);
      authenticatorInfo = null;
    }

    return authenticatorInfo;
  }

  /**
   * No duplicate check here; the discovery runner checks contains before calling this.
   */
  private void addSupportedAuthenticatorType(String authType) {
    mSupportedAuthenticatorList.add(authType);
  }

  /**
   * An unsupported type is logged and rejected without asking the device manager.
   */
  private boolean isEnrolled(String authenticatorTypeStr) {
    boolean isSupported = getSupportedAuthenticatorList().contains(authenticatorTypeStr);
    if (!isSupported) {
      KeyUtil.logMessage("Not Supported authenticator [", authenticatorTypeStr, "]", TAG);
      return false;
    }

    return DeviceAuthenticatorManager.getInstance().isEnrolled(authenticatorTypeStr);
  }

  private HashMap<String, AuthenticatorInfo> loadRegisteredAuthenticatorFromStorage() {
    // A missing version reads as 0 (the old format); any value other than 0 or 1 throws
    // IllegalStateException, which aborts construction.
    int version = SettingStorage.getIntSettings(KEY_AUTHENTICATOR_MANAGER_VERSION, 0);
    HashMap<String, AuthenticatorInfo> result;
    switch (version) {
      case 0:
        result = loadRegisteredAuthenticatorFromStorageV0();
        break;
      case 1:
        result = loadRegisteredAuthenticatorFromStorageV1();
        break;
      default:
        throw new IllegalStateException();
    }

    return result;
  }

  private HashMap<String, AuthenticatorInfo> loadRegisteredAuthenticatorFromStorageV0() {
    PSLog.v(TAG, "loadRegisteredAuthenticatorFromStorageV0");

    HashMap<String, AuthenticatorInfo> migratedAuthenticatorInfoMap = new HashMap<>();

    ArrayList<String> authenticatorStringList =
        SettingStorage.getStringArraySettingsForMigration(SP_ID_AUTHENTICATOR_LIST_ENABLED);
    PSLog.w(TAG, "saved enabled list is " + authenticatorStringList);

    // The version is stamped before any entries are written, so the next construction takes the
    // version-1 path even for types skipped below.
    SettingStorage.setSettings(KEY_AUTHENTICATOR_MANAGER_VERSION, VERSION);
    for (String supportedAuthTypeString : AuthenticatorType.getPassAuthenticators()) {

      // A type migrates only if it was in the old enabled list and is still enrolled; migrated
      // entries are registered and enabled but not preferred.
      if (!authenticatorStringList.contains(supportedAuthTypeString)) {
        continue;
      }

      if (!isEnrolled(supportedAuthTypeString)) {
        continue;
      }

      AuthenticatorInfo authenticatorInfo = new AuthenticatorInfo(supportedAuthTypeString);
      authenticatorInfo.setRegistered(true);
      authenticatorInfo.setEnabled(true);
      migratedAuthenticatorInfoMap.put(supportedAuthTypeString, authenticatorInfo);
      setAuthenticatorInfoToStorage(authenticatorInfo);
    }

    return migratedAuthenticatorInfoMap;
  }

  private HashMap<String, AuthenticatorInfo> loadRegisteredAuthenticatorFromStorageV1() {
    PSLog.v(TAG, "loadRegisteredAuthenticatorFromStorageV1");

    HashMap<String, AuthenticatorInfo> loadedAuthenticatorInfoMap = new HashMap<>();
    for (String authType : AuthenticatorType.getPassAuthenticators()) {
      // Entries for types that are no longer enrolled are left out of the map, but their stored
      // JSON is neither rewritten nor removed.
      AuthenticatorInfo authInfo = getAuthenticatorInfoFromStorage(authType);
      if (authInfo == null) {
        continue;
      }

      if (!isEnrolled(authType)) {
        continue;
      }

      PSLog.v(TAG, authInfo.toString());
      loadedAuthenticatorInfoMap.put(authType, authInfo);
    }

    return loadedAuthenticatorInfoMap;
  }

  /**
   * Reconciles the stored list with device support for three names and leaves any other names
   * alone. For example, stored [Iris] on a device that supports only Fingerprint becomes [Iris,
   * Fingerprint], then [Fingerprint]. The result is not written back here.
   */
  private List<String> loadSupportedAuthenticatorListFromStorage() {
    PSLog.v(TAG, "loadSupportedAuthenticatorListFromStorage");

    List<String> supportedAuthenticatorList =
        SettingStorage.getStringListSettings(SP_ID_AUTHENTICATOR_LIST_SUPPORTED);

    if (DeviceAuthenticatorManager.getInstance().isSupported("Fingerprint")) {
      if (!supportedAuthenticatorList.contains("Fingerprint")) {
        supportedAuthenticatorList.add("Fingerprint");
      }
    } else {
      supportedAuthenticatorList.remove("Fingerprint");
    }

    if (DeviceAuthenticatorManager.getInstance().isSupported("Iris")) {
      if (!supportedAuthenticatorList.contains("Iris")) {
        supportedAuthenticatorList.add("Iris");
      }
    } else {
      supportedAuthenticatorList.remove("Iris");
    }

    if (DeviceAuthenticatorManager.getInstance().isSupported("Faceprint")) {
      if (!supportedAuthenticatorList.contains("Faceprint")) {
        supportedAuthenticatorList.add("Faceprint");
      }
    } else {
      supportedAuthenticatorList.remove("Faceprint");
    }

    return supportedAuthenticatorList;
  }

  private void setAuthenticatorInfoToStorage(AuthenticatorInfo authInfo) {

    String key = AUTHENTICATOR_PREFIX + authInfo.getAuthenticatorTypeString();
    PSLog.v(TAG, "key{" + key + "}");

    // The whole entry is serialized and overwrites any earlier value under the same key.
    String saveInstance = authInfo.toJson();
    PSLog.v(TAG, "saveInstance{" + saveInstance + "}");

    SettingStorage.setSettings(key, saveInstance);
  }

  private void storeSupportedAuthenticatorListToStorage() {
    // Saves a snapshot of the list as it stands now.
    SettingStorage.setSettings(SP_ID_AUTHENTICATOR_LIST_SUPPORTED, getSupportedAuthenticatorList());
  }

  private void updateFidoAuthenticator() {
    Context context = PassInjection.getAppContext();

    // Any int, negative ones included; the callback compares it so responses to other requests are
    // ignored.
    int requestCode = mRandom.nextInt();

    ResponseCallback callback = new FidoDiscoveryCallback(this, requestCode);
    UafClient.discover(context, requestCode, callback);
  }

  /**
   * Checks, in order, the request code, a non-null intent, the intent type "DISCOVER_RESULT", and
   * non-empty discovery data; the first failing check logs and returns.
   */
  public static class FidoDiscoveryCallback implements ResponseCallback {

    private final PassAuthenticators mPassAuthenticators;
    private final int mRequestCode;

    private FidoDiscoveryCallback(PassAuthenticators authenticators, int requestCode) {
      mPassAuthenticators = authenticators;
      mRequestCode = requestCode;
    }

    @Override
    public void onReceived(Intent result, int requestCode) {
      if (mRequestCode != requestCode) {
        PSLog.e(getTag(), "RequestCode is invalid");
        return;
      }

      if (result == null) {
        PSLog.e(getTag(), "fido discovery failed");
        return;
      }

      String uafIntentType = result.getStringExtra("UAFIntentType");
      if (!"DISCOVER_RESULT".equals(uafIntentType)) {
        PSLog.e(getTag(), "RequestType is invalid");
        return;
      }

      String discoveryResponse = result.getStringExtra("discoveryData");
      if (TextUtils.isEmpty(discoveryResponse)) {
        PSLog.e(getTag(), "discovery response is invalid");
        return;
      }

      // Each accepted response gets a new single-thread executor, so parsing and updating run off
      // the callback's thread.
      ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
      Runnable fidoDiscoveryRunner = new FidoDiscoveryRunner(mPassAuthenticators, discoveryResponse);
      singleThreadExecutor.execute(fidoDiscoveryRunner);
    }
  }

  public static class FidoDiscoveryRunner implements Runnable {

    private final String mResponse;
    private final PassAuthenticators mPassAuthenticators;

    private FidoDiscoveryRunner(
        PassAuthenticators authenticators, String discoveryResponse) {
      mPassAuthenticators = authenticators;
      mResponse = discoveryResponse;
    }

    @Override
    public void run() {
      DiscoveryData discoveryData;
      try {
        // A response that fails to parse ends the run with the supported list unchanged.
        discoveryData = DiscoveryData.fromJson(mResponse);
      } catch (IllegalArgumentException e) {
        PSLog.w(getTag(), "DiscoveryData failed");
        return;
      }

      List<Authenticator> fidoAuthenticatorList = discoveryData.getAvailableAuthenticatorList();

      for (Authenticator authenticator : fidoAuthenticatorList) {
        PSLog.v(
            getTag(), "Discovery Authenticator :  " + authenticator.getUserVerification());

        // Each reported user-verification value is mapped to a type name; an unseen name is
        // appended and the whole list is saved right away, so there is one storage write per new
        // type.
        String authTypeStr = AuthenticatorType.stringValueOf(authenticator.getUserVerification());

        if (!mPassAuthenticators.getSupportedAuthenticatorList().contains(authTypeStr)) {
          PSLog.i(getTag(), "Add new authenticator[" + authTypeStr + "]");
          addSupportedAuthenticator(mPassAuthenticators, authTypeStr);
          storeSupportedAuthenticators(mPassAuthenticators);
        }
      }
    }
  }
}
