package com.samsung.android.authfw.common.license.operation;

import android.content.Intent;

import com.samsung.android.authfw.common.license.ILicenseResponseListener;

/**
 * Handles UPDATE_LICENSE and logs under its own tag through getTag.
 */
class UpdateLicenseOperation extends LicenseOperation {
    private static final String TAG = UpdateLicenseOperation.class.getSimpleName();

    @Override
    String getTag() {
        return TAG;
    }

    UpdateLicenseOperation(Intent intent, int callingUid, ILicenseResponseListener listener) {
        super(intent, callingUid, listener);
    }

    @Override
    public void run() {

    }
}
