/*
 * Activates a license for the calling package. After checking the caller, it makes sure server
 * certificates are stored, fetching them first through the base class if needed. It then has
 * LicenseTaOperation sign a challenge over the package name, license type and device ID, and sends
 * an activation request. The reply's signature over license key, policy and the original request
 * bytes is verified against the stored server certificates; only then is the license record stored
 * and the key returned. mRequestPlainData and mClientChallenge are set in activateLicense() and
 * read in onServerComplete(), so the reply must follow activation on the same instance.
 */
package com.samsung.android.authfw.common.license.operation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.license.ILicenseResponseListener;
import com.samsung.android.authfw.common.license.net.AlRequest;
import com.samsung.android.authfw.common.license.net.AlResponse;
import com.samsung.android.authfw.common.license.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.license.net.NetworkOperations;
import com.samsung.android.authfw.common.license.storage.LicenseStorageAccessor;
import com.samsung.android.authfw.common.license.storage.PartnerLicenseInfo;
import com.samsung.android.authfw.common.utils.CommonDevice;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvClientChallenge;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSignWithChallengeResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyWithChallengeResponse;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

  class ActivateLicenseOperation extends LicenseOperation {
    private static final String TAG = ActivateLicenseOperation.class.getSimpleName();
    /**
     * Set from the signing response in activateLicense(); onServerComplete() verifies the server's
     * signature against its challenge bytes.
     */
    private TlvClientChallenge mClientChallenge;
    private final String mLicenseType;
    /**
     * UTF-8 bytes of package name, license type and device ID, joined with no separators; signed
     * for the request and appended again when checking the reply.
     */
    private byte[] mRequestPlainData;

    private class ActivateLicenseNetworkListener implements NetworkOperationResponseListener {
        private ActivateLicenseNetworkListener() {
        }

        /**
         * Forwards the network layer's error code unchanged.
         */
        public void onError(int errorCode) {
            CommonLog.i(ActivateLicenseOperation.TAG, "[2][1] 0x" + Integer.toHexString(errorCode));
            ActivateLicenseOperation.this.sendErrorCode(errorCode);
        }

        public void onResult(String response) {
            CommonLog.i(ActivateLicenseOperation.TAG, "[2][1]");
            CommonLog.v(ActivateLicenseOperation.TAG, "response = " + response);
            ActivateLicenseOperation.this.onServerComplete(response);
        }
    }

    ActivateLicenseOperation(Intent request, int callingUid, ILicenseResponseListener listener) {
        super(request, callingUid, listener);
        this.mLicenseType = request.getStringExtra(LicenseDataKey.KEY_REQUEST_LICENSE_TYPE);
    }

    /**
     * A null keyHandle is passed when no client key handle is stored. A null response or a
     * non-zero status throws RuntimeException, which run() or the cert listener turns into error
     * 255.
     */
    private TlvSignWithChallengeResponse executeClientGenerateChallengeTaCommand(byte[] plainData, byte[] keyHandle) throws RuntimeException {
        TlvSignWithChallengeResponse tlvSignWithChallengeResponse = new LicenseTaOperation().signWithChallenge(generateLicenseAccessToken(), plainData, keyHandle);
        if (tlvSignWithChallengeResponse == null || tlvSignWithChallengeResponse.getTlvStatusCode().getStatusCode() != 0) {
            CommonLog.e(TAG, "sign with challenge fail");
            throw new RuntimeException("TA operation failed");
        }
        return tlvSignWithChallengeResponse;
    }

    // Access token: the Android ID hashed three times with SHA-256
    private byte[] generateLicenseAccessToken() {
        // Fails with NullPointerException "aid is null" if no Android ID is available.
        byte[] aid = Preconditions.checkNotNull(CommonDevice.getAndroidID(AuthFwApp.getAppContext()), "aid is null").getBytes();
        // Each pass feeds the previous digest back in, so the token is always 32 bytes whatever
        // the ID's length.
        for (int i = 0; i < 3; i++) {
            aid = getHash(aid);
        }
        return aid;
    }

    private byte[] getHash(byte[] in) {
        try {
            MessageDigest hash = MessageDigest.getInstance("SHA-256");
            hash.update(in);
            return hash.digest();
        } catch (NoSuchAlgorithmException ex) {
            CommonLog.e(getTag(), "hash failed : " + ex.getMessage());
            throw new RuntimeException(ex);
        }
    }

    /**
     * Stored server certs default to "". The result is true only for a non-null response with
     * status 0; a non-zero status returns false without logging.
     */
    private boolean isValidLicenseKey(byte[] challenge, byte[] plainData, String signature) {
        String serverSubjectCert = LicenseStorageAccessor.getServerSubjectCertForLicenseSign("");
        String serverIssuerCert = LicenseStorageAccessor.getServerIssuerCertForLicenseSign("");
        boolean isValid = false;
        TlvVerifyWithChallengeResponse tlvVerifyWithChallengeResponse = new LicenseTaOperation().verifyWithChallengeCommand(challenge, plainData, signature, serverSubjectCert, serverIssuerCert);
        if (tlvVerifyWithChallengeResponse == null) {
            CommonLog.e(TAG, "verify with challenge fail2");
        } else if (tlvVerifyWithChallengeResponse.getTlvStatusCode().getStatusCode() == 0) {
            isValid = true;
        }
        return isValid;
    }

    private void onServerComplete(String response) {
        try {
            AlResponse alResponse = AlResponse.fromJson(response);
            ByteArrayOutputStream plainData = new ByteArrayOutputStream();
            // The order must match what the server signed: for key "K" and policy "00" the bytes
            // are "K00" followed by mRequestPlainData.
            plainData.write(alResponse.getLicenseKey().getBytes("UTF-8"));
            plainData.write(alResponse.getLicensePolicy().getBytes("UTF-8"));
            plainData.write(this.mRequestPlainData);
            // A failed check falls through to the IllegalStateException, which the catch below
            // reports as 255.
            if (isValidLicenseKey(this.mClientChallenge.getClientChallenge(), plainData.toByteArray(), alResponse.getSignatureResult())) {
                if (storePartnerInfo(alResponse)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(LicenseDataKey.KEY_RESPONSE_ELM_KEY, alResponse.getLicenseKey());
                    // Set only on a fresh activation; the already-activated path in
                    // activateLicense() omits it.
                    bundle.putBoolean(LicenseDataKey.KEY_RESPONSE_FORCE_UPDATE, true);
                    sendResult(bundle);
                    return;
                }
                CommonLog.e(TAG, "Partner license data store fail");
                sendErrorCode(255);
                return;
            }
            throw new IllegalStateException("not valid license key");
        } catch (Exception e) {
            CommonLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    /**
     * Takes certificate 0 as subject and certificate 1 as issuer, all base64-encoded; a list with
     * fewer than two entries throws IndexOutOfBoundsException. The class lock keeps these three
     * writes together against the reads in activateLicense().
     */
    private void storeClientCertsAndKeyHandle(TlvSignWithChallengeResponse response) {
        synchronized (ActivateLicenseOperation.class) {
            byte[] keyHandle = response.getTlvSignWithChallengeKeyHandle().getSignWithChallengeKeyHandle();
            LicenseStorageAccessor.setClientLicenseKeyHandle(BaseEncoding.base64().encode(keyHandle));
            List<TlvCertificate> tlvCertificateList = response.getTlvCertificates();
            LicenseStorageAccessor.setClientSubjectCertForLicenseKeyHandleSign(BaseEncoding.base64().encode(tlvCertificateList.get(0).encode()));
            LicenseStorageAccessor.setClientIssuerCertForLicenseKeyHandleSign(BaseEncoding.base64().encode(tlvCertificateList.get(1).encode()));
        }
    }

    private boolean storePartnerInfo(AlResponse response) {
        CommonLog.v(TAG, "storedPartnerInfo()");
        // The record ties the package and requested type to the server's policy and license key
        // and to the caller's KLM key extra.
        return LicenseStorageAccessor.createLicenseRecords(getClientPkgName(), this.mLicenseType, response.getLicensePolicy(), getRequest().getStringExtra(LicenseDataKey.KEY_REQUEST_KLM_KEY), response.getLicenseKey());
    }

    void activateLicense() {
        // If a record exists and its stored KLM key equals the incoming one, the stored ELM key is
        // returned with no signing or network call; a different key falls through to a new
        // activation.
        PartnerLicenseInfo licenseRecords = LicenseStorageAccessor.getLicenseRecords(getClientPkgName());
        if (licenseRecords != null) {
            CommonLog.i(TAG, "already activated");
            String klmKey = getRequest().getStringExtra(LicenseDataKey.KEY_REQUEST_KLM_KEY);
            if (licenseRecords.getKlmKey().equals(klmKey)) {
                CommonLog.i(TAG, "matched");
                Bundle info = new Bundle();
                info.putString(LicenseDataKey.KEY_RESPONSE_ELM_KEY, licenseRecords.getElmKey());
                sendResult(info);
                return;
            }
        }
        TlvSignWithChallengeResponse signWithChallengeResponse;
        String asymKeyHandle;
        String clientSubjectCert;
        String clientIssuerCert;
        // These are read under the class lock so a concurrent storeClientCertsAndKeyHandle() is
        // not seen half-written.
        synchronized (ActivateLicenseOperation.class) {
            asymKeyHandle = LicenseStorageAccessor.getClientLicenseKeyHandle("");
            clientSubjectCert = LicenseStorageAccessor.getClientSubjectCertForLicenseKeyHandleSign("");
            clientIssuerCert = LicenseStorageAccessor.getClientIssuerCertForLicenseKeyHandleSign("");
        }
        try {
            ByteArrayOutputStream plainData = new ByteArrayOutputStream();
            plainData.write(getClientPkgName().getBytes("UTF-8"));
            plainData.write(this.mLicenseType.getBytes("UTF-8"));
            plainData.write(CommonDevice.getKnoxDeviceId().getBytes("UTF-8"));
            this.mRequestPlainData = plainData.toByteArray();
        } catch (Exception e) {
            CommonLog.e(TAG, "PlainData Exception : " + e.getMessage());
        }
        // If any of the three stored values is empty, a new key is requested with a null handle
        // and its handle and certificates are saved; otherwise the stored handle is decoded and
        // reused.
        if (TextUtils.isEmpty(asymKeyHandle) || TextUtils.isEmpty(clientSubjectCert) || TextUtils.isEmpty(clientIssuerCert)) {
            signWithChallengeResponse = executeClientGenerateChallengeTaCommand(this.mRequestPlainData, null);
            storeClientCertsAndKeyHandle(signWithChallengeResponse);
        } else {
            signWithChallengeResponse = executeClientGenerateChallengeTaCommand(this.mRequestPlainData, BaseEncoding.base64().decode(asymKeyHandle));
        }
        this.mClientChallenge = signWithChallengeResponse.getTlvClientChallenge();
        // The whole encoded challenge TLV is sent as base64, not just its raw challenge bytes.
        String challenge = BaseEncoding.base64().encode(this.mClientChallenge.encode());
        String signature = BaseEncoding.base64().encode(signWithChallengeResponse.getTlvSignature().getSignature());
        // Re-read because storeClientCertsAndKeyHandle() may have just replaced them.
        synchronized (ActivateLicenseOperation.class) {
            clientIssuerCert = LicenseStorageAccessor.getClientIssuerCertForLicenseKeyHandleSign("");
            clientSubjectCert = LicenseStorageAccessor.getClientSubjectCertForLicenseKeyHandleSign("");
        }
        AlRequest alRequest = AlRequest.newBuilder(getClientPkgName(), this.mLicenseType, CommonDevice.getKnoxDeviceId(), challenge, clientIssuerCert, clientSubjectCert, signature).build();
        NetworkOperations.createOperation(2, new ActivateLicenseNetworkListener(), alRequest).sendRequest();
    }

    String getTag() {
        return TAG;
    }

    /**
     * Called by the base class after the server certificates are fetched and stored; it resumes
     * the activation.
     */
    void onCertServerComplete() {
        activateLicense();
    }

    /**
     * Runs on the executor thread started by start(). Any exception from the checks or from
     * activateLicense() is reported as error 255.
     */
    public void run() {
        try {
            CommonLog.i(TAG, "[2][0]");
            Preconditions.checkArgument(!TextUtils.isEmpty(getClientPkgName()), "clientPkgName is invalid");
            Preconditions.checkArgument(isValidCallerPkgName(), "clientPkgName is invalid");
            Preconditions.checkArgument(!TextUtils.isEmpty(this.mLicenseType), "licenseType is invalid");
            if (hasServerCert()) {
                activateLicense();
            } else {
                getServerCert();
            }
        } catch (Exception e) {
            CommonLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
}
