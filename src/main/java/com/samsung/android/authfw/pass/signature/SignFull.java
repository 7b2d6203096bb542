/*
 * Produces a signature using the default (full) key policy. Unlike the continuous signer, it reads
 * key info from storage only when the key handle is requested, and it takes the auth verify token
 * straight from the certification token. It derives the nonce from the token's two event ids, and
 * the access token uses the same app-and-user hash. execute returns a signature copy, or an empty
 * array on any failure.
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

public class SignFull extends AbstractSign {

    private static final String TAG = SignFull.class.getSimpleName();
    private final WhiteListAppInfo appInfo;
    private final CertificationToken certificationToken;
    private final byte[] plainData;

    public SignFull(WhiteListAppInfo wlai, CertificationToken ct, byte[] b) {
        this.appInfo = wlai;
        this.certificationToken = ct;
        this.plainData = b;
        Preconditions.checkArgument(ByteArrayUtil.isNotEmpty(b), "input data is null");
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public byte[] getAttestationKeyHandle() {
        // Storage is queried on each call. A missing entry or an empty decoded handle throws
        // IllegalStateException, which execute turns into an empty result.
        KeyInfo mkif = KeyInfoStorage.get(certificationToken);
        Preconditions.checkState(mkif != null, "mkif is null");
        byte[] akkh = Encoding.Base64.decode(mkif.getKeyHandle());
        Preconditions.checkState(ByteArrayUtil.isNotEmpty(akkh), "akkh is null");
        return akkh;
    }

    @Override
    public byte[] getNonce() {
        // The two event ids are joined as text before hashing, for example "E1" and "S9" hash
        // "E1S9". A null id appears as the text null.
        byte[] nonce = Encoding.hash(
                (certificationToken.getSamsungEventId() + certificationToken.getSvcEventId())
                        .getBytes(StandardCharsets.UTF_8));
        // This check uses checkArgument, so a nonce that is not exactly 32 bytes fails with
        // IllegalArgumentException rather than IllegalStateException.
        Preconditions.checkArgument(ByteArrayUtil.isNotEmpty(nonce) && nonce.length == 32, "nonce is invalid");
        return nonce;
    }

    @Override
    public byte[] getAccessToken() {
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
        byte[] avt = certificationToken.getFidoAuthVerifyToken();
        Preconditions.checkArgument(ByteArrayUtil.isNotEmpty(avt), "avt is invalid");
        return avt;
    }

    @Override
    public PolicyScheme getPolicyScheme() {
        // An unmodified builder gives the default policy, whereas the continuous signer sets its
        // key type.
        return PolicyScheme.newBuilder().build();
    }

    @Override
    public byte[] execute() {
        PSLog.i(TAG, "bsf");
        try {
            PSLog.i(TAG, "bsf start");
            // Any exception, including one from a getter, is logged, and the method falls through
            // to return an empty array.
            return executeBaseSignCommand().getTlvSignature().getSignature().clone();
        } catch (Exception e) {
            KeyUtil.logFailure(e, new StringBuilder("bsf failed : "), TAG);
        }
        return new byte[0];
    }
}
