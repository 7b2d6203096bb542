/*
 * Routes a JSON certificate request to one of five operations. request parses the outer
 * CertificateRequest, switches on its code and passes the inner info JSON to a helper for that
 * operation. Each helper parses its own info type, gets an IOperationManager from
 * OperationManagerFactory for a CA code, builds the operation and calls execute on it. Issue,
 * re-issue and online verify read the CA code from the request, while revoke and update derive it
 * from the supplied certificate through BaseUtil.getCaCode. A true result means only that parsing
 * succeeded and the operation was started; results are left to the operation and the listener it
 * was given.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateIssueInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateOnlineVerifyInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateRequest;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateRevokeInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateUpdateInfo;

public class CertificateOperations {
    private static final String TAG = CertificateOperations.class.getSimpleName();

    /**
     * Returns false only when the info JSON fails to parse with IllegalArgumentException; other
     * exceptions from parsing or execution propagate to the caller.
     */
    private static boolean issueCertificate(final int callerId,
                                            final int notificationId,
                                            final String jsonString,
                                            final ICertificateListener listener) {

        CertificateIssueInfo certificateIssueInfo;
        try {
            certificateIssueInfo = CertificateIssueInfo.fromJson(jsonString);
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "CertificateIssueInfo parsing failed.");
            return false;
        }

        int caCode = certificateIssueInfo.getCaCode();
        // The CA code alone picks the operation manager, so how an unrecognised code is handled is
        // up to OperationManagerFactory.
        IOperationManager cmpMan = OperationManagerFactory.makeCmpOperation(caCode);

        cmpMan.IssueCertificate(
                notificationId,
                listener,
                certificateIssueInfo.getAlgorithm(),
                certificateIssueInfo.getRefNumber(),
                certificateIssueInfo.getAuthCode(),
                certificateIssueInfo.getCaAddress(),
                certificateIssueInfo.getMagicCode(),
                callerId,
                certificateIssueInfo.getCertificationToken()).execute();

        return true;
    }

    /**
     * When called from request, callerId receives the notification id, and that value becomes
     * OcspVerify's first argument.
     */
    private static boolean ocspVerify(
            final int callerId,
            final String jsonString,
            final ICertificateListener listener) {
        CertificateOnlineVerifyInfo onlineVerifyInfo;
        try {
            onlineVerifyInfo = CertificateOnlineVerifyInfo.fromJson(jsonString);
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "CertificateOnlineVerifyInfo parsing failed.");
            return false;
        }

        int caCode = onlineVerifyInfo.getCaCode();
        IOperationManager cmpMan = OperationManagerFactory.makeCmpOperation(caCode);

        cmpMan.OcspVerify(
                callerId,
                listener,
                onlineVerifyInfo.getP7SignedData(),
                onlineVerifyInfo.getOcspAddress(),
                onlineVerifyInfo.getAdditionalDataJson()
        ).execute();

        return true;
    }

    /**
     * Parses the same CertificateIssueInfo type as issuance and passes the same fields in the same
     * order; the only difference is the call to ReissueCertificate.
     */
    private static boolean reIssueCertificate(final int callerId,
                                              final int notificationId,
                                              final String jsonString,
                                              final ICertificateListener listener) {
        CertificateIssueInfo certificateReIssueInfo;
        try {
            certificateReIssueInfo = CertificateIssueInfo.fromJson(jsonString);
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "CertificateIssueInfo parsing failed.");
            return false;
        }

        int caCode = certificateReIssueInfo.getCaCode();
        IOperationManager cmpMan = OperationManagerFactory.makeCmpOperation(caCode);

        cmpMan.ReissueCertificate(
                notificationId,
                listener,
                certificateReIssueInfo.getAlgorithm(),
                certificateReIssueInfo.getRefNumber(),
                certificateReIssueInfo.getAuthCode(),
                certificateReIssueInfo.getCaAddress(),
                certificateReIssueInfo.getMagicCode(),
                callerId,
                certificateReIssueInfo.getCertificationToken()
        ).execute();

        return true;
    }

    /**
     * Returns false for unparseable JSON or an unknown certificate code, which is logged as a
     * warning; otherwise returns the helper's result. Example: the code "certificate_revoke" sends
     * the inner info to revokeCertificate.
     */
    public static boolean request(
            final int callerId,
            final int notificationId,
            final String jsonString,
            final ICertificateListener listener) {

        CertificateRequest certRequest;
        try {
            certRequest = CertificateRequest.fromJson(jsonString);
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "CertificateRequest parsing failed.");
            return false;
        }

        boolean retValue = false;

        // Each case passes getCertificateInfo unparsed, because every helper parses its own info
        // type from that string.
        switch (certRequest.getCertificateCode()) {
            case "certificate_issue":
                retValue = issueCertificate(
                        callerId,
                        notificationId,
                        certRequest.getCertificateInfo(),
                        listener);
                break;
            case "certificate_online_verify":
                retValue = ocspVerify(
                        notificationId,
                        certRequest.getCertificateInfo(),
                        listener);
                break;
            case "certificate_revoke":
                retValue = revokeCertificate(
                        callerId,
                        notificationId,
                        certRequest.getCertificateInfo(),
                        listener);
                break;
            case "certificate_re_issue":
                retValue = reIssueCertificate(
                        callerId,
                        notificationId,
                        certRequest.getCertificateInfo(),
                        listener);
                break;
            case "certificate_update":
                retValue = updateCertificate(
                        callerId,
                        notificationId,
                        certRequest.getCertificateInfo(),
                        listener);
                break;

            default:
                PSLog.w(TAG, "invalid request : " + certRequest.getCertificateCode());
                break;
        }

        return retValue;
    }

    /**
     * The CA code comes from the certificate being revoked; a certificate that cannot be parsed,
     * or whose DN names no mapped CA, gives code 0.
     */
    private static boolean revokeCertificate(
            final int callerId,
            final int notificationId,
            final String jsonString,
            final ICertificateListener listener) {

        CertificateRevokeInfo certificateRevokeInfo;

        try {
            certificateRevokeInfo = CertificateRevokeInfo.fromJson(jsonString);
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "CertificateRevokeInfo parsing failed.");
            return false;
        }

        // The same certificate bytes are used both to choose the manager and as the certificate to
        // revoke.
        byte[] cert = certificateRevokeInfo.getEncodedX509Certificate();
        int caCode = BaseUtil.getCaCode(cert);
        IOperationManager cmpMan = OperationManagerFactory.makeCmpOperation(caCode);

        cmpMan.RevokeCertificate(
                notificationId,
                listener,
                cert,
                certificateRevokeInfo.getRevokeReason(),
                certificateRevokeInfo.getCaAddress(),
                certificateRevokeInfo.getMagicCode(),
                callerId,
                certificateRevokeInfo.getCertificationToken()
        ).execute();

        return true;
    }

    /**
     * Like revocation, derives the CA code from the existing certificate, then passes that
     * certificate together with the requested algorithm to UpdateCertificate.
     */
    private static boolean updateCertificate(final int callerId,
                                             final int notificationId,
                                             final String jsonString,
                                             final ICertificateListener listener) {

        CertificateUpdateInfo certificateUpdateInfo;

        try {
            certificateUpdateInfo = CertificateUpdateInfo.fromJson(jsonString);
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "CertificateUpdateInfo parsing failed.");
            return false;
        }

        byte[] cert = certificateUpdateInfo.getEncodedX509Certificate();
        int caCode = BaseUtil.getCaCode(cert);
        IOperationManager cmpMan = OperationManagerFactory.makeCmpOperation(caCode);

        cmpMan.UpdateCertificate(
                notificationId,
                listener,
                certificateUpdateInfo.getAlgorithm(),
                cert, certificateUpdateInfo.getCaAddress(),
                certificateUpdateInfo.getMagicCode(),
                callerId,
                certificateUpdateInfo.getCertificationToken()
        ).execute();

        return true;
    }
}
