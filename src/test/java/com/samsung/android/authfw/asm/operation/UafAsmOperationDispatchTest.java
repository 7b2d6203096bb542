package com.samsung.android.authfw.asm.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.fido.uaf.message.asm.AsmResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An ASM request reaches the operation of its type and of its extension family (none or SP); GetInfo
 * answers through the result handler with an AsmResponse.
 */
@RunWith(RobolectricTestRunner.class)
public class UafAsmOperationDispatchTest {
    private static final String VERSION = "\"asmVersion\":{\"major\":1,\"minor\":0}";

    private static AsmOperation create(String request, Handler handler) {
        Context context = RuntimeEnvironment.getApplication();
        return UafAsmOperationFactories.createFactory(request)
                .createAsmOperation(context, request, handler, "com.example.caller");
    }

    @Test
    public void requestsReachTheOperationOfTheirTypeAndExtension() {
        Handler handler = new Handler(Looper.getMainLooper());
        assertTrue(create("{\"requestType\":\"GetInfo\"," + VERSION + "}", handler) instanceof DefaultGetInfo);
        assertTrue(create("{\"requestType\":\"OpenSettings\"," + VERSION + "}", handler) instanceof DefaultOpenSettings);
        assertTrue(create("{\"requestType\":\"GetInfo\"," + VERSION
                + ",\"exts\":[{\"id\":\"SAMWRAPPEDDATA\",\"data\":\"AAEC\",\"fail_if_unknown\":false}]}", handler)
                instanceof SpGetInfo);
    }

    @Test
    public void getInfoAnswersThroughTheResultHandler() {
        List<String> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                answers.add(msg.getData().getString("ASMResponse"));
            }
        };
        create("{\"requestType\":\"GetInfo\"," + VERSION + "}", handler).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        AsmResponse response = AsmResponse.fromJson(answers.get(0));
        // No authenticator answers GetInfo on this host (no TrustZone): a success with an empty list.
        assertEquals(0, response.getStatusCode());
        assertEquals("{\"Authenticators\":[]}", response.getResponseData());
    }
}
