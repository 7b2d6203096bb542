/*
 * Exposes the partner-facing pass binder interface and forwards nearly every call to an
 * IPartnerOperation, adding the binder caller's uid (and for getState also the pid) where the
 * target method takes one. Each call first runs getPassPartnerService. It picks a relay
 * implementation when the platform is at TIRAMISU or later, or when the migration content provider
 * reports that migration is done, and otherwise a local PartnerOperation. Each of the two is
 * created once and then reused. The signInOperation, ticketOperation and deprecated DSV entry
 * points never delegate and always throw.
 */
package com.samsung.android.authfw.pass;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.pass.authenticator.IAuthenticator;
import com.samsung.android.authfw.pass.authenticator.IFaceprintManager;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.service.IPassAuthenticate;
import com.samsung.android.authfw.pass.service.ISCloudSyncService;
import com.samsung.android.pass.PassCallback;
import com.samsung.android.pass.PassServiceStub;

import java.util.List;

public class PassPartnerOperation extends PassServiceStub {
    private final String TAG = PassPartnerOperation.class.getSimpleName();

    /**
     * Created lazily by the first call that finds migration not done, then reused by later such
     * calls.
     */
    private IPartnerOperation mPassPartnerOperation = null;
    /**
     * Created lazily by the first call that finds migration done, from the context and the service
     * PassInjection supplies, then reused.
     */
    private IPartnerOperation mPassPartnerRelayOperation = null;
    private final Context mContext;

    public PassPartnerOperation(Context context) {
        // Registers this object as the local implementation for the IPassService descriptor, so an
        // in-process queryLocalInterface with that descriptor gets this instance instead of a
        // proxy.
        attachInterface(this, "com.samsung.android.pass.IPassService");
        mContext = context;
    }

    /**
     * The choice is made on every call rather than once, so below TIRAMISU each forwarded call
     * also makes a content provider call. If migration reports false and later true, calls switch
     * from the local PartnerOperation to the relay, and both cached objects stay allocated.
     */
    private IPartnerOperation getPassPartnerService() {
        // The || short-circuits, so at TIRAMISU or later the migration provider is never called.
        boolean isMigrated =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || startMigrationIfNeed();
        PSLog.i(TAG, "Start Pass Service isMigrated : " + isMigrated);

        if (isMigrated) {
            if (mPassPartnerRelayOperation == null) {
                mPassPartnerRelayOperation = new PartnerOperationRelay(mContext, PassInjection.getSamsungPassService());
            }
            return mPassPartnerRelayOperation;
        } else {
            if (mPassPartnerOperation == null) {
                mPassPartnerOperation = new PartnerOperation(mContext);
            }
            return mPassPartnerOperation;
        }
    }

    /**
     * Asks the migration content provider to run its startMigration method and reports whether the
     * returned bundle says migration is done. Returns false in three cases: the provider answers
     * with no bundle, the bundle lacks the isMigrated key (getBoolean's default), or
     * ContentResolver.call throws IllegalArgumentException because no provider is registered for
     * the authority. Other exceptions from the call propagate to the binder caller.
     */
    private boolean startMigrationIfNeed() {
        final String METHOD_START_MIGRATION = "startMigration";
        final String KEY_IS_MIGRATED = "isMigrated";
        final Uri AUTHORITY_URI = Uri.parse("content://com.samsung.android.samsungpass.migration");

        BaseBundle resultBundle = null;
        boolean isMigrated = false;

        try {
            // ContentResolver.call is synchronous, so whatever the provider does for
            // startMigration runs before the partner call can proceed.
            resultBundle = mContext.getContentResolver()
                    .call(AUTHORITY_URI, METHOD_START_MIGRATION, null, null);
            // A null bundle leaves isMigrated false, which sends the caller to the local
            // PartnerOperation.
            if (resultBundle != null) {
                isMigrated = resultBundle.getBoolean(KEY_IS_MIGRATED);
            }
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "IllegalArgumentException");
        }

        return isMigrated;
    }

    /**
     * The operations each implementation must provide. Compared with the binder methods, most take
     * the caller's uid as an extra first argument, because the uid is read here on the binder
     * thread before the call reaches the implementation.
     */
    public interface IPartnerOperation {
        void activateLicense(int callingUid, int type, PassCallback callback);
        void authenticateOperation(int callingUid, int type, PassCallback callback, String packageName, byte[] authenticateData);
        byte[] continuousSign(int callingUid, String alias, byte[] salt, byte[] data, String spongeKeyType);
        byte[] decrypt(int callingUid, byte[] key, byte[] iv, String spongeKeyType, byte[] encryptedData);
        boolean deleteCertificate(byte[] tokenId, byte[] tokenSignature);
        boolean discardSignPermission(int callingUid);
        boolean discardSignPermissionEx(int callingUid, String alias);
        boolean enableAuthenticator(int callingUid, String authTypeString, boolean hasGuideline);
        byte[] encrypt(byte[] data);
        byte[] generateChallenge(int callingUid);
        IAuthenticator getAuthenticator(int type);
        int getBiometricPromptType();
        List<String> getCertificates();
        List<String> getEnabledAuthenticators(int callingUid);
        List<String> getEnrolledAuthenticators();
        IFaceprintManager getFaceprintManager();
        byte[] getNonce(int callingUid, byte[] externalNonce, String spongeKeyType);
        IPassAuthenticate getPassAuthenticate(int callingUid);
        int getPassVersion();
        byte[] getRValue(byte[] nonce);
        List<String> getRegisteredAuthenticators(int callingUid);
        ISCloudSyncService getSCloudSyncService(int callingUid);
        long getState(int callingUid, int callingPid);
        String getStringAux(String key);
        List<String> getSupportedAuthenticators();
        boolean hasPassLicense(int callingUid, int type);
        boolean initialize();
        void issueCertificate(int callingUid, PassCallback callback, String serviceTokenId, String serviceTokenType, String serviceTokenIssuer, int csrLength, String algorithm, byte[] csr);
        void ocspVerify(int callingUid, PassCallback callback, byte[] tokenData, int responderType, String responder, String certificateSerialNumber);
        byte[] p7Sign(int callingUid, String alias, byte[] salt, byte[] data, String spongeKeyType, boolean displayPopup, ParcelFileDescriptor parcelFileDescriptor);
        byte[] p7Verify(byte[] signature, ParcelFileDescriptor parcelFileDescriptor, byte[] salt);
        void reissueCertificate(int callingUid, PassCallback callback, String certificateSerialNumber, String serviceTokenType, String serviceTokenIssuer, int reissueDate, String spongeKeyType, byte[] authenticationData);
        boolean reset(int callingUid, int type);
        void revokeCertificate(int callingUid, PassCallback callback, byte[] tokenSignature, int authStatus, String certificateSerialNumber, byte[] tokenId);
        boolean setAuthTypeInAuthenticate(int callingUid, String authType);
        boolean setPreferredAuthenticator(int callingUid, String authType);
        Intent settingOperation(int callingUid, Intent intent);
        byte[] sign(int callingUid, byte[] data);
        byte[] signEx(int callingUid, byte[] data, String alias);
        void startPassActivity(int callingUid, int requestCode, String action, PassCallback callback, byte[] data);
        void update(PassCallback callback);
        void updateCertificate(int callingUid, PassCallback callback, String tokenId, byte[] authenticationData, String sha256RSAWithTokenId, byte[] randomKey);
        boolean verify(byte[] data, byte[] signature);
    }

    @Override
    public void activateLicense(int type, PassCallback callback) {
        // Binder.getCallingUid reports the remote caller only while this incoming transaction is
        // being handled, so it is captured here and passed down as a plain int.
        getPassPartnerService().activateLicense(Binder.getCallingUid(), type, callback);
    }

    @Override
    public void authenticateOperation(int result, PassCallback callback, String authType,
                                      byte[] msg) {
        // The caller's uid is prepended; the remaining four arguments are passed through in the
        // same order.
        getPassPartnerService().authenticateOperation(Binder.getCallingUid(), result, callback, authType,
                msg);
    }

    @Override
    public byte[] continuousSign(String alias, byte[] salt, byte[] data,
                                           String spongeKeyType) {
        // Same uid-prepending pattern; the implementation's result bytes go back to the binder
        // caller unchanged.
        return getPassPartnerService().continuousSign(Binder.getCallingUid(), alias, salt, data,
                spongeKeyType);
    }

    @Override
    public byte[] decrypt(byte[] key, byte[] iv, String spongeKeyType, byte[] encrypted) {
        return getPassPartnerService().decrypt(Binder.getCallingUid(), key, iv, spongeKeyType, encrypted);
    }

    @Override
    public boolean deleteCertificate(byte[] tokenId, byte[] tokenSignature) {
        // No caller identity is forwarded here, so the implementation sees only the token id and
        // signature.
        return getPassPartnerService().deleteCertificate(tokenId, tokenSignature);
    }

    @Override
    public boolean discardSignPermission() {
        // Only the caller's uid is forwarded, so the implementation can act solely on the calling
        // app's state.
        return getPassPartnerService().discardSignPermission(Binder.getCallingUid());
    }

    @Override
    public boolean discardSignPermissionEx(String alias) {
        return getPassPartnerService().discardSignPermissionEx(Binder.getCallingUid(), alias);
    }

    @Override
    public boolean enableAuthenticator(String authType, boolean isEnabled) {
        return getPassPartnerService().enableAuthenticator(Binder.getCallingUid(), authType, isEnabled);
    }

    @Override
    public byte[] encrypt(byte[] plainData) {
        // Only the plain data is forwarded; the implementation receives no uid for this call.
        return getPassPartnerService().encrypt(plainData);
    }

    @Override
    public byte[] generateChallenge() {
        return getPassPartnerService().generateChallenge(Binder.getCallingUid());
    }

    @Override
    public IAuthenticator getAuthenticator(int type) {
        // No uid is forwarded; the IAuthenticator the implementation returns is handed back as is.
        return getPassPartnerService().getAuthenticator(type);
    }

    @Override
    public int getBiometricPromptType() {
        return getPassPartnerService().getBiometricPromptType();
    }

    @Override
    public List<String> getCertificates() {
        return getPassPartnerService().getCertificates();
    }

    @Override
    public List<String> getEnabledAuthenticators() {
        // Passes the caller's uid so the returned list can differ per calling app, unlike
        // getEnrolledAuthenticators and getSupportedAuthenticators, which take none.
        return getPassPartnerService().getEnabledAuthenticators(Binder.getCallingUid());
    }

    @Override
    public List<String> getEnrolledAuthenticators() {
        return getPassPartnerService().getEnrolledAuthenticators();
    }

    @Override
    public IFaceprintManager getFaceprintManager() {
        return getPassPartnerService().getFaceprintManager();
    }

    @Override
    public byte[] getNonce(byte[] encPublicKey, String spongeKeyType) {
        return getPassPartnerService().getNonce(Binder.getCallingUid(), encPublicKey, spongeKeyType);
    }

    @Override
    public IPassAuthenticate getPassAuthenticate() {
        return getPassPartnerService().getPassAuthenticate(Binder.getCallingUid());
    }

    @Override
    public int getPassVersion() {
        return getPassPartnerService().getPassVersion();
    }

    @Override
    public byte[] getRValue(byte[] nonce) {
        return getPassPartnerService().getRValue(nonce);
    }

    @Override
    public List<String> getRegisteredAuthenticators() {
        return getPassPartnerService().getRegisteredAuthenticators(Binder.getCallingUid());
    }

    @Override
    public ISCloudSyncService getSCloudSyncService() {
        return getPassPartnerService().getSCloudSyncService(Binder.getCallingUid());
    }

    @Override
    public long getState() {
        // The only forwarded call that also reads Binder.getCallingPid, so the implementation
        // receives both the caller's uid and its pid.
        return getPassPartnerService().getState(Binder.getCallingUid(), Binder.getCallingPid());
    }

    @Override
    public String getStringAux(String key) {
        return getPassPartnerService().getStringAux(key);
    }

    @Override
    public List<String> getSupportedAuthenticators() {
        return getPassPartnerService().getSupportedAuthenticators();
    }

    @Override
    public boolean hasPassLicense(int type) {
        // The caller's uid is paired with the license type; the boolean comes straight from the
        // implementation.
        return getPassPartnerService().hasPassLicense(Binder.getCallingUid(), type);
    }

    @Override
    public boolean initialize() {
        return getPassPartnerService().initialize();
    }

    @Override
    public void issueCertificate(PassCallback callback, String serviceTokenId, String serviceTokenType,
                                 String serviceTokenIssuer, int csrLength, String spongeKeyType, byte[] authenticationData) {
        getPassPartnerService().issueCertificate(Binder.getCallingUid(), callback, serviceTokenId, serviceTokenType,
                serviceTokenIssuer, csrLength, spongeKeyType, authenticationData);
    }

    @Override
    public void ocspVerify(PassCallback callback, byte[] tokenData, int responderType,
                           String responder, String certificateSerialNumber) {
        getPassPartnerService().ocspVerify(Binder.getCallingUid(), callback, tokenData, responderType,
                responder, certificateSerialNumber);
    }

    @Override
    public byte[] p7Sign(String alias, byte[] salt, byte[] data, String spongeKeyType,
                         boolean isHighExecutable, ParcelFileDescriptor outputFd) {
        // The uid is prepended and the six remaining arguments, including the output descriptor,
        // follow in their original order.
        return getPassPartnerService().p7Sign(Binder.getCallingUid(), alias, salt, data, spongeKeyType,
                isHighExecutable, outputFd);
    }

    @Override
    public byte[] p7Verify(byte[] certificate, ParcelFileDescriptor inputFd, byte[] signedData) {
        return getPassPartnerService().p7Verify(certificate, inputFd, signedData);
    }

    @Override
    public void reissueCertificate(PassCallback callback, String certificateSerialNumber, String serviceTokenType,
                                   String serviceTokenIssuer, int reissueCount, String spongeKeyType, byte[] authenticationData) {
        getPassPartnerService().reissueCertificate(Binder.getCallingUid(), callback, certificateSerialNumber,
                serviceTokenType, serviceTokenIssuer, reissueCount, spongeKeyType, authenticationData);
    }

    @Override
    public boolean reset(int flag) {
        // The reset flag travels with the caller's uid; no local state here is cleared.
        return getPassPartnerService().reset(Binder.getCallingUid(), flag);
    }

    @Override
    public void revokeCertificate(PassCallback callback, byte[] tokenId, int revokeReason, String certificateSerialNumber, byte[] salt) {
        getPassPartnerService().revokeCertificate(Binder.getCallingUid(), callback, tokenId, revokeReason,
                certificateSerialNumber, salt);
    }

    @Override
    public boolean setAuthTypeInAuthenticate(String authType) {
        return getPassPartnerService().setAuthTypeInAuthenticate(Binder.getCallingUid(), authType);
    }

    @Override
    public boolean setPreferredAuthenticator(String authType) {
        return getPassPartnerService().setPreferredAuthenticator(Binder.getCallingUid(), authType);
    }

    @Override
    public Intent settingOperation(Intent intent) {
        // The intent is forwarded with the caller's uid, and the implementation's returned Intent,
        // possibly a different object, goes back to the caller.
        return getPassPartnerService().settingOperation(Binder.getCallingUid(), intent);
    }

    @Override
    public byte[] sign(byte[] challenge) {
        return getPassPartnerService().sign(Binder.getCallingUid(), challenge);
    }

    @Override
    public byte[] signEx(byte[] data, String alias) {
        return getPassPartnerService().signEx(Binder.getCallingUid(), data, alias);
    }

    @Override
    public void signInOperation(Intent intent, PassCallback callback) {
        // Throws AssertionError, which is an Error rather than an Exception, so catch blocks for
        // Exception do not stop it, and no implementation is consulted.
        throw new AssertionError("Deprecated API - signInOperation");
    }

    @Override
    public void startPassActivity(int requestCode, String action, PassCallback callback, byte[] data) {
        getPassPartnerService().startPassActivity(Binder.getCallingUid(), requestCode, action, callback, data);
    }

    @Override
    public void ticketOperation(int result, PassCallback callback, String message) {
        // Throws without calling getPassPartnerService, so the migration check does not run for
        // this call either.
        throw new UnsupportedOperationException("ticketOperation is unsupported");
    }


    @Override
    public void update(PassCallback callback) {
        getPassPartnerService().update(callback);
    }

    @Override
    public void deprecated_initDSV() {
        // Like the other two deprecated DSV methods, throws AssertionError with the method name as
        // its message and never reaches an implementation.
        throw new AssertionError("deprecated_initDSV");
    }

    @Override
    public void deprecated_openDSVInputView() {
        throw new AssertionError("deprecated_openDSVInputView");
    }

    @Override
    public void deprecated_setDSVData() {
        throw new AssertionError("deprecated_setDSVData");
    }

    @Override
    public void updateCertificate(PassCallback callback, String tokenId, byte[] authenticationData, String sha256RSAWithTokenId, byte[] randomKey) {
        // The uid is prepended and the four remaining arguments follow in their original order.
        getPassPartnerService().updateCertificate(Binder.getCallingUid(), callback, tokenId, authenticationData,
                sha256RSAWithTokenId, randomKey);
    }

    @Override
    public boolean verify(byte[] challenge, byte[] signedData) {
        // Both arrays are forwarded without a uid, so verification does not depend on which app
        // calls.
        return getPassPartnerService().verify(challenge, signedData);
    }
}
