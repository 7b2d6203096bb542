/*
 * Implements the library's SpassHandler callbacks with TEE-backed keys. generateKeyPair creates a
 * BaseTeeKeyPair from the algorithm, nonce and auth verify token and returns its RSA public key
 * spec. sign then signs with that pair, or with a previously registered key when the certId
 * matches the one given to setPrevCertInfo. generateKeyPair must run before sign, and before
 * getRawWrappedPrivateKey, which reads the same pair.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Zenbevex;

import com.samsung.android.authfw.pass.Operation.Cmp.BaseTeeKeyPair;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseTeePrivateKey;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseTeeSigner;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.zenbevex.fido.spass.SpassException;
import com.zenbevex.fido.spass.SpassHandler;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

/**
 * Zenbevex 과 연동을 위한 SpassHandler 구현 클래스
 */
class SpassAuthFwHandler implements SpassHandler {
    private final static String TAG = SpassAuthFwHandler.class.getSimpleName();

    private final String mAlgorithm;
    private final byte[] mNonce;
    private final byte[] mAuthVerifyToken;

    /**
     * This field is null until generateKeyPair runs, and each call replaces it with a new pair.
     */
    private BaseTeeKeyPair mSamsungKeyPair;

    // 서명할 때 certId 를 이전 certId 와 비교
    private byte[] mPrevCertId;
    /**
     * Key and public key used by sign when the requested certId equals mPrevCertId; they are set
     * together by setPrevCertInfo.
     */
    private BaseTeePrivateKey mPrevRawWrappedPrivateKey;
    private byte[] mPrevRawPublicKey;

    public SpassAuthFwHandler(String algorithm,
                              byte[] nonce,
                              byte[] authVerifyToken) {
        mAlgorithm = algorithm;
        mNonce = nonce;
        mAuthVerifyToken = authVerifyToken;

        mSamsungKeyPair = null;
        mPrevCertId = null;
        mPrevRawWrappedPrivateKey = null;
    }

    @Override
    public RSAPublicKeySpec generateKeyPair() throws SpassException, IOException {
        PSLog.v(TAG, "generateKeyPair");
        mSamsungKeyPair = new BaseTeeKeyPair();
        RSAPublicKeySpec keySpec = null;
        // Failures only log and return null, whether generation fails or the spec cannot be built,
        // so no exception reaches the library for them.
        if (!mSamsungKeyPair.generate(mAlgorithm, mNonce, mAuthVerifyToken))
            PSLog.e(TAG, "keypair generate error");
        else {
            try {
                keySpec = mSamsungKeyPair.getPublicKeySpec();
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                PSLog.e(TAG, "getPublicKeySpec error. " + e.getMessage());
            }
        }
        return keySpec;
    }

    public byte[] getRawWrappedPrivateKey() {
        return mSamsungKeyPair.getRawWrappedPrivateKey();
    }

    @Override
    public byte[] getVidRandom(byte[] rawVidRandom) throws SpassException, IOException {
        PSLog.v(TAG, "getVidRandom");
        return rawVidRandom;
    }

    /**
     * 이전 인증서 정보로 prev 인증서 정보를 세팅한다.
     */
    public void setPrevCertInfo(byte[] prevCertId, BaseTeePrivateKey wrappedKey, byte[] publicKey) {
        mPrevCertId = prevCertId;
        mPrevRawWrappedPrivateKey = wrappedKey;
        mPrevRawPublicKey = publicKey;
    }

    /**
     * @param certId 인증서 Id
     */
    @Override
    public byte[] sign(byte[] certId, byte[] data) throws SpassException, IOException {
        PSLog.v(TAG, "sign");
        if (mSamsungKeyPair == null) {
            PSLog.e(TAG, "generateKeyPair() should be invoked first.");
            return null;
        }
        BaseTeePrivateKey wrappedKey;
        byte[] publicKey;
        // A null mPrevCertId or a different certId selects the current pair. For example, after
        // setPrevCertInfo({1,2}, k, p), a call with certId {1,2} signs with k and p, and a call
        // with {3} uses the generated pair.
        if (mPrevCertId != null && Arrays.equals(certId, mPrevCertId)) {
            wrappedKey = mPrevRawWrappedPrivateKey;
            publicKey = mPrevRawPublicKey;
        } else {
            wrappedKey = mSamsungKeyPair.getTeePrivateKey();
            publicKey = mSamsungKeyPair.getRawPublicKey();
        }

        BaseTeeSigner signer;
        byte[] signature;
        try {
            // The signature is SHA256withRSA, made inside the TEE with the same nonce and token
            // that were used to generate the key.
            signer = new BaseTeeSigner("SHA256withRSA", publicKey, mNonce, mAuthVerifyToken);
            signer.engineInit(wrappedKey);
            signer.engineUpdate(data);
            // The signature is taken from engineSign; engineDoFinal comes after it, and its result
            // is not used.
            signature = signer.engineSign();
            signer.engineDoFinal();
        } catch (IllegalArgumentException | NullPointerException | IOException | UnsupportedOperationException e) {
            PSLog.e(TAG, "sign fail." + e.getMessage());
            return null;
        }
        return signature;
    }
}
