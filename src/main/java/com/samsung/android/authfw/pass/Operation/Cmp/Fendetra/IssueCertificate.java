/*
 * Enrolls a new certificate with a CA over CMP through the Fendetra toolkit, using a key pair
 * generated in the TEE. run() checks the inputs and the OperationArgs for the uid, derives a
 * nonce, and then drives the toolkit in order: general message exchange, proof-of-possession
 * signing, initialization request, save, confirm. Each return path goes through finishFlow, which
 * sends one result, clears the FIDO tokens, drops the uid's OperationArgs and closes the toolkit
 * if it was opened. On success the result body is the new certificate's subject DN.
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

import org.c.a.c_2;
import org.c.a.k_2;
import org.c.a.u;

public class IssueCertificate extends Operation
{
    private static final String TAG = IssueCertificate.class.getSimpleName();
    /**
     * Code returned by getOpCode. The sibling operations use 49, 51 and 52.
     */
    private static final int mOpCode = 48;
    private final Context mContext;
    private int mUid;
    private byte[] mMagicCode;
    private String mAlgorithm, mRefNumber, mAuthCode, mCaAddress;

    /**
     * Filled from getSignCert after the initialization request. Later steps look up the wrapped R
     * value and the subject DN by these bytes.
     */
    private byte[] mCertificate = null;

    /**
     * Set only after initializeAPI has returned without throwing. finishFlow reads it to decide
     * whether finalizeAPI is needed, so a failed init is never finalized.
     */
    private boolean mIsInitialized = false;

    public IssueCertificate(Context context, PassCallback passCallback, String algorithm, String refNumber, String authCode, String caAddress, byte[] magicCode, int uid)
    {
        super(passCallback);

        mContext = context;
        mAlgorithm = algorithm;
        mRefNumber = refNumber;
        mAuthCode = authCode;
        mCaAddress = caAddress;
        mMagicCode = magicCode;
        mUid = uid;
    }

    @Override protected int getOpCode()
    {
        return mOpCode;
    }

    @Override protected String getTag()
    {
        return TAG;
    }

    @Override
    public void run()
    {
        PSLog.i(TAG, "cic");
        // A uid of 0 counts as absent. No OperationArgs is looked up, so finishFlow gets null and
        // clears nothing.
        if(mUid == 0)
        {
            finishFlow(null, 255, "uid is null");
            return;
        }
        // OperationArgs carries the event ids and the FIDO verify token from the preceding
        // authentication for this uid. Without it nothing can be signed.
        OperationArgs operationArgs = AuthenticateManager.getInstance().getOperationArgs(mUid);
        if (operationArgs == null)
        {
            finishFlow(operationArgs, 255, "aop is null");
            return;
        }

        if (mAlgorithm == null || mAlgorithm.length() == 0)
        {
            finishFlow(operationArgs, 255, "algorithm is null");
            return;
        }

        if (mRefNumber == null || mRefNumber.length() == 0)
        {
            finishFlow(operationArgs, 255, "refNumber is null");
            return;
        }

        if (mAuthCode == null || mAuthCode.length() == 0)
        {
            finishFlow(operationArgs, 255, "authCode is null");
            return;
        }

        if (mCaAddress == null || mCaAddress.length() == 0)
        {
            finishFlow(operationArgs, 255, "ca address is null");
            return;
        }

        // The nonce hashes the two event id strings joined together, using the platform default
        // charset. For example, ids "A" and "B" hash the bytes of "AB". Key generation and the
        // signer both receive this same value.
        byte[] nonce = Encoding.hash(
                (operationArgs.getSamsungEventId()+operationArgs.getSvcEventId()).getBytes());
        if (nonce == null)
        {
            finishFlow(operationArgs, 255, "nonce is null");
            return;
        }

        // The verify token is needed by both BaseTeeKeyPair.generate and BaseTeeSigner. finishFlow
        // nulls it afterwards, so it serves only this one operation.
        byte[] avt = operationArgs.getFidoAuthVerifyToken();
        if (avt == null || avt.length == 0)
        {
            finishFlow(operationArgs, 255, "avt is null");
            return;
        }

        com.fendetra.ust.cmp.IssueCertificate fendetraIC;

        try
        {
            // SetAppInfo must run before initializeAPI. Any exception in this block, including one
            // from the toolkit constructor, ends the flow with 64.
            androidustk.SetAppInfo(AuthFwApp.getAppContext());
            justoolkit.initializeAPI("USTOOLKIT_LICENSE_KEY_PLACEHOLDER");
            mIsInitialized = true;
            fendetraIC = new com.fendetra.ust.cmp.IssueCertificate();
            PSLog.i(TAG, "USToolkit:" + justoolkit.getVersion());
        } catch (Exception e)
        {
            finishFlow(operationArgs, 64, "toolkit inti fail." + e.getMessage(), e.getMessage());
            return;
        }

        try
        {
            // caAddress must have the form host:port. For example, "ca:8080" gives host "ca" and
            // port 8080. A value with no colon or a non-numeric port throws, and the catch below
            // reports that as 64.
            String[] info = mCaAddress.split(":");
            // The general message exchange runs before any key exists, so if the CA rejects the
            // reference number or auth code, no TEE key is generated.
            boolean makeGenMResult = fendetraIC.makeGenmGenp(info[0], Integer.parseInt(info[1]), mRefNumber, mAuthCode, false);
            if (!makeGenMResult)
            {
                finishFlow(operationArgs, 64, "make genm genp error. errcode:"
                        + fendetraIC.getErrorCode() + ", " + fendetraIC.getErrorMSG(), fendetraIC.getErrorMSG());
                return;
            }
        } catch (Exception e)
        {
            finishFlow(operationArgs, 64, "Cmp error." + e.getMessage(), e.getMessage());
            return;
        }

        BaseTeeKeyPair baseTeeKeyPair;
        byte[] publicKey;

        try {
            baseTeeKeyPair = new BaseTeeKeyPair();
            // Keys are generated in the TEE for the requested algorithm, bound to the nonce and
            // verify token. A false return is a local failure and reports 255.
            if (!baseTeeKeyPair.generate(mAlgorithm, nonce, avt))
            {
                finishFlow(operationArgs, 255, "keypair generate error");
                return;
            }

            // take the key bits (second element) out of the encoded public key structure
            u derPublicKey = (u) new k_2(new ByteArrayInputStream(
                    baseTeeKeyPair.getPublicKey().getEncoded())).d();
            // makePOPOTbsMsg receives these bits, not the whole encoding that getEncoded returns.
            publicKey = ((c_2) derPublicKey.a(1)).d();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException e)
        {
            finishFlow(operationArgs, 255, "public key error. " + e.getMessage());
            return;
        }

        byte[] pop;
        try
        {
            // The toolkit builds the to-be-signed proof-of-possession message. A null or empty
            // result reports 64 and forwards the toolkit's error message as the body.
            pop = fendetraIC.makePOPOTbsMsg(publicKey);
            if (pop == null || pop.length == 0)
            {
                finishFlow(operationArgs, 64, "make pop message fail. errcode:"
                        + fendetraIC.getErrorCode() + ", " + fendetraIC.getErrorMSG(),fendetraIC.getErrorMSG());
                return;
            }
        } catch (Exception e)
        {
            finishFlow(operationArgs, 64, "make pop msg error." + e.getMessage(), e.getMessage());
            return;
        }

        byte[] popSign;
        try
        {
            // The proof-of-possession message is signed with SHA256withRSA by the TEE private key
            // of the pair just generated. engineDoFinal is called on both the empty-signature path
            // and the success path.
            BaseTeeSigner signer = new BaseTeeSigner("SHA256withRSA", baseTeeKeyPair.getRawPublicKey(), nonce, avt);
            signer.engineInit(baseTeeKeyPair.getTeePrivateKey());
            signer.engineUpdate(pop);
            popSign = signer.engineSign();

            if (popSign == null || popSign.length == 0)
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
            // makeIrIp sends the signature to the CA. After it succeeds, the toolkit holds the R
            // value, the issued certificate and the CA public keys that are read below.
            boolean makeIrIpResult = fendetraIC.makeIrIp(popSign);
            if (!makeIrIpResult)
            {
                finishFlow(operationArgs, 64, "make ir ip fail. errcode:"
                        + fendetraIC.getErrorCode() + ", " + fendetraIC.getErrorMSG(), fendetraIC.getErrorMSG());
                return;
            }
        } catch (USToolkitException e)
        {
            finishFlow(operationArgs, 64, "makeIrIp fail." + e.getMessage(), e.getMessage());
            return;
        } catch (NullPointerException e)
        {
            finishFlow(operationArgs, 64, "makeIrIp fail." + e.getMessage(), e.getMessage());
            return;
        } catch (Exception e)
        {
            finishFlow(operationArgs, 64, "makeIrIp exception." + e.getMessage(), e.getMessage());
            return;
        }

        try
        {
            // The toolkit's R value is wrapped with CERT_RANDOM_KEY for this uid before storage.
            // An empty result stops the flow with 255 before anything is saved.
            byte[] wrappedRValue = Crypto.wrapNwData(
                    fendetraIC.getRValue(), Crypto.CERT_RANDOM_KEY, mUid);

            if (wrappedRValue == null || wrappedRValue.length == 0)
            {
                finishFlow(operationArgs, 255, "random wrap fail");
                return;
            }

            mCertificate = fendetraIC.getSignCert();
            // The save runs before makeConfirm. It stores the certificate together with the
            // TEE-wrapped private key, the wrapped R value, the CA certificates, the verification
            // type and the caller's magic code.
            boolean saveResult = BaseUtil.saveCertificate(mCertificate,
                    baseTeeKeyPair.getRawWrappedPrivateKey(), wrappedRValue,
                    fendetraIC.getCAPubs(), operationArgs.getVerificationType(), mMagicCode);
            if (!saveResult)
            {
                finishFlow(operationArgs, 255, "save cert fail");
                return;
            }
        } catch (USToolkitException e)
        {
            finishFlow(operationArgs, 255, "save fail." + e.getMessage());
            return;
        }

        try
        {
            // makeConfirm closes the CMP transaction. A false return or any exception reports 64.
            boolean makeConfirmResult = fendetraIC.makeConfirm();
            if (!makeConfirmResult)
            {
                finishFlow(operationArgs, 64, "makeConfirm fail. errcode:"
                        + fendetraIC.getErrorCode() + ", " + fendetraIC.getErrorMSG(),fendetraIC.getErrorMSG());
                return;
            }
        } catch (USToolkitException e)
        {
            finishFlow(operationArgs, 64, "make confirm fail." + e.getMessage(), e.getMessage());
            return;
        } catch (Exception e)
        {
            finishFlow(operationArgs, 64, "make confirm exception." + e.getMessage(), e.getMessage());
            return;
        }

        // The R value is read back from storage by certificate and unwrapped with the same key and
        // uid that wrapped it. An empty result reports 255 even though the CA exchange finished.
        byte[] wrappedRValue = BaseUtil.getWrappedRValue(mCertificate);
        byte[] rValue = Crypto.unwrapNwData(wrappedRValue, Crypto.CERT_RANDOM_KEY, mUid);
        if (rValue == null || rValue.length == 0)
        {
            finishFlow(operationArgs, 255, "get rvalue fail");
            return;
        }

        // The subject DN becomes the RValueCache key and the latest DN in BaseUtil, and it is
        // returned with code 0 as the result body.
        String subjectDn = BaseUtil.getCertificateSubjectDN(mCertificate);
        RValueCache.setRValue(subjectDn, rValue);
        BaseUtil.setLatestSubjectDN(subjectDn);

        finishFlow(operationArgs, 0, null, subjectDn);
    }

    /**
     * Used for local failures that have no result body, so only the code is sent.
     */
    private void finishFlow(OperationArgs operationArgs, int resultCode, String errorLogMessage)
    {
        finishFlow(operationArgs, resultCode, errorLogMessage, null);
    }

    /**
     * Order: log the error, send the result, clear the three FIDO tokens, remove the uid's
     * OperationArgs, then finalize the toolkit if it was opened. A null or empty resultBody sends
     * the code alone. On toolkit failures the body is the toolkit's error message.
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
