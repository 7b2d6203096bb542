package com.samsung.android.authfw.common.license.operation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.license.ILicenseResponseListener;
import com.samsung.android.authfw.common.license.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.license.net.NetworkOperations;
import com.samsung.android.authfw.common.license.net.UlRequest;
import com.samsung.android.authfw.common.license.net.UlResponse;
import com.samsung.android.authfw.common.license.storage.LicenseStorageAccessor;
import com.samsung.android.authfw.common.license.storage.PartnerLicenseInfo;

/**
 * Handles UPDATE_LICENSE and logs under its own tag through getTag: the calling package's stored
 * license is reported to the server with its usage count raised by one, and the update form is
 * stored once the server accepts it.
 */
class UpdateLicenseOperation extends LicenseOperation {
    private static final String TAG = UpdateLicenseOperation.class.getSimpleName();
    private final String mLicenseType;

    private class UpdateLicenseNetworkListener implements NetworkOperationResponseListener {
        private final UlRequest mUlRequest;

        private UpdateLicenseNetworkListener(UlRequest ulRequest) {
            this.mUlRequest = ulRequest;
        }

        public void onError(int errorCode) {
            CommonLog.i(UpdateLicenseOperation.TAG, "[2][1] 0x" + Integer.toHexString(errorCode));
            UpdateLicenseOperation.this.sendErrorCode(errorCode);
        }

        /**
         * The update form stores what the server accepted; any failure here is error 255.
         */
        public void onResult(String response) {
            CommonLog.i(UpdateLicenseOperation.TAG, "[2][1]");
            CommonLog.v(UpdateLicenseOperation.TAG, "response = " + response);
            try {
                CommonLog.i(UpdateLicenseOperation.TAG, "resultCode = " + UlResponse.fromJson(response).getResultCode());
                if (LicenseStorageAccessor.updateLicenseRecords(this.mUlRequest.getRequestAppPkgName(), this.mUlRequest.getLicenseType(), this.mUlRequest.getLicensePolicy(), this.mUlRequest.getUsageCount())) {
                    UpdateLicenseOperation.this.sendResult(new Bundle());
                    return;
                }
                CommonLog.e(UpdateLicenseOperation.TAG, "Partner license data update fail");
                UpdateLicenseOperation.this.sendErrorCode(255);
            } catch (Exception e) {
                CommonLog.e(UpdateLicenseOperation.TAG, "Exception : " + e.getMessage());
                UpdateLicenseOperation.this.sendErrorCode(255);
            }
        }
    }

    @Override
    String getTag() {
        return TAG;
    }

    UpdateLicenseOperation(Intent intent, int callingUid, ILicenseResponseListener listener) {
        super(intent, callingUid, listener);
        this.mLicenseType = intent.getStringExtra(LicenseDataKey.KEY_REQUEST_LICENSE_TYPE);
    }

    /**
     * Entry point on the executor thread. A caller with no stored license has nothing to update,
     * and an invalid request never leaves the device; both end in error 255.
     */
    @Override
    public void run() {
        try {
            CommonLog.i(TAG, "[2][0]");
            Preconditions.checkArgument(!TextUtils.isEmpty(getClientPkgName()), "clientPkgName is invalid");
            Preconditions.checkArgument(isValidCallerPkgName(), "clientPkgName is invalid");
            Preconditions.checkArgument(!TextUtils.isEmpty(this.mLicenseType), "licenseType is invalid");
            PartnerLicenseInfo licenseRecords = Preconditions.checkNotNull(LicenseStorageAccessor.getLicenseRecords(getClientPkgName()), "not activated");
            UlRequest ulRequest = UlRequest.newBuilder(getClientPkgName(), licenseRecords.getUsageCount() + 1, this.mLicenseType, licenseRecords.getLicensePolicy()).build();
            NetworkOperations.createOperation(NetworkOperations.UPDATE_LICENSE, new UpdateLicenseNetworkListener(ulRequest), ulRequest).sendRequest();
        } catch (Exception e) {
            CommonLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
}
