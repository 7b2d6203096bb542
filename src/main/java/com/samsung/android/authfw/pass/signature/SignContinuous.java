/*
 * Produces a signature with a stored key under the continuous key policy. The constructor loads
 * the key info once, and the getters derive each TLV value from it and from the whitelist entry.
 * The key handle and auth verify token are Base64-decoded from storage. The access token hashes
 * app and user identifiers, and the nonce hashes the access token joined with the hashed key
 * handle.
 */
package com.samsung.android.authfw.pass.signature;

import helper.KeyUtil;

import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.authfw.pass.storage.db.KeyInfo;
import com.samsung.android.authfw.util.ByteArrayUtil;
import com.google.common.base.Preconditions;

import java.nio.charset.StandardCharsets;

public class SignContinuous extends AbstractSign {

    private static final String TAG = SignContinuous.class.getSimpleName();
    private final WhiteListAppInfo appInfo;
    private final CertificationToken certificationToken;
    private final KeyInfo keyInfo;
    private final byte[] plainData;

    /**
     * Fields are set before the checks, but a failing check throws out of the constructor. That
     * exception is not caught by execute and reaches whoever constructs the signer.
     */
    public SignContinuous(WhiteListAppInfo wlai, CertificationToken ct, byte[] b) {
        this.appInfo = wlai;
        this.certificationToken = ct;
        this.plainData = b;
        Preconditions.checkArgument(ByteArrayUtil.isNotEmpty(b), "input data is null");
        this.keyInfo = KeyInfoStorage.get(certificationToken);
        Preconditions.checkArgument(keyInfo != null, "mkif is null");
    }

    private byte[] crateHashedAttestationKeyHandle() {
        byte[] hashedAttestKeyHandle = Encoding.hash(getAttestationKeyHandle());
        Preconditions.checkState(ByteArrayUtil.isNotEmpty(hashedAttestKeyHandle), "hakkh is null");
        return hashedAttestKeyHandle;
    }

    /**
     * Both inputs are copied back to back into a zeroed 64-byte buffer, for example a 32-byte
     * token at offsets 0–31 and a 32-byte hashed handle at 32–63. Shorter inputs leave trailing
     * zeros. A combined length above 64 makes arraycopy throw, which execute turns into an empty
     * result.
     */
    private byte[] createContinuousNonce(byte[] accessToken, byte[] hashedAttestKeyHandle) {
        byte[] buff = new byte[64];
        System.arraycopy(accessToken, 0, buff, 0, accessToken.length);
        System.arraycopy(hashedAttestKeyHandle, 0, buff, accessToken.length, hashedAttestKeyHandle.length);
        byte[] nonce = Encoding.hash(buff);
        // Any digest that is not exactly 32 bytes is rejected.
        Preconditions.checkState(ByteArrayUtil.isNotEmpty(nonce) && 32 == nonce.length, "nonce is null");
        return nonce;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public byte[] getAttestationKeyHandle() {
        byte[] akkh = Encoding.Base64.decode(keyInfo.getKeyHandle());
        Preconditions.checkState(ByteArrayUtil.isNotEmpty(akkh), "akkh is null");
        return akkh;
    }

    @Override
    public byte[] getNonce() {
        // Each call recomputes both inputs, so building one command derives the access token and
        // the key handle twice each.
        return createContinuousNonce(getAccessToken(), crateHashedAttestationKeyHandle());
    }

    @Override
    public byte[] getAccessToken() {
        // The three parts are joined as text before hashing, for example "h" + "g" + "u" gives
        // "hgu". A null part appears as the text null.
        byte[] accessToken = Encoding.hash(
                (appInfo.getAppCertHash() + appInfo.getAppGroupId() + certificationToken.getSvcUserId())
                        .getBytes(StandardCharsets.UTF_8));
        Preconditions.checkState(ByteArrayUtil.isNotEmpty(accessToken), "accessToken is null");
        return accessToken;
    }

    @Override
    public byte[] getPlainData() {
        return plainData;
    }

    @Override
    public byte[] getAuthVerifyToken() {
        byte[] avt = Encoding.Base64.decode(keyInfo.getAuthToken());
        Preconditions.checkState(ByteArrayUtil.isNotEmpty(avt), "avt is invalid");
        return avt;
    }

    @Override
    public PolicyScheme getPolicyScheme() {
        return PolicyScheme.newBuilder().setKeyTypeContinuous().build();
    }

    @Override
    public byte[] execute() {
        PSLog.i(TAG, "bsc");
        try {
            PSLog.i(TAG, "bsc start");
            // clone gives the caller its own copy of the bytes. Any exception from the getters or
            // the command is logged, and execute falls through to the empty array below.
            return executeBaseSignCommand().getTlvSignature().getSignature().clone();
        } catch (Exception e) {
            KeyUtil.logFailure(e, new StringBuilder("bsc failed : "), TAG);
        }
        return new byte[0];
    }
}
