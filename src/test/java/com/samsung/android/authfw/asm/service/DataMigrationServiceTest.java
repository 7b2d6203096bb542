package com.samsung.android.authfw.asm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.samsung.android.authfw.asm.receiver.DataMigrationReceiver;
import com.samsung.android.authfw.asm.storage.AsmStorageManager;
import com.samsung.android.authfw.asm.storage.AsmStorageParcel;
import com.samsung.android.authfw.asm.storage.AsmStorageSearchOption;
import com.sec.android.fido.uaf.asm.service.IDataMigration;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The migration receiver starts the migration service; the service copies the old ASM package's rows
 * and token into this package's ASM storage, asks the old package to disable itself, and disables its
 * own receiver and service.
 */
@RunWith(RobolectricTestRunner.class)
public class DataMigrationServiceTest {
    private static final String OLD_PACKAGE = "com.sec.android.fido.uaf.asm";

    @Test
    public void migrationCopiesTheOldPackagesRowsAndTokenThenDisablesBothSides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataMigrationService.class.getName(), started.getComponent().getClassName());

        // the old package, its migration service and the rows it holds
        Intent migrate = new Intent(OLD_PACKAGE + ".DATA_MIGRATION").setPackage(OLD_PACKAGE);
        PackageInfo oldPackage = new PackageInfo();
        oldPackage.packageName = OLD_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(oldPackage);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = OLD_PACKAGE;
        resolveInfo.serviceInfo.name = OLD_PACKAGE + ".MigrationService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(migrate, resolveInfo);
        String row = AsmStorageParcel.newBuilder(1, "Y2FsbGVy").setAppId("https://a.example")
                .setKeyHandle("kh-old").setKeyId("kid-old").setTimeStamp("20240101000000").build().toJson();
        AtomicBoolean oldDisabled = new AtomicBoolean();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(migrate,
                new ComponentName(OLD_PACKAGE, resolveInfo.serviceInfo.name), new IDataMigration.Stub() {
                    @Override public List<String> getDatabase() { return Collections.singletonList(row); }
                    @Override public String getASMToken() { return "old-token"; }
                    @Override public void disablePackage() { oldDisabled.set(true); }
                });

        Robolectric.buildService(DataMigrationService.class, started).create().startCommand(0, 1);
        ComponentName self = new ComponentName(app, DataMigrationService.class);
        PackageManager pm = app.getPackageManager();
        for (int i = 0; i < 500 && pm.getComponentEnabledSetting(self)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(self));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, DataMigrationReceiver.class)));
        assertTrue(oldDisabled.get());
        assertEquals("old-token", app.getSharedPreferences("ASM", Context.MODE_PRIVATE).getString("AsmToken", null));
        List<AsmStorageParcel> rows = AsmStorageManager.getInstance().search(app,
                AsmStorageParcel.newBuilder(1, "Y2FsbGVy").setKeyHandle("kh-old").build(),
                AsmStorageSearchOption.newBuilder().build());
        assertEquals(1, rows.size());
        assertEquals("kid-old", rows.get(0).getKeyId());
    }
}
