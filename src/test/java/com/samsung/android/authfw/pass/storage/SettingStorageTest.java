package com.samsung.android.authfw.pass.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.samsung.android.authfw.common.utils.SharedPreferenceUtil;
import com.samsung.android.authfw.common.utils.StorageCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingStorageTest {
    /** A key never stored reads as the plain default; a stored value reads back decrypted. */
    @Test
    public void missingKeyReadsAsTheGivenDefault() {
        assertEquals("plain default", SettingStorage.getString("never_stored_key", "plain default"));

        Context context = RuntimeEnvironment.getApplication();
        // the V1 key and IV are derived from the device's Android ID
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        SharedPreferenceUtil.set("pass_setting_storage", "stored_key", StorageCrypto.encryptV1("stored value"));
        assertEquals("stored value", SettingStorage.getString("stored_key", "plain default"));
    }
}
