package com.samsung.android.authfw.samsungpass.common.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.utils.StorageCrypto;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceProviderTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CommonContext.set(context, null, null);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        context.getSharedPreferences("pass_key_storage", Context.MODE_PRIVATE).edit().putString("dkh", "handle").commit();
    }

    /** The pass app's call, through the authority that the manifest gives the provider. */
    private Bundle migrate() {
        return context.getContentResolver().call(
                Uri.parse("content://com.samsung.android.authfw.samsungpass.preference"), "migratePreferences", null, null);
    }

    @Test
    public void migrationHandsOverDecryptedCriticalPreferencesAndTheStorages() throws Exception {
        context.getSharedPreferences("com.samsung.android.samsungpass_preferences", Context.MODE_PRIVATE).edit()
                .putString("key_1_string__name", StorageCrypto.encryptV1("secret"))
                .putInt("key_2_integer__count", 3)
                .putLong("key_34_integer__stopped_time", 5L)
                .commit();
        Robolectric.setupContentProvider(PreferenceProvider.class);

        Bundle result = migrate();
        JSONObject critical = new JSONObject(result.getString("migrated_crit_preferences"));
        assertEquals("secret", critical.getJSONObject("key_1_string__name").getString("mData"));
        JSONObject other = new JSONObject(result.getString("com.samsung.android.samsungpass_preferences"));
        assertEquals(3, other.getJSONObject("key_2_integer__count").getInt("mData"));
        // onCreate dropped the stopped time
        assertFalse(other.has("key_34_integer__stopped_time"));
        assertEquals("handle", new JSONObject(result.getString("pass_key_storage")).getJSONObject("dkh").getString("mData"));
    }

    @Test
    public void emptyPreferencesHandOverTheKeyStorageUntilMigrated() throws Exception {
        Robolectric.setupContentProvider(PreferenceProvider.class);

        Bundle result = migrate();
        assertFalse(result.containsKey("migrated_crit_preferences"));
        assertTrue(new JSONObject(result.getString("pass_key_storage")).has("dkh"));

        context.getSharedPreferences("pass_setting_storage", Context.MODE_PRIVATE).edit()
                .putString("migration_done", StorageCrypto.encryptV1("true")).commit();
        assertTrue(migrate().isEmpty());
    }
}
