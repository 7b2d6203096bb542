/*
 * Checks the status of the certificate carried in PKCS#7 signed data against a KICA OCSP server.
 * The constructor parses the additional-data JSON. run extracts the plain data and the X.509
 * certificate with P7Verify, records the certificate's subject DN, and posts a JSON request
 * asynchronously. That request is built from the Base64 certificate and the additional-data
 * fields. The response listener maps the server's result code to the value sent to the listener
 * and, on success, makes the recorded DN the latest subject DN. A local failure in run sends a
 * result and stops before the post, so the callback never adds a second one.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Kica;

import android.util.Base64;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.Operation.Cmp.ICertificateListener;
import com.samsung.android.authfw.pass.Operation.Cmp.Kica.Network.KicaOcspRequest;
import com.samsung.android.authfw.pass.Operation.Cmp.Kica.Network.KicaOcspResponse;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.authfw.pass.Operation.Cmp.P7Verify;
import com.samsung.android.authfw.pass.common.args.OcspAdditionalData;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.ocsp.OcspNetworkOperations;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

public class OcspVerify extends Operation {
    private static final String KICA_OCSP_TAG = OcspVerify.class.getSimpleName();
    private static final int mOpCode = 52;

    private byte[] mP7SignedData;
    private String mOcspAddress;
    private OcspAdditionalData mOcspAdditionalData;
    /**
     * Set in run from the certificate, read and then cleared by the response listener on code
     * "0200"; null before run reaches it.
     */
    private String mSubjectDN = null;

    public OcspVerify(int requestId, ICertificateListener listener, byte[] p7SignedData, String ocspAdd, String ocspAdditionalDataJson) {
        super(requestId, listener);
        mP7SignedData = p7SignedData;
        mOcspAddress = ocspAdd;
        // On a parse failure, 255 is sent from here and the field stays null, which run checks so
        // that no second result is sent.
        try {
            mOcspAdditionalData = OcspAdditionalData.fromJson(ocspAdditionalDataJson);
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.w(KICA_OCSP_TAG, "ocspAdditionalData is invalid");
            sendResult(255);
        }
    }

    @Override
    public int getOpCode() {
        return mOpCode;
    }

    @Override
    public String getTag() {
        return KICA_OCSP_TAG;
    }

    public static String getOcspTag() {
        return KICA_OCSP_TAG;
    }

    /**
     * These static helpers let the inner response listener read and clear the recorded subject DN.
     */
    public static void clearSubjectDN(OcspVerify ocspVerify) {
        ocspVerify.mSubjectDN = null;
    }

    public static String getSubjectDN(OcspVerify ocspVerify) {
        return ocspVerify.mSubjectDN;
    }

    @Override
    public void run() {
        String encodedCert;

        PSLog.i(KICA_OCSP_TAG, "kov");
        if (mOcspAdditionalData == null) {
            // Already answered with 255 by the constructor.
            return;
        }
        if (mP7SignedData == null || mP7SignedData.length == 0) {
            PSLog.e(KICA_OCSP_TAG, "p7SignedData error");
            sendResult(255);
            return;
        }

        // The second argument is null; null or empty plain data is treated as a failed signature
        // check and answered with 66.
        P7Verify p7 = new P7Verify(mP7SignedData, null);
        byte[] plainData = p7.getPlainData();
        if (plainData == null || plainData.length == 0) {
            PSLog.e(KICA_OCSP_TAG, "pkcs#7 verify fail");
            sendResult(66);
            return;
        }

        Certificate x509cert;
        try {
            x509cert = p7.getX509Certificate();
            // A missing certificate and an encoding failure both report 65.
            if (x509cert == null) {
                PSLog.e(KICA_OCSP_TAG, "cert not found");
                sendResult(65);
                return;
            }
            byte[] encoded = x509cert.getEncoded();
            // The DN is recorded before the request is sent so the callback can promote it to the
            // latest subject DN.
            mSubjectDN = BaseUtil.getCertificateSubjectDN(encoded);
            // NO_WRAP keeps the Base64 certificate on one line inside the JSON field.
            encodedCert = Base64.encodeToString(encoded, Base64.NO_WRAP);
        } catch (CertificateEncodingException e) {
            PSLog.e(KICA_OCSP_TAG, "cert encode fail. " + e.getMessage());
            sendResult(65);
            return;
        }

        String body;
        try {
            // If the builder rejects any additional-data field with IllegalArgumentException, the
            // run ends with 255 before any network call.
            body = KicaOcspRequest.newBuilder(encodedCert, mOcspAdditionalData.getBankCode(),
                    mOcspAdditionalData.getAppId(), mOcspAdditionalData.getBankId(),
                    mOcspAdditionalData.getCommandCode(), mOcspAdditionalData.getAuthenticator(),
                    mOcspAdditionalData.getAuthToken()).build().toJson();
        } catch (IllegalArgumentException e) {
            PSLog.e(KICA_OCSP_TAG, "illegal argument exception. " + e.getMessage());
            sendResult(255);
            return;
        }

        PSLog.v(KICA_OCSP_TAG, "address:" + mOcspAddress);

        NetworkOperationResponseListener ocspResponseListener = new OcspKicaServerResponseListener(this);
        // The post does not wait for the reply; the final result comes from
        // OcspKicaServerResponseListener.
        OcspNetworkOperations.postKicaOcsp(mOcspAddress, body, ocspResponseListener);
    }

    /**
     * Receives the server's reply; when created in run, mParent and the enclosing instance are the
     * same object.
     */
    public class OcspKicaServerResponseListener implements NetworkOperationResponseListener {
        OcspVerify mParent;

        public OcspKicaServerResponseListener(OcspVerify parent) {
            mParent = parent;
        }

        @Override
        public void onError(int errCode) {
            // Every transport error code maps to 255; the code itself is only logged.
            PSLog.e(KICA_OCSP_TAG, "transaction error." + errCode);
            mParent.sendResult(255);
        }

        @Override
        public void onResult(String jsonResponse) {
            KicaOcspResponse ocspResponse;
            PSLog.v(KICA_OCSP_TAG, "response:" + jsonResponse);
            try {
                ocspResponse = KicaOcspResponse.fromJson(jsonResponse);
            } catch (IllegalArgumentException e) {
                PSLog.e(KICA_OCSP_TAG, "argument error. " + e.getMessage());
                mParent.sendResult(255);
                return;
            }
            // "0200" gives 0, "0301" gives 67, "0302" gives 68, "0500" gives 17 and any other code
            // gives 255; only "0200" touches the latest subject DN.
            switch (ocspResponse.getResultCode()) {
                case "0200":
                    // After one "0200" the DN is cleared, so this check stops a repeat from
                    // setting the latest DN to null.
                    if (OcspVerify.getSubjectDN(OcspVerify.this) != null) {
                        BaseUtil.setLatestSubjectDN(OcspVerify.getSubjectDN(OcspVerify.this));
                        OcspVerify.clearSubjectDN(OcspVerify.this);
                    }
                    mParent.sendResult(0);
                    break;
                case "0301":
                    mParent.sendResult(67);
                    break;
                case "0302":
                    mParent.sendResult(68);
                    break;
                case "0500":
                    mParent.sendResult(17);
                    break;
                default:
                    mParent.sendResult(255);
                    break;
            }
        }
    }
}
