/*
 * Adapts the CMP library's SignerSpi to a TEE-backed signer. The three-argument constructor always
 * installs a new delegate, while the String constructor installs one only if none exists.
 * engineDoFinal or engineReset clears the delegate and all four keys. The expected order is
 * constructor, optional setKeys, engineInit, engineUpdate, then engineSign. After a reset, the
 * next String-constructed instance gets a delegate built from the algorithm name alone.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Kica;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;

import com.samsung.android.authfw.pass.Operation.Cmp.BaseTeePrivateKey;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseTeeSigner;
import com.samsung.android.authfw.pass.logger.PSLog;

import com.d.a.a.exception.CertProcessingException;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Arrays;

import com.quaberex.cmp.client.crypto.SignerSpi;

/**
 * Delegates signing to BaseTeeSigner and picks the public key that matches the wrapped private key
 * it is initialised with. The delegate and keys are shared: the KICA operation builds them, and the
 * engine that the CMP signer creates by class name (TeeSigner(String)) signs with them. It is single
 * use, because engineDoFinal and engineReset discard the delegate.
 */
public class TeeSigner extends SignerSpi {

    private static final String TAG = TeeSigner.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; it is null until a constructor runs and again
     * after engineDoFinal.
     */
    private static BaseTeeSigner mBaseTeeSigner;

    /**
     * Set only by setKeys; engineInit compares the private halves with the encoding of the signing
     * key.
     */
    private static byte[] mOldPublicKey;
    private static byte[] mOldPrivateKey;
    private static byte[] mNewPublicKey;
    private static byte[] mNewPrivateKey;

    private CertificateInfo mCertificate = null;

    /**
     * An existing delegate is kept, so the key, nonce and token installed by the other constructor
     * survive, and sigAlg is then ignored.
     */
    public TeeSigner(String sigAlg) {
        PSLog.v(TAG, "TeeSigner(String algorithm)");
        if (null == mBaseTeeSigner) {
            mBaseTeeSigner = new BaseTeeSigner(sigAlg);
            PSLog.d(TAG, "new base tee signer");
        }
    }

    /**
     * Generates TeeSigner instance for Update Certificate and Revoke
     * Certificate(KICA)
     */
    public TeeSigner(byte[] rawPublicKey, byte[] nonce, byte[] authVerifyToken) {
        PSLog.v(TAG, "TeeSigner(byte[] rawPublicKey, byte[] nonce, byte[] authVerifyToken)");
        // The algorithm is fixed here. A null rawPublicKey, as UpdateCertificate passes, leaves
        // setKeys and engineInit to supply the public key.
        mBaseTeeSigner = new BaseTeeSigner("SHA256withRSA", rawPublicKey, nonce, authVerifyToken);
    }

    @Override
    public void engineInit(EncodableKey privateKey) throws CertProcessingException {
        PSLog.v(TAG, "engineInit(SGPrivateKey privateKey)");
        // When the encoding matches neither stored private key, or setKeys was never called, the
        // delegate keeps its current public key. During an update, signing with the current
        // certificate's key selects the old public key, and signing with the generated key selects
        // the new one.
        if (java.util.Arrays.equals(privateKey.getEncoded(), mOldPrivateKey)) {
            mBaseTeeSigner.setPublicKey(mOldPublicKey);
        } else if (java.util.Arrays.equals(privateKey.getEncoded(), mNewPrivateKey)) {
            mBaseTeeSigner.setPublicKey(mNewPublicKey);
        }

        mBaseTeeSigner.engineInit(new BaseTeePrivateKey(privateKey.getEncoded()));
    }

    public void engineInit(EncodableKey privateKey, CertificateInfo cert)
            throws CertProcessingException {
        PSLog.v(TAG, "engineInit(SGPrivateKey privateKey, SGCertificate cert)");
        engineInit(privateKey);
        mCertificate = cert;
    }

    public void engineInit(PrivateKey privateKey) throws CertProcessingException {
        PSLog.v(TAG, "engineInit(PrivateKey privateKey)");
        // Plain JCA keys are rejected with IllegalStateException, not CertProcessingException.
        throw new IllegalStateException("not supported!");
    }

    @Override
    public void engineUpdate(byte[] bytes) throws CertProcessingException {
        PSLog.v(TAG, "engineUpdate(byte[] data)");
        try {
            mBaseTeeSigner.engineUpdate(bytes);
        } catch (IOException e) {
            throw new CertProcessingException(e.getMessage());
        }
    }

    public void engineUpdate(byte[] bytes, int off, int len)
            throws CertProcessingException {
        PSLog.v(TAG, "engineUpdate(byte[] data, int offset, int length)");
        try {
            mBaseTeeSigner.engineUpdate(bytes, off, len);
        } catch (IOException e) {
            throw new CertProcessingException(e.getMessage());
        }
    }

    public void engineDoFinal() {
        PSLog.v(TAG, "void engineDoFinal()");
        mBaseTeeSigner.engineDoFinal();
        // Clearing the statics ends the single-use cycle; any later engineUpdate or engineSign
        // finds no delegate until a constructor installs one.
        mBaseTeeSigner = null;
        mOldPublicKey = null;
        mOldPrivateKey = null;
        mNewPublicKey = null;
        mNewPrivateKey = null;
    }

    public void engineReset() {
        PSLog.v(TAG, "engineReset");
        engineDoFinal();
    }

    @Override
    public byte[] engineSign() throws CertProcessingException {
        PSLog.v(TAG, "engineSing()");
        byte[] sign = mBaseTeeSigner.engineSign();
        return sign;
    }

    /**
     * Must be called before engineInit for the key choice to take effect; the arrays are stored by
     * reference.
     */
    public void setKeys(byte[] oldPublicKey, byte[] oldPrivateKey, byte[] newPublicKey, byte[] newPrivateKey) {

        mOldPublicKey = oldPublicKey;
        mOldPrivateKey = oldPrivateKey;
        mNewPublicKey = newPublicKey;
        mNewPrivateKey = newPrivateKey;

    }
}
