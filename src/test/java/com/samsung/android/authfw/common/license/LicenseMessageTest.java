package com.samsung.android.authfw.common.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.samsung.android.authfw.common.license.net.AlResponse;
import com.samsung.android.authfw.common.license.net.UlRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseMessageTest {
    @Test
    public void activationAnswerNeedsKeyPolicyAndSignature() {
        String json = "{\"resultCode\":\"0\",\"resultMessage\":\"ok\",\"licenseKey\":\"key\","
                + "\"licensePolicy\":\"%s\",\"signatureResult\":\"%s\"}";
        assertEquals("key", AlResponse.fromJson(String.format(json, "00", "sig")).getLicenseKey());

        assertThrows(IllegalArgumentException.class, () -> AlResponse.fromJson(String.format(json, "01", "sig")));
        assertThrows(IllegalArgumentException.class, () -> AlResponse.fromJson(String.format(json, "00", "")));
        assertThrows(IllegalArgumentException.class, () -> AlResponse.fromJson("[1]"));
    }

    @Test
    public void usageReportNeedsACountAndKnownTypes() {
        UlRequest request = UlRequest.newBuilder("com.example", 3, LicenseType.DEFAULT, "00").build();
        UlRequest read = UlRequest.fromJson(request.toJson());
        assertEquals(request.toJson(), read.toJson());

        assertThrows(IllegalArgumentException.class,
                () -> UlRequest.fromJson(request.toJson().replace("\"usageCount\":3,", "")));
        assertThrows(IllegalArgumentException.class,
                () -> UlRequest.newBuilder("com.example", 3, "01", "00").build());
    }
}
