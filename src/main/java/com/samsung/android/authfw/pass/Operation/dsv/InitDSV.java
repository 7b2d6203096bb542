/*
 * Verifies a server-issued auth token for the caller's uid and, if that works, stores the
 * resulting verify token with the uid's key info; a second entry point checks readiness by signing
 * random bytes. initDSV takes the pending OperationArgs for mUid from the AuthenticateManager
 * singleton and passes them to tryStoreAuthVerifyToken, which calls verifyAuthAuthToken. It then
 * clears the token fields and removes the args, whatever the outcome. Results are int codes: 0 on
 * success and a fixed value for each kind of failure.
 */
package com.samsung.android.authfw.pass.Operation.dsv;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAuthAuthToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvServerAuthAuthTokenAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSignature;
import com.samsung.android.authfw.pass.Operation.authenticate.AuthenticateManager;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.authfw.pass.Operation.authenticate.helper.SignatureHelper;
import com.samsung.android.authfw.pass.Operation.authenticate.helper.TokenVerifyHelper;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.pass.storage.db.KeyInfo;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class InitDSV {
    private static final String TAG = InitDSV.class.getSimpleName();

    private final Context mContext;
    /**
     * Selects both the pending OperationArgs and the KeyInfo record this instance works on.
     */
    private int mUid;
    /**
     * Passed unchanged to SignatureHelper.sign; only isDSVInitialized uses it.
     */
    private String mArgs;

    public InitDSV(Context context, int uid, String args) {
        mContext = context;
        mUid = uid;
        mArgs = args;
    }

    /**
     * Returns true only when aop requires the verify token, verification yields a non-empty token
     * and KeyInfoStorage.update reports success. A false result covers every other case, including
     * when no token is required.
     */
    private boolean tryStoreAuthVerifyToken(OperationArgs aop) {
        if (SignatureHelper.isNonVolatileFidoAuthVerifyTokenRequired(mContext, aop)) {
            byte[] avt = verifyAuthAuthToken(aop);
            if (avt != null && avt.length != 0) {
                return KeyInfoStorage.update(aop, avt);
            }
            PSLog.e(TAG, "avt is invalid");
            return false;
        }
        return false;
    }

    /**
     * Builds a server assertion from the auth token, its signature and two stored certificates,
     * then has TokenVerifyHelper check it against a nonce bound to this uid's key. Each failed
     * step logs and returns an empty array, which tryStoreAuthVerifyToken treats as failure.
     */
    private byte[] verifyAuthAuthToken(OperationArgs aop) {
        // Unlike the later steps, these checks throw IllegalArgumentException instead of returning
        // an empty array.
        Preconditions.checkArgument(aop.getSamsungEventId().length() > 0);
        Preconditions.checkArgument(aop.getSvcEventId().length() > 0);
        Preconditions.checkArgument(aop.getFidoAuthAuthToken() != null && aop.getFidoAuthAuthToken().length > 0);
        Preconditions.checkArgument(aop.getFidoAuthAuthTokenSignature() != null && aop.getFidoAuthAuthTokenSignature().length > 0);

        // The key handle stored for this uid ties the continuous nonce to one registered key.
        KeyInfo mki = KeyInfoStorage.get(mUid, aop);
        if (mki == null) {
            PSLog.e(TAG, "mki is null");
            return new byte[0];
        }
        byte[] akkh = Encoding.Base64.decode(mki.getKeyHandle());
        if (akkh == null || akkh.length == 0) {
            PSLog.e(TAG, "akkh is null");
            return new byte[0];
        }

        byte[] hakkh = Encoding.hash(akkh);
        if (hakkh == null || hakkh.length == 0) {
            PSLog.e(TAG, "hakkh is null");
            return new byte[0];
        }

        // The nonce hashes the two event ids joined as text; for example, ids "A1" and "B2" hash
        // the UTF-8 bytes of "A1B2". A digest of any length other than 32 bytes is rejected.
        String fullNonceStr = aop.getSamsungEventId() + aop.getSvcEventId();
        byte[] fullNonce = Encoding.hash(fullNonceStr.getBytes(Charset.forName("UTF-8")));
        if (fullNonce == null || fullNonce.length != 32) {
            PSLog.e(TAG, "fullNonce is null");
            return new byte[0];
        }
        TlvNonce nonce = TlvNonce.newBuilder(fullNonce).build();

        // Hashes three caller fields concatenated in this order; a different order gives a
        // different digest.
        String accessTokenStr = aop.getAppCertHash() + aop.getPartnerGroupId() + aop.getSvcUserId();
        byte[] accessToken = Encoding.hash(accessTokenStr.getBytes(Charset.forName("UTF-8")));
        if (accessToken == null || accessToken.length == 0) {
            PSLog.e(TAG, "accessToken is null");
            return new byte[0];
        }

        // accessToken is copied at offset 0 and hakkh directly after it, so two 32-byte digests
        // fill the 64-byte buffer exactly; the whole buffer is then hashed into the continuous
        // nonce.
        byte[] continuousNonceInput = new byte[64];
        System.arraycopy(accessToken, 0, continuousNonceInput, 0, accessToken.length);
        System.arraycopy(hakkh, 0, continuousNonceInput, accessToken.length, hakkh.length);

        byte[] continuousNonce = Encoding.hash(continuousNonceInput);
        if (continuousNonce == null || continuousNonce.length != 32) {
            PSLog.e(TAG, "continuousNonce is null");
            return new byte[0];
        }

        TlvAuthAuthToken authAuthToken = TlvAuthAuthToken.newBuilder(aop.getFidoAuthAuthToken()).build();
        TlvSignature signature = TlvSignature.newBuilder(aop.getFidoAuthAuthTokenSignature()).build();

        PSLog.v(TAG, "serverCert = " + SettingStorage.getServerCert());
        PSLog.v(TAG, "serviceRootCert = " + SettingStorage.getServiceRootCert());

        // The server cert is added before the service root cert. Both are stored as Base64 and
        // decoded here; Guava's decoder throws IllegalArgumentException on malformed input.
        List<TlvCertificate> certs = new ArrayList<>();
        certs.add(TlvCertificate.newBuilder(BaseEncoding.base64().decode(SettingStorage.getServerCert())).build());
        certs.add(TlvCertificate.newBuilder(BaseEncoding.base64().decode(SettingStorage.getServiceRootCert())).build());

        TlvServerAuthAuthTokenAssertion assertion = TlvServerAuthAuthTokenAssertion.newBuilder(nonce, authAuthToken, signature, certs).build();
        byte[] encodedAssertion = assertion.encode();
        // The continuous nonce travels beside the encoded assertion, not inside it. Whatever this
        // returns is what gets stored as the verify token.
        return TokenVerifyHelper.verifyAuthAuthToken(encodedAssertion, continuousNonce);
    }

    /**
     * Synchronized, so calls on this instance run one at a time. Returns 100 without touching the
     * args when SPen isn't supported, 98 when no args are pending, 255 when storing the token
     * fails, and 0 otherwise.
     */
    public synchronized int initDSV() {
        if (!Feature.isSupportSPen()) {
            return 100;
        }

        OperationArgs aop = AuthenticateManager.getInstance().getOperationArgs(mUid);
        if (aop == null) {
            PSLog.w(TAG, "getting aop fail");
            return 98;
        }

        int nResult = 0;
        if (!tryStoreAuthVerifyToken(aop)) {
            PSLog.e(TAG, "avt store fail");
            nResult = 255;
        }

        // The token fields are nulled before removal, so any other holder of this same object no
        // longer sees the tokens. Removal happens on both success and failure.
        if (aop != null) {
            aop.setFidoAuthAuthToken(null);
            aop.setFidoAuthAuthTokenSignature(null);
            aop.setFidoAuthVerifyToken(null);
            AuthenticateManager.getInstance().removeOperationArgs(mUid);
        }
        return nResult;
    }

    /**
     * Signs 32 fresh random bytes with the uid's key as a probe. The signature is thrown away;
     * only whether it came back non-empty matters, giving 0 or 99.
     */
    public int isDSVInitialized() {
        SecureRandom random = new SecureRandom();
        byte[] data = new byte[32];
        random.nextBytes(data);
        byte[] signData = SignatureHelper.sign(mContext, data, mUid, mArgs);
        if (signData == null || signData.length == 0) {
            PSLog.e(TAG, "dummy sign was failed");
            return 99;
        }
        return 0;
    }
}
