/*
 * Revokes a certificate through a native CMP exchange with a CA server and reports the outcome
 * through the callback given to the constructor. run checks the inputs and the per-uid
 * OperationArgs, then drives the native revoke steps in a fixed order: init, first message, TEE
 * signature, second message, TCP round trip, third message, final. On success it caches the
 * certificate's unwrapped r value. After the uid check, every exit goes through finishFlow, which
 * sends the result code, clears the tokens held in the OperationArgs, removes them for the uid and
 * closes any open connection.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Signkorea;

import android.text.TextUtils;

import com.lumensoft.ks.KSNative;
import com.lumensoft.ks.b;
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

    private final int mOpCode;
    private byte[] mCertificate;
    private String mCaAddress;
    private byte[] mMagicCode;
    private int mRevokeReason = -1;
    private int mUid;

    public RevokeCertificate(PassCallback cb, byte[] certificate, int revokeReason, String caAddress, byte[] magicCode, int uid) {
        super(cb);
        mOpCode = 51;
        mCertificate = certificate;
        mRevokeReason = revokeReason;
        mCaAddress = caAddress;
        mMagicCode = magicCode;
        mUid = uid;
    }

    /**
     * Opcode 51 matches the value the constructor stores in mOpCode.
     */
    @Override
    protected int getOpCode() {
        return 51;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        PSLog.i(TAG, "skrvc");
        OperationArgs opArgs = null;
        KSNet ksnet = null;
        // A uid of 0 is treated as absent, and null args are passed, so no OperationArgs are
        // touched on this exit.
        if(mUid == 0) {
            finishFlow(null, null, 255, "uid is null");
            return;
        }
        // The OperationArgs supply the event ids and verify token used below, and finishFlow
        // removes them whether the revoke succeeds or fails.
        opArgs = AuthenticateManager.getInstance().getOperationArgs(mUid);
        if(opArgs == null) {
            finishFlow(opArgs, null, 255, "aop is null");
            return;
        }

        if(mCertificate == null || mCertificate.length == 0) {
            finishFlow(opArgs, null, 255, "mCertificate is null");
            return;
        } else if(mCaAddress == null || mCaAddress.length() == 0) {
            finishFlow(opArgs, null, 255, "mCaAddress is null");
            return;
        } else if(mCaAddress == null || mCaAddress.length() == 0) {
            finishFlow(opArgs, null, 255, "ca address is null");
            return;
        }

        // The comparison only runs when the certificate yields a non-empty magic code; a null or
        // empty code skips it. With a real code, any mismatch, including a null mMagicCode, ends
        // with 73.
        byte[] magicCode = BaseUtil.getMagicCode(mCertificate);
        if (magicCode != null && (magicCode.length > 0) && !Arrays.equals(magicCode, mMagicCode)) {
            finishFlow(opArgs, null, 73, "magic code is not matched");
            return;
        }

        // The signer's nonce is the hash of the two event ids concatenated as strings, e.g. ids
        // "A1" and "B2" hash the bytes of "A1B2".
        byte[] nonce = Encoding.hash((opArgs.getSamsungEventId() + opArgs.getSvcEventId()).getBytes());
        if(nonce == null) {
            finishFlow(opArgs, null, 255, "nonce is null");
            return;
        }

        byte[] avt = opArgs.getFidoAuthVerifyToken();
        if(avt == null || avt.length == 0) {
            finishFlow(opArgs, null, 255, "avt is null");
            return;
        }

        // One 6144-byte buffer is reused as output for each native step. A non-negative return is
        // the number of bytes written, so each message is copied out with copyOfRange(0, ret)
        // before the next step overwrites the buffer.
        byte[] buffer = new byte[6144];
        byte[] revoke2Message = null;
        byte[] sign = null;
        byte[] revoke3Message = null;
        KSNative ksNative = KSNative.a();
        // Native failures report code 64 with the library's error text as detail, while local
        // check failures use 255 with no detail.
        int ret =  ksNative.cmpRevokeInit(mCertificate, mCertificate.length, 256);
        if(ret < 0) {
            String errMsg = Util.cmpErrMsg(ksNative);
            finishFlow(opArgs, null, 64, "cmp revoke init fail. ret:" + ret + ", " + errMsg, errMsg);
            return;
        }

        ret = ksNative.cmpRevoke1(buffer);
        if(ret < 0) {
            String errMsg = Util.cmpErrMsg(ksNative);
            finishFlow(opArgs, null, 64, "cmp revoke init fail. ret:" + ret + ", " + errMsg, errMsg);
            return;
        }

        revoke2Message = Arrays.copyOfRange(buffer, 0, ret);
        // The first revoke message is signed with SHA256withRSA by the TEE signer, using the
        // wrapped key and public key taken from the certificate, bound to the nonce and verify
        // token.
        BaseTeePrivateKey wrapKey = BaseUtil.getWrappedPrivateKey(mCertificate);
        try {
            BaseTeeSigner signer = new BaseTeeSigner("SHA256withRSA", BaseUtil.getRawPublicKey(mCertificate), nonce, avt);
            signer.engineInit(wrapKey);
            signer.engineUpdate(revoke2Message);
            sign = signer.engineSign();
            // engineDoFinal runs before returning, so the signer is finished on the null-signature
            // path as well as on success.
            if(sign == null) {
                signer.engineDoFinal();
                finishFlow(opArgs, null, 255, "signature is null");
                return;
            }
            signer.engineDoFinal();
        } catch (IllegalArgumentException|IOException|UnsupportedOperationException|NullPointerException e) {
            finishFlow(opArgs, null, 255, "sign fail." + e.getMessage());
            return;
        }
        // sign is non-null here because the null case returned above.
        ret = ksNative.cmpRevoke2(buffer, sign, sign.length);
        if(ret < 0) {
            String errMsg = Util.cmpErrMsg(ksNative);
            finishFlow(opArgs, null, 64, "cmp revoke2 fail. ret:" + ret + ", " + errMsg, errMsg);
            return;
        }

        byte[] revoke2 = Arrays.copyOfRange(buffer, 0, ret);
        String ip;
        int port;
        try {
            // mCaAddress must be "host:port". A value without a colon fails at str[1], and a
            // non-numeric port fails parseInt; both end with 255. Anything after a second colon is
            // ignored.
            String str[] = mCaAddress.split(":");
            ip = str[0];
            port = Integer.parseInt(str[1]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            finishFlow(opArgs, null, 255, "invalid ca address");
            return;
        }

        try {
            ksnet = new KSNet(ip, port);
        } catch (KSNetException e) {
            finishFlow(opArgs, null, 64, "ksnet error." + e.getMessage(), e.getMessage());
            return;
        }

        // From here on the connection is passed to finishFlow, so every later exit closes it.
        try {
            Util.tcpBasedSend(ksnet, revoke2);
        } catch (b | IOException e) {
            finishFlow(opArgs, ksnet, 64, "tcp send error." + e.getMessage(), e.getMessage());
            return;
        }

        try {
            revoke3Message = Util.tcpBasedRecv(ksnet);
        } catch (b | IOException e) {
            finishFlow(opArgs, ksnet, 64, "tcp recv error." + e.getMessage(), e.getMessage());
            return;
        }

        // The server's reply is handed back to the native layer, and cmpRevokeFinal then completes
        // the exchange.
        ret =  ksNative.cmpRevoke3(revoke3Message, revoke3Message.length);
        if(ret < 0) {
            String errMsg = Util.cmpErrMsg(ksNative);
            finishFlow(opArgs, ksnet, 64, "cmp revoke3 fail. ret:" + ret + ", " + errMsg, errMsg);
            return;
        }

        ret = ksNative.cmpRevokeFinal();
        if(ret < 0) {
            String errMsg = Util.cmpErrMsg(ksNative);
            finishFlow(opArgs, ksnet, 64, "cmp revoke final fail. ret:" + ret + ", " + errMsg, errMsg);
            return;
        }

        // The r value is unwrapped with the certificate random key for this uid and cached under
        // the certificate's subject DN. A failure here reports 255 even though the native final
        // step has already succeeded.
        byte[] rValue = Crypto.unwrapNwData(BaseUtil.getWrappedRValue(mCertificate), Crypto.CERT_RANDOM_KEY, mUid);
        if(rValue == null || rValue.length == 0) {
            finishFlow(opArgs, ksnet, 255, "get rvalue fail");
            return;
        }
        RValueCache.setRValue(BaseUtil.getCertificateSubjectDN(mCertificate), rValue);
        finishFlow(opArgs, ksnet, 0);
    }

   /**
    * Used for success: code 0 with nothing logged and no detail.
    */
   private void finishFlow(OperationArgs args, KSNet ksnet, int errCode) {
        finishFlow(args, ksnet, errCode, null, null);
    }

    private void finishFlow(OperationArgs args, KSNet ksnet, int errCode, String errMsg) {
        finishFlow(args, ksnet, errCode, errMsg, null);
    }

    /**
     * Logs errMsg when present, and sends errDetailMsg with the code only when that detail is
     * non-empty. It then clears the auth token, its signature and the verify token before removing
     * the OperationArgs for mUid, so none of them remain for a later operation on the same uid.
     */
    private void finishFlow(OperationArgs args, KSNet ksnet, int errCode, String errMsg, String errDetailMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            PSLog.e(TAG, errMsg);
        }
        if (TextUtils.isEmpty(errDetailMsg)) {
            sendResult(errCode);
        } else {
            sendResult(errCode, errDetailMsg);
        }
        if(args != null) {
            args.setFidoAuthAuthToken(null);
            args.setFidoAuthAuthTokenSignature(null);
            args.setFidoAuthVerifyToken(null);
            AuthenticateManager.getInstance().removeOperationArgs(mUid);
        }
        if (ksnet != null) ksnet.close();
    }
}
