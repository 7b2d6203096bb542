package com.samsung.android.authfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.quavotix.android.agent.SkpmAgentBinder;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Before;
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
    @Before
    public void installsTheDevicesKeyStoreAndAgent() {
        // what a device's platform installs at boot, and the key provisioning agent, another program on a
        // device, bound for its intent (README "Stand-ins")
        Security.addProvider(new AndroidKeyStoreProvider());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.quavotix.android.agent.SkpmService").setPackage("com.quavotix.android.agent"),
                new ComponentName("com.quavotix.android.agent", "com.quavotix.android.agent.SkpmService"), new SkpmAgentBinder());
    }

    @After
    public void removesTheKeyStore() {
        Security.removeProvider("AndroidKeyStore");
    }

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
            ComponentName name = new ComponentName(app, info.name);
            // one bind for each action that the service's filters declare (onBind may answer by action)
            List<String> actions = new ArrayList<>();
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                filter.actionsIterator().forEachRemaining(actions::add);
            }
            if (actions.isEmpty()) {
                actions.add(null);
            }
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class),
                    new Intent().setComponent(name)).create().get();
            for (String action : actions) {
                Intent intent = new Intent(action).setComponent(name);
                IBinder binder = service.onBind(intent);
                System.out.println("start: service " + info.name + (action == null ? "" : " (" + action + ")")
                        + " bound: " + binder);
            }
        }
    }
}
