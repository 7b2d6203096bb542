/*
 * Renews a certificate through a CMP exchange with a CA. A new key pair is generated in the TEE,
 * the CA issues a certificate for it, and the new certificate's subject DN is returned to the
 * listener. run checks the inputs and the magic code, derives a nonce from the token's event ids,
 * and uses that nonce with the token's AVT both to generate the key pair and to build the shared
 * TeeSigner. The signer receives both the current and the new key pairs, so it can sign with
 * either. After Util.doUpdate, the new certificate's r-value is cached and its subject becomes the
 * latest subject DN; results are 255 for bad input, 73 for a magic code mismatch, 64 for CMP
 * failures, and 0 with the subject on success.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Kica;

import app.protocol.ProtectionConfig;
import app.protocol.TcpClient;
import app.protocol.WrappedException;

import com.quaberex.client.core.ProviderInstaller;

import android.text.TextUtils;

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

import security.cert.GpkiCertificateFactory;

import com.d.a.a.exception.CertProcessingException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

public class UpdateCertificate extends Operation {
    private static final String KICA_UPDATE_TAG = UpdateCertificate.class.getSimpleName();

    /**
     * Reported through getOpCode; RevokeCertificate uses 51.
     */
    private final int mOpCode = 50;
    /**
     * Key algorithm name for the new pair, passed to BaseTeeKeyPair.generate; it must be
     * non-empty.
     */
    private String mAlgorithm;
    private byte[] mCertificate = null;
    /**
     * Set only after doUpdate succeeds, from util.getCertificate.
     */
    private byte[] mNewCertificate = null;
    private String mCaAddress;
    private byte[] mMagicCode;

    private int mUid;
    private String mCertTokenJson;

    private ProtectionConfig mUserInfo;

    /**
     * Short form for failures that send no second result argument.
     */
    private void updateFinishFlow(int resultCode, String errorMsg) {
        updateFinishFlow(resultCode, errorMsg, null);
    }

    /**
     * @param resultCode the result of operation
     * @param errorMsg   specify the reason
     * @param aliasName  user must manage this got alias name
     */
    private void updateFinishFlow(int resultCode, String errorMsg, String aliasName) {
        if (!TextUtils.isEmpty(errorMsg)) {
            PSLog.e(KICA_UPDATE_TAG, errorMsg);
        }

        // Besides the alias on success, run passes an exception message here with code 64, and the
        // listener receives it as the second argument.
        if (TextUtils.isEmpty(aliasName)) {
            sendResult(resultCode);
        } else {
            sendResult(resultCode, aliasName);
        }
    }

    public UpdateCertificate(int requestId, ICertificateListener certificateListener, String algorithm,
                             byte[] certificate, String caAddress, byte[] magicCode, int uid, String certToken) {
        super(requestId, certificateListener);

        mAlgorithm = algorithm;
        mCertificate = certificate;
        mCaAddress = caAddress;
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
        return KICA_UPDATE_TAG;
    }

    @Override
    public void run() {
        PSLog.i(KICA_UPDATE_TAG, "kuc");

        // A uid of 0 counts as missing; it is needed later to unwrap the new r-value.
        if (mUid == 0) {
            updateFinishFlow(255, "uid is null");
            return;
        }

        if (TextUtils.isEmpty(mCertTokenJson)) {
            updateFinishFlow(255, "cert token is null");
            return;
        }

        CertificationToken certToken;
        try {
            certToken = CertificationToken.fromJson(mCertTokenJson);
        } catch (IllegalArgumentException e) {
            // A malformed token surfaces as IllegalArgumentException, and the raw JSON goes into
            // the logged error.
            updateFinishFlow(255, "CertToken is invalid {" + mCertTokenJson + "}");
            return;
        }

        // check algorithm
        if (mAlgorithm == null || mAlgorithm.length() == 0) {
            updateFinishFlow(255, "algorithm is null");
            return;
        }

        // check certificate
        if (mCertificate == null || mCertificate.length == 0) {
            updateFinishFlow(255, "certificate is null");
            return;
        }

        // check ca address
        if (mCaAddress == null || mCaAddress.length() == 0) {
            updateFinishFlow(255, "ca address is null");
            return;
        }

        byte[] magicCode = BaseUtil.getMagicCode(mCertificate);

        // The check runs only when the current certificate embeds a magic code; then any mismatch,
        // including a null mMagicCode, ends with 73.
        if (magicCode != null && magicCode.length > 0) {
            if (!java.util.Arrays.equals(magicCode, mMagicCode)) {
                updateFinishFlow(73, "magic code is not matched");
                return;
            }
        }

        // the nonce is the hash of both event ids
        String id = certToken.getSamsungEventId() + certToken.getSvcEventId();
        // The ids are joined with no separator and encoded as UTF-8; the nonce is used both for
        // key generation and for the signer.
        byte[] makeNonceInfoTmp = Encoding.hash(id.getBytes(StandardCharsets.UTF_8));
        if (makeNonceInfoTmp == null) {
            updateFinishFlow(255, "nonce is null");
            return;
        }

        byte[] fidoAvt = null;
        fidoAvt = certToken.getFidoAuthVerifyToken();
        if (fidoAvt == null || fidoAvt.length == 0) {
            updateFinishFlow(255, "avt is null");
            return;
        }

        ProviderInstaller.install();

        BaseTeeKeyPair teeKeyPair = null;

        PublicKeyInfo keyInfo = null;

        try {
            teeKeyPair = new BaseTeeKeyPair();
            // generate reports failure by returning false, which ends with 255; errors in building
            // the public key also end with 255.
            boolean isKeyGenerated = teeKeyPair.generate(mAlgorithm, makeNonceInfoTmp, fidoAvt);
            if (!isKeyGenerated) {
                updateFinishFlow(255, "keypair generate error");
                return;
            }

            PublicKey rawPublicKey = teeKeyPair.getPublicKey();
            TeePrivateKey wrappedPrivateKey = new TeePrivateKey(0, teeKeyPair.getRawWrappedPrivateKey());
            // PublicKeyInfo pairs the new public key with a TeePrivateKey that holds the new
            // wrapped private key; it becomes ProtectionConfig.key below.
            keyInfo = new PublicKeyInfo(rawPublicKey, wrappedPrivateKey);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            updateFinishFlow(255, "public key error");
            return;
        }

        // A null public key is passed because setKeys supplies both candidates, and engineInit
        // picks one according to which wrapped private key it is given.
        TeeSigner teeSigner = new TeeSigner(null, makeNonceInfoTmp, fidoAvt);

        // old keys belong to the current certificate, new keys to the generated pair
        teeSigner.setKeys(
                BaseUtil.getRawPublicKey(mCertificate),
                BaseUtil.getWrappedPrivateKey(mCertificate).getWrappedPrivateKey(),
                teeKeyPair.getRawPublicKey(),
                teeKeyPair.getRawWrappedPrivateKey());

        // The provider is the current certificate's wrapped key, while keyInfo carries the new
        // pair.
        TeePrivateKey teePrivateKey = new TeePrivateKey(0, BaseUtil.getWrappedPrivateKey(mCertificate).getWrappedPrivateKey());

        try {
            mUserInfo = new ProtectionConfig();
            mUserInfo.algorithm = "";
            mUserInfo.key = keyInfo;
            GpkiCertificateFactory factory = new GpkiCertificateFactory(1);
            mUserInfo.store = factory.createCertificate(mCertificate);
            mUserInfo.provider = teePrivateKey;

        } catch (CertProcessingException e) {
            // Every failure after the signer is built resets it. Its delegate and keys are static,
            // so without a reset the String constructor would reuse them in a later operation.
            teeSigner.engineReset();
            updateFinishFlow(64, "cmp error. " + e.getMessage(), e.getMessage());
            return;
        }

        // address is given as "host:port"
        String[] ipPort = mCaAddress.split(":");
        // "host:4000" gives host "host" and port 4000. A missing colon or a non-numeric port
        // is reported as 255.
        String address;
        int port;
        try {
            address = ipPort[0];
            // Only the first two parts are read, so "host:4000:x" still gives port 4000.
            port = Integer.parseInt(ipPort[1]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            teeSigner.engineReset();
            updateFinishFlow(255, "ca address is invalid");
            return;
        }
        TcpClient client = new TcpClient(address, port);
        Util util = new Util(PassInjection.getAppContext(), client, mUid, mMagicCode, certToken);

        try {
            util.doUpdate(mUserInfo);
            // getCertificate returns the certificate issued in doUpdate; the r-value and subject
            // below come from it, not from mCertificate.
            mNewCertificate = util.getCertificate();
        } catch (WrappedException | IOException | IllegalStateException e) {
            teeSigner.engineReset();
            updateFinishFlow(64, "cmp error." + e.getMessage(), e.getMessage());
            return;
        }

        // Unwrapped with the uid and token, then cached under the new certificate's subject DN,
        // which is also recorded as the latest subject DN.
        byte[] rvalue = Crypto.unwrapNwData(BaseUtil.getWrappedRValue(mNewCertificate), Crypto.CERT_RANDOM_KEY, mUid, certToken);
        if (rvalue == null || rvalue.length == 0) {
            updateFinishFlow(255, "get rvalue fail");
            return;
        }

        String subject = BaseUtil.getCertificateSubjectDN(mNewCertificate);
        RValueCache.setRValue(subject, rvalue);
        BaseUtil.setLatestSubjectDN(subject);

        // Clears the static delegate and both key pairs now that the exchange has finished.
        teeSigner.engineReset();

        // On success, the new certificate's subject DN is the alias sent with code 0.
        updateFinishFlow(0, null, subject);
    }

}
