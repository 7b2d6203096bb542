/*
 * Implements the partner-facing operations of PassPartnerOperation by guarding each call and then
 * handing it to a feature helper. Most methods first call Context.enforceCallingPermission for the
 * USE_PASS permission, which throws SecurityException when the current binder caller lacks it.
 * Manager-level calls such as decrypt, getNonce, reset, settings and authenticator configuration
 * use PartnerManager.enforceCallingManagerPermission on the caller's uid instead. After the check,
 * work moves to PassOperationsV1, PassAuthenticatorManager, Encryption, BaseUtil and similar
 * helpers, and callback-style operations report back later through a PassCallback rather than a
 * return value. The only state held is the Context used for the checks and for a few helper calls.
 */
package com.samsung.android.authfw.pass;

import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.authfw.common.appupdate.UpdateManager;
import com.samsung.android.authfw.common.platform.reflection.RefUserManager;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.Operation.Cmp.Info;
import com.samsung.android.authfw.pass.Operation.Cmp.P7Verify;
import com.samsung.android.authfw.pass.Operation.Cmp.RValueCache;
import com.samsung.android.authfw.pass.activity.PassActivityManager;
import com.samsung.android.authfw.pass.authenticator.FaceprintManager;
import com.samsung.android.authfw.pass.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.authenticator.IAuthenticator;
import com.samsung.android.authfw.pass.authenticator.IFaceprintManager;
import com.samsung.android.authfw.pass.authenticator.IntelligentScanManager;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.encryption.Encryption;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.permission.PartnerManager;
import com.samsung.android.authfw.pass.permission.whitelist.WhiteListManager;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.service.IPassAuthenticate;
import com.samsung.android.authfw.pass.service.ISCloudSyncService;
import com.samsung.android.authfw.pass.service.PassAuthenticateImpl;
import com.samsung.android.authfw.pass.service.PassOperationsV1;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.authfw.pass.tools.DataClear;
import com.samsung.android.authfw.pass.tools.SettingHelper;
import com.samsung.android.authfw.pass.tools.StateChecker;
import com.samsung.android.pass.PassCallback;

import util.KeyUtil;

import java.security.MessageDigest;
import java.util.List;

class PartnerOperation implements PassPartnerOperation.IPartnerOperation {

    private static final String TAG = PartnerOperation.class.getSimpleName();
    /**
     * Permission every USE_PASS-guarded method checks against the binder caller; the message below
     * is the text of the SecurityException thrown when the check fails.
     */
    private static final String PERMISSION_USE_PASS = "com.samsung.android.pass.permissions.USE_PASS_SERVICE";
    private static final String PERMISSION_DENIED_STRING = "Not permitted application. Need \"USE_PASS_SERVICE\" permission.";

    /**
     * Used for permission enforcement and passed on to Info, BaseUtil and DataClear; held for the
     * life of this object.
     */
    private final Context mContext;

    public PartnerOperation(Context context) {
        mContext = context;
    }

    /**
     * Completion handler for the whitelist lookup started by activateLicense; whichever path runs,
     * it sends exactly one JSON result to the listener, built from the stored operation code and a
     * result code.
     */
    public static final class ActivateAppInfoCallback implements WhiteListManager.WhiteListCallback {

        private final int mOperationCode;
        private final List<String> mPkgNameList;
        private final PassCallback mActivationResultListener;

        public ActivateAppInfoCallback(int operationCode, List<String> caller, PassCallback activationResultListener) {
            this.mOperationCode = operationCode;
            // The package list is kept by reference as given, not copied.
            this.mPkgNameList = caller;
            this.mActivationResultListener = activationResultListener;
        }

        /**
         * Wraps the code in a ResultDataArgs JSON string; a RemoteException from the listener, for
         * instance when the client process has gone, is only logged so it never propagates back
         * into WhiteListManager.
         */
        private void sendErrorCode(int errorCode) {
            try {
                mActivationResultListener.onResult(ResultDataArgs.newBuilder(mOperationCode, errorCode).build().toJson());
            } catch (RemoteException e) {
                PSLog.e(TAG, "RemoteException : " + e.getMessage());
            }
        }

        @Override
        public void onSuccess() {
            // Walks the caller's packages in order and stops at the first one whose whitelist
            // entry in AppInfoStorage carries the same certificate hash as the installed package,
            // sending 176; if none matches, including when no package has an entry, 191 is sent.
            // Example: for packages [a, b] where a has no entry and b's stored hash equals its
            // computed hash, a is skipped and b yields 176.
            for (String pkgName : mPkgNameList) {
                WhiteListAppInfo appInfo = AppInfoStorage.getByPkgName(pkgName);
                if (appInfo != null) {
                    String whiteListCertHash = appInfo.getAppCertHash();
                    String certHash = PackageVerifier.getAppCertificationHash(pkgName);
                    // String.equals needs an exact match, so the stored and computed hashes must
                    // use the same text form.
                    if (whiteListCertHash.equals(certHash)) {
                        sendErrorCode(176);
                        return;
                    }
                }
            }
            sendErrorCode(191);
        }

        @Override
        public void onError(int resultCode) {
            sendErrorCode(resultCode);
        }
    }

    @Override
    public List<String> getEnabledAuthenticators(int callerUid) {
        // Throws SecurityException before any lookup when the calling app lacks USE_PASS; the same
        // guard opens most methods below.
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList();
    }

    @Override
    public List<String> getEnrolledAuthenticators() {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return PassAuthenticatorManager.getInstance().getEnrolledAuthenticatorList();
    }

    @Override
    public byte[] encrypt(byte[] data) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return Encryption.encrypt(data);
    }

    @Override
    public byte[] decrypt(int callerUid, byte[] streamCek, byte[] iv, String bcAesAlgorithm, byte[] data) {
        // Guarded by the manager check on callerUid rather than USE_PASS; the uid is also passed
        // to Encryption.decrypt together with the key material, IV and algorithm name.
        PartnerManager.enforceCallingManagerPermission(callerUid);

        return Encryption.decrypt(callerUid, streamCek, iv, bcAesAlgorithm, data);
    }

    @Override
    public byte[] getNonce(int callerUid, byte[] salt, String caller) {
        // callerUid is used only for the manager check; just the salt and caller string reach
        // Encryption.getNonce.
        PartnerManager.enforceCallingManagerPermission(callerUid);

        return Encryption.getNonce(salt, caller);
    }

    @Override
    public IPassAuthenticate getPassAuthenticate(int callerUid) {
        // Hands out a new PassAuthenticateImpl on every call; nothing is cached between calls.
        return new PassAuthenticateImpl();
    }

    @Override
    public ISCloudSyncService getSCloudSyncService(int callerUid) {
        // Each call creates a fresh SCloudSyncServiceImpl binder once the manager check passes.
        PartnerManager.enforceCallingManagerPermission(callerUid);

        return new SCloudSyncServiceImpl();
    }

    @Override
    public IFaceprintManager getFaceprintManager() {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);
        // Face access comes through this method alone; getAuthenticator below has no case for it.
        return FaceprintManager.getInstance();
    }

    /**
     * Binder stub whose sync callbacks only log at verbose level; no sync state is stored, so the
     * time given to setLastSyncTime is not kept.
     */
    public static class SCloudSyncServiceImpl extends ISCloudSyncService.Stub {

        private static final String TAG = SCloudSyncServiceImpl.class.getSimpleName();

        @Override
        public void resetSyncTime() {
            PSLog.v(TAG, "resetSyncTime");
        }

        @Override
        public void onStartSync() {
            PSLog.v(TAG, "onStartSync");
        }

        @Override
        public void completeSync() {
            PSLog.v(TAG, "completeSync");
        }

        @Override
        public void setLastSyncTime(long time) {
            PSLog.v(TAG, "setLastSyncTime(" + time + ")");
        }
    }

    @Override
    public IAuthenticator getAuthenticator(int type) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // Type 1 maps to the fingerprint manager and 4 to intelligent scan; any other value falls
        // out of the switch to the IllegalArgumentException.
        switch (type) {
            case 1:
                return FingerprintManager.getInstance();
            case 4:
                return IntelligentScanManager.getInstance();
        }

        throw new IllegalArgumentException("Not supported biometricType");
    }

    @Override
    public long getState(int callerUid, int stateType) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // The state is read from StateChecker for the given stateType and callerUid and returned
        // unchanged as a long.
        return StateChecker.getState(callerUid, stateType);
    }

    @Override
    public boolean hasPassLicense(int callerUid, int operationCode) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // Returns true as soon as any package sharing callerUid has a whitelist entry in
        // AppInfoStorage, without the certificate-hash comparison that ActivateAppInfoCallback
        // makes; an empty package list yields false.
        for (String pkgName : PackageVerifier.getPkgNameList(callerUid)) {
            if (AppInfoStorage.getByPkgName(pkgName) != null) {
                return true;
            }
        }
        PSLog.w(TAG, "caller(" + callerUid + ") is not contains white list");
        return false;
    }

    @Override
    public boolean discardSignPermission(int callerUid) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return PassOperationsV1.discardSignPermission(callerUid);
    }

    @Override
    public boolean discardSignPermissionEx(int callerUid, String parameters) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return PassOperationsV1.discardSignPermissionEx(callerUid, parameters);
    }

    @Override
    public void activateLicense(int callerUid, int operationCode, PassCallback activationResultListener) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // All packages installed under callerUid; the list is empty when none can be resolved for
        // the uid.
        List<String> caller = PackageVerifier.getPkgNameList(callerUid);
        // With no package to check, result 191 is sent at once and no whitelist lookup starts.
        if (caller.isEmpty()) {
            PSLog.e(TAG, "Not support shared user id");
            try {
                activationResultListener.onResult(ResultDataArgs.newBuilder(operationCode, 191).build().toJson());
            } catch (RemoteException e) {
                PSLog.e(TAG, "RemoteException : " + e.getMessage());
            }
            return;
        }

        // Returns before the lookup completes; the result reaches the listener later through
        // ActivateAppInfoCallback.
        WhiteListManager.getAppInfo(new ActivateAppInfoCallback(operationCode, caller, activationResultListener));
    }

    @Override
    public byte[] continuousSign(int callerUid, String packageName, byte[] data, byte[] challenge, String parameters) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return PassOperationsV1.continuousSign(callerUid, packageName, data, challenge, parameters);
    }

    @Override
    public boolean verify(byte[] data, byte[] signature) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return true;
    }

    @Override
    public void revokeCertificate(int callerUid, PassCallback revokeCertificateResultListener, byte[] clientOtp,
                                  int operationCode, String parameters, byte[] data) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassOperationsV1.revokeCertificate(callerUid, revokeCertificateResultListener, clientOtp,
                operationCode, parameters, data);
    }

    @Override
    public void reissueCertificate(int callerUid, PassCallback reissueCertificateResultListener, String subjectDN,
                                   String certificateAlias, String oldCertificateAlias, int operationCode,
                                   String parameters, byte[] data) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassOperationsV1.reissueCertificate(callerUid, reissueCertificateResultListener, subjectDN,
                certificateAlias, oldCertificateAlias, operationCode, parameters, data);
    }

    @Override
    public void authenticateOperation(int callerUid, int operationCode, PassCallback certificateProvisionResultListener,
                                      String certClientSessionId, byte[] data) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // PassOperationsV1.request takes the operation code and session id before callerUid,
        // unlike this method's own parameter order.
        PassOperationsV1.request(operationCode, certClientSessionId, callerUid, certificateProvisionResultListener, data);
    }

    @Override
    public byte[] signEx(int callerUid, byte[] plainData, String certificateAlias) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // PassOperationsV1.sign takes the data first and the uid second, the reverse of this
        // method's parameters.
        return PassOperationsV1.sign(plainData, callerUid, certificateAlias);
    }

    @Override
    public byte[] sign(int callerUid, byte[] plainData) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // Same path as signEx, but a null certificate alias is passed to PassOperationsV1.sign.
        return PassOperationsV1.sign(plainData, callerUid, null);
    }

    @Override
    public int getPassVersion() {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // Fixed version number, returned to any caller that passes the permission check.
        return 40001;
    }

    @Override
    public boolean setPreferredAuthenticator(int callerUid, String type) {
        // Changing authenticator configuration (preferred, registered list, enabling) needs the
        // manager check, while the read-only authenticator lists use USE_PASS.
        PartnerManager.enforceCallingManagerPermission(callerUid);

        return PassAuthenticatorManager.getInstance().setPrefer(type);
    }

    @Override
    public List<String> getSupportedAuthenticators() {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return PassAuthenticatorManager.getInstance().getSupportedAuthenticatorList();
    }

    @Override
    public List<String> getRegisteredAuthenticators(int callerUid) {
        PartnerManager.enforceCallingManagerPermission(callerUid);

        return PassAuthenticatorManager.getInstance().getRegisteredAuthenticatorList();
    }

    @Override
    public boolean enableAuthenticator(int callerUid, String type, boolean setPreferredAuthenticator) {
        PartnerManager.enforceCallingManagerPermission(callerUid);

        return PassAuthenticatorManager.getInstance().enable(type, setPreferredAuthenticator);
    }

    @Override
    public boolean setAuthTypeInAuthenticate(int callerUid, String certClientSessionId) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return PassOperationsV1.setAuthenticatorType(callerUid, certClientSessionId);
    }

    @Override
    public String getStringAux(String info) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // A switch on a String calls info.hashCode(), so a null info throws NullPointerException;
        // keys other than the two below return null.
        switch (info) {
            case "LatestSubjectDN":
                return Info.getLatestSubjectDN(mContext);

            case "LibDigests":
                return Info.getLibDigests();

            default:
                return null;
        }
    }

    @Override
    public int getBiometricPromptType() {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return PassAuthenticatorManager.getInstance().getBiometricPromptType();
    }

    @Override
    public void ocspVerify(int callerUid, PassCallback ocspVerifyResultListener, byte[] nonce, int operationCode,
                           String parameters, String password) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassOperationsV1.ocspVerify(callerUid, ocspVerifyResultListener, nonce, operationCode, parameters, password);
    }

    @Override
    public byte[] getRValue(byte[] certKeyAlias) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return RValueCache.getRValue(certKeyAlias);
    }

    @Override
    public byte[] p7Verify(byte[] p7Verifiable, ParcelFileDescriptor pfd, byte[] plainData) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // The verified plain content comes from P7Verify built on the signed bytes and the
        // descriptor; its length decides the return path below.
        byte[] out = new P7Verify(p7Verifiable, pfd).getPlainData();
        // Content longer than 921600 bytes is not returned: its SHA-256 digest goes into the
        // caller's plainData and an empty array is returned, while content of 921600 bytes or
        // fewer comes back whole and plainData is left untouched.
        if (out.length > 921600) {
            try {
                // plainData must be non-null and no longer than the 32-byte digest, because
                // arraycopy copies plainData.length bytes out of it; a 16-byte buffer, for
                // example, receives only the first 16 digest bytes.
                MessageDigest message = MessageDigest.getInstance("SHA-256");
                message.update(out);
                // Too large to return: hand back its SHA-256 digest in the caller's buffer and an empty result
                System.arraycopy(message.digest(), 0, plainData, 0, plainData.length);

                out = new byte[0];
            } catch (Exception e) {
                // When hashing or copying throws, the failure is only logged and out still holds
                // the full content, so the large data is returned as is.
                KeyUtil.logException(e, new StringBuilder("unknown exception. "), TAG);
            }
        }

        return out;
    }

    @Override
    public void updateCertificate(int callerUid, PassCallback certificateUpdateResultListener,
                                  String certificateAlias, byte[] certificate, String certificateVersion, byte[] data) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassOperationsV1.updateCertificate(callerUid, certificateUpdateResultListener, certificateAlias,
                certificate, certificateVersion, data);
    }

    @Override
    public byte[] p7Sign(int callerUid, String plainDataType, byte[] signerCertificate, byte[] rValue,
                         final String certAlias, boolean isSigned, ParcelFileDescriptor piPfd) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return PassOperationsV1.p7Sign(callerUid, plainDataType, signerCertificate, rValue, certAlias, isSigned,
                piPfd);
    }

    @Override
    public boolean reset(int callerUid, int resetCode) {
        PartnerManager.enforceCallingManagerPermission(callerUid);

        // Only reset codes 80 and 81 clear data, both through DataClear.clearAll; any other code
        // returns false and leaves data in place.
        if (resetCode == 80 || resetCode == 81) {
            return DataClear.clearAll(mContext);
        }
        return false;
    }

    @Override
    public Intent settingOperation(int callerUid, Intent intent) {
        PartnerManager.enforceCallingManagerPermission(callerUid);

        // The Intent handed back is whatever SettingHelper.setSettingsV1 builds from the caller's
        // intent.
        return SettingHelper.setSettingsV1(intent);
    }

    @Override
    public void startPassActivity(int callerUid, int operationCode, String certServerSessionId,
                                  PassCallback certificateOperationResultListener, byte[] data) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // Logs only whether data is present, never its bytes.
        PSLog.i(TAG, "SPA - SC : " + (data != null && data.length != 0 ? "valid" : "invalid"));

        boolean isSamsungAccount = PackageVerifier.isSamsungAccount(callerUid);

        // data becomes the activity group id only when the caller passes PackageVerifier's account
        // check and data is non-empty; for every other caller data is dropped and null is passed
        // on.
        byte[] activityGroupId = null;
        if (isSamsungAccount) {
            PSLog.i(TAG, "SPA - SO");

            if (data != null && data.length > 0) {
                PSLog.i(TAG, "SPA - SC : ACP");
                activityGroupId = data;
            }
        }

        // The account-check result is forwarded too, so PassActivityManager sees the same decision
        // that gated data.
        PassActivityManager.startPassActivity(operationCode, certServerSessionId, certificateOperationResultListener,
                activityGroupId, isSamsungAccount);
    }

    @Override
    public List<String> getCertificates() {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return BaseUtil.getCertificates();
    }

    @Override
    public boolean deleteCertificate(byte[] clientOtp, byte[] data) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return BaseUtil.deleteCertificate(mContext, clientOtp, data);
    }

    @Override
    public void issueCertificate(int callerUid, PassCallback callback, String authMode, String certManagerURL,
                                 String certManagerPubKey, int certReqVersion, String certificateAlias, byte[] data) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassOperationsV1.issueCertificate(callerUid, callback, authMode, certManagerURL,
                certManagerPubKey, certReqVersion, certificateAlias, data);
    }

    @Override
    public boolean initialize() {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);
        boolean isInitialized = false;
        // The checks run in order and the first failing Preconditions.checkState throws
        // IllegalStateException with its message, which the catch logs as a warning and turns into
        // false; an exception from any manager call here is handled the same way. Example: a
        // signed-in account with an empty device key handle stops at the second check and returns
        // false.
        try {
            Preconditions.checkState(SamsungAccountManager.getInstance().isSamsungAccountSignedIn(), "Need Samsung Account Activate!");
            Preconditions.checkState(!TextUtils.isEmpty(KeyStorage.getDeviceKeyHandle()), "Need Pass Application Activate - provision key");
            Preconditions.checkState(SettingHelper.getFlagUserSignUpComplete(), "Need Pass Application Activate");
            Preconditions.checkState(!RefUserManager.getInstance(mContext).isGuestUser(), "Samsung pass can not support guest user");
            // Reached only when all four conditions hold: account signed in, device key handle
            // present, sign-up flag set and not a guest user.
            isInitialized = true;
        } catch (Exception e) {
            PSLog.w(TAG, e.getMessage());
        }
        return isInitialized;
    }

    @Override
    public byte[] generateChallenge(int callerUid) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        return PassOperationsV1.generateChallenge(callerUid);
    }

    @Override
    public void update(PassCallback updateResultListener) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // Returns at once; any outcome reaches the caller only through updateResultListener, which
        // is handed to UpdateManager.beginUpdateSession.
        UpdateManager.beginUpdateSession(updateResultListener);
    }
}
