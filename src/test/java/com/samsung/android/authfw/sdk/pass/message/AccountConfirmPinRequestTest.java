package com.samsung.android.authfw.sdk.pass.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AccountConfirmPinRequestTest {

    @Test
    public void jsonRoundTripKeepsTheFields() {
        String json = AccountConfirmPinRequest.newBuilder(new byte[] {1, 2}, new byte[] {3}, new byte[] {4, 5, 6})
                .build().toJson();
        AccountConfirmPinRequest parsed = AccountConfirmPinRequest.fromJson(json);
        assertArrayEquals(new byte[] {1, 2}, parsed.getPinCode());
        assertArrayEquals(new byte[] {4, 5, 6}, parsed.getWrappedKEK());
    }

    @Test
    public void parsedRequestIsValidated() {
        try {
            AccountConfirmPinRequest.fromJson("{\"pinCode\":[],\"pinDSK\":[3],\"wrappedKEK\":[4]}");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("pinCode is invalid", e.getMessage());
        }
    }

    @Test
    public void malformedJsonIsAnIllegalArgument() {
        try {
            AccountConfirmPinRequest.fromJson("{\"pinCode\":");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(com.google.gson.JsonSyntaxException.class, e.getCause().getClass());
        }
    }
}
