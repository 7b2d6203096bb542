/*
 * Renews an existing certificate over CMP. run() checks its inputs and the certification token,
 * then builds a SpassAuthFwHandler from the algorithm, a nonce and the token's auth verify token.
 * It drives one CmpManager through initCertUpdate, requestCertUpdate and finishCertUpdate, while a
 * ZenbevexConnector carries the GenM/GenP, KUR/KUP and Confirm frames to the CA. The new
 * certificate is then saved with a wrapped random value, its R value is unwrapped into
 * RValueCache, and its subject DN becomes the latest one. Each exit path calls finishFlow once and
 * then returns.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Zenbevex;

import android.text.TextUtils;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import com.samsung.android.authfw.common.utils.HashUtil;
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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;


/**
 * One instance holds the inputs for a single update; mNewCertificate is the only field that run()
 * assigns.
 */
public class UpdateCertificate extends Operation {
    private static final String ZENBEVEX_UPDATE_TAG;
    private final String mAlgorithm;
    private final int mOpCode;
    private String mCertTokenJson;
    private final byte[] mCertificate;
    private final String mCaAddress;
    private byte[] mNewCertificate;
    private final byte[] mMagicCode;
    private final int mUid;

    static {
        ZENBEVEX_UPDATE_TAG = UpdateCertificate.class.getSimpleName();
    }

    /**
     * Shorthand for exits with no result message: a non-empty error goes to showError, and a null
     * error sends the bare code.
     */
    private void finishFlow(String errorMessage, int resultCode) {
        this.finishFlow(errorMessage, resultCode, null);
    }

    /**
     * Picks one of four outcomes. Error and result message both present: log the error and send
     * the code with the message, as the CMP failures do. Error only: showError. Result message
     * only: send code and message, as on success with a subject DN. Neither: send the code alone.
     */
    private void finishFlow(String errorMessage, int resultCode, String resultMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            if (!TextUtils.isEmpty(resultMessage)) {
                PSLog.e(ZENBEVEX_UPDATE_TAG, errorMessage);
                this.sendResult(resultCode, resultMessage);
                return;
            }
            this.showError(errorMessage, resultCode);
            return;
        }
        if (!TextUtils.isEmpty(resultMessage)) {
            this.sendResult(resultCode, resultMessage);
            return;
        }
        this.sendResult(resultCode);
    }

    /**
     * certTokenJson is parsed later in run(), not here, so an invalid token only shows up when the
     * operation runs.
     */
    public UpdateCertificate(int operationId, ICertificateListener iCertificateListener, String algorithm, byte[] certificate, String caAddress, byte[] magicCode, int uid, String certTokenJson) {
        super(operationId, iCertificateListener);
        this.mOpCode = 50;
        this.mNewCertificate = null;
        this.mAlgorithm = algorithm;
        this.mCertificate = certificate;
        this.mCaAddress = caAddress;
        this.mMagicCode = magicCode;
        this.mUid = uid;
        this.mCertTokenJson = certTokenJson;
    }

    @Override
    public int getOpCode() {
        return 50;
    }

    @Override
    public String getTag() {
        return ZENBEVEX_UPDATE_TAG;
    }

    /**
     * Codes used: 255 for bad input or local failures, 73 for a magic-code mismatch, 64 for
     * certificate/CMP errors, 16 for network errors, 65 when saving fails, and 0 for success.
     */
    @Override
    public void run() {
        PSLog.i(ZENBEVEX_UPDATE_TAG, "ysuc");
        // A uid of 0 is rejected as missing before any other check runs.
        if (this.mUid == 0) {
            this.finishFlow("uid is null", 255);
            return;
        }
        if (TextUtils.isEmpty(this.mCertTokenJson)) {
            this.finishFlow("cert token is null", 255);
            return;
        }
        CertificationToken certificationToken;
        try {
            certificationToken = CertificationToken.fromJson(this.mCertTokenJson);
        }
        catch (IllegalArgumentException illegalArgumentException) {
            this.finishFlow("CertToken is invalid {" + this.mCertTokenJson + "}", 255);
            return;
        }
        if (this.mAlgorithm == null || this.mAlgorithm.length() == 0) {
            this.finishFlow("algorithm is null", 255);
            return;
        }
        if (this.mCertificate == null || this.mCertificate.length == 0) {
            this.finishFlow("Certificate is null", 255);
            return;
        }
        if (this.mCaAddress == null || this.mCaAddress.length() == 0) {
            this.finishFlow("CaAddress is null", 255);
            return;
        }
        // The check only applies when the stored certificate yields a non-empty magic code. If
        // none is found, any supplied mMagicCode is accepted, and a null mMagicCode against a
        // found code counts as a mismatch.
        byte[] magicCode = BaseUtil.getMagicCode(this.mCertificate);
        if (magicCode != null && magicCode.length > 0 && !Arrays.equals(magicCode, this.mMagicCode)) {
            this.finishFlow("magic code is not matched", 73);
            return;
        }
        // The two event IDs are joined as text before hashing. For example, IDs 12 and 345 give
        // "12345", and its UTF-8 bytes are hashed into the nonce.
        String eventIds = String.valueOf(certificationToken.getSamsungEventId()) + String.valueOf(certificationToken.getSvcEventId());
        byte[] nonce = Encoding.hash(eventIds.getBytes(StandardCharsets.UTF_8));
        if (nonce == null) {
            this.finishFlow("nonce is null", 255);
            return;
        }
        byte[] fidoAuthVerifyToken = certificationToken.getFidoAuthVerifyToken();
        if (fidoAuthVerifyToken == null || fidoAuthVerifyToken.length == 0) {
            this.finishFlow("avt is null", 255);
            return;
        }
        // The handler gets the nonce and token here, and the previous-certificate details below
        // through setPrevCertInfo. It is passed to the manager before init().
        SpassAuthFwHandler spassAuthFwHandler = new SpassAuthFwHandler(this.mAlgorithm, nonce, fidoAuthVerifyToken);
        CmpManager cmpManager = new CmpManager();
        cmpManager.setSpassHandler(spassAuthFwHandler);
        try {
            cmpManager.init();
        }
        catch (ApiException apiException) {
            this.finishFlow("zenbevex init() fails. " + apiException.getMessage(), 64, apiException.getMessage());
            return;
        }
        // The current certificate is parsed once. It is used both to derive the SKI and as the
        // argument to initCertUpdate.
        X509Certificate x509Certificate = null;
        try {
            x509Certificate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(this.mCertificate));
        }
        catch (CertificateException certificateException) {
            this.finishFlow("obtaining X509Certificate fails. " + certificateException.getMessage(), 64);
            return;
        }
        // Subject key identifier: SHA-1 over the public key bits of the current certificate
        byte[] ski = HashUtil.digest(SubjectPublicKeyInfo.getInstance(x509Certificate.getPublicKey().getEncoded()).getPublicKeyData().getBytes(), "SHA-1");
        if (ski.length == 0) {
            this.finishFlow("obtaining SKI fails", 64);
            return;
        }
        // The previous certificate's SKI, wrapped private key and raw public key are handed over
        // before initCertUpdate starts the exchange.
        spassAuthFwHandler.setPrevCertInfo(ski, BaseUtil.getWrappedPrivateKey(this.mCertificate), BaseUtil.getRawPublicKey(this.mCertificate));
        byte[] genMessage = null;
        try {
            // genMessage is the GenM frame that goes to the CA first.
            genMessage = cmpManager.initCertUpdate(x509Certificate);
        }
        catch (ApiException apiException) {
            this.finishFlow("get X509Certificate initCertUpdate() fails. " + apiException.getMessage(), 64, apiException.getMessage());
            return;
        }
        // mCaAddress must be "host:port". A missing port or a non-numeric one is reported as 255.
        String[] hostAndPort = this.mCaAddress.split(":");
        String host;
        int port;
        try {
            // Only the first two pieces after splitting on ":" are used, so "host:8443:x" still
            // connects to port 8443.
            host = hostAndPort[0];
            port = Integer.parseInt(hostAndPort[1]);
        }
        catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
            this.finishFlow("ca address is invalid", 255);
            return;
        }
        ZenbevexConnector zenbevexConnector = null;
        try {
            // The connector is only created once the CMP messages are ready. From here on, each
            // failure path closes it before returning.
            zenbevexConnector = new ZenbevexConnector(host, port);
        }
        catch (IOException iOException) {
            this.finishFlow("connection error. " + iOException.getMessage(), 16);
            return;
        }
        try {
            zenbevexConnector.send(genMessage);
        }
        catch (IOException iOException) {
            this.finishFlow("sending 'GenM' fails. " + iOException.getMessage(), 16);
            zenbevexConnector.close();
            return;
        }
        // receive() returns null rather than throwing, so a timeout, a bad frame or a closed
        // stream all lead here.
        byte[] genResponse = zenbevexConnector.receive();
        if (genResponse == null) {
            this.finishFlow("receiving 'GenP' fails.", 16);
            zenbevexConnector.close();
            return;
        }
        byte[] keyUpdateRequest = null;
        try {
            keyUpdateRequest = cmpManager.requestCertUpdate(genResponse);
        }
        catch (ApiException apiException) {
            // When the cause is a CmpException, its message is appended. For example, "A" with
            // cause "B" becomes "A B", and a null message turns into "null".
            String message = apiException.getMessage();
            if (apiException.getCause() instanceof CmpException) {
                message = String.valueOf(message) + " " + apiException.getCause().getMessage();
            }
            this.finishFlow("requestCertUpdate() fails. " + message, 64, message);
            zenbevexConnector.close();
            return;
        }
        try {
            zenbevexConnector.send(keyUpdateRequest);
        }
        catch (IOException iOException) {
            this.finishFlow("sending 'KUR' fails. " + iOException.getMessage(), 16);
            zenbevexConnector.close();
            return;
        }
        byte[] keyUpdateResponse = zenbevexConnector.receive();
        if (keyUpdateResponse == null) {
            this.finishFlow("receiving 'KUP' fails.", 16);
            zenbevexConnector.close();
            return;
        }
        byte[] confirm = null;
        try {
            // confirm is the last frame. No reply to it is read; the connection is closed right
            // after it is sent.
            confirm = cmpManager.finishCertUpdate(keyUpdateResponse);
        }
        catch (ApiException apiException) {
            String message = apiException.getMessage();
            if (apiException.getCause() instanceof CmpException) {
                message = String.valueOf(message) + " " + apiException.getCause().getMessage();
            }
            this.finishFlow("finishCertUpdate() fails. " + message, 64, message);
            zenbevexConnector.close();
            return;
        }
        try {
            zenbevexConnector.send(confirm);
        }
        catch (IOException iOException) {
            this.finishFlow("sending 'Confirm' fails. " + iOException.getMessage(), 16);
            zenbevexConnector.close();
            return;
        }
        zenbevexConnector.close();
        byte[] vidRandom = cmpManager.getVidRandom();
        // Copies the whole vidRandom array before wrapping it with CERT_RANDOM_KEY, the uid and
        // the token.
        byte[] random = Arrays.copyOfRange(vidRandom, 0, vidRandom.length);
        byte[] certRandomKey = Crypto.CERT_RANDOM_KEY;
        byte[] wrappedRandom = Crypto.wrapNwData(random, certRandomKey, this.mUid, certificationToken);
        if (wrappedRandom == null || wrappedRandom.length == 0) {
            this.finishFlow("random wrap fail", 255);
            return;
        }
        try {
            // mNewCertificate holds the DER encoding of the certificate that the manager returns
            // after the exchange.
            this.mNewCertificate = cmpManager.getCert().getEncoded();
        }
        catch (CertificateEncodingException certificateEncodingException) {
            this.finishFlow("handling certificate fails", 255);
            return;
        }
        // The stored record combines the new certificate, the handler's new wrapped private key,
        // the wrapped random value, the CA certificates, the token's verification type and the
        // caller's magic code.
        if (!BaseUtil.saveCertificate(this.mNewCertificate, spassAuthFwHandler.getRawWrappedPrivateKey(), wrappedRandom, cmpManager.getCaPubs(), certificationToken.getVerificationType(), this.mMagicCode)) {
            this.finishFlow("save cert fail", 65);
            return;
        }
        // The R value is read back from the newly saved certificate and unwrapped with the same
        // key, uid and token used for wrapping.
        byte[] wrappedRValue = BaseUtil.getWrappedRValue(this.mNewCertificate);
        byte[] rValue = Crypto.unwrapNwData(wrappedRValue, certRandomKey, this.mUid, certificationToken);
        if (rValue == null || rValue.length == 0) {
            this.finishFlow("get rvalue fail", 255);
            return;
        }
        String subjectDN = BaseUtil.getCertificateSubjectDN(this.mNewCertificate);
        RValueCache.setRValue(subjectDN, rValue);
        BaseUtil.setLatestSubjectDN(subjectDN);
        // Key material is only cleaned on the success path, after the cache and latest DN have
        // been updated.
        cmpManager.cleanKey();
        // On success the subject DN is the result message. If it is empty, finishFlow falls back
        // to sending only code 0.
        this.finishFlow(null, 0, subjectDN);
    }
}
