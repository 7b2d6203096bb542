package com.samsung.android.authfw.pass.storage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider's read-only view of the pass storage, queried through the ContentResolver as
 * another app does: the stored rows come back decrypted, an empty table as no cursor, an unknown
 * table as IllegalArgumentException.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoProviderTest {
    private static final String AUTHORITY = "com.samsung.android.authfw.storage";

    private ContentResolver resolver;

    @Before
    public void register() {
        Robolectric.buildContentProvider(InfoProvider.class).create(AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // the storage key comes from the device's Android ID, which every device has
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "3a4c0e5d9b1f2a7c");
    }

    private Cursor query(String table) {
        return resolver.query(Uri.parse("content://" + AUTHORITY + "/" + table), null, null, null, null);
    }

    @Test
    public void answersTheStoredApplicationsDecrypted() {
        AppInfoStorage.set(WhiteListAppInfo.newBuilder("app-1", "an app", "com.example.app", "hash", 1234L, false).build());

        try (Cursor cursor = query("tableApplicationInfo")) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getCount());
            assertEquals("com.example.app", cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
            assertEquals("1234", cursor.getString(cursor.getColumnIndexOrThrow("time_stamp")));
        }
        try {
            query("tableTicketInfo");
            fail("an unknown table was answered");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("query - Unknown URI"));
        }
    }

    @Test
    public void answersTheStoredKeysDecryptedAndNoCursorWithoutKeys() {
        assertNull(query("tableKeyInfo"));
        KeyInfoStorage.insert(new KeyInfo("app-1", "hash", "user", "handle", "20261215"));

        try (Cursor cursor = query("tableKeyInfo")) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getCount());
            assertEquals("handle", cursor.getString(cursor.getColumnIndexOrThrow(KeyInfoColumns.KEY_HANDLE)));
            assertEquals("user", cursor.getString(cursor.getColumnIndexOrThrow(KeyInfoColumns.USER_DATA)));
        }
    }

    @Test
    public void answersAnOpenCursor() {
        AppInfoStorage.set(WhiteListAppInfo.newBuilder("app-1", "an app", "com.example.app", "hash", 1234L, false).build());
        KeyInfoStorage.insert(new KeyInfo("app-1", "hash", "user", "handle", "20261215"));

        try (Cursor applications = query("tableApplicationInfo"); Cursor keys = query("tableKeyInfo")) {
            assertFalse(applications.isClosed());
            assertFalse(keys.isClosed());
        }
    }
}
