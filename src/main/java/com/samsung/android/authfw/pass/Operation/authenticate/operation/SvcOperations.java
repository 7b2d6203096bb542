/*
 * Builds a service operation whose package name, certificate hash and application group are looked
 * up once from AppInfoStorage by app id at construction. Later checks gate optional JSON
 * additional data: it is honoured only when its app id equals this operation's app id and one of
 * the calling uid's packages matches the stored package and certificate hash.
 * isNonVolatileFidoAuthVerifyTokenRequired builds on that check and then reads the key scheme. The
 * service result and the external-certificate flag are plain mutable state set by callers.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.permission.PackageVerifier;


public class SvcOperations extends AuthenticateOperation implements SvcOperation {
    private final String mApplicationGroup;
    /**
     * One-way flag: the setter can only turn it on, and nothing here turns it off again.
     */
    private boolean mIsExternalCertificateRequired = false;
    private final String mPkgName;
    private ResultDataArgs mSvcResult;
    private final String mWhiteListAppCertHash;

    public SvcOperations(Context context, int callingUid, int callingPid, int opCode, String appId, String appVer, String svcUserId, String svcEventId, String svcBizCode, String authenticator, String additionalData) {
        super(context, callingUid, callingPid, opCode, appId, appVer, svcUserId, svcEventId, svcBizCode, authenticator, additionalData);
        WhiteListAppInfo appInfo = null;
        // A failing lookup is only logged, so it falls through to the same null path as a missing
        // entry.
        try {
            appInfo = AppInfoStorage.get(appId);
        } catch (Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
        }
        // All three final fields must be assigned on every path, hence the explicit nulls before
        // the early return; getApplicationGroup then falls back to the app id.
        if (appInfo == null) {
            PSLog.w(getTag(), "Application info is null");
            this.mPkgName = null;
            this.mWhiteListAppCertHash = null;
            this.mApplicationGroup = null;
            return;
        }
        this.mPkgName = appInfo.getPackageName();
        this.mWhiteListAppCertHash = appInfo.getAppCertHash();
        this.mApplicationGroup = appInfo.getAppGroupId();
    }

    @Override
    public String getApplicationGroup() {
        // With no stored group, the operation's app id is returned in its place, so an app without
        // a group is grouped by its own id.
        if (this.mApplicationGroup == null) {
            PSLog.d(getTag(), "ApplicationGroup(appID) : " + getAppId());
            return getAppId();
        }
        PSLog.d(getTag(), "ApplicationGroup(Group) : " + this.mApplicationGroup);
        return this.mApplicationGroup;
    }

    @Override
    public String getPkgName() {
        return this.mPkgName;
    }

    @Override
    public ResultDataArgs getSvcResult() {
        return this.mSvcResult;
    }

    @Override
    public String getWhiteListAppCert() {
        return this.mWhiteListAppCertHash;
    }

    /**
     * Grants only when the given id equals this operation's app id, a stored entry for it exists,
     * and some package of the calling uid has both the stored package name and a certificate hash
     * equal to the stored one; every other case returns false.
     */
    @Override
    public boolean isAdditionalDataAllowed(Context context, String appId) {
        if (appId == null) {
            PSLog.e(getTag(), "appId is null");
            return false;
        } else if (appId.equals(getAppId())) {
            WhiteListAppInfo requestedApp = null;
            try {
                requestedApp = AppInfoStorage.get(appId);
            } catch (Exception e) {
                PSLog.e(getTag(), "Exception : " + e.getMessage());
            }
            if (requestedApp == null) {
                PSLog.e(getTag(), "Not exist matched appInfo");
                return false;
            }
            // A uid can map to several packages, so each is checked and one match is enough; null
            // means the package manager knows no package for the uid.
            String[] packageNames = context.getPackageManager().getPackagesForUid(getCallingUid());
            if (packageNames == null) {
                PSLog.e(getTag(), "packageNames is null");
                return false;
            }
            for (String pkgName : packageNames) {
                if (requestedApp.getPackageName().equals(pkgName) && requestedApp.getAppCertHash().equals(PackageVerifier.getAppCertificationHash(pkgName))) {
                    PSLog.v(getTag(), "grant additional data");
                    return true;
                }
            }
            return false;
        } else {
            PSLog.e(getTag(), "appId is invalid");
            return false;
        }
    }

    @Override
    public boolean isExternalCertificateRequired() {
        return this.mIsExternalCertificateRequired;
    }

    /**
     * Returns true only when the additional data parses, passes isAdditionalDataAllowed, names a
     * key scheme KeyScheme accepts, and that scheme's integer value has bit 2 set. Example: scheme
     * "3" gives 3 & 2 = 2, true; scheme "1" gives 1 & 2 = 0, false.
     */
    @Override
    public boolean isNonVolatileFidoAuthVerifyTokenRequired(Context context) {
        if (getAdditionalData() == null || getAdditionalData().length() == 0) {
            PSLog.v(getTag(), "additionalData is invalid");
            return false;
        }
        AdditionalData additionalData;
        try {
            additionalData = AdditionalData.fromJson(getAdditionalData());
        } catch (NullPointerException e) {
            PSLog.v(getTag(), "additionalData is invalid");
            return false;
        } catch (IllegalArgumentException e) {
            PSLog.v(getTag(), "additionalData is invalid");
            return false;
        }
        if (isAdditionalDataAllowed(context, additionalData.getAppId())) {
            String strKeyScheme = additionalData.getKeyScheme();
            if (!KeyScheme.contains(strKeyScheme)) {
                PSLog.v(getTag(), "additionalData is not allowed");
                return false;
            }
            try {
                // A scheme accepted by KeyScheme but not parseable as a decimal integer lands in
                // the catch and yields false.
                if ((Integer.valueOf(strKeyScheme).intValue() & 2) == 2) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
            return false;
        }
        PSLog.v(getTag(), "additionalData is not allowed");
        return false;
    }

    @Override
    public void setIsExternalCertificateRequired() {
        this.mIsExternalCertificateRequired = true;
    }

    @Override
    public void setSvcResult(ResultDataArgs result) {
        this.mSvcResult = result;
    }
}
