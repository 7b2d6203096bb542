/*
 * Base activity that sets its requested orientation to unspecified in onCreate, leaving the choice
 * to the system.
 */
package com.samsung.android.authfw.common.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.samsung.android.authfw.common.CommonLog;

public abstract class AuthFwUnspecifiedBaseActivity extends AuthFwBaseActivity {

    public static final String TAG = "AuthFwUnspecifiedBaseActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An IllegalStateException from the orientation request is only logged, so creation goes
        // on with the activity's current orientation.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (IllegalStateException e) {
            CommonLog.e(TAG, "Setting screen Unspecified mode should be allowed");
        }
    }
}
