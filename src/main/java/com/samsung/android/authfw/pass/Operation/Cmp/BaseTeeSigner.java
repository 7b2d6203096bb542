/*
 * Signs data inside the trusted environment. A constructor sets the algorithm (with dashes
 * removed) and optionally the public key, nonce and auth verify token. engineInit supplies the
 * wrapped private key, engineUpdate supplies the data, and engineSign validates all inputs and
 * sends a TlvSignCommand through TzApp. engineSign returns an empty array when an input is
 * missing. sign returns either the signature or a four-byte big-endian error code. engineDoFinal
 * clears the data, public key, nonce and token; the nonce and token can only be set again by
 * constructing a new signer.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvCryptoAlgorithm;
import com.samsung.android.authfw.trustzone.tlv.TlvKeyPolicy;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPlainData;
import com.samsung.android.authfw.trustzone.tlv.TlvPublicKey;
import com.samsung.android.authfw.trustzone.tlv.TlvSignCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvSignResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedPrivateKey;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class BaseTeeSigner {
    private static final String TAG = "BaseTeeSigner";
    private byte[] mAuthVerifyToken;
    private String mAlgorithm;
    private byte[] mNonce;
    private byte[] mRawPublicKey;
    private byte[] mPlainData = null;
    private BaseTeePrivateKey mWrappedPrivateKey = null;
    private boolean mNeedPreHash = false;
    /**
     * Starts with the policy value of a default PolicyScheme; setKeyPolicy can replace it before
     * signing.
     */
    private int mKeyPolicy = PolicyScheme.newBuilder().build().getPolicy();

    public BaseTeeSigner(String algorithm) {
        PSLog.v(TAG, "BaseTeeSigner(String algorithm)");
        // Removes every dash, so "SHA-256withRSA" becomes "SHA256withRSA". A null algorithm throws
        // NullPointerException here.
        this.mAlgorithm = algorithm.replaceAll("-", "");
    }

    /**
     * Maps TEE status 4 to 71, status 5 to 72 and any other status to 255. The code is written as
     * a four-byte big-endian int, so 71 becomes {0, 0, 0, 0x47}.
     */
    private byte[] checkStatusErrorCode(int statusCode) {
        int errorCode;
        if (statusCode != 4) {
            errorCode = statusCode != 5 ? 255 : 72;
        } else {
            errorCode = 71;
        }
        PSLog.e(TAG, "process failed : " + statusCode);
        return ByteBuffer.allocate(4).putInt(errorCode).array();
    }

    /**
     * Never throws: every failure path returns a four-byte big-endian error code in place of a
     * signature.
     */
    private byte[] sign(String algorithm, byte[] plainData, byte[] wrappedPrivateKey, byte[] publicKey, byte[] nonce, byte[] authVerifyToken) {
        String tag = TAG;
        PSLog.i(tag, "sign");
        try {
            String signingAlgorithm = algorithm;
            byte[] signingData = plainData;
            if (signingAlgorithm == null || algorithm.length() == 0) {
                PSLog.e(tag, "algorithm is invalid");
                return ByteBuffer.allocate(4).putInt(255).array();
            }
            // With pre-hashing on, the data is replaced by its 32-byte SHA-256 digest and the
            // algorithm becomes "SHA256PHwithRSA", whatever algorithm was configured. If SHA-256
            // is unavailable, the original data and algorithm are used unchanged.
            if (this.mNeedPreHash) {
                PSLog.d(tag, "mNeedPreHash is true");
                try {
                    MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    instance.update(signingData);
                    signingData = instance.digest();
                    signingAlgorithm = "SHA256PHwithRSA";
                } catch (NoSuchAlgorithmException e) {
                    PSLog.e(TAG, "NoSuchAlgorithmException : " + e.getMessage());
                }
            }
            // The command bundles the algorithm, data, wrapped private key, public key, nonce,
            // auth verify token and current key policy.
            byte[] encode = TlvSignCommand.newBuilder(TlvCryptoAlgorithm.newBuilder(signingAlgorithm.getBytes(StandardCharsets.UTF_8)).build(), TlvPlainData.newBuilder(signingData).build(), TlvWrappedPrivateKey.newBuilder(wrappedPrivateKey).build(), TlvPublicKey.newBuilder(publicKey).build(), TlvNonce.newBuilder(nonce).build(), TlvAuthVerifyToken.newBuilder(authVerifyToken).build(), TlvKeyPolicy.newBuilder(this.mKeyPolicy).build()).build().encode();
            if (encode == null || encode.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return ByteBuffer.allocate(4).putInt(255).array();
            }
            byte[] execSecurely = TzApp.getInstance().execSecurely(encode);
            if (execSecurely.length == 0) {
                PSLog.e(TAG, "failed to securely tz-execute");
                return ByteBuffer.allocate(4).putInt(255).array();
            }
            TlvSignResponse tlvSignResponse = new TlvSignResponse(execSecurely);
            short statusCode = tlvSignResponse.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                // A non-zero status is converted to the 71/72/255 codes by checkStatusErrorCode.
                return checkStatusErrorCode(statusCode);
            }
            byte[] signature = tlvSignResponse.getTlvSignature().getSignature();
            if (signature.length == 0) {
                PSLog.e(TAG, "resultAlgorithm failed");
                return ByteBuffer.allocate(4).putInt(255).array();
            }
            return signature;
        } catch (Exception e) {
            PSLog.e(TAG, "sign failed : " + e.getMessage());
            return ByteBuffer.allocate(4).putInt(255).array();
        }
    }

    /**
     * Checks its inputs in a fixed order and logs the first one that is missing or empty. In that
     * case it returns an empty array, which callers can tell apart from sign's four-byte error
     * codes.
     */
    public synchronized byte[] engineSign() {
        PSLog.v(TAG, "engineSign");
        if (this.mAlgorithm == null || this.mAlgorithm.length() == 0) {
            PSLog.e(TAG, "algoruthm error");
            return new byte[0];
        } else if (this.mPlainData == null || this.mPlainData.length == 0) {
            PSLog.e(TAG, "plainData error");
            return new byte[0];
        } else if (this.mWrappedPrivateKey == null) {
            PSLog.e(TAG, "wrappedPrivateKey error");
            return new byte[0];
        } else if (this.mRawPublicKey == null || this.mRawPublicKey.length == 0) {
            PSLog.e(TAG, "publicKey is null");
            return new byte[0];
        } else if (this.mNonce == null || this.mNonce.length == 0) {
            PSLog.e(TAG, "nonce is null");
            return new byte[0];
        } else if (this.mAuthVerifyToken == null || this.mAuthVerifyToken.length == 0) {
            PSLog.e(TAG, "mAuthVerifyToken is null");
            return new byte[0];
        } else {
            PSLog.i(TAG, "es");
            PSLog.v(TAG, "algorithm:" + this.mAlgorithm);
            return sign(this.mAlgorithm, this.mPlainData, this.mWrappedPrivateKey.getWrappedPrivateKey(), this.mRawPublicKey, this.mNonce, this.mAuthVerifyToken);
        }
    }

    /**
     * The value is sent to the TEE as a TlvKeyPolicy in each later sign command.
     */
    public void setKeyPolicy(int keyPolicy) {
        this.mKeyPolicy = keyPolicy;
    }

    public void setPublicKey(byte[] rawPublicKey) {
        this.mRawPublicKey = rawPublicKey;
    }

    public BaseTeeSigner(String algorithm, byte[] rawPublicKey, byte[] nonce, byte[] authVerifyToken) {
        PSLog.v(TAG, "BaseTeeSigner(String algorithm, byte[] rawPublicKey, byte[] nonce, byte[] authVerifyToken)");
        this.mAlgorithm = algorithm.replaceAll("-", "");
        this.mRawPublicKey = rawPublicKey;
        this.mNonce = nonce;
        this.mAuthVerifyToken = authVerifyToken;
    }

    /**
     * Leaves the private key, algorithm, key policy and pre-hash flag in place. Only the
     * per-operation inputs are cleared.
     */
    public void engineDoFinal() {
        this.mPlainData = null;
        this.mRawPublicKey = null;
        this.mNonce = null;
        this.mAuthVerifyToken = null;
    }

    public void engineInit(BaseTeePrivateKey baseTeePrivateKey) {
        PSLog.v(TAG, "engineInit(SGPrivateKey privateKey)");
        this.mWrappedPrivateKey = baseTeePrivateKey;
    }

    /**
     * Replaces any earlier data rather than appending to it, and stores the caller's array without
     * copying.
     */
    public void engineUpdate(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("input is null");
        }
        this.mPlainData = data;
        PSLog.v(TAG, "engineUpdate(byte[] data)");
    }

    /**
     * Copies bytes [offset, offset + length). A null array and bad ranges surface as IOException.
     */
    public void engineUpdate(byte[] data, int offset, int length) throws IOException {
        PSLog.v(TAG, "engineUpdate(byte[] data, int offset, int length)");
        try {
            this.mPlainData = Arrays.copyOfRange(data, offset, offset + length);
        } catch (NullPointerException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            throw new IOException(e.getCause());
        }
    }

    /**
     * When true, the next sign digests the data with SHA-256 before it goes to the TEE.
     */
    public void setNeedPreHash(boolean needPreHash) {
        this.mNeedPreHash = needPreHash;
    }
}
