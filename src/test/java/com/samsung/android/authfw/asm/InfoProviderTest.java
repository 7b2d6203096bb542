package com.samsung.android.authfw.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * authentication.information: the bare authority answers the device row table (empty here: no
 * payment vendor is configured on this host); any path under it is refused with null.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoProviderTest {
    private static final String AUTHORITY = "authentication.information";

    @Test
    public void bareAuthorityAnswersTheDeviceTable() {
        Robolectric.buildContentProvider(InfoProvider.class).create(AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        try (Cursor cursor = resolver.query(Uri.parse("content://" + AUTHORITY), null, null, null, null)) {
            assertEquals("[id, model, fingerprint, protocalType, protocalVersion, vendor]",
                    Arrays.toString(cursor.getColumnNames()));
            assertEquals(0, cursor.getCount());
        }
        assertEquals(AUTHORITY, resolver.getType(Uri.parse("content://" + AUTHORITY)));
        assertNull(resolver.query(Uri.parse("content://" + AUTHORITY + "/names"), null, null, null, null));
    }
}
