package com.samsung.android.authfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (README, "Start"): Robolectric creates the application that the manifest
 * names, the application builds its DI component, and each service of the manifest is created
 * and bound, printing what onBind returned.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthFwAppStartTest {
    @Test
    public void startsTheApplicationWithItsComponent() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.samsung.android.authfw.AuthFwApp", app.getClass().getName());
        Object component = ((GeneratedComponentManagerHolder) app).generatedComponent();
        assertNotNull(component);
        System.out.println("start: application " + app.getClass().getName() + ", component " + component.getClass().getName());
    }

    @Test
    public void createsAndBindsEachService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            Intent intent = new Intent().setClassName(app, info.name);
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
                    .create().get();
            IBinder binder = service.onBind(intent);
            System.out.println("start: service " + info.name + " bound: " + binder);
        }
    }
}
