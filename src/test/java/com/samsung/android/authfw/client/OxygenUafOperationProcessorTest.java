package com.samsung.android.authfw.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.google.gson.Gson;
import com.samsung.android.authfw.client.common.message.DiscoveryData;

import org.fidoalliance.aidl.UafResponseListenerStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OxygenUafOperationProcessorTest {

    /** Sends a request of the given type through the client service; the answer its listener gets. */
    private static Intent send(String uafIntentType, String message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an installed package is signed: a caller of this package passes the client's access check
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("01")};
        Intent oxygenIntent = new Intent(app, OxygenService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(oxygenIntent,
                new ComponentName(app, OxygenService.class),
                Robolectric.buildService(OxygenService.class).create().get().onBind(oxygenIntent));
        OxygenUafService uafService = Robolectric.buildService(OxygenUafService.class).create().get();

        Intent request = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        request.setComponent(new ComponentName(app, OxygenUafService.class));
        request.putExtra("UAFIntentType", uafIntentType);
        request.putExtra("message", message);
        final AtomicReference<Intent> result = new AtomicReference<>();
        new OxygenUafOperationProcessor(uafService, request, new UafResponseListenerStub() {
            @Override
            public void onResult(Intent uafResponse) {
                result.set(uafResponse);
            }
        }).process();

        for (int i = 0; i < 3000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /** A registration request without an app ID: the caller's facet ID stands for it. */
    private static String registrationRequest(int minor) {
        String request = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":" + minor + "},\"op\":\"Reg\","
                + "\"serverData\":\"c2VydmVy\"},\"challenge\":\"Y2hhbGxlbmdlLWNoYWxsZW5nZQ\",\"username\":\"user\","
                + "\"policy\":{\"accepted\":[[{\"aaid\":[\"FFFF#FC01\"]}]]}}]";
        return new Gson().toJson(Collections.singletonMap("uafProtocolMessage", request));
    }

    /** A DISCOVER request goes through the client service to the client's operation and back. */
    @Test
    public void discoverAnswersWithTheClientsDiscoveryData() throws Exception {
        Intent response = send("DISCOVER", null);
        assertEquals("DISCOVER_RESULT", response.getStringExtra("UAFIntentType"));
        assertEquals(0, response.getShortExtra("errorCode", (short) -1));
        DiscoveryData data = DiscoveryData.fromJson(response.getStringExtra("discoveryData"));
        assertTrue(data.toJson(), data.toJson().contains("\"supportedUAFVersions\":[{\"major\":1,\"minor\":0}]"));
    }

    /** CHECK_POLICY: an unsupported protocol version, and a policy that no authenticator here meets. */
    @Test
    public void checkPolicyRefusesUnsupportedVersionAndUnmetPolicy() throws Exception {
        Intent response = send("CHECK_POLICY", registrationRequest(1));
        assertEquals("CHECK_POLICY_RESULT", response.getStringExtra("UAFIntentType"));
        assertEquals(4, response.getShortExtra("errorCode", (short) -1)); // UNSUPPORTED_VERSION

        response = send("CHECK_POLICY", registrationRequest(0));
        assertEquals(5, response.getShortExtra("errorCode", (short) -1)); // NO_SUITABLE_AUTHENTICATOR
    }
}
