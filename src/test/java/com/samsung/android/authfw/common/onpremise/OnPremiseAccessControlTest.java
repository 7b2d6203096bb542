package com.samsung.android.authfw.common.onpremise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.authfw.client.OxygenService;
import com.samsung.android.authfw.client.OxygenUafService;

import org.fidoalliance.aidl.UafOperation;
import org.fidoalliance.aidl.UafOperationStub;
import org.fidoalliance.aidl.UafResponseListenerStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OnPremiseAccessControlTest {
    /**
     * A FIDO client request from an app that is neither privileged nor on the offline list goes to
     * the on-premise access control; its server (this machine, where nothing answers) gives no
     * access list, so the caller gets the client's error 255 and the request is not served.
     */
    @Test
    public void unlistedCallerIsRefusedWithoutTheAccessListServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent oxygenIntent = new Intent(app, OxygenService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(oxygenIntent,
                new ComponentName(app, OxygenService.class),
                Robolectric.buildService(OxygenService.class).create().get().onBind(oxygenIntent));
        UafOperation client = UafOperationStub.asInterface(
                Robolectric.buildService(OxygenUafService.class).create().get().onBind(new Intent()));

        int callerUid = 10123;
        shadowOf(app.getPackageManager()).setNameForUid(callerUid, "com.example.relyingparty");
        ShadowBinder.setCallingUid(callerUid);
        Intent request = new Intent("org.fidoalliance.intent.FIDO_OPERATION")
                .setComponent(new ComponentName(app, OxygenUafService.class))
                .putExtra("UAFIntentType", "DISCOVER");
        AtomicReference<Intent> result = new AtomicReference<>();
        client.process(request, new UafResponseListenerStub() {
            @Override
            public void onResult(Intent uafResponse) {
                result.set(uafResponse);
            }
        });
        ShadowBinder.reset();

        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.get());
        assertEquals(255, result.get().getShortExtra("errorCode", (short) -1));
    }
}
