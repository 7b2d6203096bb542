/*
 * Signs caller data with a key held in the trusted execution environment, but only when the
 * additional-data JSON selects certificate scheme 2 and key scheme 2. getSignature checks that
 * JSON first. It then loads the stored key record for the app group, app hash, service user and
 * auth type, and that record must already hold an auth token. A 32-byte nonce is built from hashes
 * of the identity strings and of the certificate's wrapped private key, and a signer is then
 * driven through its steps. Failures it checks for are logged and returned as an empty array
 * rather than thrown.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import android.util.Base64;

import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.authfw.pass.storage.db.KeyInfo;

import java.io.IOException;
import java.nio.charset.Charset;

public class ContinuousSign {

    private static final String TAG = "ContinuousSign";

    /**
     * Every input is fixed at construction, and getSignature only reads these fields, so repeated
     * calls work from the same values.
     */
    private final byte[] mPlainData;
    private final byte[] mCertificate;
    private final String mAppGroupId;
    private final String mAppHash;
    private final String mSvcUserId;
    private final String mAuthType;
    private final String mAdditionalData;


    public ContinuousSign(byte[] plainData, byte[] certificate, String appGroupID, String hash, String svcUserID, String authType, String additionalData) {
        mPlainData = plainData;
        mCertificate = certificate;
        mAppGroupId = appGroupID;
        mAppHash = hash;
        mSvcUserId = svcUserID;
        mAuthType = authType;
        mAdditionalData = additionalData;
    }


    /**
     * Synchronized on the instance, so concurrent calls on one object run one at a time. Returns
     * the raw signature bytes, or an empty array when any check or the signer fails.
     */
    public synchronized byte[] getSignature() {
        PSLog.i(TAG, "csi");
        AdditionalData ad;
        int csc;
        int keyScheme = 0;

        if (mAdditionalData == null || mAdditionalData.length() == 0) {
            PSLog.e(TAG, "additionalData is invalid");
            return new byte[0];
        }

        try {
            // The parser signals malformed JSON with IllegalArgumentException or
            // NullPointerException, and either one becomes an empty result.
            ad = AdditionalData.fromJson(mAdditionalData);
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.e(TAG, "additionalData is invalid 2");
            return new byte[0];
        }

        if (!KeyScheme.contains(ad.getKeyScheme())) {
            PSLog.e(TAG,"not supported key scheme");
            return new byte[0];
        }

        // A certificate scheme that is not a decimal integer leaves csc at 0, and the next check
        // rejects it, because only 2 passes.
        csc = 0;
        try {
            csc = Integer.valueOf(ad.getCertificateScheme());
        } catch (NumberFormatException ignored) {
        }

        if (csc != 2) {
            PSLog.e(TAG, "not supported certificate scheme");
            return new byte[0];
        }

        // The same fallback applies here: a non-numeric key scheme stays 0 and fails the checks
        // below.
        try {
            keyScheme = Integer.valueOf(ad.getKeyScheme());
        } catch (NumberFormatException ignored) {
        }

        // Rejects any value with both the 1 and 2 bits set, such as 3 or 7. Of the values that
        // remain, only exactly 2 gets past the next check.
        if ((keyScheme & 2) == 2 && (keyScheme & 1) == 1) {
            PSLog.e(TAG, "keyScheme is invalid 2");
            return new byte[0];
        }

        if (keyScheme != 2) {
            PSLog.e(TAG, "sign continuous 1");
            return new byte[0];
        }

        KeyInfo mkif = KeyInfoStorage.get(mAppGroupId, mAppHash, mSvcUserId, mAuthType);
        if (mkif == null) {
            PSLog.e(TAG, "mkif is null");
            return new byte[0];
        }

        // A stored auth token is required. It is Base64-decoded into the auth verify token that is
        // handed to the signer.
        if (mkif.getAuthToken() == null) {
            PSLog.e(TAG, "can not use continuous sign without full sign");
            return new byte[0];
        }
        String accessToken = mkif.getAuthToken();
        byte[] avt = Encoding.Base64.decode(accessToken);
        if (avt == null || avt.length == 0) {
            PSLog.e(TAG, "avt is invalid");
            return new byte[0];
        }

        // The identity hash covers appHash, then appGroupId, then svcUserId, concatenated as
        // UTF-8. Reordering them changes the nonce and therefore the signature.
        byte[] hkh = Encoding.hash((mAppHash + mAppGroupId + mSvcUserId).getBytes(Charset.forName("UTF-8")));

        if (hkh == null || hkh.length == 0) {
            PSLog.e(TAG, "accessToken is null");
            return new byte[0];
        }

        BaseTeePrivateKey btpKey = BaseUtil.getWrappedPrivateKey(mCertificate);
        if (btpKey == null) {
            PSLog.e(TAG, "btpKey is null");
            return new byte[0];
        }
        byte[] hashkkh = Encoding.hash(btpKey.getWrappedPrivateKey());
        if (hashkkh == null || hashkkh.length == 0) {
            PSLog.e(TAG, "hashkkh is null");
            return new byte[0];
        }

        // The buffer holds the two hashes back to back. With 32-byte hashes, the identity hash
        // fills offsets 0 to 31 and the key hash fills 32 to 63, which exactly fills the 64 bytes.
        byte[] nonceData = new byte[64];
        System.arraycopy(hkh, 0, nonceData, 0, hkh.length);
        System.arraycopy(hashkkh, 0, nonceData, hkh.length, hashkkh.length);
        byte[] nonce = Encoding.hash(nonceData);

        // Only a 32-byte nonce is passed on to the signer.
        if (nonce == null || 32 != nonce.length) {
            PSLog.e(TAG, "nonce is null");
            return new byte[0];
        }

        byte[] signature;
        try {
            // The certificate is parsed twice: once here for the raw public key, and again in
            // engineInit for the wrapped private key.
            BaseTeeSigner baseTeeSigner = new BaseTeeSigner("SHA256withRSA", BaseUtil.getRawPublicKey(mCertificate), nonce, avt);
            baseTeeSigner.engineInit(BaseUtil.getWrappedPrivateKey(mCertificate));
            baseTeeSigner.engineUpdate(mPlainData);
            baseTeeSigner.setKeyPolicy(PolicyScheme.newBuilder().setKeyTypeContinuous().build().getPolicy());
            signature = baseTeeSigner.engineSign();

            if (signature == null || signature.length == 0) {
                PSLog.e(TAG, "signature is null");
                // engineDoFinal also runs on the empty-signature path, so the signer is finished
                // on both outcomes.
                baseTeeSigner.engineDoFinal();
                return new byte[0];
            }

            baseTeeSigner.engineDoFinal();
        } catch (IllegalArgumentException | IOException | UnsupportedOperationException | NullPointerException e) {
            PSLog.e(TAG, "sign fail." + e.getMessage());
            return new byte[0];
        }
        PSLog.d(TAG, "signature:" + Base64.encodeToString(signature, 2));

        return signature;
    }
}
