/*
 * Runs a certificate key update with a CA through the toolkit and stores the new certificate. run
 * checks its inputs and the OperationArgs held for mUid, derives a nonce from the event ids, and
 * generates a new TEE key pair bound to that nonce and the verify token. The toolkit object ac
 * then carries the exchange in a fixed order: build the request from the old certificate and new
 * public key, sign its input with the new key, sign the protection bytes with the old key, finish
 * the exchange, save, and confirm. Each return goes through finishFlow, which reports the result,
 * clears the tokens in aop, drops the args and finalizes the toolkit once initialized.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Fendetra;

import android.content.Context;
import android.text.TextUtils;

import com.fendetra.androidustk;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseTeeKeyPair;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseTeePrivateKey;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseTeeSigner;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.Operation.Cmp.Crypto;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.authfw.pass.Operation.Cmp.RValueCache;
import com.samsung.android.authfw.pass.Operation.authenticate.AuthenticateManager;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.pass.PassCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import org.c.a.c_2;
import org.c.a.k_2;
import org.c.a.u;

/**
 * One instance serves one run; mIsInitialized is set only after initializeAPI succeeds, so
 * finishFlow finalizes the toolkit only then.
 */
public class UpdateCertificate extends Operation {
    private static final String TAG = UpdateCertificate.class.getSimpleName();
    private final Context mContext;
    /**
     * Returned by getOpCode as this operation's code.
     */
    private final int mOpCode = 50;
    private String mAlgorithm;
    private byte[] mCertificate;
    private String mCaAddress;
    private byte[] mMagicCode;
    /**
     * Filled from ac.getSignCert after makeKurKup; later used to read back the wrapped random
     * value and the subject DN.
     */
    private byte[] mNewCertificate = null;
    private int mUid;
    private boolean mIsInitialized = false;

    public UpdateCertificate(Context context, PassCallback passCallback,
            String algorithm, byte[] certificate, String caAddress, byte[] magicCode, int uid) {
        super(passCallback);
        this.mContext = context;
        this.mAlgorithm = algorithm;
        this.mCertificate = certificate;
        this.mCaAddress = caAddress;
        this.mMagicCode = magicCode;
        this.mUid = uid;
    }

    /**
     * The caller gets only the code; errorMsg here is only logged.
     */
    private void finishFlow(OperationArgs aop, int errorCode, String errorMsg) {
        finishFlow(aop, errorCode, errorMsg, null);
    }

    /**
     * errol goes only to the log while errorMsg is sent to the caller, e.g. the success path
     * passes (aop, 0, null, subjectDn) and sends code 0 with the DN. With a null aop no tokens are
     * cleared and no args are removed.
     */
    private void finishFlow(OperationArgs aop, int errorCode, String errol, String errorMsg) {

        if (!TextUtils.isEmpty(errol)) {
            PSLog.e(TAG, errol);
        }

        if (TextUtils.isEmpty(errorMsg)) {
            sendResult(errorCode);
        } else {
            sendResult(errorCode, errorMsg);
        }

        if (aop != null) {
            aop.setFidoAuthAuthToken(null);
            aop.setFidoAuthAuthTokenSignature(null);
            aop.setFidoAuthVerifyToken(null);
            AuthenticateManager.getInstance().removeOperationArgs(mUid);
        }

        if (mIsInitialized) {
            justoolkit.finalizeAPI();
        }
    }

    @Override
    protected int getOpCode() {
        return mOpCode;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        PSLog.i(TAG, "cuc");

        // A uid of 0 is treated as absent; aop is not fetched yet, so nothing is cleared.
        if (mUid == 0) {
            finishFlow(null, 255, "uid is null");
            return;
        }

        // The args supply the event ids, the verify token and the verification type used below.
        final OperationArgs aop = AuthenticateManager.getInstance().getOperationArgs(mUid);
        if (aop == null) {
            finishFlow(aop, 255, "aop is null");
            return;
        }

        // These checks fail with 255, and the text is only logged.
        if (mAlgorithm == null || mAlgorithm.length() == 0) {
            finishFlow(aop, 255, "algorithm is null");
            return;
        }

        if (mCertificate == null || mCertificate.length == 0) {
            finishFlow(aop, 255, "certificate is null");
            return;
        }

        if (mCaAddress == null || mCaAddress.length() == 0) {
            finishFlow(aop, 255, "ca address is null");
            return;
        }

        // Check matching between magic code and certificate
        byte[] certMagic = BaseUtil.getMagicCode(mCertificate);
        // Rejection happens only when the certificate carries a non-empty magic code that differs;
        // a certificate without one accepts any mMagicCode.
        if (certMagic != null && certMagic.length > 0
                && !Arrays.equals(certMagic, mMagicCode)) {
            finishFlow(aop, 73, "magic code is not matched");
            return;
        }

        byte[] salt;
        byte[] nonce;
        BaseTeeKeyPair pair;
        byte[] encoded;
        byte[] plain;
        byte[] signature;
        byte[] csr;

        // The salt is the two event id strings concatenated, in the platform default charset; its
        // hash is the nonce shared by key generation and both signers.
        salt = (aop.getSamsungEventId() + aop.getSvcEventId()).getBytes();
        nonce = Encoding.hash(salt);

        if (nonce == null) {
            finishFlow(aop, 255, "nonce is null");
            return;
        }

        byte[] avt = aop.getFidoAuthVerifyToken();
        if (avt == null || avt.length == 0) {
            finishFlow(aop, 255, "avt is null");
            return;
        }

        com.fendetra.ust.cmp.UpdateCertificate ac = null;

        try {

            // SetAppInfo must precede initializeAPI; if either throws, mIsInitialized stays false
            // and finishFlow skips finalizeAPI.
            androidustk.SetAppInfo(AuthFwApp.getAppContext());
            justoolkit.initializeAPI(Util.JUSTOOKIT_LICENSE);
            mIsInitialized = true;

            ac = new com.fendetra.ust.cmp.UpdateCertificate();
            PSLog.i(TAG, "USToolkit:" + justoolkit.getVersion());

        } catch (Exception e) {

            finishFlow(aop, 64, "toolkit inti fail." + e.getMessage(), e.getMessage());
            return;
        }

        try {
            pair = new BaseTeeKeyPair();
            // The new pair is generated under the same nonce and verify token that the signers use
            // later.
            if (!pair.generate(mAlgorithm, nonce, avt)) {
                finishFlow(aop, 255, "keypair generate error");
                return;
            }

            // Take element 1 of the encoded public key sequence
            encoded = ((c_2) ((u) new k_2(new ByteArrayInputStream(pair.getPublicKey().getEncoded())).d()).a(1)).d();

        } catch (NoSuchAlgorithmException | InvalidKeySpecException
                | IOException e) {

            finishFlow(aop, 255, "public key error. " + e.getMessage());
            sendResult(255);
            return;
        }

        try {
            // mCaAddress must be "host:port"; "host:829" gives host and 829, while a missing port
            // or a non-numeric one throws and ends with 64.
            String[] ipAndPort = mCaAddress.split(":");
            // The old certificate and the new public key's encoded bytes go into the first
            // request.
            boolean ret = ac.makeGenmGenpNPOPOSigningKeyInput(ipAndPort[0], Integer.parseInt(ipAndPort[1]), false, mCertificate, encoded);
            if (!ret) {
                finishFlow(aop, 64, "make genm getp pop fail. errcode:" + ac.getErrorCode() + ", " + ac.getErrorMSG(), ac.getErrorMSG());
                return;
            }
        } catch (Exception e) {
            finishFlow(aop, 64, "Cmp error." + e.getMessage(), e.getMessage());
            return;
        }

        try {
            // These are the bytes that the new private key must sign.
            plain = ac.getPOPOSigningKeyInput();
            if (plain == null) {
                finishFlow(aop, 64, "get popsign plain error. errcode:" + ac.getErrorCode() + ", " + ac.getErrorMSG(), ac.getErrorMSG());
                return;
            }
        } catch (Exception e) {
            finishFlow(aop, 64, "Cmp error." + e.getMessage(), e.getMessage());
            return;
        }

        // Sign the POPO input with the new key pair
        try {
            // The signer gets the new pair's raw public key with the same nonce and token;
            // engineDoFinal runs on both the null and the success path.
            BaseTeeSigner sig = new BaseTeeSigner("SHA256withRSA", pair.getRawPublicKey(), nonce, avt);
            sig.engineInit(pair.getTeePrivateKey());
            sig.engineUpdate(plain);
            signature = sig.engineSign();
            if (signature == null) {
                sig.engineDoFinal();
                finishFlow(aop, 255, "signature is null");
                return;
            }
            sig.engineDoFinal();

        } catch (IllegalArgumentException | IOException
                | UnsupportedOperationException | NullPointerException e) {

            finishFlow(aop, 255, "sign fail."  + e.getMessage());
            return;
        }

        try {

            // The new-key signature goes in, and the bytes returned are the ones the old key signs
            // next.
            csr = ac.makeTbsKurProtection(signature);
            if (csr == null) {
                finishFlow(aop, 64, "make kur protection fail. errcode:" + ac.getErrorCode() + ", " + ac.getErrorMSG(), ac.getErrorMSG());
                return;
            }

        } catch(USToolkitException e) {

            finishFlow(aop, 64, "Cmp error." + e.getMessage(), e.getMessage());
            return;

        } catch (Exception e) {
            finishFlow(aop, 64, "Cmp exception." + e.getMessage(), e.getMessage());
            return;
        }

        // The old private key comes from the stored current certificate and is paired below with
        // that certificate's raw public key.
        BaseTeePrivateKey wrappedDecryptPrivateKey = BaseUtil.getWrappedPrivateKey(mCertificate);

        /* Kur Sign using old key pair */
        try {
            BaseTeeSigner sig = new BaseTeeSigner("SHA256withRSA", BaseUtil.getRawPublicKey(mCertificate), nonce, avt);
            sig.engineInit(wrappedDecryptPrivateKey);
            sig.engineUpdate(csr);
            signature = sig.engineSign();
            if (signature == null) {
                sig.engineDoFinal();
                finishFlow(aop, 255, "signature is null");
                return;
            }
            sig.engineDoFinal();

        } catch(IllegalArgumentException | IOException
                | UnsupportedOperationException | NullPointerException e) {

            finishFlow(aop, 255, "sign fail."  + e.getMessage());
            return;
        }

        try {
            // After this succeeds, ac exposes the signed certificate, the random value and the CA
            // certificates read below.
            boolean ret = ac.makeKurKup(signature);
            if (ret == false) {
                finishFlow(aop, 64, "make kur kup fail. errcode:" + ac.getErrorCode() + ", " + ac.getErrorMSG(), ac.getErrorMSG());
                return;
            }

        } catch(USToolkitException e) {

            finishFlow(aop, 64, "Cmp error." + e.getMessage(), e.getMessage());
            return;

        } catch (Exception e) {
            finishFlow(aop, 64, "Cmp exception." + e.getMessage(), e.getMessage());
            return;
        }

        try {

            // The random value is wrapped with CERT_RANDOM_KEY and mUid; the same pair unwraps it
            // after confirmation.
            byte[] wrappedRandom = Crypto.wrapNwData(ac.getRValue(), Crypto.CERT_RANDOM_KEY, mUid);
            if (wrappedRandom == null || wrappedRandom.length == 0) {
                finishFlow(aop, 255, "random wrap fail");
                return;
            }

            mNewCertificate = ac.getSignCert();

            // Saving comes before makeConfirm, so a confirm failure returns 64 after the new
            // certificate is already stored.
            if (!BaseUtil.saveCertificate(mNewCertificate, pair.getRawWrappedPrivateKey(),
                    wrappedRandom,
                    ac.getCAPubs(), aop.getVerificationType(), mMagicCode)) 
            {
                finishFlow(aop, 255, "save cert fail");
                return;
            }

        } catch(USToolkitException e) {
            finishFlow(aop, 255, "save fail." + e.getMessage());
            return;
        }

        //make confirm
        try {

            boolean ret = ac.makeConfirm();
            if (ret == false) {
                finishFlow(aop, 64, "make confirm fail. errcode:" + ac.getErrorCode() + ", " + ac.getErrorMSG(), ac.getErrorMSG());
                return;
            }

        } catch(USToolkitException e) {

            finishFlow(aop, 64, "Cmp error." + e.getMessage(), e.getMessage());
            return;

        } catch (Exception e) {
            finishFlow(aop, 64, "Cmp exception." + e.getMessage(), e.getMessage());
            return;
        }

        // The wrapped value is read back from what was saved for the new certificate, then
        // unwrapped.
        byte[] random = Crypto.unwrapNwData(BaseUtil.getWrappedRValue(mNewCertificate), Crypto.CERT_RANDOM_KEY, mUid);
        if (random == null || random.length == 0) {
            finishFlow(aop, 255, "get rvalue fail");
            return;
        }

        String subjectDn = BaseUtil.getCertificateSubjectDN(mNewCertificate);
        // The unwrapped value is cached under the new subject DN, and that DN becomes the latest
        // one.
        RValueCache.setRValue(subjectDn, random);
        BaseUtil.setLatestSubjectDN(subjectDn);

        // Success sends code 0 with the subject DN as the message.
        finishFlow(aop, 0, null, subjectDn);
    }
}
