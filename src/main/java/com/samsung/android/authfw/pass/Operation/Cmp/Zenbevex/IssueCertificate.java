/*
 * Runs a certificate-issuance exchange over CMP and stores the result. run() checks its inputs,
 * derives a nonce from the certification token, and gives a SpassAuthFwHandler to a CmpManager. It
 * then trades GenM/GenP, IR/IP and Confirm messages with the CA over one ZenbevexConnector. On
 * success it wraps the library's random value, saves the certificate with the wrapped private key,
 * and caches the unwrapped R value under the subject DN. Every exit, success or failure, reports
 * through finishFlow, and each failure after the connection opens also closes the connector.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Zenbevex;

import android.text.TextUtils;

import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.Operation.Cmp.Crypto;
import com.samsung.android.authfw.pass.Operation.Cmp.ICertificateListener;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.authfw.pass.Operation.Cmp.RValueCache;
import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.zenbevex.fido.api.ApiException;
import com.zenbevex.fido.cmp.CmpException;
import com.zenbevex.fido.cmp.CmpManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;

/**
 * ZENBEVEX 기준 인증서 발급 operation 클래스
 */
public class IssueCertificate extends Operation {
    private final static String ZENBEVEX_ISSUE_TAG = IssueCertificate.class.getSimpleName();
    /**
     * Operation code reported by getOpCode; static here, while the sibling operations use instance
     * fields.
     */
    private final static int mOpCode = 48;
    private final String mAlgorithm;
    private final String mRefNumber;
    private final String mAuthCode;
    private final String mCaAddress;
    /**
     * Caller-supplied magic code, passed unchanged to saveCertificate; it is separate from the
     * library random that run() wraps into its local magicCode.
     */
    private final byte[] mMagicCode;
    /**
     * Zero is treated as "no uid", and run() stops with result 255 before any other check.
     */
    private final int mUid;
    /**
     * Raw JSON of the CertificationToken, which supplies the nonce inputs, the auth verify token
     * and the verification type, and also keys every wrap and unwrap call.
     */
    private final String mCertTokenJson;
    private byte[] mCertificate = null;


    private void finishFlow(String errmsg, int errorCode) {
        finishFlow(errmsg, errorCode, null);
    }

    /**
     * An empty errmsg means success, and the code is sent with returnString only when that string
     * is non-empty. A non-empty errmsg with a returnString is logged and the string is still sent.
     * Without a returnString, showError is called instead. For example, an ApiException with
     * message "x" gives sendResult(64, "x"), while a null message falls through to showError.
     */
    private void finishFlow(String errmsg, int errorCode, String returnString) {
        if (TextUtils.isEmpty(errmsg)) {
            if (!TextUtils.isEmpty(returnString))
                sendResult(errorCode, returnString);
            else
                sendResult(errorCode);
        } else {
            if (!TextUtils.isEmpty(returnString)) {
                PSLog.e(ZENBEVEX_ISSUE_TAG, errmsg);
                sendResult(errorCode, returnString);
            } else {
                showError(errmsg, errorCode);
            }
        }
    }

    public IssueCertificate(int handle, ICertificateListener listener, String algorithm, String refNumber, String authCode, String caAddress, byte[] magicCode, int uid, String compnayToken) {
        super(handle, listener);
        mAlgorithm = algorithm;
        mRefNumber = refNumber;
        mAuthCode = authCode;
        mCaAddress = caAddress;
        mMagicCode = magicCode;
        mUid = uid;
        mCertTokenJson = compnayToken;
    }

    @Override
    public int getOpCode() {
        return mOpCode;
    }

    @Override
    public String getTag() {
        return ZENBEVEX_ISSUE_TAG;
    }

    @Override
    public void run() {
        PSLog.i(ZENBEVEX_ISSUE_TAG, "yic");

        if (mUid == 0) {
            finishFlow("uid is null", 255);
            return;
        }

        if (TextUtils.isEmpty(mCertTokenJson)) {
            finishFlow("cert token is null", 255);
            return;
        }

        CertificationToken cToken;
        try {
            // Only IllegalArgumentException is mapped to 255; any other exception from the parse
            // leaves run().
            cToken = CertificationToken.fromJson(mCertTokenJson);
        } catch (IllegalArgumentException e) {
            finishFlow("CertToken is invalid", 255);
            return;
        }

        if (mAlgorithm == null || mAlgorithm.length() == 0) {
            finishFlow("algorithm is null", 255);
            return;
        }
        if (mRefNumber == null || mRefNumber.length() == 0) {
            finishFlow("refNumber is null", 255);
            return;
        }
        if (mAuthCode == null || mAuthCode.length() == 0) {
            finishFlow("authCode is null", 255);
            return;
        }
        if (mCaAddress == null || mCaAddress.length() == 0) {
            finishFlow("ca address is null", 255);
            return;
        }

        // The nonce is the hash of the two event ids joined as a UTF-8 string. It is used for key
        // generation and for every signature the handler makes.
        byte[] nonce = Encoding.hash(
                (cToken.getSamsungEventId() + cToken.getSvcEventId()).getBytes(StandardCharsets.UTF_8));
        if (nonce == null) {
            finishFlow("nonce is null", 255);
            return;
        }

        byte[] avt = cToken.getFidoAuthVerifyToken();
        if (avt == null || avt.length == 0) {
            finishFlow("avt is null", 255);
            return;
        }

        // The manager calls back into this handler for key generation and signing. The same
        // instance is later asked for the wrapped private key to save.
        SpassAuthFwHandler spassHandler = new SpassAuthFwHandler(mAlgorithm, nonce, avt);
        CmpManager manager = new CmpManager();
        manager.setSpassHandler(spassHandler);

        byte[] GenM;
        try {
            manager.init();
            // init() must come before initCertIssue, which returns GenM, the first protocol
            // message. Library failures are reported with code 64 and the library message.
            GenM = manager.initCertIssue(mRefNumber, mAuthCode);
        } catch (ApiException e) {
            finishFlow("zenbevex init() fails. " + e.getMessage(), 64,
                    e.getMessage());
            return;
        }

        // "host:8080" gives address "host" and port 8080. "host" alone hits the missing index and
        // "host:abc" fails parsing, and both end with 255. Parts after a second colon are ignored.
        String[] adrs = mCaAddress.split(":");
        String address;
        int port;
        try {
            address = adrs[0];
            port = Integer.parseInt(adrs[1]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            finishFlow("ca address is invalid", 255);
            return;
        }

        ZenbevexConnector connector;
        try {
            // Connection failures use code 16, as all send and receive failures below do; no
            // connector exists yet, so nothing is closed here.
            connector = new ZenbevexConnector(address, port);
        } catch (IOException e) {
            String msg = "connection error. " + e.getMessage();
            finishFlow(msg, 16);
            return;
        }
        try {
            // 'GenM' 전송
            connector.send(GenM);
        } catch (IOException e) {
            String msg = "sending 'GenM' fails. " + e.getMessage();
            finishFlow(msg, 16);
            connector.close();
            return;
        }

        // 'GenP' 수신
        byte[] GenP = connector.receive();
        // receive() signals failure with null rather than an exception.
        if (GenP == null) {
            String msg = "receiving 'GenP' fails.";
            finishFlow(msg, 16);
            connector.close();
            return;
        }

        byte[] IR;
        try {

            // 'IR' 구성
            IR = manager.requestCertIssue(GenP);
        } catch (ApiException e) {
            String msg = e.getMessage();
            // When the library wraps a CmpException, its message is appended so that both the log
            // and the returned string carry the CMP-level reason.
            if (e.getCause() instanceof CmpException)
                msg = msg + " " + e.getCause().getMessage();
            finishFlow("requestCertIssue() fails. " + msg, 64, msg);
            connector.close();
            return;
        }

        try {
            // 'IR' 전송
            connector.send(IR);
        } catch (IOException e) {
            String msg = "sending 'IR' fails. " + e.getMessage();
            finishFlow(msg, 16);
            connector.close();
            return;
        }

        // 'IP' 수신
        byte[] IP = connector.receive();
        if (IP == null) {
            finishFlow("receiving 'IP' fails.", 16);
            connector.close();
            return;
        }

        byte[] Confirm;
        try {
            // 'Confirm' 구현
            Confirm = manager.finishCertIssue(IP);
        } catch (ApiException e) {
            String msg = e.getMessage();
            if (e.getCause() instanceof CmpException)
                msg = msg + " " + e.getCause().getMessage();
            finishFlow("finishCertIssue() fails. " + msg, 64, msg);
            connector.close();
            return;
        }

        try {
            // 'Confirm' 전송
            connector.send(Confirm);
        } catch (IOException e) {
            String msg = "sending 'Confirm' fails. " + e.getMessage();
            finishFlow(msg, 16);
            connector.close();
            return;
        }

        // Confirm is the last message and expects no reply, so the connection is closed right
        // after sending it.
        connector.close();

        // random 값 추출 및 CERT_RANDOM_KEY 로 암호화
        byte[] rawRandom = manager.getVidRandom();
        // This is a full-length copy of the library's random, so later wrapping works on a
        // separate array.
        byte[] magicCode = Arrays.copyOfRange(rawRandom, 0, rawRandom.length);

        // The random is encrypted with CERT_RANDOM_KEY, bound to this uid and token; a null or
        // empty result aborts with 255.
        byte[] wrappedMagicCode = Crypto.wrapNwData(magicCode, Crypto.CERT_RANDOM_KEY, mUid, cToken);
        if (wrappedMagicCode == null || wrappedMagicCode.length == 0) {
            finishFlow("random wrap fail", 255);
            return;
        }

        try {
            // Encoded bytes of the issued certificate; they serve as the storage key and are the
            // input for the subject DN lookup.
            mCertificate = manager.getCert().getEncoded();
        } catch (CertificateEncodingException e) {
            finishFlow("handling certificate fails", 255);
            return;
        }

        // This stores the certificate, the handler's wrapped private key, the wrapped random, the
        // CA public keys, the token's verification type and the caller's magic code. A false
        // return gives code 65.
        if (!BaseUtil.saveCertificate(mCertificate, spassHandler.getRawWrappedPrivateKey(), wrappedMagicCode, manager.getCaPubs(), cToken.getVerificationType(), mMagicCode)) {
            finishFlow("save cert fail", 65);
            return;
        }

        // The stored wrapped R value is read back by certificate and unwrapped with the same key,
        // uid and token used for wrapping. A null or empty result gives 255.
        byte[] rValue = Crypto.unwrapNwData(BaseUtil.getWrappedRValue(mCertificate), Crypto.CERT_RANDOM_KEY, mUid, cToken);
        if (rValue == null || rValue.length == 0) {
            finishFlow("get rvalue fail", 255);
            return;
        }

        String subject = BaseUtil.getCertificateSubjectDN(mCertificate);
        // The R value is cached under the subject DN, and that DN is also recorded as the latest
        // one.
        RValueCache.setRValue(subject, rValue);

        BaseUtil.setLatestSubjectDN(subject);

        // cleanKey runs only on this path, after the certificate, keys and R value have been
        // stored and cached.
        manager.cleanKey();

        // Success reports code 0 with the subject DN as the return string.
        finishFlow(null, 0, subject);
    }

}
