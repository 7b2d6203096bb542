/*
 * Revokes a stored certificate over CMP through the Fendetra toolkit. run() validates the
 * certificate, reason and CA address, checks the caller's magic code, and derives the nonce. The
 * toolkit then builds the revocation request content, which is signed with the certificate's
 * TEE-wrapped private key and sent to the CA. Afterwards the certificate's stored R value is
 * unwrapped into RValueCache. Each return path goes through finishFlow, which sends one result,
 * clears the FIDO tokens, removes the uid's OperationArgs and closes the toolkit if it was opened.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Fendetra;

import android.content.Context;
import android.text.TextUtils;

import com.fendetra.androidustk;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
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

import java.io.IOException;
import java.util.Arrays;

public class RevokeCertificate extends Operation {
    private static final String TAG = RevokeCertificate.class.getSimpleName();
    private final int mOpCode = 51;
    private byte[] mCertificate;
    private String mCaAddress;
    private byte[] mMagicCode;
    /**
     * -1 means no reason was given and is rejected in run(). Any other value, including 0, goes to
     * makeRrContent unchanged.
     */
    private int mRevokeReason = -1;
    private int mUid;
    /**
     * Set only after initializeAPI has returned. finishFlow calls finalizeAPI only when this is
     * true.
     */
    private boolean mIsInitialized = false;

    public RevokeCertificate(Context context, PassCallback passCallback, byte[] certificate, int revokeReason, String caAddr, byte[] magicCode, int uid){
        super(passCallback);

        mCertificate = certificate;
        mRevokeReason = revokeReason;
        mCaAddress = caAddr;
        mMagicCode = magicCode;
        mUid = uid;
    }

    @Override protected int getOpCode() { return mOpCode; }

    @Override protected String getTag() { return TAG; }

    @Override
    public void run()
    {
        PSLog.i(TAG, "crvc");
        // A uid of 0 skips the OperationArgs lookup, so finishFlow gets null and clears nothing.
        if(mUid == 0)
        {
            finishFlow(null, 255, "uid is null");
            return;
        }
        OperationArgs operationArgs = AuthenticateManager.getInstance().getOperationArgs(mUid);
        if (operationArgs == null)
        {
            finishFlow(operationArgs, 255, "aop is null");
            return;
        }

        if ((mCertificate == null) || (mCertificate.length == 0))
        {
            finishFlow(operationArgs, 255, "certificate is null");
            return;
        }

        if (mRevokeReason == -1)
        {
            finishFlow(operationArgs, 255, "revoke reason fail");
            return;
        }

        if (mCaAddress == null || mCaAddress.length() == 0)
        {
            finishFlow(operationArgs, 255, "ca address is null");
            return;
        }

        // The magic code is checked only when the stored one is non-empty, and it must then match
        // the caller's value byte for byte, or result 73 is sent. If the stored code is null or
        // empty, the check is skipped.
        byte[] certMagicCode = BaseUtil.getMagicCode(mCertificate);

        if ((certMagicCode != null) && (certMagicCode.length > 0))
        {
            if (!Arrays.equals(certMagicCode, mMagicCode))
            {
                finishFlow(operationArgs, 73, "magic code is not matched");
                return;
            }
        }

        // Derived the same way as in IssueCertificate, by hashing the joined event ids of this
        // authentication.
        byte[] nonce = Encoding.hash(
                (operationArgs.getSamsungEventId()+operationArgs.getSvcEventId()).getBytes());
        if (nonce == null)
        {
            finishFlow(operationArgs, 255, "nonce is null");
            return;
        }

        byte[] avt = operationArgs.getFidoAuthVerifyToken();
        if (avt == null || avt.length == 0)
        {
            finishFlow(operationArgs, 255, "avt is null");
            return;
        }

        com.fendetra.ust.cmp.RevokeCertificate fendetraRC;

        try {
            androidustk.SetAppInfo(AuthFwApp.getAppContext());
            // SetAppInfo runs before initializeAPI. Any exception in this block reports 64.
            justoolkit.initializeAPI("USTOOLKIT_LICENSE_KEY_PLACEHOLDER");
            mIsInitialized = true;
            fendetraRC = new com.fendetra.ust.cmp.RevokeCertificate();
            PSLog.i(TAG, "USToolkit:" + justoolkit.getVersion());
        } catch (Exception e)
        {
            finishFlow(operationArgs, 64, "toolkit inti fail." + e.getMessage(), e.getMessage());
            return;
        }

        byte[] rrContent = null;
        try
        {
            // Only a null result counts as failure here, so an empty array goes on to signing. The
            // second argument is always passed as null.
            rrContent = fendetraRC.makeRrContent(mCertificate, null, mRevokeReason);
            if (rrContent == null)
            {
                finishFlow(operationArgs, 64, "make rr content error. errcode:"
                        + fendetraRC.getErrorCode() + ", " + fendetraRC.getErrorMSG(), fendetraRC.getErrorMSG());
                return;
            }
        } catch (USToolkitException e)
        {
            finishFlow(operationArgs, 64, "make rr content exception. " + e.getMessage(), e.getMessage());
            return;
        } catch (Exception e)
        {
            finishFlow(operationArgs, 64, "make rr exception. " + e.getMessage(), e.getMessage());
            return;
        }

        byte[] rrSignature;

        // Both the private key and the raw public key below are looked up by the certificate
        // bytes, so the signature uses the key pair stored for this certificate.
        BaseTeePrivateKey priKey = BaseUtil.getWrappedPrivateKey(mCertificate);

        try
        {
            BaseTeeSigner signer = new BaseTeeSigner("SHA256withRSA", BaseUtil.getRawPublicKey(mCertificate), nonce, avt);
            signer.engineInit(priKey);
            signer.engineUpdate(rrContent);
            // Only a null signature is rejected. engineDoFinal runs on that path and on the
            // success path.
            rrSignature = signer.engineSign();
            if (rrSignature == null)
            {
                signer.engineDoFinal();
                finishFlow(operationArgs, 255, "signature is null");
                return;
            }
            signer.engineDoFinal();

        } catch (IllegalArgumentException | IOException | UnsupportedOperationException | NullPointerException e)
        {
                finishFlow(operationArgs, 255, "sign fail." + e.getMessage());
                return;
        }

        try
        {
            // caAddress must have the form host:port. For example, "ca:8080" gives host "ca" and
            // port 8080. A missing colon or a non-numeric port throws, and the catch below reports
            // that as 64.
            String[] info = mCaAddress.split(":");
            // makeRrRp sends the signed request to the CA. A false return reports 255, while an
            // exception reports 64.
            boolean saveResult = fendetraRC.makeRrRp(info[0], Integer.parseInt(info[1]), rrSignature);
            if (!saveResult)
            {
                finishFlow(operationArgs, 255, "make rr rp error. errcode:"
                        + fendetraRC.getErrorCode() + ", " + fendetraRC.getErrorMSG(),fendetraRC.getErrorMSG());
                return;
            }
        } catch (USToolkitException e)
        {
            finishFlow(operationArgs, 64, "make rr rp fail." + e.getMessage(), e.getMessage());
            return;
        } catch (Exception e)
        {
            finishFlow(operationArgs, 64, "make rr rp exception" + e.getMessage(), e.getMessage());
            return;
        }

        // After revocation, the stored R value is unwrapped with the same key and uid used at
        // issue and cached under the certificate's subject DN. An empty result reports 255.
        byte[] wrappedRValue = BaseUtil.getWrappedRValue(mCertificate);
        byte[] rValue = Crypto.unwrapNwData(wrappedRValue, Crypto.CERT_RANDOM_KEY, mUid);
        if (rValue == null || rValue.length == 0)
        {
            finishFlow(operationArgs, 255, "get rvalue fail");
            return;
        }

        RValueCache.setRValue(BaseUtil.getCertificateSubjectDN(mCertificate), rValue);
        // Success sends code 0 with no body.
        finishFlow(operationArgs, 0);
    }

    /**
     * Success shortcut with no log message and no body.
     */
    private void finishFlow(OperationArgs operationArgs, int resultCode)
    {
        finishFlow(operationArgs, resultCode, null, null);
    }

    private void finishFlow(OperationArgs operationArgs, int resultCode, String errorLogMessage)
    {
        finishFlow(operationArgs, resultCode, errorLogMessage, null);
    }

    /**
     * Runs the same sequence as in IssueCertificate: log, send one result, clear the three FIDO
     * tokens, remove the uid's OperationArgs, then finalize the toolkit only if initializeAPI
     * returned.
     */
    private void finishFlow(OperationArgs operationArgs, int resultCode, String errorLogMessage, String resultBody)
    {
        if(!TextUtils.isEmpty(errorLogMessage))
        {
            PSLog.e(TAG, errorLogMessage);
        }
        if (TextUtils.isEmpty(resultBody))
            sendResult(resultCode);
        else
            sendResult(resultCode, resultBody);

        if (operationArgs != null)
        {
            operationArgs.setFidoAuthAuthToken(null);
            operationArgs.setFidoAuthAuthTokenSignature(null);
            operationArgs.setFidoAuthVerifyToken(null);
            AuthenticateManager.getInstance().removeOperationArgs(mUid);
        }

        if (mIsInitialized)
        {
            justoolkit.finalizeAPI();
        }
    }

}
