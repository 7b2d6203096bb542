package com.samsung.android.authfw.sdk.fido2.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import com.samsung.android.authfw.domain.common.shared.message.MessageUtil;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRequestOptions;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.intent.OpCode;
import com.samsung.android.authfw.fido2.presentation.ui.Fido2Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The SDK's pending intents carry what Fido2Activity reads: its component, op code, stage and message. */
@RunWith(RobolectricTestRunner.class)
public class Fido2ApiClientTest {
    @Test
    public void pendingIntentsAddressTheFido2Activity() throws Exception {
        Fido2ApiClient client = new Fido2ApiClient(Robolectric.buildActivity(Activity.class).setup().get());
        PublicKeyCredentialRequestOptions.Builder get = new PublicKeyCredentialRequestOptions.Builder();
        get.setChallenge(new byte[] {9, 8});
        get.setRpId("example.com");

        PendingIntent pending = client.getSignPendingIntentWithStage(get.build(), Fido2ApiClient.STAGE_POST).get().get();
        Intent intent = Shadows.shadowOf(pending).getSavedIntent();
        assertEquals(Fido2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(OpCode.RequestCredential.INSTANCE, OpCode.Companion.valueOf(intent.getStringExtra("op_code")));
        assertEquals(1, intent.getIntExtra("op_stage", -1));
        PublicKeyCredentialRequestOptions sent =
                MessageUtil.fromJson(intent.getStringExtra("message"), PublicKeyCredentialRequestOptions.class).get();
        assertArrayEquals(new byte[] {9, 8}, sent.getChallenge());
        assertEquals("example.com", sent.getRpId());

        intent = Shadows.shadowOf(client.isUserVerifyingPlatformAuthenticatorAvailable().get()).getSavedIntent();
        assertEquals(OpCode.IsUserVerifyingPlatformAuthenticatorAvailable.INSTANCE,
                OpCode.Companion.valueOf(intent.getStringExtra("op_code")));
        assertEquals(-1, intent.getIntExtra("op_stage", -1));
    }
}
