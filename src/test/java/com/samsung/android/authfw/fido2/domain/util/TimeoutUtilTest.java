package com.samsung.android.authfw.fido2.domain.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeoutUtilTest {
    @Test
    public void defaultsWhenNoTimeoutIsGiven() {
        assertEquals(120000, TimeoutUtil.getTimeout(null, "discouraged"));
        assertEquals(300000, TimeoutUtil.getTimeout(null, "required"));
        // no authenticator selection: no user-verification requirement at all
        assertEquals(300000, TimeoutUtil.getTimeout(null, null));
    }

    @Test
    public void clampsIntoTheRangeOfTheRequirement() {
        assertEquals(30000, TimeoutUtil.getTimeout(10000L, "discouraged"));
        assertEquals(180000, TimeoutUtil.getTimeout(200000L, "discouraged"));
        assertEquals(600000, TimeoutUtil.getTimeout(700000L, "required"));
        assertEquals(30000, TimeoutUtil.getTimeout(5000L, "preferred"));
        assertEquals(45000, TimeoutUtil.getTimeout(45000L, "preferred"));
        // an unknown requirement ignores the given timeout
        assertEquals(300000, TimeoutUtil.getTimeout(1000L, "sometimes"));
        assertEquals(300000, TimeoutUtil.getTimeout(1000L, null));
    }
}
