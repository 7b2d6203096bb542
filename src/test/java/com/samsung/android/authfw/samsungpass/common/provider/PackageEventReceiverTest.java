package com.samsung.android.authfw.samsungpass.common.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** After its own update the program asks the pass app's migration provider to add the icon again. */
@RunWith(RobolectricTestRunner.class)
public class PackageEventReceiverTest {
    /** The pass app's migration provider: notes the methods called. */
    public static class Migration extends ContentProvider {
        static final List<String> CALLS = new ArrayList<>();

        @Override public Bundle call(String method, String arg, Bundle extras) {
            CALLS.add(method);
            return null;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void updateToTheCriticalVersionWithAnIconAsksForTheIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(Migration.class).create("com.samsung.android.samsungpass.migration");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName launcher = new ComponentName(app, "com.samsung.android.authfw.Launcher");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);

        // (version, icon): only the critical version with the icon present asks
        for (Object[] update : Arrays.asList(new Object[] {249999999, true}, new Object[] {250000000, false},
                new Object[] {250000000, true})) {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            info.versionCode = (Integer) update[0];
            packages.installPackage(info);
            if ((Boolean) update[1]) {
                packages.addActivityIfNotPresent(launcher);
                packages.addIntentFilterForActivity(launcher, main);
            } else {
                packages.removeActivity(launcher);
            }
            app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList("addIcon"), Migration.CALLS);
    }
}
