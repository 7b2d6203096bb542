package com.samsung.android.authfw.pass.Operation.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class OfflineModePolicyTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static String policy(int version, int type, int count, long issued, long expired) {
        return "{\"version\":" + version + ",\"policyType\":" + type + ",\"count\":" + count
                + ",\"issuedMillis\":" + issued + ",\"expiredMillis\":" + expired + "}";
    }

    @Test
    public void parsesAPolicyWithinTheLimits() {
        OfflineModePolicy p = OfflineModePolicy.fromJson(policy(1, OfflinePolicy.POLICY_COUNTER_AND_TIMER, 1000, 0, 30 * DAY));
        assertEquals(Integer.valueOf(1000), p.getCount());
        assertEquals(Long.valueOf(30 * DAY), p.getExpiredMillis());
    }

    @Test
    public void refusesPoliciesOutsideTheLimits() {
        assertThrows(IllegalArgumentException.class, () -> OfflineModePolicy.fromJson(policy(2, 0, 1, 0, DAY)));
        assertThrows(IllegalArgumentException.class, () -> OfflineModePolicy.fromJson(policy(1, 3, 1, 0, DAY)));
        assertThrows(IllegalArgumentException.class, () -> OfflineModePolicy.fromJson(policy(1, 0, 1001, 0, DAY)));
        assertThrows(IllegalArgumentException.class, () -> OfflineModePolicy.fromJson(policy(1, 0, 1, DAY, DAY)));
        assertThrows(IllegalArgumentException.class, () -> OfflineModePolicy.fromJson(policy(1, 0, 1, 0, 30 * DAY + 1)));
    }

    @Test
    public void refusesMissingFieldsAndMalformedJson() {
        assertThrows(IllegalArgumentException.class, () -> OfflineModePolicy.fromJson("{\"version\":1,\"policyType\":0,\"count\":1,\"issuedMillis\":0}"));
        assertThrows(IllegalArgumentException.class, () -> OfflineModePolicy.fromJson("{\"version\":1,"));
        assertThrows(IllegalArgumentException.class, () -> OfflineModePolicy.fromJson("{\"version\":\"one\"}"));
    }

    @Test
    public void refusesAnEmptyReply() {
        assertThrows(IllegalArgumentException.class, () -> OfflineModePolicy.fromJson(""));
        assertThrows(IllegalArgumentException.class, () -> TransactionResponse.fromJson(""));
    }
}
