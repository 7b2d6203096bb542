package com.samsung.android.authfw.pass.Account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import com.samsung.android.pass.IPassHelper;
import com.samsung.android.pass.PassHelperStub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

/** PassHelper's binder: only the account app may hand over a hashed password, which goes on to the pass app. */
@RunWith(RobolectricTestRunner.class)
public class PassHelperTest {
    private static final Signature OURS = new Signature(new byte[] {10, 11, 12});
    private final Application app = RuntimeEnvironment.getApplication();
    private IBinder binder;

    private void install(String packageName, Signature signature, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.signatures = new Signature[] {signature};
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        packages.setPackagesForUid(uid, packageName);
    }

    @Before
    public void setUp() {
        install(app.getPackageName(), OURS, 1000);
        binder = Robolectric.buildService(PassHelper.class).create().get()
                .onBind(new Intent("com.samsung.android.pass.IPassHelper"));
    }

    @Test
    public void onlyTheAccountAppHandsThePasswordToThePassApp() throws Exception {
        byte[][] received = new byte[1][];
        ComponentName passApp = new ComponentName("com.samsung.android.samsungpass",
                "com.samsung.android.samsungpass.passservice.Account.PassHelper");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.samsung.android.pass.IPassHelper").setComponent(passApp), passApp,
                new PassHelperStub() {
                    @Override public boolean setHashedPassword(byte[] hashed) {
                        received[0] = hashed;
                        return true;
                    }
                });
        IPassHelper helper = PassHelperStub.asInterface(binder);

        install("com.example.other", OURS, 4343);
        install("com.samsung.android.mobileservice", new Signature(new byte[] {1}), 4444);
        for (int refused : new int[] {4343, 4444}) {
            ShadowBinder.setCallingUid(refused);
            assertFalse(helper.setHashedPassword(new byte[] {7, 7}));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(received[0]);

        install("com.samsung.android.mobileservice", OURS, 4242);
        ShadowBinder.setCallingUid(4242);
        assertTrue(helper.setHashedPassword(new byte[] {7, 7}));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[] {7, 7}, received[0]);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void certificationHashIsTheUrlCodeOfTheSignatureDigests() {
        PassHelper.PassHelperImpl helper = (PassHelper.PassHelperImpl) binder;
        // base64url("base64(SHA-256(0a0b0c))")
        assertEquals("bVFuc2d4NHM5dERIUDdWSUR6R1VXb0NZZWhQNjdnQlhCQlpzdFRvbXpzbw",
                helper.getAppCertificationHash(app, 1000));
        assertEquals("", helper.getAppCertificationHash(app, 5555));
    }
}
