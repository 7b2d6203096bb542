package com.samsung.android.iccc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed ICCC answer is refused before any certificate work when its form or version is wrong. */
@RunWith(RobolectricTestRunner.class)
public class IcccClientTest {

    private static String segment(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String refusal(String response) {
        try {
            new IcccClient(RuntimeEnvironment.getApplication()).parseResponse(response, "00", 2);
            fail("accepted " + response);
            return null;
        } catch (IcccException e) {
            return e.getMessage();
        }
    }

    @Test
    public void refusesMalformedOrUnsupportedResponses() {
        String payload = segment("{}");
        assertEquals("com.samsung.android.iccclib:3:3.8: Invalid JWS in ICCC response.",
                refusal(segment("{\"version\":\"1.0\",\"alg\":\"RS256\"}") + "." + payload));
        assertEquals("com.samsung.android.iccclib:3:3.8: Unsupported Version: 2.0",
                refusal(segment("{\"version\":\"2.0\",\"alg\":\"RS256\"}") + "." + payload + ".c2ln"));
    }
}
