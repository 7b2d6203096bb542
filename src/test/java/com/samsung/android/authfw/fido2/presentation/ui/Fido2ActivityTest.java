package com.samsung.android.authfw.fido2.presentation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import com.samsung.android.authfw.sdk.fido2.api.Fido2ApiClient;
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** The SDK's pending intent starts Fido2Activity, which runs the presenter that the DI gives and answers the caller. */
@RunWith(RobolectricTestRunner.class)
public class Fido2ActivityTest {
    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static Fido2Activity start(Intent intent) {
        ActivityController<Fido2Activity> screen = Robolectric.buildActivity(Fido2Activity.class, intent);
        ShadowBiometricManager biometrics = Shadow.extract(screen.get().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        return screen.setup().get();
    }

    @Test
    public void answersTheSdkCallerAndRefusesUnknownOperations() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        Fido2ApiClient client = new Fido2ApiClient(Robolectric.buildActivity(Activity.class).setup().get());
        Intent sent = shadowOf(client.isUserVerifyingPlatformAuthenticatorAvailable().get()).getSavedIntent();

        Fido2Activity screen = start(sent);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("is_uvpaa", false));

        // an op code the screen does not know ends it with no answer
        screen = start(new Intent(sent).putExtra("op_code", "Unknown"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
