/*
 * Short-lived activity that an update session starts to send the user to a store detail page, then
 * reports back how that ended. onCreate keeps the session token from the launch intent and
 * registers a package-event receiver, and the first onResume opens the detail page. When the user
 * comes back, onRestart checks that the session held by UpdateManager still matches the token,
 * tells it whether the update completed or was cancelled, and finishes. The receiver sets the
 * installed flag that onRestart reads, and onDestroy unregisters it.
 */
package com.samsung.android.authfw.common.appupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;

public class UpdateHelperActivity extends AuthFwPortraitBaseActivity {
    private static final String TAG = "UpdateHelperActivity";

    /**
     * Extra carrying the token of the session that launched this activity; onCreate finishes when
     * it is empty, and onRestart compares it with the current session's token.
     */
    public static final String KEY_SESSION_TOKEN = "SESSION_TOKEN";
    public static final String KEY_CREATED_TIME = "CREATED_TIME";

    /**
     * Set on the main thread by the package receiver once the watched package is added or
     * replaced; onRestart reads it to report completion.
     */
    private boolean mSamsungPassInstalled;
    /**
     * Lets onResume open the detail page only on the first resume, and lets onRestart treat a
     * return without an install as a user cancel.
     */
    private boolean mGalaxyAppsInvoked;
    private String mSessionToken;
    private BroadcastReceiver mPackageEventReceiver;

    private void startMonitorPackageEvent() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so the filter must declare this scheme or
        // neither action would match.
        intentFilter.addDataScheme("package");
        mPackageEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    CommonLog.i(TAG, "PE");
                    Uri packageData = intent.getData();
                    if (packageData == null) {
                        return;
                    }
                    // For a package: URI the scheme-specific part is the package name, e.g.
                    // package:com.example.app gives com.example.app.
                    final String ssp = packageData.getSchemeSpecificPart();
                    if (!TextUtils.isEmpty(ssp) && ssp.equals(DeviceUtils.getSPassPackageName())) {
                        CommonLog.i(TAG, "SPPE");
                        UpdateHelperActivity.setSamsungPassInstalled(UpdateHelperActivity.this);
                    }
                }
            }
        };
        // Only senders holding this permission can deliver to the receiver, and with a null
        // scheduler handler onReceive runs on the main thread.
        registerReceiver(
                mPackageEventReceiver,
                intentFilter,
                "com.samsung.android.pass.permissions.MANAGE_PASS_SERVICE",
                null);
    }

    public static void setSamsungPassInstalled(UpdateHelperActivity activity) {
        activity.mSamsungPassInstalled = true;
    }

    private void stopMonitorPackageEvent() {
        // The receiver is null when onCreate finished early, for a restored state or a missing
        // token, so onDestroy must not unregister it blindly.
        if (mPackageEventReceiver != null) {
            unregisterReceiver(mPackageEventReceiver);
            mPackageEventReceiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonLog.d(TAG, "onCreate");

        // A non-null saved state means the activity was recreated; the flow is not resumed and the
        // activity just closes.
        if (savedInstanceState != null) {
            CommonLog.d(TAG, "UpdateHelperActivity is finished because it is resumed.");
            finish();
            return;
        }

        mSessionToken = getIntent().getStringExtra(KEY_SESSION_TOKEN);
        if (TextUtils.isEmpty(mSessionToken)) {
            CommonLog.e(TAG, "mSessionToken is null");
            finish();
            return;
        }
        startMonitorPackageEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonLog.d(TAG, "onDestroy");
        stopMonitorPackageEvent();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        CommonLog.d(TAG, "onRestart");

        UpdateSessionOperation session = UpdateManager.getCurrentSession();
        // Any of these means the session ended, was replaced by a newer one or belongs to another
        // launch, so no result is reported from here.
        if (session == null || !session.isAlive() || TextUtils.isEmpty(session.getToken())
                || !mSessionToken.equals(session.getToken())) {
            CommonLog.e(TAG, "A session is invalid for this activity");
            finish();
            return;
        }

        // Completion is reported when the package event arrived or when StubUtil no longer reports
        // a normal update as valid; otherwise, with the detail page opened, the return counts as a
        // cancel.
        if (mSamsungPassInstalled || !StubUtil.isNormalUpdateValid()) {
            session.onUpdateCompleted();
        } else if (mGalaxyAppsInvoked) {
            session.onUserCancelled();
        }

        // Finishes in every case, so a launch reports at most one outcome through onRestart.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonLog.d(TAG, "onResume");

        if (!mGalaxyAppsInvoked) {
            StubUtil.goGalaxyAppsDetailPage();
            mGalaxyAppsInvoked = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonLog.d(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        CommonLog.d(TAG, "onStop");
    }
}
