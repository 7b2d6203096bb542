package com.samsung.android.authfw.fido2.presentation.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialCreationOptions;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialParameters;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRpEntity;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialUserEntity;
import com.samsung.android.authfw.sdk.fido2.api.Fido2;
import com.samsung.android.authfw.sdk.fido2.api.Fido2ApiClient;
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.util.Collections;
import keystore.AndroidKeyStoreProvider;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

/** The SDK's pending intent starts Fido2Activity, which runs the presenter that the DI gives and answers the caller. */
@RunWith(RobolectricTestRunner.class)
public class Fido2ActivityTest {
    @Before
    public void setUp() {
        Security.addProvider(new AndroidKeyStoreProvider());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        Security.removeProvider("AndroidKeyStore");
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

    @Test
    public void createAnswersTheAttestationObjectOnceTheUserAuthenticatesAtThePrompt() throws Exception {
        PublicKeyCredentialCreationOptions.Builder create = new PublicKeyCredentialCreationOptions.Builder();
        create.setRp(new PublicKeyCredentialRpEntity("example.com", null, "Example"));
        create.setUser(new PublicKeyCredentialUserEntity(new byte[] {7, 7}, "Jo Doe", null, "jo"));
        create.setChallenge(new byte[] {1, 2, 3, 4});
        create.setPubKeyCredParams(Collections.singletonList(new PublicKeyCredentialParameters("public-key", -7)));
        Fido2ApiClient client = Fido2.getFido2ApiClient(Robolectric.buildActivity(Activity.class).setup().get());
        Fido2Activity screen = start(shadowOf(client.getRegisterPendingIntent(create.build()).get().get()).getSavedIntent());

        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        String alias = keys.aliases().nextElement();
        assertTrue(alias.startsWith("example.com/") && keys.getKey(alias, null) instanceof PrivateKey);
        assertEquals("FIDO2 Biometric Authenticator", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        assertFalse(screen.isFinishing());

        // the host's user answers the platform's prompt
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject message = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("message"));
        assertTrue(message.getJSONArray("attestationObject").length() > 0);
        JSONArray authData = message.getJSONArray("authenticatorData");
        byte[] rpIdHash = new byte[32];
        for (int i = 0; i < rpIdHash.length; i++) {
            rpIdHash[i] = (byte) authData.getInt(i);
        }
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("example.com".getBytes(StandardCharsets.UTF_8)), rpIdHash);
    }
}
