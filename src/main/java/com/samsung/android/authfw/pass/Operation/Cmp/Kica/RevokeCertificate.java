/*
 * Revokes a stored certificate through a CMP exchange with a CA server and reports one result code
 * to the listener. run checks the inputs and the magic code embedded in the certificate, derives a
 * nonce from the token's event ids, and builds a TeeSigner whose static delegate the CMP code
 * later signs with. Util.doRevocation then talks to the CA over a TcpClient, after which the
 * certificate's wrapped r-value is unwrapped and cached by subject DN. Every return in run follows
 * one revokeFinishFlow call: 255 for bad input, 73 for a magic code mismatch, 64 for CMP failures
 * and 0 for success.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Kica;

import app.protocol.ProtectionConfig;
import app.protocol.TcpClient;
import app.protocol.WrappedException;

import com.quaberex.client.core.ProviderInstaller;

import android.text.TextUtils;

import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.Operation.Cmp.Crypto;
import com.samsung.android.authfw.pass.Operation.Cmp.ICertificateListener;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.authfw.pass.Operation.Cmp.RValueCache;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;

import security.cert.GpkiCertificateFactory;

import com.d.a.a.exception.CertProcessingException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RevokeCertificate extends Operation {
    private static final String KICA_REVOKE_TAG = RevokeCertificate.class.getSimpleName();

    /**
     * Reported through getOpCode; UpdateCertificate uses 50.
     */
    private final int mOpCode = 51;
    private byte[] mCertificate;
    private int mRevokeReason;
    private String mCaAddress;
    private byte[] mMagicCode;
    private int mUid;
    private String mCertTokenJson;
    private ProtectionConfig mUserInfo;

    private void revokeFinishFlow(int resultCode) {
        revokeFinishFlow(resultCode, null, null);
    }

    private void revokeFinishFlow(int resultCode, String msg) {
        revokeFinishFlow(resultCode, msg, null);
    }

    /**
     * Logs errorMsg only when it is non-empty, and adds successMsg to the result only when it is
     * non-empty; run also uses this slot to forward an exception message with code 64.
     */
    private void revokeFinishFlow(int resultCode, String errorMsg, String successMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            PSLog.e(KICA_REVOKE_TAG, errorMsg);
        }

        if (TextUtils.isEmpty(successMsg)) {
            sendResult(resultCode);
        } else {
            sendResult(resultCode, successMsg);
        }
    }

    public RevokeCertificate(int requestId, ICertificateListener certificateListener,
                             byte[] certificate, int revokeReason, String address, byte[] magicCode, int uid, String certToken) {
        super(requestId, certificateListener);

        mCertificate = certificate;
        mRevokeReason = revokeReason;
        mCaAddress = address;
        mMagicCode = magicCode;
        mUid = uid;
        mCertTokenJson = certToken;
    }

    @Override
    public int getOpCode() {
        return mOpCode;
    }

    @Override
    public String getTag() {
        return KICA_REVOKE_TAG;
    }

    @Override
    public void run() {
        PSLog.i(KICA_REVOKE_TAG, "krvc");

        // A uid of 0 counts as missing; the uid is needed later to unwrap the r-value.
        if (mUid == 0) {
            revokeFinishFlow(255, "uid is null");
            return;
        }

        if (TextUtils.isEmpty(mCertTokenJson)) {
            revokeFinishFlow(255, "cert token is null");
            return;
        }

        CertificationToken certToken;
        try {
            // A malformed token surfaces as IllegalArgumentException, and the raw JSON goes into
            // the logged error.
            certToken = CertificationToken.fromJson(mCertTokenJson);
        } catch (IllegalArgumentException e) {
            revokeFinishFlow(255, "CertToken is invalid {" + mCertTokenJson + "}");
            return;
        }

        // check certificate
        if (mCertificate == null || mCertificate.length == 0) {
            revokeFinishFlow(255, "certificate is null");
            return;
        }

        // check revokereason
        if (-1 == mRevokeReason) {
            revokeFinishFlow(255, "revoke reason fail");
            return;
        }

        // check ca address
        if (mCaAddress == null || mCaAddress.length() == 0) {
            revokeFinishFlow(255, "ca address is null");
            return;
        }

        byte[] magicCode = BaseUtil.getMagicCode(mCertificate);

        // The check runs only when the certificate embeds a magic code; then the caller's code
        // must match byte for byte, so a null mMagicCode fails with 73.
        if (magicCode != null && magicCode.length > 0) {
            if (!java.util.Arrays.equals(magicCode, mMagicCode)) {
                revokeFinishFlow(73, "magic code is not matched");
                return;
            }
        }

        // the nonce is the hash of both event ids
        String id = certToken.getSamsungEventId() + certToken.getSvcEventId();
        // The ids are joined with no separator and encoded as UTF-8; the same nonce and the AVT
        // are handed to TeeSigner below.
        byte[] makeNonceInfoTmp = Encoding.hash(id.getBytes(StandardCharsets.UTF_8));
        if (makeNonceInfoTmp == null) {
            revokeFinishFlow(255, "nonce is null");
            return;
        }

        byte[] fidoAvt = null;
        fidoAvt = certToken.getFidoAuthVerifyToken();
        if (fidoAvt == null || fidoAvt.length == 0) {
            revokeFinishFlow(255, "avt is null");
            return;
        }

        ProviderInstaller.install();

        // The key stays wrapped; TeePrivateKey only carries the blob, and signing goes through
        // TeeSigner.
        TeePrivateKey teePrivateKey = new TeePrivateKey(0, BaseUtil.getWrappedPrivateKey(mCertificate).getWrappedPrivateKey());

        try {
            mUserInfo = new ProtectionConfig();
            GpkiCertificateFactory factory = new GpkiCertificateFactory(1);
            // A certificate the factory cannot parse ends the operation with 64 and the exception
            // message.
            mUserInfo.store = factory.createCertificate(mCertificate);
            mUserInfo.provider = teePrivateKey;
        } catch (CertProcessingException e) {
            revokeFinishFlow(64, "cmp error. " + e.getMessage(), e.getMessage());
            return;
        }

        // This replaces TeeSigner's static delegate, which the String-constructed signer then
        // reuses, so it must run before doRevocation. With no setKeys call, engineInit keeps the
        // raw public key given here.
        TeeSigner teeSigner = new TeeSigner(BaseUtil.getRawPublicKey(mCertificate), makeNonceInfoTmp, fidoAvt);

        // address is given as "host:port"
        String[] ipPort = mCaAddress.split(":");
        // "host:4000" gives host "host" and port 4000. A missing colon or a non-numeric port
        // is reported as 255.
        String address;
        int port;
        try {
            address = ipPort[0];
            // Only the first two parts are read, so "host:4000:x" still connects to port 4000.
            port = Integer.parseInt(ipPort[1]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            revokeFinishFlow(255, "ca address is invalid");
            return;
        }
        TcpClient client = new TcpClient(address, port);
        Util util = new Util(PassInjection.getAppContext(), client, mUid, mMagicCode, certToken);

        try {
            // IllegalStateException is caught as well, because TeePrivateKey.getPrivateKey and
            // TeeSigner.engineInit(PrivateKey) throw it when asked for a plain JCA key.
            util.doRevocation(mUserInfo, mRevokeReason);
        } catch (WrappedException | IOException | IllegalStateException e) {
            revokeFinishFlow(64, "cmp error." + e.getMessage(), e.getMessage());
            return;
        }

        byte[] rvalue = Crypto.unwrapNwData(BaseUtil.getWrappedRValue(mCertificate), Crypto.CERT_RANDOM_KEY, mUid, certToken);
        if (rvalue == null || rvalue.length == 0) {
            revokeFinishFlow(255, "get rvalue fail");
            return;
        }

        String subject = BaseUtil.getCertificateSubjectDN(mCertificate);
        // The r-value comes from the certificate being revoked and is cached under that
        // certificate's subject DN.
        RValueCache.setRValue(subject, rvalue);

        // Clears the static delegate and keys so that the next operation starts with a fresh
        // signer.
        teeSigner.engineReset();

        revokeFinishFlow(0);
    }
}
