/*
 * Holds process-wide static state for the Pass module: a weak reference to the application
 * context, the PassManager, the injected biometrics and platform helpers, the app version name and
 * a tamper flag. init must run first; until then the getters return null and getAppContext throws.
 * init also binds to the Pass service when the package checker finds it installed, and may start
 * PassInjectionRunnable on a new thread. The tamper flag is raised only by runTamperCheck and is
 * re-evaluated by isOnTamperedDev only while it is set.
 */
package com.samsung.android.authfw.pass;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BiometricsManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.TzUtil;

import java.lang.ref.WeakReference;

import auth.AuthServiceConnection;
import auth.OnConnectedListener;
import auth.PackageChecker;
import auth.PassLog;
import auth.PassManager;

public class PassInjection {
    private static final String TAG = "PassInjection";

    private static PassManager mSamsungPassService;
    /**
     * Held weakly so this static field does not keep the context alive; once the context is
     * collected, getAppContext throws.
     */
    private static WeakReference<Context> mApplicationContext;
    private static String versionName;
    private static BiometricsManager biometricsManager;
    private static SamsungExperience samsungExperience;
    private static boolean sOnTamperedDev;

    public static void runTamperCheck() {
        markIfTampered();
    }

    public static String getTag() {
        return TAG;
    }

    public static Context getAppContext() {
        // Fails fast with NullPointerException both before init and after the referenced context
        // has been collected.
        if (mApplicationContext == null || mApplicationContext.get() == null) {
            throw new NullPointerException("mApplicationContext is null");
        }
        return mApplicationContext.get();
    }

    public static BiometricsManager getBiometricsManager() {
        return biometricsManager;
    }

    public static SamsungExperience getSamsungExperience() {
        return samsungExperience;
    }

    public static PassManager getSamsungPassService() {
        return mSamsungPassService;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static void init(Context context, SamsungExperience se, BiometricsManager bm) {
        mApplicationContext = new WeakReference<>(context);

        mSamsungPassService = PassManager.getInstance(context);
        samsungExperience = se;
        biometricsManager = bm;

        OnConnectedListener listener = new OnConnectedListener() {
            @Override
            public void onConnected() {
                PSLog.i(getTag(), "Samsung Pass Service is connected");
            }

            public void onDisconnected() {
                PSLog.i(getTag(), "Samsung Pass Service is disconnected");
            }
        };

        // Bind to the Samsung Pass service only on devices that support it
        PassLog.logInfo("n", "initialize()");
        // If the Pass package is not installed, no bind is attempted, so the listener is never
        // called.
        if (!PackageChecker.isSamsungPassInstalled(mSamsungPassService.context)) {
            PassLog.logWarn("n", "Device doesn't support samsung pass");
        } else {
            AuthServiceConnection connection = mSamsungPassService.connection;
            // The listener is attached before bind, so the connection callbacks are already in
            // place when binding starts.
            connection.listener = listener;
            connection.bind();
        }

        try {
            // The worker thread starts when TA download is not in use, or when it is in use and
            // the TA is already installed.
            if (!TzApp.getInstance().isTaDownloadUsing() || TzApp.getInstance().isTaInstalled()) {
                new Thread(new PassInjectionRunnable()).start();
            }

            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback version, used only when the package lookup fails.
            versionName = "0.0.00.0";
        } catch (IllegalStateException e) {
            // An IllegalStateException skips the remaining steps, so versionName keeps whatever
            // value it had before.
            PSLog.w(TAG, "Pass init fail. " + e.getMessage());
        }
    }

    public static boolean isOnTamperedDev() {
        // A false flag is returned without any check. A true flag is re-checked and may be
        // cleared, after which only runTamperCheck can set it again.
        if (sOnTamperedDev) {
            sOnTamperedDev = TzUtil.isDeviceTampered();
        }
        return sOnTamperedDev;
    }

    private static void markIfTampered() {
        // Only ever sets the flag to true; clearing is left to isOnTamperedDev.
        if (TzUtil.isDeviceTampered()) {
            sOnTamperedDev = true;
        }
    }
}
