package com.samsung.android.authfw.pass.net.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnbindRequestTest {
    private static final String AUDIT = "\"partnerAuditSupport\":{\"fwAuthEventId\":7,\"svcBizCode\":\"biz\"}";

    @Test
    public void parsesAValidRequestAndWritesItBack() {
        UnbindRequest request = UnbindRequest.fromJson(
                "{\"svcUserId\":\"user\",\"svcEventId\":\"event\",\"authnrType\":2," + AUDIT + "}");

        assertEquals("user", request.getSvcUserId());
        assertEquals("event", request.getSvcEventId());
        assertEquals(7L, request.getPartnerAuditSupport().getFwAuthEventId());
        assertTrue(request.toJson().contains("\"svcEventId\":\"event\""));
    }

    @Test
    public void refusesWhatValidateOrGsonRejects() {
        IllegalArgumentException emptyEvent = assertThrows(IllegalArgumentException.class, () ->
                UnbindRequest.fromJson("{\"svcUserId\":\"user\",\"svcEventId\":\"\",\"authnrType\":2," + AUDIT + "}"));
        assertEquals("svcEventId is null", emptyEvent.getMessage());

        // fingerprint plus passcode is two authenticators, not one registered type
        IllegalArgumentException twoTypes = assertThrows(IllegalArgumentException.class, () ->
                UnbindRequest.fromJson("{\"svcUserId\":\"user\",\"svcEventId\":\"event\",\"authnrType\":6," + AUDIT + "}"));
        assertEquals("authnrType is Invalid(6)", twoTypes.getMessage());

        IllegalArgumentException noAudit = assertThrows(IllegalArgumentException.class, () ->
                UnbindRequest.fromJson("{\"svcUserId\":\"user\",\"svcEventId\":\"event\",\"authnrType\":2}"));
        assertEquals("partnerAuditSupport is null", noAudit.getMessage());

        assertThrows(IllegalArgumentException.class, () -> UnbindRequest.fromJson("{\"svcUserId\":"));
    }
}
