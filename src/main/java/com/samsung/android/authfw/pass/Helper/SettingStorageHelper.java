package com.samsung.android.authfw.pass.Helper;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.utils.SharedPreferenceUtil;
import com.samsung.android.authfw.common.utils.StorageCrypto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to access AndroidPass preference file.
 * <p>This class is usually used with {@link StorageCrypto}.
 */
public class SettingStorageHelper {
    /**
     * Every entry lives in this one preference file, so removeSettingStorage clears all of them
     * together.
     */
    private static final String TAG = SettingStorageHelper.class.getSimpleName();

    public static final String SP_ID_SAMSUNG_PASS_USER_ID = "x-spass-usrId";
    public static final String SP_ID_SAMSUNG_PASS_DVC_ID = "x-spass-dvcId";
    public static final String SP_ID_SAMSUNG_ACCOUNT_LOG_IN_ID = "sp_id_samsung_account_log_in_id";
    public static final String SP_ID_SAMSUNG_ACCOUNT_ACCESS_TOKEN = "samsung_account_access_token";
    public static final String SP_ID_SAMSUNG_ACCOUNT_API_SERVER_URL = "sp_id_samsung_account_api_server_url";
    public static final String KEY_TRANSACTION_EVENT_ID = "key_transaction_event_id";
    public static final String KEY_USER_SIGN_UP_COMPLETE = "user_sign_up_compete";
    public static final String KEY_AUTHENTICATOR_MANAGER_VERSION = "authenticator_manager_version";
    public static final String SP_ID_AUTHENTICATOR_LIST_SUPPORTED = "sp_id_supported_authenticator_list";
    public static final String SP_ID_AUTHENTICATOR_LIST_ENABLED = "enabled_authenticator";
    public static final String SP_ID_SUFFIX_AUTHENTICATOR_COUNTER = "_COUNTER";
    public static final String SP_ID_COUNTRY_ISO = "countryISO";
    public static final String SP_ID_PASS_APP_VERSION = "samsung_pass_application_version";
    public static final String SP_ID_PASS_SERVER_URL = "server_url";
    public static final String KEY_FLAG_USE_IN_SA = "flag_use_in_sa";
    public static final String KEY_FMM_LOCK = "find_my_mobile_lock";
    public static final String SP_ID_FLAG_SA_LOG_OUT = "samsung_account_log_out";
    public static final String SP_ID_SA_TOKEN_REFRESH_TIME
                                       = "samsung_account_access_token_refresh_time";
    public static final String SP_ID_SERVER_CERT = "serverCert";
    public static final String SP_ID_DRK_CERT = "drkCert";
    public static final String SP_ID_ACCOUNT_KEY_CERT = "account_key_cert";
    public static final String SP_ID_SERVICE_ROOT_CERT = "serviceRootCert";
    public static final String SP_ID_SERVER_CERT_FOR_TICKET_ENCRYPT = "serverCertForTicketEncrypt";
    public static final String SP_ID_SERVER_CERT_FOR_TICKET_SIGN = "serverCertForTicketSign";
    public static final String SP_ID_SERVICE_ROOT_CERT_FOR_TICKET_ENCRYPT
                                       = "serviceRootCertForTicketEncrypt";
    public static final String SP_ID_SERVICE_ROOT_CERT_FOR_TICKET_SIGN
                                       = "serviceRootCertForTicketSign";
    public static final String SP_ID_SAMSUNG_ACCOUNT_GUID = "samsung_account_guid";

    /* white list related KEY_ */
    public static final String KEY_WHITE_LIST_TIME_STAMP = "white_list_time_stamp_v2";
    public static final String KEY_WHITE_LIST_STORED_TIME = "white_list_stored_time";


    // storage related...
    private static final String STORAGE = "pass_setting_storage";
    /**
     * A list is stored as a count under key + "_Size" plus one entry per element under key +
     * index; ["x","y"] under "a" becomes "a_Size"=2, "a0"="x", "a1"="y".
     */
    private static final String SIZE = "_Size";

    /**
     * Source retention only: the annotation documents which keys are expected and is not checked
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface id {}

    /**
     * Constructor.
     */
    private SettingStorageHelper() {
        // Throwing here also stops instantiation through reflection; the class holds only static
        // helpers.
        throw new AssertionError();
    }

    /**
     * setSettings method.
     * @param context context
     * @param key key to set
     * @param value value
     * @return boolean - success or not
     */
    public static boolean setSettings(Context context, @id String key, String value) {
        // Values are always encrypted before writing; every getter below expects this encrypted
        // form.
        String encryptedValue = StorageCrypto.encrypt(context, value);
        return SharedPreferenceUtil.set(STORAGE, key, encryptedValue);
    }

    /**
     * setSettings method.
     * @param context context
     * @param key key to set
     * @param value value
     * @return boolean - success or not
     */
    public static boolean setSettings(Context context, @id String key, int value) {
        String encryptedValue = StorageCrypto.encrypt(context, value);
        return SharedPreferenceUtil.set(STORAGE, key, encryptedValue);
    }

    /**
     * setSettings method.
     * @param context context
     * @param key key to set
     * @param value value
     * @return boolean - success or not
     */
    public static boolean setSettings(Context context, @id String key, long value) {
        String encryptedValue = StorageCrypto.encrypt(context, value);
        return SharedPreferenceUtil.set(STORAGE, key, encryptedValue);
    }

    /**
     * setSettings method.
     * @param context context
     * @param key key to set
     * @param value value
     * @return boolean - success or not
     */
    public static boolean setSettings(Context context, @id String key, boolean value) {
        String encryptedValue = StorageCrypto.encrypt(context, value);
        return SharedPreferenceUtil.set(STORAGE, key, encryptedValue);
    }

    /**
     * setSettings method.
     * @param key key to set
     * @param value value
     * @return boolean - success or not
     */
    public static boolean setSettings(String key, List<String> value) {
        boolean ret = false;
        // The count is written first, so a failure here stores nothing new. Entries past the new
        // count left over from a longer earlier list stay in the file but are never read back. An
        // empty list writes only the count 0 and returns its result.
        ret = setSettings(AuthFwApp.getAppContext(), key + SIZE, value.size());
        if (!ret) {
            return ret;
        }

        for (int i = 0; i < value.size(); ++i) {
            // Stops at the first failed element write; elements before it and the new count remain
            // stored.
            ret = setSettings(AuthFwApp.getAppContext(),key + i, value.get(i));
            if (!ret) {
                return ret;
            }
        }

        return ret;
    }

    /**
     * getStringSettings method.
     * @param context context
     * @param key key to get
     * @return String value
     */
    public static String getStringSettings(Context context, @id String key) {
        // With the "" default, a missing key and a failed decrypt both yield "".
        return getStringSettings(context, key, "");
    }

    /**
     * getStringSettings method.
     * @param context context
     * @param key key to get
     * @param def default value
     * @return String value
     */
    public static String getStringSettings(Context context, @id String key, String def) {
        String ret = def;
        String encryptedValue = SharedPreferenceUtil.get(STORAGE, key);
        // The value read back is never null-checked, so an empty string is what marks "absent";
        // def is then returned without decrypting.
        if (encryptedValue.length() != 0) {
            String decryptedValue = StorageCrypto.decrypt(context, encryptedValue);
            // A decrypt that returns null falls back to def.
            ret = decryptedValue != null ? decryptedValue : def;
        }
        return ret;
    }

    /**
     * getStringArraySettingsForMigration method.
     * @param context context
     * @param key key to get
     * @return ArrayList - string array data
     * <p>This method is used for migration.
     */
    @Deprecated
    public static ArrayList<String> getStringArraySettingsForMigration(Context context, String key) {
        ArrayList<String> array = new ArrayList<>();

        // Migration path: the count and elements are read as raw values with no decryption, unlike
        // getStringListSettings.
        int size = SharedPreferenceUtil.getInt(STORAGE, key + SIZE, 0);
        for (int ii = 0; ii < size; ++ii) {
            array.add(SharedPreferenceUtil.get(STORAGE, key + ii));
        }

        return array;
    }

    public static ArrayList<String> getStringListSettings(String key) {
        ArrayList<String> array = new ArrayList<>();

        // A missing count gives 0, so the result is an empty list.
        int size = getIntSettings(AuthFwApp.getAppContext(), key + SIZE, 0);
        for (int ii = 0; ii < size; ++ii) {
            String str = getStringSettings(AuthFwApp.getAppContext(),key + ii);
            // Empty or undecryptable elements are skipped, so the result can be shorter than the
            // stored count and the indices shift.
            if (!TextUtils.isEmpty(str)) {
                array.add(str);
            }
        }
        return array;
    }

    /**
     * getIntSettings method.
     * @param context context
     * @param key key to get
     * @param def default value
     * @return int value
     */
    public static int getIntSettings(Context context, @id String key, int def) {
        int ret = def;
        String encryptedValue = SharedPreferenceUtil.get(STORAGE, key);
        if (encryptedValue.length() != 0) {
            // decryptInt receives def so it can fall back to it when decryption fails.
            ret = StorageCrypto.decryptInt(context, encryptedValue, def);
        }
        return ret;
    }

    /**
     * getLongSettings method.
     * @param context context
     * @param key key to get
     * @param def default value
     * @return long value
     */
    public static long getLongSettings(Context context, @id String key, long def) {
        long ret = def;
        String encryptedValue = SharedPreferenceUtil.get(STORAGE, key);
        if (encryptedValue.length() != 0) {
            ret = StorageCrypto.decryptLong(context, encryptedValue, def);
        }
        return ret;
    }

    /**
     * getBooleanSettings method.
     * @param context context
     * @param key key to get
     * @return boolean data
     */
    public static boolean getBooleanSettings(Context context, @id String key) {
        return getBooleanSettings(context, key, false);
    }

    /**
     * getBooleanSettings method.
     * @param context context
     * @param key key to get
     * @param def default value
     * @return boolean data
     */
    public static boolean getBooleanSettings(Context context, @id String key, boolean def) {
        boolean ret = def;
        String encryptedValue = SharedPreferenceUtil.get(STORAGE, key);
        if (encryptedValue.length() != 0) {
            ret = StorageCrypto.decryptBoolean(context, encryptedValue, def);
        }
        return ret;
    }

    /**
     * removeSetting method.
     * @param context context
     * @param key key to remove
     * @return boolean data
     */
    public static boolean removeSetting(Context context, @id String key) {
        // Removes only this one key; the count and element entries of a list must be removed one
        // by one.
        return SharedPreferenceUtil.remove(STORAGE, key);
    }

    /**
     * removeSettingStorage method.
     * @param context context
     * @return boolean data
     */
    public static boolean removeSettingStorage(Context context) {
        return SharedPreferenceUtil.removeAll(STORAGE);
    }
}
