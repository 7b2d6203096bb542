package com.samsung.android.authfw.common.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.samsung.android.authfw.pass.IPassOperation;
import com.samsung.android.authfw.pass.PassService;
import com.samsung.android.authfw.pass.activity.PassActivityManager;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.pass.PassCallback;
import com.samsung.android.authfw.trustzone.TzUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassServiceTaUpdateTest {
    /**
     * Each pass request first brings the trusted application up to date. With the TA package no newer
     * than the TA, the request goes on; with a newer TA package installed, the update goes to the TA
     * downloader (none here, it refuses) and the request is answered without its operation.
     */
    @Test
    public void requestWaitsForTheTaUpdateAndIsRefusedWhenItFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPassOperation service = bindPassOperation(app);
        Intent request = new Intent().putExtra("operation", "operation_none");

        assertEquals("operation_none", service.execute(request).getStringExtra("operation"));

        installTaPack(app);
        assertFalse(service.execute(request).hasExtra("operation"));
    }

    /** A TA of version 3.1.5 (no revision) is as new as a TA package of code 310500007. */
    @Test
    public void threePartTaVersionIsUpToDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPassOperation service = bindPassOperation(app);
        installTaPack(app);
        TzUtil.setTaVersion("3.1.5");
        try {
            Intent request = new Intent().putExtra("operation", "operation_none");
            assertEquals("operation_none", service.execute(request).getStringExtra("operation"));
        } finally {
            TzUtil.setTaVersion(null);
        }
    }

    /** The framework update screen ends with success: the update session answers 513 (up to date). */
    @Test
    public void frameworkUpdateSuccessIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingStorage.setStubUpdateCheckCacheTimeStamp(System.currentTimeMillis());
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        UpdateManager.beginUpdateSession(new PassCallback() {
            @Override
            public void onResult(String resultJson) {
                results.add(resultJson);
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
        Intent helper = shadowOf(app).getNextStartedActivity();
        PassActivityManager.getPassActivityResultCallback(
                helper.getIntExtra("SamsungPassHelperActivity", 0)).onFinished(0, null);
        String result = results.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(result), result != null && result.contains("513"));
    }

    private static IPassOperation bindPassOperation(Application app) {
        shadowOf(app).grantPermissions("com.samsung.android.pass.permissions.MANAGE_PASS_SERVICE");
        Intent bind = new Intent("com.samsung.android.authfw.pass.IPassOperation");
        return IPassOperation.Stub.asInterface(
                Robolectric.buildService(PassService.class, bind).create().get().onBind(bind));
    }

    private static void installTaPack(Application app) {
        PackageInfo taPack = new PackageInfo();
        taPack.packageName = "com.samsung.android.tapack.authfw";
        taPack.versionCode = 310500007;
        shadowOf(app.getPackageManager()).installPackage(taPack);
    }
}
