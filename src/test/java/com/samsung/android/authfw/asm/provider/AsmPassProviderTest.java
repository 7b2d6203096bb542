package com.samsung.android.authfw.asm.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ASM's version for the pass app: one row on the info path, nothing on any other. */
@RunWith(RobolectricTestRunner.class)
public class AsmPassProviderTest {
    private static final String AUTHORITY = "com.sec.android.fido.uaf.asm.provider";

    @Test
    public void infoPathAnswersTheVersionRow() {
        Robolectric.buildContentProvider(AsmPassProvider.class).create(AUTHORITY);

        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://" + AUTHORITY + "/info"), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("1", cursor.getString(cursor.getColumnIndexOrThrow("version")));
            assertEquals("r103", cursor.getString(cursor.getColumnIndexOrThrow("info")));
        }
        assertNull(RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://" + AUTHORITY + "/other"), null, null, null, null));
    }
}
