package com.samsung.android.authfw.common.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
        Intent bind = new Intent(app, LicenseService.class);
        ILicenseOperation service = ILicenseOperation.Stub.asInterface(
                Robolectric.buildService(LicenseService.class, bind).create().get().onBind(bind));
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Intent request = new Intent().setPackage(app.getPackageName())
                .putExtra(OperationCode.class.getSimpleName(), OperationCode.ACTIVATE_LICENSE)
                .putExtra(LicenseDataKey.KEY_REQUEST_LICENSE_TYPE, LicenseType.DEFAULT)
                .putExtra(LicenseDataKey.KEY_REQUEST_KLM_KEY, "klm");
        AtomicReference<Intent> answer = new AtomicReference<>();
        ILicenseResponseListener listener = new ILicenseResponseListener.Stub() {
            @Override
            public void onResult(Intent result) {
                answer.set(result);
            }
        };

        assertThrows(SecurityException.class, () -> service.process(request, listener));
        shadowOf(app).grantPermissions(ACTIVATE_LICENSE);
        assertThrows(UnsupportedOperationException.class,
                () -> service.process(new Intent(request).putExtra(OperationCode.class.getSimpleName(), 7), listener));

        service.process(request, listener);
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", answer.get());
        assertEquals(ErrorCode.ERROR_UNKNOWN, answer.get().getIntExtra(ErrorCode.class.getSimpleName(), -1));
        assertFalse(answer.get().hasExtra(LicenseDataKey.KEY_RESPONSE_ELM_KEY));
    }
}
