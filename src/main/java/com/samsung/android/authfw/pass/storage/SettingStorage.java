package com.samsung.android.authfw.pass.storage;

import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.SharedPreferenceUtil;
import com.samsung.android.authfw.common.utils.StorageCrypto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import util.Strings;

/**
 * Pass unique data storage.<br>
 */
public class SettingStorage {

    private static final String TAG = SettingStorage.class.getSimpleName();
    private static ConcurrentHashMap<String, Integer> mAuthenticationCounter = new ConcurrentHashMap<>();
    /**
     * Throwing here keeps this static holder from being instantiated, even through reflection.
     */
    private SettingStorage() {
        throw new AssertionError();
    }

    private static final String KEY_LIST_APP_INFO_LIST_FOR_GALAXY_APPS = "key_list_app_info_list_for_galaxy_apps";
    private static final String KEY_CHINA_VAS_URL = "key_china_vas_url";
    private static final String KEY_CHINA_VAS_URL_CHECK_CACHE_TIME_STAMP = "key_china_vas_url_check_cache_time_stamp";
    private static final String KEY_STUB_UPDATE_CHECK_CACHE_TIME_STAMP = "key_stub_update_check_cache_time_stamp";
    private static final String KEY_SAMSUNG_ACCOUNT_DEVICE_ADDRESS = "key_samsung_account_device_address";
    private static final String KEY_FMM_LOCK = "find_my_mobile_lock";
    private static final String KEY_TRANSACTION_EVENT_ID = "key_transaction_event_id";

    private static final String KEY_SAMSUNG_PASS_APP_LATEST_VERSION_CODE =
            "key_samsung_pass_app_latest_version_code";
    private static final String KEY_SAMSUNG_PASS_AUTO_FILL_APP_LATEST_VERSION_CODE =
            "key_samsung_pass_auto_fill_app_latest_version_code";
    private static final String SIZE = "_Size";

    private static final String STORAGE = "pass_setting_storage";
    private static final String SP_ID_DRK_CERT = "drkCert";
    private static final String SP_ID_SERVER_CERT = "serverCert";
    private static final String SP_ID_SERVICE_ROOT_CERT = "serviceRootCert";
    private static final String SP_ID_SERVER_CERT_FOR_TICKET_ENCRYPT = "serverCertForTicketEncrypt";
    private static final String SP_ID_SERVER_CERT_FOR_TICKET_SIGN = "serverCertForTicketSign";
    private static final String SP_ID_SERVICE_ROOT_CERT_FOR_TICKET_ENCRYPT = "serviceRootCertForTicketEncrypt";
    private static final String SP_ID_SERVICE_ROOT_CERT_FOR_TICKET_SIGN = "serviceRootCertForTicketSign";
    private static final String SP_ID_ACCOUNT_KEY_CERT = "account_key_cert";
    private static final String SP_ID_MIGRATION_STATUS = "migration_done";
    private static final String SP_ID_LAST_MIGRATION_COMPLETION_TIMESTAMP = "last_migration_complete_timestamp";
    private static final String SP_ID_PASS_HISTORIES =
            "com.samsung.android.authfw.pass.statistics.HistoryRecorder.STORAGE_KEY_RECORDS_V2";
    private static final String SP_ID_PASS_APP_VERSION = "samsung_pass_application_version";
    /**
     * Write-through caches, one per value type. A key's cached value is visible only to the getter
     * of the type it was written or read as. Every other getter falls back to the preference file
     * and parses the decrypted text.
     */
    private static final ConcurrentHashMap<String, String> mStringSettingsMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Long> mLongSettingsMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Integer> mIntegerSettingsMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Boolean> mBooleanSettingsMap = new ConcurrentHashMap<>();

    /**
     * Get list of AppInfo for galaxy apps.
     *
     * @return list of AppInfo
     */
    public static List<String> getAppInfoListForGalaxyApps() {
        return getStringListSettings(KEY_LIST_APP_INFO_LIST_FOR_GALAXY_APPS);
    }

    /**
     * Authentication ID will be generated.
     * @return  new authentication event id
     */
    public static synchronized long getAuthEventId() {
        // A missing or unparsable entry reads as 0. The counter is then seeded from the clock, so
        // the first id is the current time in milliseconds plus one.
        long lTransactionEventId = getLongSettings(KEY_TRANSACTION_EVENT_ID);
        if (0L == lTransactionEventId) {
            lTransactionEventId = System.currentTimeMillis();
        }
        // Each call stores and returns the next value. With a seed of 1000, the calls yield 1001,
        // then 1002. Being synchronized, two callers never get the same id from this method.
        lTransactionEventId++;
        setSettings(KEY_TRANSACTION_EVENT_ID, lTransactionEventId);
        return lTransactionEventId;
    }

    /**
     * Get VAS URL for China.
     * @return  empty or VAS URL for China
     */
    public static String getChinaVasUrl() {
        return getStringSettings(KEY_CHINA_VAS_URL);
    }

    /**
     * Get the device address that the signed-in Samsung account gives this device.
     *
     * @return device address, or "" when none was stored
     */
    public static String getSamsungAccountDeviceAddress() {
        return getStringSettings(KEY_SAMSUNG_ACCOUNT_DEVICE_ADDRESS);
    }

    /**
     * Get time stamp of VAS URL cache for China was checked.
     * @return cache time stamp
     */
    public static long getChinaVasUrlCheckCacheTimeStamp() {
        return getLongSettings(KEY_CHINA_VAS_URL_CHECK_CACHE_TIME_STAMP, 0L);
    }

    /**
     * DRK Cert
     * 
     * @return DRK Cert
     */
    public static String getDRKCert() {
        return getStringSettings(SP_ID_DRK_CERT);
    }

    /**
     * Get mFindMyMobileLock flag.<br>
     * 
     * @return if find my mobile locked
     */
    public static boolean getFlagDeviceIsLockedByFMM() {
        return getBooleanSettings(KEY_FMM_LOCK);
    }

    public static String getPassHistories() {
        return getStringSettings(SP_ID_PASS_HISTORIES);
    }

    /**
     * Return latest Samsung Pass version provided in app store.
     *
     * @return latest Samsung Pass version provided in app store, empty if entry not found or unavailable
     */
    public static String getSamsungPassAppLatestVersionCode() {
        return getStringSettings(KEY_SAMSUNG_PASS_APP_LATEST_VERSION_CODE);
    }

    /**
     * Return latest Samsung Pass AutoFill version provided in app store.
     * @return latest Samsung Pass AutoFill version provided in app store, empty if entry not found or unavailable
     */
    public static String getSamsungPassAutoFillAppLatestVersionCode() {
        return getStringSettings(KEY_SAMSUNG_PASS_AUTO_FILL_APP_LATEST_VERSION_CODE);
    }

    /**
     * Get version of Samsung Pass installed.
     *
     * @return Samsung Pass version code
     */
    public static int getSamsungPassVersion() {
        return getIntSettings(SP_ID_PASS_APP_VERSION);
    }

    /**
     * Server Cert
     * 
     * @return server Cert
     */
    public static String getServerCert() {
        return getStringSettings(SP_ID_SERVER_CERT);
    }

    /**
     * Service Root Cert.
     *
     * @return serviceRootCert
     */
    public static String getServiceRootCert() {
        return getStringSettings(SP_ID_SERVICE_ROOT_CERT);
    }

    /**
     * Account Key Cert
     * 
     * @return account key cert
     */
    public static String getAccountKeyCert() {
        return getStringSettings(SP_ID_ACCOUNT_KEY_CERT);
    }

    /**
     * Reads a raw preference value from the storage and decrypts it.
     *
     * @param pId  - Preference key
     * @param pDef Value to return if this preference does not exist
     * @return the decrypted preference value (null if it fails to decrypt), or pDef
     */
    public static String getString(final String pId, final String pDef) {
        // Unlike the cached getters, this reads the preference directly. A missing key yields
        // pDef as given; only a stored value is decrypted.
        String read = SharedPreferenceUtil.getSharedPreferences(STORAGE).getString(pId, null);
        if (read == null) {
            return pDef;
        }
        return StorageCrypto.decrypt(read);
    }

    /**
     * Method to get string array settings for migration.
     * The size entry is read as a plain int and the items are returned without decryption.
     *
     * @param key base key
     * @return stored items
     */
    @Deprecated
    public static ArrayList<String> getStringArraySettingsForMigration(String key) {
        ArrayList<String> value = new ArrayList<String>();
        int cnt = 0;
        cnt = SharedPreferenceUtil.getInt(STORAGE, key + SIZE, 0);
        for (int i = 0; i < cnt; i++) {
            value.add(SharedPreferenceUtil.get(STORAGE, key + i));
        }
        return value;
    }

    /**
     * Method to get string array settings.
     *
     * @param key base key
     * @return non-empty stored items
     */
    public static ArrayList<String> getStringListSettings(String key) {
        ArrayList<String> value = new ArrayList<>();
        int cnt = 0;
        // The count bounds the loop. Items stored past it under higher indexes are never read.
        cnt = getIntSettings(key + SIZE, 0);
        for (int i = 0; i < cnt; i++) {
            // Items live under the base key plus their index, e.g. "abc0", "abc1". Empty or
            // undecryptable items are dropped, so the result can be shorter than the count.
            String item = getStringSettings(key + i);
            if (!TextUtils.isEmpty(item)) {
                value.add(item);
            }
        }

        return value;
    }

    /**
     * Method to get string array settings.
     *
     * @param key base key
     * @return non-empty stored items
     */
    public static ArrayList<String> getStringListSettingsNocaching(String key) {
        ArrayList<String> value = new ArrayList<>();
        int cnt = 0;
        cnt = getIntSettings(key + SIZE, 0);
        for (int i = 0; i < cnt; i++) {
            // Same layout as getStringListSettings, but items bypass the string cache and are
            // always read from storage. The count still goes through the int cache.
            String item = getStringSettingsNocaching(key + i);
            if (!TextUtils.isEmpty(item)) {
                value.add(item);
            }
        }

        return value;
    }

    /**
     * Get Time stamp of stub update check.
     *
     * @return time stamp
     */
    public static long getStubUpdateCheckCacheTimeStamp() {
        return getLongSettings(KEY_STUB_UPDATE_CHECK_CACHE_TIME_STAMP, 0L);
    }

    /**
     * Remove settings.
     * 
     * @param key setting key
     * @return success or failure
     */
    public static boolean removeSetting(String key) {
        // Every cache is cleared as well as the file. Otherwise a getter of any type could still
        // return the removed value.
        mAuthenticationCounter.remove(key);
        mStringSettingsMap.remove(key);
        mLongSettingsMap.remove(key);
        mIntegerSettingsMap.remove(key);
        mBooleanSettingsMap.remove(key);
        return SharedPreferenceUtil.remove(STORAGE, key);
    }

    /**
     * 設定ストレージを初期化する. <br>
     * 
     */
    public static void removeSettingStorage() {
        mAuthenticationCounter.clear();
        mStringSettingsMap.clear();
        mLongSettingsMap.clear();
        mIntegerSettingsMap.clear();
        mBooleanSettingsMap.clear();
        SharedPreferenceUtil.removeAll(STORAGE);
    }

    /**
     * Set list of AppInfo for galaxy apps.
     * 
     * @param info list of AppInfo
     * @return success or failure
     */
    public static boolean setAppInfoListForGalaxyApps(List<String> info) {
        return setSettings(KEY_LIST_APP_INFO_LIST_FOR_GALAXY_APPS, info);
    }

    /**
     * Set VAS URL for China.
     * @param vasUrl VAS URL for China
     * @return success or failure
     */
    public static boolean setChinaVasUrl(String vasUrl) {
        return setSettings(KEY_CHINA_VAS_URL, vasUrl);
    }

    /**
     * Set time stamp of VAS URL cache for China was checked.
     *
     * @param timeStamp cache time stamp
     * @return success or failure
     */
    public static boolean setChinaVasUrlCheckCacheTimeStamp(long timeStamp) {
        return setSettings(KEY_CHINA_VAS_URL_CHECK_CACHE_TIME_STAMP, timeStamp);
    }

    /**
     * Set the device address that the signed-in Samsung account gives this device.
     *
     * @param address device address
     * @return success or failure
     */
    public static boolean setSamsungAccountDeviceAddress(String address) {
        return setSettings(KEY_SAMSUNG_ACCOUNT_DEVICE_ADDRESS, address);
    }

    /**
     * Set time stamp of stub update check.
     *
     * @param timeStamp cache time stamp
     * @return success or failure
     */
    public static boolean setStubUpdateCheckCacheTimeStamp(long timeStamp) {
        return setSettings(KEY_STUB_UPDATE_CHECK_CACHE_TIME_STAMP, timeStamp);
    }

    /**
     * set mFindMyMobileLock flag.<br>
     * 
     * @param lock true or false
     */
    public static void setFlagDeviceIsLockedByFMM(boolean lock) {
        setSettings(KEY_FMM_LOCK, lock);
    }

    public static void setPassHistories(String histories) {
        setSettings(SP_ID_PASS_HISTORIES, histories);
    }

    /**
     * Set the latest version code in app-store to settings.
     *
     * @param versionCode a string representing the latest version code
     * @return success or failure
     */
    public static boolean setSamsungPassAppLatestVersionCode(String versionCode) {
        return setSettings(KEY_SAMSUNG_PASS_APP_LATEST_VERSION_CODE, versionCode);
    }

    /**
     * Set the latest Samsung Pass AutoFill version code in app-store to settings.
     *
     * @param versionCode a string representing the latest version code
     * @return success or failure
     */
    public static boolean setSamsungPassAutoFillAppLatestVersionCode(String versionCode) {
        return setSettings(KEY_SAMSUNG_PASS_AUTO_FILL_APP_LATEST_VERSION_CODE, versionCode);
    }

    /**
     * Set version of Samsung Pass installed.
     *
     * @param version version
     * @return success or failure
     */
    public static boolean setSamsungPassVersion(int version) {
        return setSettings(SP_ID_PASS_APP_VERSION, version);
    }

    /**
     * Server Cert
     * 
     * @param certStr
     *            Cert
     */
    public static void setServerCert(String certStr) {
        setSettings(SP_ID_SERVER_CERT, certStr);
    }

    /**
     * Set service root cert.
     *
     * @param certStr certificate
     */
    public static void setServiceRootCert(String certStr) {
        setSettings(SP_ID_SERVICE_ROOT_CERT, certStr);
    }

    /** The ticket server's certificates, one pair for ticket encryption and one for ticket signing. */
    public static String getServerCertForTicketEncrypt() {
        return getStringSettings(SP_ID_SERVER_CERT_FOR_TICKET_ENCRYPT);
    }

    public static void setServerCertForTicketEncrypt(String certStr) {
        setSettings(SP_ID_SERVER_CERT_FOR_TICKET_ENCRYPT, certStr);
    }

    public static String getServiceRootCertForTicketEncrypt() {
        return getStringSettings(SP_ID_SERVICE_ROOT_CERT_FOR_TICKET_ENCRYPT);
    }

    public static void setServiceRootCertForTicketEncrypt(String certStr) {
        setSettings(SP_ID_SERVICE_ROOT_CERT_FOR_TICKET_ENCRYPT, certStr);
    }

    public static String getServerCertForTicketSign() {
        return getStringSettings(SP_ID_SERVER_CERT_FOR_TICKET_SIGN);
    }

    public static void setServerCertForTicketSign(String certStr) {
        setSettings(SP_ID_SERVER_CERT_FOR_TICKET_SIGN, certStr);
    }

    public static String getServiceRootCertForTicketSign() {
        return getStringSettings(SP_ID_SERVICE_ROOT_CERT_FOR_TICKET_SIGN);
    }

    public static void setServiceRootCertForTicketSign(String certStr) {
        setSettings(SP_ID_SERVICE_ROOT_CERT_FOR_TICKET_SIGN, certStr);
    }

    /**
     * Method to set new list of string settings. 
     *
     * @param key base key
     * @param value items to store
     * @return success or failure
     */
    public static boolean setSettings(String key, List<String> value) {
        // The count is written first. If an item write then fails, this returns false at once, and
        // the new count and the items already written stay stored.
        if(!setSettings(Strings.concat(key, SIZE), value.size())) {
            return false;
        }
        // A shorter list overwrites only its own indexes. Older items past the new count remain in
        // the file but fall outside the count.
        for (int i = 0; i < value.size(); i++) {
            if(!setSettings(key + i, value.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean setSettings(String key, int value) {
        CommonLog.v(TAG, "set " + key + " : " + value);
        // The cache is updated before the store write, so it holds the new value even when this
        // method returns false.
        mIntegerSettingsMap.put(key, value);
        return SharedPreferenceUtil.set(STORAGE, key, StorageCrypto.encrypt(String.valueOf(value)));
    }

    public static boolean setSettingsNocaching(String key, String value) {
        // Writes only the preference. A value cached earlier under this key by getStringSettings
        // stays in mStringSettingsMap.
        return SharedPreferenceUtil.set(STORAGE, key, StorageCrypto.encrypt(value));
    }

    public static boolean setSettings(String key, long value) {
        CommonLog.v(TAG, "set " + key + " : " + value);
        mLongSettingsMap.put(key, value);
        return SharedPreferenceUtil.set(STORAGE, key, StorageCrypto.encrypt(String.valueOf(value)));
    }

    public static boolean setSettings(String key, boolean value) {
        CommonLog.v(TAG, "set " + key + " : " + value);
        mBooleanSettingsMap.put(key, value);
        return SharedPreferenceUtil.set(STORAGE, key, StorageCrypto.encrypt(String.valueOf(value)));
    }
    
    public static boolean setSettings(String key, String value) {
        CommonLog.v(TAG, "set " + key + " : " + value);
        mStringSettingsMap.put(key, value);
        return SharedPreferenceUtil.set(STORAGE, key, StorageCrypto.encrypt(value));
    }

    public static boolean setSettingsNocaching(String key, List<String> value) {
        // Only the count goes through the cached int setter. The items go straight to storage.
        if(!setSettings(Strings.concat(key, SIZE), value.size())) {
            return false;
        }
        for (int i = 0; i < value.size(); i++) {
            if(!setSettingsNocaching(key + i, value.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 新規暗号化属性の値を返す. <br>
     * 
     * @param pId
     *            暗号化ストアID
     * @return 暗号化属性値
     */
    public static boolean getBooleanSettings(String pId) {
        return getBooleanSettings(pId, false);
    }

    public static int getIntSettings(String pId) {
        return getIntSettings(pId, 0);
    }

    public static long getLongSettings(String pId) {
        return getLongSettings(pId, 0);
    }

    public static String getStringSettings(String pId) {
        return getStringSettings(pId, "");
    }

    public static String getStringSettingsNocaching(String pId) {
        return getStringSettingsNocaching(pId, "");
    }

    /**
     * A missing or empty stored entry returns the default without caching it, so the next call
     * reads storage again.
     */
    public static boolean getBooleanSettings(String pId, boolean pDefaultValue) {
        Boolean value = mBooleanSettingsMap.get(pId);
        if(value == null) {
            String sDecrypt = SharedPreferenceUtil.get(STORAGE, pId);
            if (sDecrypt.length() == 0) {
                return pDefaultValue;
            }
            try {
                // Boolean.valueOf yields true only for "true", ignoring case. Any other decrypted
                // text, or null, is read as false, and that false is cached.
                value = Boolean.valueOf(StorageCrypto.decrypt(sDecrypt));
            } catch(NumberFormatException e) {
                return pDefaultValue;
            }
            mBooleanSettingsMap.put(pId, value);
        }
        CommonLog.v(TAG, "get " + pId + " : " + value);
        return value;
    }

    public static int getIntSettings(String pId, int pDefaultValue) {
        Integer value = mIntegerSettingsMap.get(pId);
        if(value == null) {
            // An empty stored entry counts as missing. The default is returned and not cached.
            String sDecrypt = SharedPreferenceUtil.get(STORAGE, pId);
            if (sDecrypt.length() == 0) {
                return pDefaultValue;
            }
            try {
                // Integer.valueOf throws NumberFormatException for null or non-numeric text. A
                // failed decrypt therefore also returns the default, uncached, and the next call
                // retries storage.
                value = Integer.valueOf(StorageCrypto.decrypt(sDecrypt));
            } catch(NumberFormatException e) {
                return pDefaultValue;
            }
            mIntegerSettingsMap.put(pId, value);
        }
        CommonLog.v(TAG, "get " + pId + " : " + value);
        return value;
    }

    public static long getLongSettings(String pId, long pDefaultValue) {
        Long value = mLongSettingsMap.get(pId);
        if(value == null) {
            String sDecrypt = SharedPreferenceUtil.get(STORAGE, pId);
            if (sDecrypt.length() == 0) {
                return pDefaultValue;
            }
            try {
                // Long.valueOf throws NumberFormatException for null or non-numeric text. A failed
                // decrypt thus returns the default without caching it.
                value = Long.valueOf(StorageCrypto.decrypt(sDecrypt));
            } catch(NumberFormatException e) {
                return pDefaultValue;
            }
            mLongSettingsMap.put(pId, value);
        }
        CommonLog.v(TAG, "get " + pId + " : " + value);
        return value;
    }

    private static String getStringSettings(String pId, String pDefaultValue) {
        String value = mStringSettingsMap.get(pId);
        if(value == null) {
            String sDecrypt = SharedPreferenceUtil.get(STORAGE, pId);
            // Only a successfully decrypted value is cached. The default, including the empty
            // string used by getStringSettings(String), is never cached, so reads of a missing key
            // always reach storage.
            if (sDecrypt.length() != 0) {
                value = StorageCrypto.decrypt(sDecrypt);
                if(value == null) {
                    value = pDefaultValue;
                } else {
                    mStringSettingsMap.put(pId, value);
                }
            } else {
                value = pDefaultValue;
            }
        }
        CommonLog.v(TAG, "get " + pId + " : " + value);
        return value;
    }

    private static String getStringSettingsNocaching(String pId, String pDefaultValue) {
        String sDecrypt = SharedPreferenceUtil.get(STORAGE, pId);
        // Empty and null both count as missing here. This variant never reads or updates
        // mStringSettingsMap.
        if(TextUtils.isEmpty(sDecrypt)) {
            return pDefaultValue;
        }
        sDecrypt = StorageCrypto.decrypt(sDecrypt);
        if (sDecrypt == null) {
            return pDefaultValue;
        } else {
            return sDecrypt;
        }
    }
}
