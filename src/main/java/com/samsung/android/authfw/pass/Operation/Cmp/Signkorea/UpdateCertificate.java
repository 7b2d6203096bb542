/*
 * Runs a CMP certificate update for the certificate given to it. It first checks its inputs and
 * the caller's pending authentication state. It then drives the native CMP engine through a fixed
 * sequence of update steps. Along the way it exchanges framed messages with the CA over TCP and
 * signs engine output in the TEE: once with a newly generated key pair, for the
 * proof-of-possession input, and twice with the current certificate's key. On success it stores
 * the new certificate with its wrapped private key, wrapped random value and CA certificates,
 * caches the random value under the new subject DN, and reports that DN. Every exit from run goes
 * through finishFlow, which reports a code, clears the authentication tokens and closes any open
 * connection.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Signkorea;

import android.content.Context;
import android.text.TextUtils;

import com.lumensoft.ks.KSNative;
import com.lumensoft.ks.b;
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

import java.io.IOException;
import java.util.Arrays;

public class UpdateCertificate extends Operation {

    private static final int OP_CODE = 50;
    private final Context mContext;
    private String mAlgorithm;
    private byte[] mCertificate;
    private String mCaAddress;
    private byte[] mMagicCode;
    /**
     * Set only once the engine has returned the new certificate, so it stays null after any
     * earlier failure.
     */
    private byte[] mNewCertificate = null;
    /**
     * Keys the pending OperationArgs in AuthenticateManager and is also passed to the wrap and
     * unwrap of the random value.
     */
    private int mUid;
    private static final String TAG = UpdateCertificate.class.getSimpleName();

    /**
     * Only stores the arguments; run checks them later and reports bad input through a result code
     * instead of throwing.
     */
    public UpdateCertificate(Context context, PassCallback passCallback, String algorithm,
                             byte[] certificate, String caAddress, byte[] magicCode, int uid) {

        super(passCallback);

        mContext = context;
        mAlgorithm = algorithm;
        mCertificate = certificate;
        mCaAddress = caAddress;
        mMagicCode = magicCode;
        mUid = uid;
    }


    @Override
    protected int getOpCode() {
        return OP_CODE;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        PSLog.i(TAG, "skuc");

        // Without these args there is no verify token or event id to work with. finishFlow still
        // sends the result, but skips the token cleanup because aop is null.
        OperationArgs aop = AuthenticateManager.getInstance().getOperationArgs(mUid);

        if (aop == null) {
            finishFlow(aop, null, 255, "aop is null");
            return;
        }

        if ( mAlgorithm == null || mAlgorithm.length() == 0 ) {
            finishFlow(aop, null, 255, "algorithm is null");
            return;
        }

        if ( mCertificate == null || mCertificate.length == 0 ) {
            finishFlow(aop, null, 255, "Certificate is null");
            return;
        }

        if ( mCaAddress == null || mCaAddress.length() == 0 ) {
            finishFlow(aop, null, 255, "CaAddress is null");
            return;
        }

        // Only a certificate that carries a magic code is checked. If none is found (null or
        // empty), the check is skipped. Otherwise it must equal mMagicCode byte for byte, and a
        // null mMagicCode then fails with 73.
        byte[] magicCode = BaseUtil.getMagicCode(mCertificate);

        if (magicCode != null && magicCode.length > 0 && !Arrays.equals(magicCode, mMagicCode)) {
            finishFlow(aop, null, 73, "magic code is not matched");
            return;
        }

        // The same nonce and avt go to key generation and to all three signers below. The input is
        // the two event ids concatenated as one string, encoded with the default charset.
        byte[] nonce = Encoding.hash((aop.getSamsungEventId() + aop.getSvcEventId()).getBytes());

        if ( nonce == null ) {
            finishFlow(aop, null, 255, "nonce is null");
            return;
        }

        byte[] avt = aop.getFidoAuthVerifyToken();

        if ( avt == null || avt.length == 0 ) {
            finishFlow(aop, null, 255, "avt is null");
            return;
        }

        // buffer is reused as the output area of every native call that produces data. Each call
        // returns the byte count written, or a negative error, so the copyOfRange that follows
        // keeps just that prefix. For example, a return of 812 gives netData = buffer[0..811].
        int cmpRet      = -1;
        KSNet net       = null;
        byte[] netData  = null;
        byte[] buffer   = new byte[6144];

        KSNative ksNative = KSNative.a();

        // The cmp calls that follow take no session handle and are made on this same instance in
        // this fixed order. A negative return means failure. In that case the engine's error text
        // is logged and also sent as result data with code 64, the same pattern used for every cmp
        // step below.
        cmpRet = ksNative.cmpUpdateInit(mCertificate, mCertificate.length, 256, 0);

        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, null, 64,
                    "cmp update init fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }

        // The new key pair lives in the TEE. Its public key is handed to the engine for the
        // request, and its wrapped private key is what saveCertificate stores alongside the new
        // certificate.
        BaseTeeKeyPair newKey = new BaseTeeKeyPair();
        if (!newKey.generate(mAlgorithm, nonce, avt)) {
            finishFlow(aop, null, 255, "keypair generate error");
            return;
        }

        cmpRet = ksNative.cmpPutUserPubKey(newKey.getRawPublicKey(), newKey.getRawPublicKey().length);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, null, 64,
                    "cmp put user pubkey fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }

        // Produces the first request message into buffer.
        cmpRet = ksNative.cmpUpdate1(buffer);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, null, 64,
                    "cmp update1 fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }

        netData = Arrays.copyOfRange(buffer, 0, cmpRet);

        // send and receive
        int port;
        String add;
        String[] splArr;
        // The address is expected as host:port, so "host:8080" gives add "host" and port 8080.
        // With no colon, splArr[1] throws ArrayIndexOutOfBoundsException; a non-numeric port
        // throws NumberFormatException. Both become code 255, and any parts after the second are
        // ignored.
        splArr = mCaAddress.split(":");
        try {
            add = splArr[0];
            port = Integer.parseInt(splArr[1]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            finishFlow(aop, null, 255, "invalid ca address");
            return;
        }
        try {
            net = new KSNet(add, port);
        } catch (KSNetException e) {
            finishFlow(aop, null, 64,
                    "ksnet new fail." + e.getMessage(), e.getMessage());
            return;
        }

        try {
            // Util adds the length header, and tcpBasedRecv strips it from the reply.
            Util.tcpBasedSend(net, netData);
        } catch (b | IOException e) {
            finishFlow(aop, net, 64,
                    "tcp send fail." + e.getMessage(), e.getMessage());
            return;
        }

        try {
            netData = Util.tcpBasedRecv(net);
        } catch (b | IOException e) {
            finishFlow(aop, net, 64,
                    "tcp recv fail." + e.getMessage(), e.getMessage());
            return;
        }

        // Consumes the CA's first reply; cmpGetPopInput then yields the bytes the new key must
        // sign.
        cmpRet = ksNative.cmpUpdate21(netData, netData.length);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp update21 fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }

        cmpRet = ksNative.cmpGetPopInput(buffer);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp get pop input fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }

        netData = Arrays.copyOfRange(buffer, 0, cmpRet);

        byte[] signature;
        try {
            // Signed with the new key pair, using its own public key. engineDoFinal is called on
            // both the success and the null branch before either continues or returns.
            BaseTeeSigner nSign = new BaseTeeSigner("SHA256withRSA", newKey.getRawPublicKey(), nonce, avt);
            nSign.engineInit(newKey.getTeePrivateKey());
            nSign.engineUpdate(netData);
            if ((signature = nSign.engineSign()) != null) {
                nSign.engineDoFinal();
            } else {
                nSign.engineDoFinal();
                // set error code
                finishFlow(aop, net, 255, "signature is null");
                return;
            }
        } catch (IllegalArgumentException | IOException | UnsupportedOperationException | NullPointerException e) {
            finishFlow(aop, net, 255, "sign fail." + e.getMessage());
            return;
        }

        // Hands the proof-of-possession signature back to the engine. cmpUpdate22 then writes the
        // next bytes that need signing with the current certificate's key.
        cmpRet = ksNative.cmpPutPopSign(signature, signature.length);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp put pop sign fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }

        cmpRet = ksNative.cmpUpdate22(buffer);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp update22 fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }
        netData = Arrays.copyOfRange(buffer, 0, cmpRet);

        // sign with the current certificate's key ============
        BaseTeePrivateKey teeKeyPair = BaseUtil.getWrappedPrivateKey(mCertificate);

        try {
            BaseTeeSigner nSign = new BaseTeeSigner("SHA256withRSA",
                    BaseUtil.getRawPublicKey(mCertificate), nonce, avt);
            nSign.engineInit(teeKeyPair);
            nSign.engineUpdate(netData);
            if ((signature = nSign.engineSign()) != null) {
                nSign.engineDoFinal();
            } else {
                nSign.engineDoFinal();
                // set error code
                finishFlow(aop, net, 255, "signature is null");
                return;
            }
        } catch (IllegalArgumentException | IOException | UnsupportedOperationException | NullPointerException e) {
            finishFlow(aop, net, 255, "sign fail." + e.getMessage());
            return;
        }
        // sign with the current certificate's key end ========

        cmpRet = ksNative.cmpUpdate23(buffer, signature, signature.length);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp update23 fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }
        netData = Arrays.copyOfRange(buffer, 0, cmpRet);

        try {
            Util.tcpBasedSend(net, netData);
        } catch (b | IOException e) {
            finishFlow(aop, net, 64,
                    "tcp send fail." + e.getMessage(), e.getMessage());
            return;
        }

        try {
            netData = Util.tcpBasedRecv(net);
        } catch (b | IOException e) {
            finishFlow(aop, net, 64,
                    "tcp recv fail." + e.getMessage(), e.getMessage());
            return;
        }

        // Consumes the CA's second reply; cmpUpdate32 then produces the data for the third
        // signature.
        cmpRet = ksNative.cmpUpdate31(netData, netData.length);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp update31 fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }

        cmpRet = ksNative.cmpUpdate32(buffer);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp update32 fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }
        netData = Arrays.copyOfRange(buffer, 0, cmpRet);

        // sign cmp messages 2
        try {
            BaseTeeSigner nSign = new BaseTeeSigner("SHA256withRSA",
                    BaseUtil.getRawPublicKey(mCertificate), nonce, avt);
            nSign.engineInit(teeKeyPair);
            nSign.engineUpdate(netData);
            if ((signature = nSign.engineSign()) != null) {
                nSign.engineDoFinal();
            } else {
                nSign.engineDoFinal();
                // set error code
                finishFlow(aop, net, 255, "signature is null");
                return;
            }
        } catch (IllegalArgumentException | IOException | UnsupportedOperationException | NullPointerException e) {
            finishFlow(aop, net, 255, "sign fail." + e.getMessage());
            return;
        }

        // Builds the confirmation message from the signature; only a send follows, and no reply is
        // awaited.
        cmpRet = ksNative.cmpUpdate33(buffer, signature, signature.length);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp update33 fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }
        netData = Arrays.copyOfRange(buffer, 0, cmpRet);

        // Send the confirm message; no response is read for it.
        try {
            Util.tcpBasedSend(net, netData);
        } catch (b | IOException e) {
            finishFlow(aop, net, 64,
                    "conf send fail." + e.getMessage(), e.getMessage());
            return;
        }

        // The certificate, random value and CA certificates are read from the engine only after
        // the session has been finalised.
        cmpRet = ksNative.cmpUpdateFinal();
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp update final fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }

        // get new certificate
        cmpRet = ksNative.cmpGetUserCert(buffer);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp get user cert fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }
        mNewCertificate = Arrays.copyOfRange(buffer, 0, cmpRet);

        // get and wrap RValue
        cmpRet = ksNative.cmpGetUserRValue(buffer);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp get user rvalue fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }
        // The random value is wrapped with CERT_RANDOM_KEY for this uid before it is stored. A
        // null or empty result is treated as failure.
        byte[] wrapRValue = Crypto.wrapNwData(Arrays.copyOfRange(buffer, 0, cmpRet), Crypto.CERT_RANDOM_KEY, mUid);

        if (wrapRValue == null || wrapRValue.length == 0) {
            finishFlow(aop, net, 255, "random wrap fail");
            return;
        }

        cmpRet = ksNative.cmpGetCaPubs(buffer);
        if ( cmpRet < 0 ) {
            String cmpErrMsg = Util.cmpErrMsg(ksNative);

            finishFlow(aop, net, 64,
                    "cmp get ca pubs fail. ret:" + cmpRet + ", " + cmpErrMsg, cmpErrMsg);
            return;
        }
        byte[] ca_pubs = Arrays.copyOfRange(buffer, 0, cmpRet);

        // Also stores the verification type from aop and the caller's magic code. A failure here
        // reports 65, and the connection is then closed in finishFlow.
        if (!BaseUtil.saveCertificate(mNewCertificate, newKey.getRawWrappedPrivateKey(), wrapRValue, ca_pubs, aop.getVerificationType(), mMagicCode)) {
            finishFlow(aop, net, 65, "save cert fail");
            return;
        }

        // Reads back the wrapped value now stored for the new certificate and unwraps it with the
        // same key constant and uid used at 378.
        final byte[] unwrapRValue = Crypto.unwrapNwData(BaseUtil.getWrappedRValue(mNewCertificate), Crypto.CERT_RANDOM_KEY, mUid);
        if (unwrapRValue == null || unwrapRValue.length == 0) {
            finishFlow(aop, net, 255, "get rvalue fail");
            return;
        }

        // The subject DN is the key into RValueCache, is recorded as the latest DN, and is
        // returned as result data with code 0.
        String pk = BaseUtil.getCertificateSubjectDN(mNewCertificate);

        RValueCache.setRValue(pk, unwrapRValue);

        BaseUtil.setLatestSubjectDN(pk);

        finishFlow(aop, net, 0, null, pk);
    }

    /**
     * Used where there is no result data to return, so only the code is sent.
     */
    private void finishFlow(OperationArgs aop, KSNet net, int errorCode, String errorMsg) {
        finishFlow(aop, net, errorCode, errorMsg, null);
    }

    /**
     * Logs only a non-empty message. Result data is sent only when non-empty, so a failed cmp step
     * whose engine text is null or empty reports the code alone. For any outcome with aop present,
     * it nulls the three FIDO tokens and removes the args for mUid, so a later operation for this
     * uid finds none. net is closed only if the connection was opened.
     */
    private void finishFlow(OperationArgs aop, KSNet net, int errorCode, String errorMsg, String resultData) {
        if (!TextUtils.isEmpty(errorMsg)) {
            PSLog.e(TAG, errorMsg);
        }

        if (TextUtils.isEmpty(resultData)) {
            sendResult(errorCode);
        } else {
            sendResult(errorCode, resultData);
        }

        if (aop != null) {
            aop.setFidoAuthAuthToken(null);
            aop.setFidoAuthAuthTokenSignature(null);
            aop.setFidoAuthVerifyToken(null);
            AuthenticateManager.getInstance().removeOperationArgs(mUid);
        }

        if (net != null) {
            net.close();
        }
    }

}
