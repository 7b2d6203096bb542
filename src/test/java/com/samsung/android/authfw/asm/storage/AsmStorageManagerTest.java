package com.samsung.android.authfw.asm.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ASM's registration rows: what is stored comes back by caller and key handle; a search is
 * scoped to its authenticator and caller; the newest row comes first with a limit; a delete by key
 * id removes only that row, and an empty result is null.
 */
@RunWith(RobolectricTestRunner.class)
public class AsmStorageManagerTest {
    private static final String CALLER = "Y2FsbGVy";

    private static AsmStorageParcel row(int index, String caller, String appId, String keyHandle, String keyId,
            String time) {
        return AsmStorageParcel.newBuilder(index, caller).setAppId(appId).setKeyHandle(keyHandle).setKeyId(keyId)
                .setTimeStamp(time).build();
    }

    @Test
    public void registrationsRoundTripAndAreScopedToTheirCaller() {
        Context context = RuntimeEnvironment.getApplication();
        AsmStorageManager store = AsmStorageManager.getInstance();
        assertTrue(store.insert(context, row(1, CALLER, "https://a.example", "kh-old", "kid-old", "20240101000000")));
        assertTrue(store.insert(context, row(1, CALLER, "https://b.example", "kh-new", "kid-new", "20250101000000")));
        assertTrue(store.insert(context, row(2, CALLER, "https://a.example", "kh-other", "kid-other", "20260101000000")));

        List<AsmStorageParcel> found = store.search(context, row(1, CALLER, null, "kh-old", null, null),
                AsmStorageSearchOption.newBuilder().build());
        assertEquals(1, found.size());
        assertEquals("https://a.example", found.get(0).getAppId());
        assertEquals("kid-old", found.get(0).getKeyId());
        assertEquals("20240101000000", found.get(0).getTimestamp());

        // another caller sees nothing of these rows
        assertNull(store.search(context, row(1, "b3RoZXI", null, null, null, null),
                AsmStorageSearchOption.newBuilder().build()));

        List<AsmStorageParcel> newest = store.search(context, row(1, CALLER, null, null, null, null),
                AsmStorageSearchOption.newBuilder()
                        .setOptionOrderBy(AsmStorageSearchOption.OrderBy.OPTION_ORDER_BY_TIMESTAMP_DESC)
                        .setOptionLimit((short) 1).build());
        assertEquals(1, newest.size());
        assertEquals("kh-new", newest.get(0).getKeyHandle());

        assertTrue(store.delete(context, row(1, CALLER, null, null, "kid-new", null)));
        assertFalse(store.delete(context, row(1, CALLER, null, null, "kid-new", null)));
        assertEquals(1, store.search(context, row(1, CALLER, null, null, null, null),
                AsmStorageSearchOption.newBuilder().build()).size());
    }
}
