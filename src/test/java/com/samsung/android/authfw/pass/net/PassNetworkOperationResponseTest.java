package com.samsung.android.authfw.pass.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.authfw.common.net.NetworkImplResponse;
import com.samsung.android.authfw.common.net.NetworkImplResponseListener;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListenerV2;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountHelperActivity;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassNetworkOperationResponseTest {
    private Integer error;
    private String result;
    private final Listener listener = new Listener();

    /** The two listener types are unrelated but have one shape; this one records for both. */
    private class Listener implements NetworkOperationResponseListener, NetworkOperationResponseListenerV2 {
        @Override
        public void onResult(String response) {
            result = response;
        }

        @Override
        public void onError(int code) {
            error = code;
        }
    }

    private PassNetworkOperation operation() {
        return new PassNetworkOperation(RuntimeEnvironment.getApplication(), listener) {
            @Override
            protected int getMethod() {
                return 0;
            }

            @Override
            String getTag() {
                return "test";
            }

            @Override
            protected String getUri(Map<String, String> params) {
                return "http://localhost/";
            }
        };
    }

    private PassNetworkOperation.PassNetworkOperationResponse response() throws Exception {
        PassNetworkOperation operation = operation();
        Constructor<PassNetworkOperation.PassNetworkOperationResponse> constructor =
                PassNetworkOperation.PassNetworkOperationResponse.class.getDeclaredConstructor(PassNetworkOperation.class);
        constructor.setAccessible(true);
        return constructor.newInstance(operation);
    }

    private int errorFor(String body) throws Exception {
        error = null;
        response().onErrorResponse(400, new NetworkImplResponse(400, body, Collections.emptyMap()));
        return error;
    }

    @Test
    public void serverResultCodesMapToTheListenersErrors() throws Exception {
        assertEquals(19, errorFor("{\"resultCode\":\"PSS2N6002\",\"resultMessage\":\"user\"}"));
        assertEquals(258, errorFor("{\"resultCode\":\"PSS3N6052\",\"resultMessage\":\"expired\"}"));
        assertEquals(17, errorFor("{\"resultCode\":\"PSS5N9001\",\"resultMessage\":\"server\"}"));
        assertEquals(16, errorFor("{\"resultCode\":\"PSS9N9999\",\"resultMessage\":\"unknown\"}"));
        assertEquals(16, errorFor("not json"));
        assertEquals(16, errorFor(""));
    }

    @Test
    public void anErrorHeaderWinsOverASuccessfulBody() throws Exception {
        response().onResponse(new NetworkImplResponse(200, "{\"ok\":1}",
                Collections.singletonMap("x-spass-ecode", "PSS3N7002")));
        assertEquals(Integer.valueOf(48), error);
        assertNull(result);

        error = null;
        response().onResponse(new NetworkImplResponse(200, "{\"ok\":1}", Collections.emptyMap()));
        assertEquals("{\"ok\":1}", result);
        assertNull(error);
    }

    @Test
    public void aFailedServiceRefreshFallsBackToTheAccountScreen() {
        SamsungAccountManager.reset();
        try {
            new PassNetworkOperation.SamsungAccountServiceListener(operation()).onError("SAC_0204");
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SamsungAccountHelperActivity.class.getName(), started.getComponent().getClassName());
        } finally {
            SamsungAccountManager.reset();
        }
    }

    @Test
    public void anErrorWithABodyReachesTheListener() throws Exception {
        CommonNetworkOperation operation = new CommonNetworkOperation(RuntimeEnvironment.getApplication(), null) {
            @Override
            protected int getMethod() {
                return 1;
            }

            @Override
            protected String getBody() {
                return "";
            }

            @Override
            protected String getUri() {
                return "http://localhost/";
            }

            @Override
            String getTag() {
                return "test";
            }
        };
        Class<?> responseClass = Class.forName(CommonNetworkOperation.class.getName() + "$CommonNetworkOperationResponse");
        Constructor<?> constructor = responseClass.getDeclaredConstructor(CommonNetworkOperation.class,
                NetworkOperationResponseListener.class);
        constructor.setAccessible(true);
        NetworkImplResponseListener response = (NetworkImplResponseListener) constructor.newInstance(operation, listener);

        response.onErrorResponse(-1, new NetworkImplResponse(500, "{\"resultCode\":\"x\"}", Collections.emptyMap()));
        assertEquals(Integer.valueOf(255), error);
    }

    @Test
    public void aCallbackWithNoResponseReachesTheListener() throws Exception {
        TidCallbackNetworkOperation operation = new TidCallbackNetworkOperation("http://localhost/", "token",
                "drk", "cert", "sek", "pi", "key", Collections.emptyMap(), "Y", "doc", listener);
        Class<?> responseClass = Class.forName(TidCallbackNetworkOperation.class.getName() + "$TidCallbackResponse");
        Constructor<?> constructor = responseClass.getDeclaredConstructor(TidCallbackNetworkOperation.class);
        constructor.setAccessible(true);

        ((NetworkImplResponseListener) constructor.newInstance(operation)).onErrorResponse(-2, null);
        assertEquals(Integer.valueOf(-2), error);
    }
}
