/*
 * Reissues a certificate through the CMP recovery exchange. run checks the uid, token and
 * arguments, and hashes the token's two event ids into a nonce. It generates a key pair tied to
 * that nonce and the verify token, then sends the key, reference number and auth code to the CA at
 * host:port through Util.doRecovery. From the new certificate it unwraps the RValue, caches it
 * under the subject DN and marks that DN as latest. Every exit sends one result through
 * reissueFinishFlow, with the DN attached on success.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Kica;

import android.text.TextUtils;

import app.protocol.ProtectionConfig;
import app.protocol.TcpClient;
import app.protocol.WrappedException;

import com.quaberex.client.core.ProviderInstaller;

import com.d.a.a.cert.PublicKeyInfo;

import com.samsung.android.authfw.pass.Operation.Cmp.BaseTeeKeyPair;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.Operation.Cmp.Crypto;
import com.samsung.android.authfw.pass.Operation.Cmp.ICertificateListener;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.authfw.pass.Operation.Cmp.RValueCache;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

public class ReissueCertificate extends Operation {
    private static final String KICA_REISSUE_TAG = ReissueCertificate.class.getSimpleName();
    private final int mOpCode = 49;
    /**
     * Holds the certificate returned by the recovery exchange; stays null until that exchange
     * succeeds.
     */
    private byte[] mNewCertificate = null;

    private String mAlgorithm;
    private String mRefNumber;
    private String mAuthCode;
    private String mCaAddress;
    private byte[] mMagicCode;
    private final String mCertTokenJson;
    private int mUid;
    /**
     * Built in step 5 from the reference number, auth code and generated key, then consumed by
     * doRecovery.
     */
    private ProtectionConfig mUserInfo;

    @Override
    public int getOpCode() {
        return mOpCode;
    }

    /**
     * Stores the arguments only; validation waits until run.
     */
    public ReissueCertificate(int requestId, ICertificateListener listener, String alg, String refNum, String authCode, String caAdd,
            byte[] magicCode, int uid, String certTokenJson) {
        super(requestId, listener);

        mAlgorithm = alg;
        mRefNumber = refNum;
        mAuthCode = authCode;
        mCaAddress = caAdd;
        mMagicCode = magicCode;
        mUid = uid;
        mCertTokenJson = certTokenJson;
    }

    @Override
    public String getTag() {
        return KICA_REISSUE_TAG;
    }

    @Override
    public void run() {
        PSLog.i(KICA_REISSUE_TAG, "kric");
        // A uid of 0 or an empty token JSON ends the run before the token is parsed.
        if (mUid == 0) {
            reissueFinishFlow(255, "uid is null");
            return;
        }

        if (TextUtils.isEmpty(mCertTokenJson)) {
            reissueFinishFlow(255, "cert token is null");
            return;
        }

        CertificationToken certToken;
        try {
            // Parsing failures arrive as IllegalArgumentException and are reported as 255.
            certToken = CertificationToken.fromJson(mCertTokenJson);
        } catch (IllegalArgumentException e) {
            reissueFinishFlow(255, "CertToken is invalid");
            return;
        }

        // 1. check arguments
        if (mAlgorithm == null || mAlgorithm.length() == 0) {
            reissueFinishFlow(255, "algorithm is null");
            return;
        }
        if (mRefNumber == null || mRefNumber.length() == 0) {
            reissueFinishFlow(255, "refNumber is null");
            return;
        }
        if (mAuthCode == null || mAuthCode.length() == 0) {
            reissueFinishFlow(255, "authCode is null");
            return;
        }
        if (mCaAddress == null || mCaAddress.length() == 0) {
            reissueFinishFlow(255, "ca address is null");
            return;
        }

        // 2. nonce creation using eventId
        byte[] nonce = Encoding.hash(
                (certToken.getSamsungEventId() + certToken.getSvcEventId()).getBytes(StandardCharsets.UTF_8));
        // Event ids "E1" and "S9" produce the hash input "E1S9" in UTF-8; a null hash stops the
        // run before any key work.
        if (nonce == null) {
            reissueFinishFlow(255, "nonce is null");
            return;
        }

        // 3. check avtoken
        byte[] avToken = certToken.getFidoAuthVerifyToken();
        // An empty verify token is rejected like a null one; the nonce and the token both feed key
        // generation and TeeSigner.
        if (avToken == null || avToken.length == 0) {
            reissueFinishFlow(255, "avt is null");
            return;
        }

        // 4. keypair
        ProviderInstaller.install();

        // 4-1. keypair generate
        BaseTeeKeyPair baseTeeKeyPair = new BaseTeeKeyPair();
        PublicKeyInfo key;
        try {
            // A false return and the key exceptions below both end with 255 but log different
            // messages.
            if (!baseTeeKeyPair.generate(mAlgorithm, nonce, avToken)) {
                reissueFinishFlow(255, "generate error");
                return;
            }
            // 4-2. ContentInfo instance generate
            PublicKey publicKey = baseTeeKeyPair.getPublicKey();
            // Only the wrapped private key bytes leave the key pair; PublicKeyInfo joins them with
            // the public key for the request.
            TeePrivateKey teePrivateKey = new TeePrivateKey(0,
                    baseTeeKeyPair.getRawWrappedPrivateKey());
            key = new PublicKeyInfo(publicKey, teePrivateKey);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            reissueFinishFlow(255, "public key error");
            return;
        }

        // 4-3. signer instance generate
        TeeSigner teeSigner = new TeeSigner(baseTeeKeyPair.getRawPublicKey(), nonce, avToken);

        // 5. ProtectionConfig instance generate
        mUserInfo = new ProtectionConfig();
        mUserInfo.alias = mRefNumber;
        mUserInfo.password = mAuthCode;
        mUserInfo.algorithm = "";
        mUserInfo.key = key;

        // 6. Initialize CMP connector from "host:port"
        String[] params = mCaAddress.split(":");
        String ip;
        int port;
        // Reading params[1] doubles as the port check: "host" alone throws
        // ArrayIndexOutOfBoundsException and "host:x" throws NumberFormatException, both reported
        // as an invalid address, while "host:443:extra" keeps port 443.
        try {
            ip = params[0];
            port = Integer.parseInt(params[1]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            reissueFinishFlow(255, "ca address is invalid");
            return;
        }

        TcpClient client = new TcpClient(ip, port);
        Util util = new Util(PassInjection.getAppContext(), client, mUid, mMagicCode, certToken);

        try {
            // doRecovery must precede getCertificate; a failure in either reports 64, with the
            // exception message passed where the DN would go.
            util.doRecovery(mUserInfo);
            mNewCertificate = util.getCertificate();
        } catch (WrappedException | IOException | IllegalStateException e) {
            reissueFinishFlow(64, "cmp error. " + e.toString(), e.getMessage());
            return;
        }

        byte[] wrappedRValue = BaseUtil.getWrappedRValue(mNewCertificate);
        // The unwrap uses CERT_RANDOM_KEY with the uid and token; a null or empty RValue fails the
        // run even though a certificate was received.
        byte[] rvalue = Crypto.unwrapNwData(wrappedRValue, Crypto.CERT_RANDOM_KEY, mUid, certToken);
        if (rvalue == null || rvalue.length == 0) {
            reissueFinishFlow(255, "get rvalue fail");
            return;
        }

        // 7. Cache the RValue under the certificate subject DN and return the DN.
        String subjectDN = BaseUtil.getCertificateSubjectDN(mNewCertificate);
        // Caching comes before marking the DN latest, so the latest DN already has its RValue
        // stored.
        RValueCache.setRValue(subjectDN, rvalue);
        BaseUtil.setLatestSubjectDN(subjectDN);

        // The signer is reset only here, just before the success result is sent.
        teeSigner.engineReset();
        reissueFinishFlow(0, null, subjectDN);
    }

    /**
     * Sends a result without a subject DN.
     */
    private void reissueFinishFlow(int result, String msg) {
        reissueFinishFlow(result, msg, null);
    }

    /**
     * Logs a non-empty msg as an error; a non-empty subjectDN is sent with the result, otherwise
     * the result goes out alone.
     */
    private void reissueFinishFlow(int result, String msg, String subjectDN) {
        if (!TextUtils.isEmpty(msg)) {
            PSLog.e(KICA_REISSUE_TAG, msg);
        }
        if (TextUtils.isEmpty(subjectDN)) {
            sendResult(result);
        } else {
            sendResult(result, subjectDN);
        }
    }
}
