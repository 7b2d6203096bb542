package com.samsung.android.authfw.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.authfw.asm.service.AsmService;
import com.sec.android.fido.uaf.message.asm.AsmResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The ASM's request screen: the request in the FIDO_OPERATION intent's "message" goes to the ASM's
 * operations service, and its response comes back as the screen's result ("message").
 */
@RunWith(RobolectricTestRunner.class)
public class AsmActivityTest {

    @Test
    public void getInfoRequestIsAnsweredInTheScreensResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent asmServiceIntent = new Intent(app, AsmService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(asmServiceIntent,
                asmServiceIntent.getComponent(),
                Robolectric.buildService(AsmService.class).create().get().onBind(asmServiceIntent));
        Intent request = new Intent("org.fidoalliance.intent.FIDO_OPERATION")
                .setType("application/fido.uaf_asm+json")
                .putExtra("message", "{\"requestType\":\"GetInfo\",\"asmVersion\":{\"major\":1,\"minor\":0}}");

        ActivityController<AsmActivity> controller = Robolectric.buildActivity(AsmActivity.class, request);
        Activity activity = controller.get();
        // a FIDO client starts the screen for its result, so the screen knows its caller
        shadowOf(activity).setCallingPackage("com.example.caller");
        controller.setup();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AsmResponse response = AsmResponse.fromJson(shadowOf(activity).getResultIntent().getStringExtra("message"));
        // no authenticator answers GetInfo here (no TrustZone): a success with an empty list
        assertEquals(0, response.getStatusCode());
        assertEquals("{\"Authenticators\":[]}", response.getResponseData());
    }
}
