package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.samsungpass.common.provider.PreferenceData;

import logging.ParcelHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The pass preferences that PreferenceProvider hands to the pass app on migration, as JSON maps of
 * key to PreferenceData (value class name and value), the form CommonUtils.getPassSettingsJson
 * gives the pass settings. String values are the ones the program stores encrypted: they are the
 * critical preferences and go out decrypted; the others go out as stored.
 */
public final class ByteArrays {
    private static final String PASS_PREFERENCES = "com.samsung.android.samsungpass_preferences";
    private static final String PASS_KEY_STORAGE = "pass_key_storage";
    private static final String MIGRATION_DONE = "migration_done";

    /** Set by PreferenceProvider.onCreate before getPreferences() is used. */
    public static WeakReference<Context> contextRef;

    private ByteArrays() {
    }

    public static SharedPreferences getPreferences() {
        return contextRef.get().getSharedPreferences(PASS_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getCriticalPreferences(Context context) {
        Map<String, PreferenceData<?>> critical = new HashMap<>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(PASS_PREFERENCES, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                String value = (String) entry.getValue();
                try {
                    value = StorageCrypto.decrypt(context, value);
                } catch (IllegalArgumentException e) {
                    // kept as stored when it is no encrypted value
                }
                critical.put(entry.getKey(), new PreferenceData<>(String.class.getCanonicalName(), value));
            }
        }
        ParcelHelper.logInfo("a", "critical preferences: " + critical.size());
        return critical.isEmpty() ? null : new Gson().toJson(critical);
    }

    public static String getOtherPreferences() {
        Map<String, PreferenceData<?>> other = new HashMap<>();
        for (Map.Entry<String, ?> entry : getPreferences().getAll().entrySet()) {
            if (entry.getValue() != null && !(entry.getValue() instanceof String)) {
                other.put(entry.getKey(), new PreferenceData<>(entry.getValue().getClass().getCanonicalName(), entry.getValue()));
            }
        }
        return other.isEmpty() ? null : new Gson().toJson(other);
    }

    /** The key storage (key handles, tokens, certificates) as stored: its values are not encrypted. */
    public static String getPassKeyStorage(Context context) {
        Map<String, ?> stored = context.getSharedPreferences(PASS_KEY_STORAGE, Context.MODE_PRIVATE).getAll();
        if (stored.isEmpty()) {
            return null;
        }
        Map<String, PreferenceData<?>> keys = new HashMap<>();
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            if (entry.getValue() != null) {
                keys.put(entry.getKey(), new PreferenceData<>(entry.getValue().getClass().getCanonicalName(), entry.getValue()));
            }
        }
        return new Gson().toJson(keys);
    }

    /** The pass settings' migration flag. */
    public static boolean isDataMigrated(Context context) {
        return SettingStorage.getBooleanSettings(MIGRATION_DONE);
    }
}
