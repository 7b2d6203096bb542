package com.samsung.android.authfw.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.samsung.android.authfw.common.CommonContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageCryptoTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CommonContext.set(context, null, null);
        // the V1 key and IV are derived from the device's Android ID
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @Test
    public void storedValueReadsBackThroughItsHeader() {
        String stored = StorageCrypto.encryptV1("secret value");
        assertTrue(stored.startsWith(StorageCrypto.HEADER_V1));
        assertFalse(stored.contains("secret"));
        assertEquals("secret value", StorageCrypto.decrypt(context, stored));
        assertEquals("secret value", StorageCrypto.decryptV1(stored));

        assertEquals(42, StorageCrypto.decryptInt(context, StorageCrypto.encryptV1("42"), 7));
        assertEquals(7, StorageCrypto.decryptInt(context, StorageCrypto.encryptV1("x"), 7));
        assertEquals(7L, StorageCrypto.decryptLong(context, "#%09####body", 7L));
        assertTrue(StorageCrypto.decryptBoolean(context, StorageCrypto.encryptV1("true"), false));
    }

    @Test
    public void wrongHeaderOrBodyIsRefused() {
        String stored = StorageCrypto.encryptV1("secret value");
        IllegalArgumentException header = assertThrows(IllegalArgumentException.class,
                () -> StorageCrypto.decrypt(context, "#%09####" + stored.substring(8)));
        assertEquals("header is wrong", header.getMessage());
        assertThrows(IllegalArgumentException.class, () -> StorageCrypto.decrypt(context, "#%01####"));
        // a body that is not what was written does not decrypt
        assertNull(StorageCrypto.decrypt(context, StorageCrypto.HEADER_V1 + "AAAAAAAAAAAAAAAAAAAAAA=="));
    }
}
