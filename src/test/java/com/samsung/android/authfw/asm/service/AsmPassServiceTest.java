package com.samsung.android.authfw.asm.service;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.sec.android.fido.uaf.asm.service.IAsmPassService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pass app's ASM binder: prepareIdentify frames the session token's digest for the fingerprint
 * trusted application, which refuses here (no such application), and the refusal reaches the caller as
 * false; an argument error comes back as false as well, not as an exception.
 */
@RunWith(RobolectricTestRunner.class)
public class AsmPassServiceTest {

    @Test
    public void prepareIdentifyAnswersTheTrustedApplicationsRefusalAsFalse() throws Exception {
        Intent intent = new Intent();
        IAsmPassService service = IAsmPassService.Stub.asInterface(
                Robolectric.buildService(AsmPassService.class, intent).create().get().onBind(intent));

        assertFalse(service.prepareIdentify("https://a.example", "c2Vzc2lvbi10b2tlbg"));
        assertFalse(service.prepareIdentify(null, "c2Vzc2lvbi10b2tlbg"));
    }
}
