/*
 * Base class for license operations, each created from a request Intent and the caller's uid.
 * start() runs the subclass's run() on a new single-thread executor, and results go back to the
 * listener as an Intent whose ErrorCode extra is 0 for success or the given error code. Subclasses
 * call hasServerCert() and getServerCert() to make sure server certificates are in
 * LicenseStorageAccessor. After a fetch, the listener stores them and calls
 * onCertServerComplete(), which subclasses must override because the base version throws
 * AssertionError.
 */
package com.samsung.android.authfw.common.license.operation;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.license.ErrorCode;
import com.samsung.android.authfw.common.license.ILicenseResponseListener;
import com.samsung.android.authfw.common.license.net.GscResponse;
import com.samsung.android.authfw.common.license.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.license.net.NetworkOperations;
import com.samsung.android.authfw.common.license.storage.LicenseStorageAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

abstract class LicenseOperation implements Operation {
    private final int mCallingUid;
    private final String mClientPkgName;
    private final Intent mRequest;
    private final ILicenseResponseListener mResponseListener;

    /**
     * Stores the server cert as the subject and the service root cert as the issuer; any parse or
     * storage failure is reported as 255.
     */
    private class GetServerCertResponseListener implements NetworkOperationResponseListener {
        private GetServerCertResponseListener() {
        }

        public void onError(int errorCode) {
            CommonLog.i(LicenseOperation.this.getTag(), "[3][1] 0x" + Integer.toHexString(errorCode));
            LicenseOperation.this.sendErrorCode(errorCode);
        }

        public void onResult(String response) {
            CommonLog.i(LicenseOperation.this.getTag(), "[3][1]");
            CommonLog.v(LicenseOperation.this.getTag(), "response = " + response);
            try {
                GscResponse gscResponse = GscResponse.fromJson(response);
                LicenseStorageAccessor.setServerSubjectCertForLicenseSign(gscResponse.getServerCert());
                LicenseStorageAccessor.setServerIssuerCertForLicenseSign(gscResponse.getServiceRootCert());
                LicenseOperation.this.onCertServerComplete();
            } catch (Exception e) {
                CommonLog.e(LicenseOperation.this.getTag(), "Exception : " + e.getMessage());
                LicenseOperation.this.sendErrorCode(255);
            }
        }
    }

    LicenseOperation(Intent request, int callingUid, ILicenseResponseListener listener) {
        this.mRequest = request;
        this.mCallingUid = callingUid;
        this.mResponseListener = listener;
        // Taken from Intent.getPackage(), which is null when the request names no package;
        // subclasses reject that through their own checks.
        this.mClientPkgName = request.getPackage();
    }

    private void sendResponse(Intent response) {
        // Used only for the log line; 255 if the extra is absent.
        int errorCode = response.getIntExtra(ErrorCode.class.getSimpleName(), 255);
        try {
            this.mResponseListener.onResult(response);
        } catch (RemoteException e) {
            CommonLog.w(getTag(), "ResponseListener RemoteException");
            return;
        }
        CommonLog.i(getTag(), "[1][1] 0x" + Integer.toHexString(errorCode));
    }

    public void cancel() {
    }

    String getClientPkgName() {
        return this.mClientPkgName;
    }

    Intent getRequest() {
        return this.mRequest;
    }

    void getServerCert() {
        NetworkOperations.createOperation(1, new GetServerCertResponseListener()).sendRequest();
    }

    abstract String getTag();

    boolean hasServerCert() {
        String subjectCert = LicenseStorageAccessor.getServerSubjectCertForLicenseSign("");
        String issuerCert = LicenseStorageAccessor.getServerIssuerCertForLicenseSign("");
        // True only when both certificates are non-empty, as required before signatures can be
        // verified.
        return (TextUtils.isEmpty(subjectCert) || TextUtils.isEmpty(issuerCert)) ? false : true;
    }

    boolean isValidCallerPkgName() {
        // getPackagesForUid returns null for an unknown uid. Otherwise the result is true only if
        // the requested package is one of the uid's packages.
        String[] callerPackageNames = AuthFwApp.getAppContext().getPackageManager().getPackagesForUid(this.mCallingUid);
        if (callerPackageNames == null) {
            CommonLog.e(getTag(), "not found matched uid");
        } else if (new ArrayList<>(Arrays.asList(callerPackageNames)).contains(this.mClientPkgName)) {
            return true;
        } else {
            CommonLog.w(getTag(), "not found pkg name");
        }
        return false;
    }

    void onCertServerComplete() {
        throw new AssertionError();
    }

    void sendErrorCode(int errorCode) {
        Intent result = new Intent();
        result.putExtra(ErrorCode.class.getSimpleName(), errorCode);
        sendResponse(result);
    }

    void sendResult(Bundle info) {
        Intent result = new Intent();
        // Set before the extras are added, so an info Bundle carrying the same key would replace
        // the 0.
        result.putExtra(ErrorCode.class.getSimpleName(), 0);
        result.putExtras(info);
        sendResponse(result);
    }

    public void start() {
        CommonLog.i(getTag(), "[1][0]");
        // Each call creates a new executor, so every operation gets its own thread.
        Executors.newSingleThreadExecutor().execute(this);
    }
}
