/*
 * Base activity that asks for portrait orientation in onCreate, after the superclass setup.
 */
package com.samsung.android.authfw.common.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.samsung.android.authfw.common.CommonLog;

public abstract class AuthFwPortraitBaseActivity extends AuthFwBaseActivity {

    public static final String TAG = "AuthFwPortraitBaseActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An IllegalStateException from setRequestedOrientation is logged and swallowed, so the
        // activity still starts in whatever orientation the platform allows.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            CommonLog.e(TAG, "Setting portrait mode should be allowed");
        }
    }
}
