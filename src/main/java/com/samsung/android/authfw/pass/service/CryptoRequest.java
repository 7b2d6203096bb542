/*
 * Static helpers for signing on behalf of a registered relying-party app. sign reads the stored
 * OperationArgs, requires the registered package to be among the caller's packages and the
 * caller's certificate hash to equal the registered one, then consumes the certification token and
 * calls Signer.sign. continuousSign and discardSignPermissionEx instead parse an AuthenticateArgs
 * JSON and require non-empty app id, authenticator, service event id and service user id. They
 * repeat the package and hash check through getWhiteListAppInfo. They then pass the app group id,
 * certificate hash, user id and authenticator to ContinuousSign or SignPermissionManager.
 * Rejections from the method bodies come back as an empty byte array or false.
 */
package com.samsung.android.authfw.pass.service;

import util.KeyUtil;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.pass.Operation.Cmp.ContinuousSign;
import com.samsung.android.authfw.pass.Operation.Cmp.SignPermissionManager;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.signature.Signer;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;

import java.util.List;

class CryptoRequest {
    private static final String TAG = "CryptoRequest";

    private CryptoRequest() {
        throw new AssertionError();
    }

    public static byte[] sign(byte[] plainDataToSign, int operationCode, String authenticateArgs) {
        // The empty array is the failure value returned on every rejection path below.
        byte[] bSignature = new byte[0];
        // The args are read, not removed. The early returns below leave them stored; only a path
        // that reaches the end of the method clears them.
        OperationArgs operationArgs = PassOperationsV1.getOperationArgs(operationCode);

        if (operationArgs == null) {
            PSLog.e(TAG, "OperationArgs is null");
            return bSignature;
        }

        try {
            final WhiteListAppInfo whiteListApp = AppInfoStorage.get(operationArgs.getAppId());
            if (whiteListApp == null) {
                PSLog.e(TAG, "appInfo is null");
                return bSignature;
            }

            List<String> callerPkgNameList = PackageVerifier.getPkgNameList(operationCode);
            // The registered package name must be one of the caller's packages before its
            // certificate hash is checked.
            if (callerPkgNameList.contains(whiteListApp.getPackageName())) {
                String certificateHash = PackageVerifier.getAppCertificationHash(operationCode);
                if (certificateHash.equals(whiteListApp.getAppCertHash())) {
                    final RpInfo rpInfo = RpInfo.newBuilder(operationArgs.getAppId(), operationArgs.getAppVer(), whiteListApp.getPackageName()).build();
                    // The token is consumed here, before signing, so it is gone even if
                    // Signer.sign throws; an empty token counts as missing.
                    final String lifecycleId = PassOperationsV1.removeCertificationToken(operationCode);
                    if (TextUtils.isEmpty(lifecycleId)) {
                        PSLog.e(TAG, "CertificationToken is null");
                        return bSignature;
                    }

                    String additionalData = null;
                    // Malformed authenticateArgs does not stop signing; it is logged and
                    // additionalData stays null.
                    if (authenticateArgs != null) {
                        try {
                            additionalData = AuthenticateArgs.fromJson(authenticateArgs).getAdditionalData();
                        } catch (IllegalArgumentException e) {
                            PSLog.e(TAG, "AuthenticateArgs is invalid = {" + authenticateArgs + "}");
                        }
                    }

                    bSignature = Signer.sign(operationCode, rpInfo, lifecycleId, plainDataToSign, additionalData);
                } else {
                    PSLog.w(TAG, "Hash is not matched");
                    return bSignature;
                }
            } else {
                PSLog.w(TAG, "Caller doesn't have [" + whiteListApp.getPackageName() + "]");
                return bSignature;
            }

        } catch (Exception e) {
            // Any exception from the lookups or signing is logged and bSignature keeps its last
            // value, the empty array unless Signer.sign already returned. Cleanup then runs.
            KeyUtil.logWithMessage(e, new StringBuilder("Exception : "), TAG);
        }
        // Reached after a successful sign or a caught exception, so both stored entries are
        // cleared in those cases.
        PassOperationsV1.removeOperationArgs(operationCode);
        PassOperationsV1.removeCertificationToken(operationCode);
        return bSignature;
    }

    public static byte[] generateChallenge(int operationCode) {
        // The challenge comes from state PassOperationsV1 keeps per operation code; nothing is
        // generated here.
        return PassOperationsV1.getChallenge(operationCode);
    }

    public static boolean discardSignPermission(int operationCode) {
        PassOperationsV1.removeOperationArgs(operationCode);
        // Both entries are removed; the removed token, possibly null, is the lifecycle id whose
        // sign permission is discarded.
        final String lifecycleId = PassOperationsV1.removeCertificationToken(operationCode);
        return SignPermissionManager.discard(lifecycleId);
    }

    public static byte[] continuousSign(int operationCode, String passAppId, byte[] plainData, byte[] clientPubkeyCert, String authenticateArgs) {
        // Only non-emptiness of passAppId is checked here; the app id used for the lookup comes
        // from authenticateArgs.
        if (null == passAppId || passAppId.length() == 0) {
            PSLog.e(TAG, "algorithm is null");
            return new byte[0];
        }
        if (null == plainData || plainData.length == 0) {
            PSLog.e(TAG, "plain data error");
            return new byte[0];
        }
        if (null == clientPubkeyCert || clientPubkeyCert.length == 0) {
            PSLog.e(TAG, "certificate error");
            return new byte[0];
        }
        // A null result means the JSON could not be parsed.
        AuthenticateArgs authenticateArgsObj = getAuthenticateArgs(authenticateArgs);
        if (null == authenticateArgsObj) {
            PSLog.w(TAG, "continuousSign failed : translate authenticateArgs");
            return new byte[0];
        }
        try {
            // Each required field must be non-empty; any exception from these checks makes the
            // method return an empty array.
            Checks.checkArgument("getAuthenticator failed", !TextUtils.isEmpty(authenticateArgsObj.getAppId()));
            Checks.checkArgument("getAuthenticator failed", !TextUtils.isEmpty(authenticateArgsObj.getAuthenticator()));
            Checks.checkArgument("getSvcEventId failed", !TextUtils.isEmpty(authenticateArgsObj.getSvcEventId()));
            Checks.checkArgument("getSvcUserId failed", !TextUtils.isEmpty(authenticateArgsObj.getSvcUserId()));
        } catch (Exception e) {
            PSLog.w(TAG, "AuthenticateArgs is invalid : " + e.getMessage());
            return new byte[0];
        }
        // Applies the same registered-package and certificate-hash checks that sign performs
        // inline.
        WhiteListAppInfo whiteListAppInfo = getWhiteListAppInfo(operationCode, authenticateArgsObj);
        if (whiteListAppInfo == null) {
            PSLog.w(TAG, "continuousSign failed : translate WhiteListAppInfo");
            return new byte[0];
        }

        // The app group id, cert hash, service user id and authenticator identify the sign
        // permission; ContinuousSign produces the signature bytes returned here.
        return new ContinuousSign(plainData, clientPubkeyCert, whiteListAppInfo.getAppGroupId(), whiteListAppInfo.getAppCertHash(), authenticateArgsObj.getSvcUserId(),
                authenticateArgsObj.getAuthenticator(), authenticateArgsObj.getAdditionalData()).getSignature();
    }

    public static boolean discardSignPermissionEx(int operationCode, String authenticateArgs) {
        AuthenticateArgs authenticateArgsObj = getAuthenticateArgs(authenticateArgs);
        if (null == authenticateArgsObj) {
            PSLog.w(TAG, "discardSignPermissionEx failed : translate authenticateArgs");
            return false;
        }
        // These checks run without a surrounding try, so whatever they throw reaches the caller
        // instead of becoming false.
        Checks.checkArgument("getAuthenticator failed", !TextUtils.isEmpty(authenticateArgsObj.getAppId()));
        Checks.checkArgument("getAuthenticator failed", !TextUtils.isEmpty(authenticateArgsObj.getAuthenticator()));
        Checks.checkArgument("getSvcEventId failed", !TextUtils.isEmpty(authenticateArgsObj.getSvcEventId()));
        Checks.checkArgument("getSvcUserId failed", !TextUtils.isEmpty(authenticateArgsObj.getSvcUserId()));
        WhiteListAppInfo whiteListAppInfo = getWhiteListAppInfo(operationCode, authenticateArgsObj);
        if (whiteListAppInfo == null) {
            PSLog.w(TAG, "discardSignPermissionEx failed : translate WhiteListAppInfo");
            return false;
        }
        // The permission is identified by the same four values continuousSign uses, so this
        // discards the permission those calls rely on.
        return SignPermissionManager.discard(whiteListAppInfo.getAppGroupId(), whiteListAppInfo.getAppCertHash(), authenticateArgsObj.getSvcUserId(), authenticateArgsObj.getAuthenticator());
    }

    /**
     * Returns null when the app id is not registered, the caller's packages don't include the
     * registered package, or the caller's certificate hash differs from the registered one.
     */
    private static WhiteListAppInfo getWhiteListAppInfo(int operationCode, AuthenticateArgs authenticateArgs) {
        // The registration is looked up by the app id taken from the parsed arguments, not from
        // stored OperationArgs.
        WhiteListAppInfo whiteListAppInfo = AppInfoStorage.get(authenticateArgs.getAppId());
        if (null == whiteListAppInfo) {
            PSLog.e(TAG, "package is not permitted");
            return null;
        }
        if (!PackageVerifier.getPkgNameList(operationCode).contains(whiteListAppInfo.getPackageName())) {
            PSLog.e(TAG, "package is not matched");
            return null;
        }
        String certificateHash = PackageVerifier.getAppCertificationHash(operationCode);
        // A null hash is rejected explicitly before the comparison.
        if (certificateHash == null || !certificateHash.equals(whiteListAppInfo.getAppCertHash())) {
            PSLog.e(TAG, "Hash is not matched");
            return null;
        }
        return whiteListAppInfo;
    }
    /**
     * Returns null after logging the raw input when parsing throws any exception, so callers only
     * need a null check.
     */
    private static AuthenticateArgs getAuthenticateArgs(String authenticateArgs) {
        AuthenticateArgs authenticateArgsObj = null;
        try {
            PSLog.v(TAG, "make authenticateArgs");
            authenticateArgsObj = AuthenticateArgs.fromJson(authenticateArgs);
        } catch (Exception e) {
            KeyUtil.logConcatenated("AuthenticateArgs.fromJson{", authenticateArgs, "} failed", TAG);
        }
        return authenticateArgsObj;
    }
}
