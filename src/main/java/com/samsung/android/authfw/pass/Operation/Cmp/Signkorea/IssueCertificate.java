/*
 * Runs one certificate issuance from start to finish. It checks the inputs and the OperationArgs
 * that AuthenticateManager holds for the uid, and generates a key pair through BaseTeeKeyPair. It
 * then drives the KSNative issue steps over a KSNet TCP connection to mCaAddress, in the fixed
 * order: init, public key, issue1, PoP input signing, issue2, issue3, final. Native calls write
 * request bytes into one shared buffer; those bytes are sent, and each server reply feeds the next
 * native step. On success the certificate, wrapped private key, wrapped rValue and CA certificates
 * are stored through BaseUtil, and the unwrapped rValue is cached by subject DN. Checked failures
 * and the success path end in finishFlow, which reports the code, clears the tokens, drops the
 * OperationArgs and closes the connection.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Signkorea;

import android.content.Context;
import android.text.TextUtils;

import com.lumensoft.ks.KSNative;
import com.lumensoft.ks.b;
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

import java.io.IOException;
import java.util.Arrays;

public class IssueCertificate extends Operation {
    private static final String TAG = IssueCertificate.class.getSimpleName();
    private static final int mOpCode = 48;
    private final Context mContext;
    /**
     * These four strings come straight from the constructor; run() rejects a null or empty value
     * among them with code 255 before any key generation or network work.
     */
    private String mAlgorithm = null;
    private String mRefNumber = null;
    private String mAuthCode = null;
    private String mCaAddress = null;
    /**
     * Passed unchanged to BaseUtil.saveCertificate; it is not checked for null here.
     */
    private byte[] mMagicCode = null;
    /**
     * This value is the key for both the OperationArgs lookup and its removal in
     * AuthenticateManager, and the uid given to Crypto wrap and unwrap; 0 is treated as missing.
     */
    private int mUid = 0;
    /**
     * Set from the cmpGetUserCert output near the end of run(); it stays null if issuance fails
     * before that point.
     */
    private byte[] mCertificate = null;

    /**
     * Only stores the arguments; all validation is deferred to run().
     */
    public IssueCertificate(Context context, PassCallback callback, String algorithm, String refNumber, String authCode, String caAddress, byte[] magicCode, int uid) {
        super(callback);
        mContext = context;
        mAlgorithm = algorithm;
        mRefNumber = refNumber;
        mAuthCode = authCode;
        mCaAddress = caAddress;
        mMagicCode = magicCode;
        mUid = uid;
    }

    @Override
    protected int getOpCode() {
        return mOpCode;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Validates in order uid, OperationArgs, algorithm, refNumber, authCode, CA address, nonce and
     * verify token, reporting the first failure with 255, then runs the issue steps inside a
     * do/while(false) block.
     */
    @Override
    public void run() {
        PSLog.i(TAG, "skic");
        String errMsg = null;
        // With uid 0 there is no OperationArgs to look up, so finishFlow receives null and clears
        // no stored state.
        if(mUid == 0) {
            finishFlow(null, null, 255, "uid is null");
        } else {
            // The OperationArgs must already be registered for this uid; it supplies the two event
            // ids, the verify token and the verification type used below.
            OperationArgs opArgs = AuthenticateManager.getInstance().getOperationArgs(mUid);
            if(opArgs == null) {
                finishFlow(opArgs, null, 255, "aop is null");
            } else {
                if(mAlgorithm == null || mAlgorithm.length() == 0) {
                    finishFlow(opArgs, null, 255, "algorithm is null");
                } else {
                    if(mRefNumber == null || mRefNumber.length() == 0) {
                        finishFlow(opArgs, null, 255, "refNumber is null");
                    } else {
                        if(mAuthCode == null || mAuthCode.length() == 0) {
                            finishFlow(opArgs, null, 255, "authCode is null");
                        } else {
                            if(mCaAddress == null || mCaAddress.length() == 0) {
                                finishFlow(opArgs, null, 255, "ca address is null");
                            } else {
                                // The nonce is the Encoding.hash of the two event ids joined as
                                // one string, encoded with the platform default charset by
                                // getBytes(); this same nonce goes to both key generation and the
                                // signer.
                                byte[] nonce = Encoding.hash((opArgs.getSamsungEventId() + opArgs.getSvcEventId()).getBytes());
                                if(nonce == null) {
                                    finishFlow(opArgs, null, 255, "nonce is null");
                                } else {
                                    // The verify token must be non-empty; like the nonce, it is
                                    // handed to both BaseTeeKeyPair.generate and BaseTeeSigner.
                                    byte[] avt = opArgs.getFidoAuthVerifyToken();
                                    if(avt == null || avt.length == 0) {
                                        finishFlow(opArgs, null, 255, "avt is null");
                                    } else {
                                        // The do/while(false) lets each failed step break straight
                                        // to the end right after its finishFlow call, so no later
                                        // step runs once one has failed.
                                        do {
                                            // One 3072-byte buffer is reused for every native
                                            // output. Each call returns the number of bytes
                                            // written, or a negative error, so only the prefix up
                                            // to ret is copied out before the next call overwrites
                                            // it.
                                            byte[] outBuffer = new byte[3072];
                                            int ret = 0;
                                            // client stays null until the connection is opened, so
                                            // every failure before that point passes null and
                                            // finishFlow has no socket to close.
                                            KSNet client = null;
                                            KSNative ks = KSNative.a();
                                            // From here on, a negative KSNative return means
                                            // failure; it is reported with code 64, and the
                                            // library's error text from Util.cmpErrMsg is passed
                                            // on as the extra string.
                                            ret = ks.cmpIssueInit(mRefNumber, mAuthCode, 256);
                                            if(ret < 0) {
                                                errMsg = Util.cmpErrMsg(ks);
                                                finishFlow(opArgs, client, 64, "init fail. ret:" + ret + ", " + errMsg, errMsg);
                                                break;
                                            }
                                            // The key pair is generated before any network
                                            // contact. Its raw public key goes into the native
                                            // request, its TEE private key is used for the PoP
                                            // signature, and its raw wrapped private key is what
                                            // gets saved.
                                            BaseTeeKeyPair keyPair = new BaseTeeKeyPair();
                                            if(!keyPair.generate(mAlgorithm, nonce, avt)) {
                                                finishFlow(opArgs, client, 255, "keypair generate error");
                                                break;
                                            }
                                            ret = ks.cmpPutUserPubKey(keyPair.getRawPublicKey(), keyPair.getRawPublicKey().length);
                                            if(ret < 0) {
                                                errMsg = Util.cmpErrMsg(ks);
                                                finishFlow(opArgs, client, 64, "put user pub key error. ret:" + ret + ", " + errMsg, errMsg);
                                                break;
                                            }
                                            String host = null;
                                            int port = 0;
                                            // mCaAddress must be in host:port form. For example,
                                            // "h:4502" gives host "h" and port 4502, and anything
                                            // after a second colon is ignored. A value with no
                                            // colon makes arr[1] throw, and a non-numeric port
                                            // fails parseInt; both are reported with 255.
                                            String[] arr = mCaAddress.split(":");
                                            try {
                                                host = arr[0];
                                                port = Integer.parseInt(arr[1]);
                                            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                                                finishFlow(opArgs, client, 255, "invalid ca address");
                                                break;
                                            }
                                            try {
                                                // KSNet connects in its constructor, so an
                                                // unreachable or unresolvable host fails here with
                                                // code 64 and the exception message.
                                                client = new KSNet(host, port);
                                            } catch (KSNetException e) {
                                                finishFlow(opArgs, client, 64, "KSNet error." + e.getMessage(), e.getMessage());
                                                break;
                                            }

                                            // First round trip: issue1 builds the opening request,
                                            // which is sent as is, and the reply is kept in
                                            // recv_data until cmpIssue2 consumes it.
                                            ret = ks.cmpIssue1(outBuffer);
                                            if(ret < 0) {
                                                errMsg = Util.cmpErrMsg(ks);
                                                finishFlow(opArgs, client, 64, "issue1 error. ret:" + ret + ", " + errMsg, errMsg);
                                                break;
                                            }
                                            byte[] send_data = Arrays.copyOfRange(outBuffer, 0, ret);

                                            try {
                                                Util.tcpBasedSend(client, send_data);
                                            } catch (b | IOException e) {
                                                finishFlow(opArgs, client, 64, "tcp send error." + e.getMessage(), e.getMessage());
                                                break;
                                            }

                                            byte[] recv_data = null;
                                            try {
                                                recv_data = Util.tcpBasedRecv(client);
                                            } catch (b | IOException e) {
                                                finishFlow(opArgs, client, 64, "tcp recv error." + e.getMessage(), e.getMessage());
                                                break;
                                            }

                                            // cmpGetPopInput yields the bytes that must be signed
                                            // with the new private key. The signature has to be
                                            // handed back through cmpPutPopSign before cmpIssue2
                                            // runs.
                                            ret = ks.cmpGetPopInput(outBuffer);
                                            if(ret < 0) {
                                                errMsg = Util.cmpErrMsg(ks);
                                                finishFlow(opArgs, client, 64, "getPopInput error. ret:" + ret + ", " + errMsg, errMsg);
                                                break;
                                            }
                                            byte[] popData = Arrays.copyOfRange(outBuffer, 0, ret);

                                            byte[] sign = null;
                                            try {
                                                // The signer is bound to the same public key, nonce
                                                // and verify token used to generate the pair, and is
                                                // initialised with the pair's TEE private key.
                                                BaseTeeSigner signer = new BaseTeeSigner("SHA256withRSA", keyPair.getRawPublicKey(), nonce, avt);
                                                signer.engineInit(keyPair.getTeePrivateKey());
                                                signer.engineUpdate(popData);
                                                sign = signer.engineSign();
                                                // engineDoFinal runs on both the null path and the
                                                // success path, so the signer is finished either
                                                // way. An exception from any signer step ends the
                                                // flow with 255.
                                                if(sign == null) {
                                                    signer.engineDoFinal();
                                                    finishFlow(opArgs, client, 255, "signature is null");
                                                    break;
                                                }
                                                signer.engineDoFinal();
                                            } catch (IllegalArgumentException | IOException | UnsupportedOperationException | NullPointerException e) {
                                                finishFlow(opArgs, client, 255, "sign fail." + e.getMessage());
                                                break;
                                            }

                                            // sign cannot be null here, because the null case
                                            // already broke out above.
                                            ret = ks.cmpPutPopSign(sign, sign.length);
                                            if(ret < 0) {
                                                errMsg = Util.cmpErrMsg(ks);
                                                finishFlow(opArgs, client, 64, "putPopSign error. ret:" + ret + ", " + errMsg, errMsg);
                                                break;
                                            }

                                            // Second round trip: issue2 consumes the first reply
                                            // and produces the next request, and the reply to that
                                            // request feeds cmpIssue3.
                                            ret = ks.cmpIssue2(outBuffer, recv_data, recv_data.length);
                                            if(ret < 0) {
                                                errMsg = Util.cmpErrMsg(ks);
                                                finishFlow(opArgs, client, 64, "cmpIssue2 error. ret:" + ret + ", " + errMsg, errMsg);
                                                break;
                                            }
                                            send_data = Arrays.copyOfRange(outBuffer, 0, ret);

                                            try {
                                                Util.tcpBasedSend(client, send_data);
                                            } catch (b | IOException e) {
                                                finishFlow(opArgs, client, 64, "tcp send error." + e.getMessage(), e.getMessage());
                                                break;
                                            }

                                            try {
                                                recv_data = Util.tcpBasedRecv(client);
                                            } catch (b | IOException e) {
                                                finishFlow(opArgs, client, 64, "tcp recv error." + e.getMessage(), e.getMessage());
                                                break;
                                            }

                                            // issue3 consumes the second reply and yields a last
                                            // message, which is sent without waiting for any
                                            // reply.
                                            ret = ks.cmpIssue3(outBuffer, recv_data, recv_data.length);
                                            if(ret < 0) {
                                                errMsg = Util.cmpErrMsg(ks);
                                                finishFlow(opArgs, client, 64, "cmpIssue3 error. ret:" + ret + ", " + errMsg, errMsg);
                                                break;
                                            }
                                            send_data = Arrays.copyOfRange(outBuffer, 0, ret);

                                            try {
                                                Util.tcpBasedSend(client, send_data);
                                            } catch (b | IOException e) {
                                                finishFlow(opArgs, client, 64, "tcp send for conf error." + e.getMessage(), e.getMessage());
                                                break;
                                            }

                                            // Only after cmpIssueFinal succeeds are the
                                            // certificate, rValue and CA certificates read out of
                                            // the native side into outBuffer one after another.
                                            ret = ks.cmpIssueFinal();
                                            if(ret < 0) {
                                                errMsg = Util.cmpErrMsg(ks);
                                                finishFlow(opArgs, client, 64, "issue final error. ret:" + ret + ", " + errMsg, errMsg);
                                                break;
                                            }

                                            ret = ks.cmpGetUserCert(outBuffer);
                                            mCertificate = Arrays.copyOfRange(outBuffer, 0, ret);
                                            ret = ks.cmpGetUserRValue(outBuffer);
                                            // The rValue is wrapped with Crypto.CERT_RANDOM_KEY
                                            // and the uid before storage. A null or empty result
                                            // aborts with 255 before anything is saved.
                                            byte[] rValue = Crypto.wrapNwData(Arrays.copyOfRange(outBuffer, 0, ret), Crypto.CERT_RANDOM_KEY, mUid);
                                            if(rValue == null || rValue.length == 0) {
                                                finishFlow(opArgs, client, 255, "random wrap fail");
                                                break;
                                            }
                                            ret = ks.cmpGetCaPubs(outBuffer);
                                            byte[] caPubs = Arrays.copyOfRange(outBuffer, 0, ret);

                                            // Stores the certificate, wrapped private key, wrapped
                                            // rValue and CA certificates together with the
                                            // verification type from opArgs and mMagicCode; a
                                            // failed save reports 65.
                                            boolean b = BaseUtil.saveCertificate(mCertificate, keyPair.getRawWrappedPrivateKey(), rValue, caPubs, opArgs.getVerificationType(), mMagicCode);
                                            if(!b) {
                                                finishFlow(opArgs, client, 65, "save cert fail");
                                            } else {
                                                // Instead of reusing the in-memory value, the
                                                // wrapped rValue is read back through BaseUtil by
                                                // certificate and unwrapped with the same key and
                                                // uid; if that yields nothing, the flow fails with
                                                // 255.
                                                byte[] unwrappedRValue = Crypto.unwrapNwData(BaseUtil.getWrappedRValue(mCertificate), Crypto.CERT_RANDOM_KEY, mUid);
                                                if(unwrappedRValue == null || unwrappedRValue.length == 0) {
                                                    finishFlow(opArgs, client, 255, "get rvalue fail");
                                                    break;
                                                } else {
                                                    // The plain rValue is cached under the certificate's
                                                    // subject DN, and that DN is recorded as the latest
                                                    // one. The DN is then returned to the caller with
                                                    // result 0.
                                                    String subjectDn = BaseUtil.getCertificateSubjectDN(mCertificate);
                                                    RValueCache.setRValue(subjectDn, unwrappedRValue);
                                                    BaseUtil.setLatestSubjectDN(subjectDn);
                                                    finishFlow(opArgs, client, 0, null, subjectDn);
                                                }
                                            }
                                        } while(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shortcut for failures that carry no extra string, so sendResult receives only the code.
     */
    private void finishFlow(OperationArgs opArgs, KSNet client, int result, String errMsg) {
        finishFlow(opArgs, client, result, errMsg, null);
    }

    /**
     * Logs errMsg when it is non-empty. The two-argument sendResult is used whenever subjectDN is
     * non-empty, which in run() means the native error text on code-64 failures and the DN on
     * success. The three FIDO token fields are then cleared and the uid's OperationArgs removed,
     * so a later lookup for this uid finds nothing. Finally the connection is closed if one was
     * opened.
     */
    private void finishFlow(OperationArgs opArgs, KSNet client, int result, String errMsg, String subjectDN) {
        if(!TextUtils.isEmpty(errMsg)) {
            PSLog.e(TAG, errMsg);
        }
        if(TextUtils.isEmpty(subjectDN)) {
            sendResult(result);
        } else {
            sendResult(result, subjectDN);
        }
        if(opArgs != null) {
            opArgs.setFidoAuthAuthToken(null);
            opArgs.setFidoAuthAuthTokenSignature(null);
            opArgs.setFidoAuthVerifyToken(null);
            AuthenticateManager.getInstance().removeOperationArgs(mUid);
        }
        if(client != null) {
            client.close();
        }
    }
}
