package com.samsung.android.authfw.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;
import com.samsung.android.authfw.di.ApplicationProvideModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SamsungExperienceMobileTest {
    @Test
    public void versionComesFromThePlatformIntOnlyWithTheFeature() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.build.version.sep", "130105");
        SamsungExperience experience = new ApplicationProvideModule().provideSamsungExperience(app);
        assertEquals("0.1", experience.getVersion());

        shadowOf(app.getPackageManager()).setSystemFeature("com.samsung.feature.samsung_experience_mobile", true);
        // major = int / 10000, minor = int % 10000 / 100; the last two digits are dropped
        assertEquals("13.1", experience.getVersion());
        ShadowSystemProperties.override("ro.build.version.sep", "150000");
        assertEquals("15.0", experience.getVersion());
    }
}
