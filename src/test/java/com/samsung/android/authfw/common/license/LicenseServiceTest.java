package com.samsung.android.authfw.common.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;

import com.samsung.android.authfw.common.license.operation.LicenseDataKey;
import com.samsung.android.authfw.common.license.operation.OperationCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LicenseServiceTest {
    private static final String ACTIVATE_LICENSE =
            "com.samsung.android.authfw.permissions.license.ACTIVATE_LICENSE";

    /**
     * ACTIVATE_LICENSE through the service's binder: the licence server (this machine, where nothing
     * answers) gives no certificates, so the caller is refused with the program's ERROR_UNKNOWN and
     * gets no licence key. A caller without the permission, or an unknown operation, is turned away.
     */
    @Test
    public void activationIsRefusedWithoutTheLicenceServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ILicenseOperation service = bind(app);
        Intent request = request(app, OperationCode.ACTIVATE_LICENSE, LicenseType.DEFAULT)
                .putExtra(LicenseDataKey.KEY_REQUEST_KLM_KEY, "klm");

        assertThrows(SecurityException.class, () -> answer(service, request));
        shadowOf(app).grantPermissions(ACTIVATE_LICENSE);
        assertThrows(UnsupportedOperationException.class,
                () -> answer(service, new Intent(request).putExtra(OperationCode.class.getSimpleName(), 7)));

        Intent answer = answer(service, request);
        assertEquals(ErrorCode.ERROR_UNKNOWN, answer.getIntExtra(ErrorCode.class.getSimpleName(), -1));
        assertFalse(answer.hasExtra(LicenseDataKey.KEY_RESPONSE_ELM_KEY));
    }

    /**
     * UPDATE_LICENSE through the binder, for the known and an unknown licence type: the caller has
     * no stored licence (no activation passes without the licence server), so nothing is updated
     * and no request goes out; each is answered with ERROR_UNKNOWN, and so is an update without
     * licence type.
     */
    @Test
    public void updateWithoutStoredLicenceIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ILicenseOperation service = bind(app);
        shadowOf(app).grantPermissions(ACTIVATE_LICENSE);
        // Signed, as an installed caller is, so that its licence is looked up in the storage.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30")};

        for (String type : new String[] {LicenseType.DEFAULT, "01", null}) {
            Intent answer = answer(service, request(app, OperationCode.UPDATE_LICENSE, type));
            assertEquals(type, ErrorCode.ERROR_UNKNOWN, answer.getIntExtra(ErrorCode.class.getSimpleName(), -1));
        }
    }

    private static ILicenseOperation bind(Application app) {
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Intent bind = new Intent(app, LicenseService.class);
        return ILicenseOperation.Stub.asInterface(
                Robolectric.buildService(LicenseService.class, bind).create().get().onBind(bind));
    }

    private static Intent request(Application app, int operation, String licenseType) {
        return new Intent().setPackage(app.getPackageName())
                .putExtra(OperationCode.class.getSimpleName(), operation)
                .putExtra(LicenseDataKey.KEY_REQUEST_LICENSE_TYPE, licenseType);
    }

    /** The operation's answer to the listener, waited for while the main looper idles. */
    private static Intent answer(ILicenseOperation service, Intent request) throws Exception {
        AtomicReference<Intent> answer = new AtomicReference<>();
        service.process(request, new ILicenseResponseListener.Stub() {
            @Override
            public void onResult(Intent result) {
                answer.set(result);
            }
        });
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }
}
