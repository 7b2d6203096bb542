package com.samsung.android.authfw.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.samsung.android.authfw.asm.AsmUafService;
import com.samsung.android.authfw.asm.service.AsmService;
import com.samsung.android.authfw.client.common.message.Authenticator;
import com.samsung.android.authfw.client.common.message.DiscoveryData;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;

import org.fidoalliance.aidl.UafOperation;
import org.fidoalliance.aidl.UafResponseListenerStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class OxygenUafOperationProcessorTest {

    /**
     * Wires the client's service and this package's ASM services as a device binds them; the returned
     * controller's destroy() ends the client service, which stops the client's authenticator cache.
     */
    private static ServiceController<OxygenService> wire(Application app) {
        // an installed package is signed: a caller of this package passes the client's access check
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("01")};
        // as on a device, unbinding calls no onServiceDisconnected (Robolectric's default does, and the
        // ASM's processor answers a disconnect by unbinding again, without end)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent oxygenIntent = new Intent(app, OxygenService.class);
        ServiceController<OxygenService> oxygen = Robolectric.buildService(OxygenService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(oxygenIntent,
                new ComponentName(app, OxygenService.class), oxygen.get().onBind(oxygenIntent));
        // the ASM this package serves: its UAF binder, and the operations service that its processor binds
        ComponentName asm = new ComponentName(app, AsmUafService.class);
        Intent asmIntent = new Intent(UafOperation.class.getName()).setComponent(asm)
                .setType("application/fido.uaf_asm+json");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(asmIntent, asm,
                Robolectric.buildService(AsmUafService.class).create().get().onBind(asmIntent));
        Intent asmServiceIntent = new Intent(app, AsmService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(asmServiceIntent,
                asmServiceIntent.getComponent(),
                Robolectric.buildService(AsmService.class).create().get().onBind(asmServiceIntent));
        return oxygen;
    }

    /** Runs the main looper until the answer comes, as the binder threads of a device would deliver it. */
    private static <T> T await(Supplier<T> result) throws InterruptedException {
        for (int i = 0; i < 3000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /** A FIDO UAF request intent of the given type, as a FIDO app sends it (with its TLS channel bindings). */
    private static Intent request(Class<?> component, String uafIntentType, String message) {
        Intent request = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        request.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), component));
        request.putExtra("UAFIntentType", uafIntentType);
        request.putExtra("message", message);
        request.putExtra("channelBindings", "{}");
        return request;
    }

    /** Sends a request of the given type through the client service; the answer its listener gets. */
    private static Intent send(String uafIntentType, String message) throws Exception {
        return send(request(OxygenUafService.class, uafIntentType, message));
    }

    private static Intent send(Intent request) throws Exception {
        ServiceController<OxygenService> oxygen = wire(RuntimeEnvironment.getApplication());
        OxygenUafService uafService = Robolectric.buildService(OxygenUafService.class).create().get();
        final AtomicReference<Intent> result = new AtomicReference<>();
        new OxygenUafOperationProcessor(uafService, request, new UafResponseListenerStub() {
            @Override
            public void onResult(Intent uafResponse) {
                result.set(uafResponse);
            }
        }).process();
        try {
            return await(result::get);
        } finally {
            oxygen.destroy();
        }
    }

    private static String uafMessage(String protocolMessage) {
        return new Gson().toJson(Collections.singletonMap("uafProtocolMessage", protocolMessage));
    }

    /** A registration request; without an app ID, the caller's facet ID stands for it. */
    private static String registrationRequest(int minor, String appId) {
        String request = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":" + minor + "},\"op\":\"Reg\","
                + (appId == null ? "" : "\"appID\":\"" + appId + "\",")
                + "\"serverData\":\"c2VydmVy\"},\"challenge\":\"Y2hhbGxlbmdlLWNoYWxsZW5nZQ\",\"username\":\"user\","
                + "\"policy\":{\"accepted\":[[{\"aaid\":[\"FFFF#FC01\"]}]]}}]";
        return uafMessage(request);
    }

    /**
     * A DISCOVER request goes through the client service to the client's operation and back; the client
     * finds this package's ASM by its FIDO_OPERATION filter, and answers with the authenticators it reports.
     */
    @Test
    public void discoverAnswersWithTheClientsDiscoveryData() throws Exception {
        Intent response = send("DISCOVER", null);
        assertEquals("DISCOVER_RESULT", response.getStringExtra("UAFIntentType"));
        assertEquals(0, response.getShortExtra("errorCode", (short) -1));
        DiscoveryData data = DiscoveryData.fromJson(response.getStringExtra("discoveryData"));
        assertTrue(data.toJson(), data.toJson().contains("\"supportedUAFVersions\":[{\"major\":1,\"minor\":0}]"));

        // the ASM's UAF service took the GetInfo request: its processor started the ASM's operations service
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(AsmService.class.getName()));
        List<String> asmAaids = new ArrayList<>();
        for (AuthenticatorInfo info : com.samsung.android.authfw.asm.authenticator.AuthenticatorManager
                .getInstance(app).startAndGetAuthenticatorInfoList()) {
            asmAaids.add(info.getAaid());
        }
        List<String> discovered = new ArrayList<>();
        for (Authenticator authenticator : data.getAvailableAuthenticatorList()) {
            discovered.add(authenticator.getAaid());
        }
        assertEquals(asmAaids, discovered);
    }

    /** CHECK_POLICY: an unsupported protocol version, and a policy that no authenticator here meets. */
    @Test
    public void checkPolicyRefusesUnsupportedVersionAndUnmetPolicy() throws Exception {
        Intent response = send("CHECK_POLICY", registrationRequest(1, null));
        assertEquals("CHECK_POLICY_RESULT", response.getStringExtra("UAFIntentType"));
        assertEquals(4, response.getShortExtra("errorCode", (short) -1)); // UNSUPPORTED_VERSION

        response = send("CHECK_POLICY", registrationRequest(0, null));
        assertEquals(5, response.getShortExtra("errorCode", (short) -1)); // NO_SUITABLE_AUTHENTICATOR
    }

    /**
     * UAF_OPERATION: the client picks the operation from the message's header. Reg and Auth match the
     * server's policy against the ASM's authenticators (none here); Dereg asks the ASM that holds the AAID.
     */
    @Test
    public void uafOperationAnswersRegAuthAndDeregWithTheClientsErrorCodes() throws Exception {
        Intent response = send("UAF_OPERATION", registrationRequest(0, null));
        assertEquals("UAF_OPERATION_RESULT", response.getStringExtra("UAFIntentType"));
        assertEquals(5, response.getShortExtra("errorCode", (short) -1)); // NO_SUITABLE_AUTHENTICATOR

        response = send("UAF_OPERATION", uafMessage("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Auth\"},"
                + "\"challenge\":\"Y2hhbGxlbmdlLWNoYWxsZW5nZQ\",\"policy\":{\"accepted\":[[{\"aaid\":[\"FFFF#FC01\"]}]]}}]"));
        assertEquals(5, response.getShortExtra("errorCode", (short) -1)); // NO_SUITABLE_AUTHENTICATOR

        // no ASM reports the AAID, so its deregistration fails
        response = send("UAF_OPERATION", uafMessage("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Dereg\"},"
                + "\"authenticators\":[{\"aaid\":\"FFFF#FC01\",\"keyID\":\"" + BaseEncoding.base64Url().omitPadding()
                .encode(new byte[32]) + "\"}]}]"));
        assertEquals("UAF_OPERATION_RESULT", response.getStringExtra("UAFIntentType"));
        assertEquals(6, response.getShortExtra("errorCode", (short) -1)); // PROTOCOL_ERROR
    }

    /** UAF_OPERATION_COMPLETION_STATUS: a server's accepted registration is acknowledged; an unknown status is not. */
    @Test
    public void completionStatusAcknowledgesOnlyKnownServerStatus() throws Exception {
        String registrationResponse = uafMessage("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\"},"
                + "\"fcParams\":\"ZmNQYXJhbXM\",\"assertions\":[{\"assertionScheme\":\"UAFV1TLV\",\"assertion\":\"AQID\"}]}]");
        Intent request = request(OxygenUafService.class, "UAF_OPERATION_COMPLETION_STATUS", registrationResponse);
        Intent response = send(request.putExtra("responseCode", (short) 1200));
        assertEquals(0, response.getShortExtra("errorCode", (short) -1));
        assertNull(response.getStringExtra("UAFIntentType"));

        response = send(request.putExtra("responseCode", (short) 1));
        assertEquals(6, response.getShortExtra("errorCode", (short) -1)); // PROTOCOL_ERROR
    }

    /**
     * The FIDO UAF intent entry: OxygenActivity runs the request through the client service and ends with
     * the result intent for its caller; a request without a UAF intent type is refused at once.
     */
    @Test
    public void oxygenActivitySetsTheResultIntentForItsCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<OxygenService> oxygen = wire(app);
        final ActivityController<OxygenActivity> discover = Robolectric.buildActivity(OxygenActivity.class,
                request(OxygenActivity.class, "DISCOVER", null).setType("application/fido.uaf_client+json"));
        shadowOf(discover.get()).setCallingPackage(app.getPackageName());
        discover.create();
        Intent result = await(() -> discover.get().isFinishing() ? shadowOf(discover.get()).getResultIntent() : null);
        oxygen.destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(discover.get()).getResultCode());
        assertEquals("DISCOVER_RESULT", result.getStringExtra("UAFIntentType"));
        assertEquals(0, result.getShortExtra("errorCode", (short) -1));
        assertNotNull(DiscoveryData.fromJson(result.getStringExtra("discoveryData")));

        OxygenActivity untyped = Robolectric.buildActivity(OxygenActivity.class,
                request(OxygenActivity.class, null, null)).create().get();
        assertTrue(untyped.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untyped).getResultCode());
        assertEquals(6, shadowOf(untyped).getResultIntent().getShortExtra("errorCode", (short) -1)); // PROTOCOL_ERROR
    }

    /**
     * The trusted facet check: an https app ID that the caller's facet isn't, is looked up by fetching the
     * app ID's trusted facets list over TLS; a list that trusts no facet of the caller ends in UNTRUSTED_FACET_ID.
     */
    @Test
    public void registrationFetchesTheAppIdsTrustedFacetsOverTls() throws Exception {
        try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            final AtomicInteger firstByte = new AtomicInteger(-1);
            Thread facetsServer = new Thread(() -> {
                try (Socket connection = server.accept()) {
                    firstByte.set(connection.getInputStream().read());
                } catch (IOException closed) {
                    // no connection came
                }
            });
            facetsServer.start();
            Intent response = send("UAF_OPERATION",
                    registrationRequest(0, "https://localhost:" + server.getLocalPort() + "/facets.json"));
            assertEquals(7, response.getShortExtra("errorCode", (short) -1)); // UNTRUSTED_FACET_ID
            facetsServer.join(5000);
            assertEquals(0x16, firstByte.get()); // a TLS handshake record opened the fetch
        }
    }
}
