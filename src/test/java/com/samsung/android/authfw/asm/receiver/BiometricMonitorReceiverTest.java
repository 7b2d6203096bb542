package com.samsung.android.authfw.asm.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorMetadata;
import com.samsung.android.authfw.asm.storage.AsmStorageManager;
import com.samsung.android.authfw.asm.storage.AsmStorageParcel;
import com.samsung.android.authfw.asm.storage.AsmStorageSearchOption;
import com.samsung.android.authfw.common.utils.Feature;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.*;
import com.sec.android.fido.uaf.message.internal.tag.tlv.*;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAaid;

import com.google.common.io.BaseEncoding;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A fingerprint change broadcast removes this package's d-account registrations kept by the
 * fingerprint authenticators (user verification 2), and leaves the other rows; only where the
 * device's policy links biometrics and keys ("BioKeyLink").
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricMonitorReceiverTest {
    private static final short INDEX = 5;

    /** An authenticator that GetInfo finds with one fingerprint authenticator (no TrustZone here). */
    private static final class FingerprintAuthenticator extends Authenticator {
        FingerprintAuthenticator(Context context) {
            super(context, null, Collections.singletonList(AuthenticatorInfo.newBuilder(INDEX,
                    Collections.singletonList(Version.newBuilder(1, 0).build()), true, false, "FFFF#0002", "UAFV1TLV",
                    (short) 1, Collections.singletonList((short) 15879), 2, (short) 2, (short) 2, 1, false, false,
                    Collections.emptyList(), (short) 0).build()), new HashMap<>(), Collections.<AuthenticatorMetadata>emptyList());
        }
        @Override public TlvGetInfoResponse getInfo(TlvGetInfoCommand c) {
            return TlvGetInfoResponse.newBuilder(TlvStatusCode.newBuilder((short) 0).build())
                    .setApiVersion(TlvApiVersion.newBuilder((byte) 1).build())
                    .setTlvAuthenticatorInfoList(Collections.singletonList(TlvAuthenticatorInfo.newBuilder(
                            TlvAuthenticatorIndex.newBuilder((byte) INDEX).build(),
                            TlvAaid.newBuilder("FFFF#0002".getBytes(StandardCharsets.UTF_8)).build(),
                            TlvAuthenticatorMetadata.newBuilder((short) 1, (byte) 1, 2, (short) 2, (short) 2, (short) 1,
                                    (short) 1).build(),
                            TlvScheme.newBuilder("UAFV1TLV".getBytes(StandardCharsets.UTF_8)).build(),
                            Collections.singletonList(TlvAttestationType.newBuilder((short) 15879).build())).build()))
                    .build();
        }
        @Override public AuthenticatorInfo getAuthenticatorInfo(short i) { return getAuthenticatorInfoList().get(0); }
        @Override public AuthenticatorMetadata getAuthenticatorMetadata(short i) { return null; }
        @Override public TlvDeregisterResponse deregister(TlvDeregisterCommand c) { return null; }
        @Override public int enroll(Context c, short i, Handler h, int r) { return 1; }
        @Override public int identify(Context c, short i, Handler h, String m, int r) { return 1; }
        @Override public boolean isEnrolled(Context c, short i, int r) { return true; }
        @Override public TlvOpenSettingsResponse openSettings(TlvOpenSettingsCommand c) { return null; }
        @Override public int transactionConfirmation(Context c, short i, Transaction t, Handler h) { return 1; }
        @Override public TlvRegisterResponse register(TlvRegisterCommand c) { return null; }
        @Override public byte[] hash(short i, byte[] p) { return null; }
        @Override public int userConfirmation(Context c, short i, List<String> l, Handler h) { return 1; }
        @Override public int preProcessIdentify(short i, byte[] p, int r) { return 1; }
        @Override public byte[] postProcessIdentify(short i, byte[] p, int r) { return null; }
        @Override public TlvSignResponse sign(TlvSignCommand c) { return null; }
    }

    private static List<AsmStorageParcel> rows(Context context, String caller, String appId) {
        return AsmStorageManager.getInstance().search(context,
                AsmStorageParcel.newBuilder(INDEX, caller).setAppId(appId).build(), AsmStorageSearchOption.newBuilder().build());
    }

    @Test
    public void fingerprintChangeRemovesTheLinkedRegistrations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("01")};
        Field keyLink = Feature.class.getDeclaredField("sCacheIsSupportBiometricKeyLink");
        keyLink.setAccessible(true);
        keyLink.set(null, true);
        AuthenticatorManager authenticators = AuthenticatorManager.getInstance(app);
        try {
            authenticators.registerAuthenticator(new FingerprintAuthenticator(app));
            authenticators.initializeWithGetInfo();
            // the ASM keeps this package's rows under its caller ID (the digests of its signatures)
            String caller = BaseEncoding.base64().encode(String.join("",
                    AsmManager.getInstance().getCallerId(app, app.getPackageName())).getBytes(StandardCharsets.UTF_8));
            String dAccount = Feature.getDAccountAppIds().get(0);
            for (String appId : new String[] {dAccount, "https://b.example"}) {
                AsmStorageManager.getInstance().insert(app, AsmStorageParcel.newBuilder(INDEX, caller).setAppId(appId)
                        .setKeyHandle("kh-" + appId).setKeyId("kid-" + appId).setTimeStamp("20240101000000").build());
            }

            app.sendBroadcast(new Intent("com.samsung.android.bio.face.intent.action.FACE_ADDED"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, rows(app, caller, dAccount).size());

            app.sendBroadcast(new Intent("com.samsung.android.intent.action.FINGERPRINT_ADDED"));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(rows(app, caller, dAccount));
            assertEquals(1, rows(app, caller, "https://b.example").size());
        } finally {
            keyLink.set(null, null);
            authenticators.stop();
        }
    }
}
