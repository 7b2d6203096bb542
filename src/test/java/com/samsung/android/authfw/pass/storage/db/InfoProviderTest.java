package com.samsung.android.authfw.pass.storage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider's read-only view of the pass storage, queried through the ContentResolver as
 * another app does: the stored rows come back decrypted, an empty table as no cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoProviderTest {
    private static final String AUTHORITY = "com.samsung.android.authfw.storage";

    @Test
    public void answersTheStoredApplicationsDecrypted() {
        Robolectric.buildContentProvider(InfoProvider.class).create(AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // the storage key comes from the device's Android ID, which every device has
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "3a4c0e5d9b1f2a7c");
        AppInfoStorage.set(WhiteListAppInfo.newBuilder("app-1", "an app", "com.example.app", "hash", 1234L, false).build());

        try (Cursor cursor = resolver.query(Uri.parse("content://" + AUTHORITY + "/tableApplicationInfo"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getCount());
            assertEquals("com.example.app", cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
            assertEquals("1234", cursor.getString(cursor.getColumnIndexOrThrow("time_stamp")));
        }
        assertNull(resolver.query(Uri.parse("content://" + AUTHORITY + "/tableKeyInfo"), null, null, null, null));
        try {
            resolver.query(Uri.parse("content://" + AUTHORITY + "/tableTicketInfo"), null, null, null, null);
            fail("an unknown table was answered");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("query - Unknown URI"));
        }
    }
}
