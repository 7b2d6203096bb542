package com.samsung.android.authfw.pass.common.args;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AdditionalDataTest {

    @Test
    public void keySchemeMayCombineTheKnownSchemes() {
        AdditionalData data = AdditionalData.fromJson("{\"appId\":\"a\",\"version\":\"1\",\"keyScheme\":\"3\"}");
        assertEquals("3", data.getKeyScheme());
    }

    @Test
    public void keySchemeOutsideTheKnownBitsIsRefused() {
        assertRefused("{\"appId\":\"a\",\"version\":\"1\",\"keyScheme\":\"4\"}", "keyScheme is invalid : 4");
        assertRefused("{\"appId\":\"a\",\"version\":\"1\",\"keyScheme\":\"FULL\"}", "keyScheme is invalid : FULL");
    }

    @Test
    public void appIdAndVersionAreMandatory() {
        assertRefused("{\"version\":\"1\"}", "appId is null");
        assertRefused("{\"appId\":\"a\"}", "version is null");
    }

    private static void assertRefused(String json, String message) {
        try {
            AdditionalData.fromJson(json);
            fail(json);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
