package com.samsung.android.authfw.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.authfw.asm.service.AsmService;
import com.sec.android.fido.uaf.message.asm.AsmResponse;

import java.util.concurrent.atomic.AtomicReference;

import org.fidoalliance.aidl.UafOperation;
import org.fidoalliance.aidl.UafOperationStub;
import org.fidoalliance.aidl.UafResponseListenerStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The ASM's UAF binder: Register, Authenticate and Deregister go to the ASM's operations, which look
 * up the authenticator of the request's index; none answers here (the TrustZone application refuses
 * GetInfo), and the ASM's ERROR status (1) reaches the client's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AsmUafServiceTest {
    private static final String HEAD = "\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":0,";

    /** The ASM operations' trace of an ERROR answer (the processor's own fallback answer is the same JSON). */
    private static int operationErrorAnswers() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[AUTHFW][FASM]UafAsmOperation")) {
            count += item.msg.equals("[1][2][1]") ? 1 : 0;
        }
        return count;
    }

    private static AsmResponse process(UafOperation asm, String request) throws Exception {
        int answered = operationErrorAnswers();
        AtomicReference<Intent> result = new AtomicReference<>();
        asm.process(new Intent().putExtra("message", request), new UafResponseListenerStub() {
            @Override
            public void onResult(Intent uafResponse) {
                result.set(uafResponse);
            }
        });
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.get());
        assertEquals("the operation answered", answered + 1, operationErrorAnswers());
        return AsmResponse.fromJson(result.get().getStringExtra("message"));
    }

    @Test
    public void registerAuthenticateAndDeregisterAnswerTheAuthenticatorsAbsence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent asmServiceIntent = new Intent(app, AsmService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(asmServiceIntent,
                asmServiceIntent.getComponent(),
                Robolectric.buildService(AsmService.class).create().get().onBind(asmServiceIntent));
        Intent bind = new Intent(UafOperation.class.getName()).setType("application/fido.uaf_asm+json");
        UafOperation asm = UafOperationStub.asInterface(
                Robolectric.buildService(AsmUafService.class, bind).create().get().onBind(bind));

        AsmResponse register = process(asm, "{\"requestType\":\"Register\"," + HEAD + "\"args\":{"
                + "\"appID\":\"https://a.example\",\"username\":\"user\",\"finalChallenge\":\"Y2hhbGxlbmdl\","
                + "\"attestationType\":15879}}");
        assertEquals(1, register.getStatusCode());
        assertNull(register.getResponseData());
        assertEquals(1, process(asm, "{\"requestType\":\"Authenticate\"," + HEAD + "\"args\":{"
                + "\"appID\":\"https://a.example\",\"finalChallenge\":\"Y2hhbGxlbmdl\"}}").getStatusCode());
        assertEquals(1, process(asm, "{\"requestType\":\"Deregister\"," + HEAD + "\"args\":{"
                + "\"appID\":\"https://a.example\",\"keyID\":\"" + "k".repeat(43) + "\"}}").getStatusCode());
    }
}
