/*
 * Turns certificate lifecycle calls (issue, re-issue, update, revoke, online verify) into JSON
 * CertificateRequest messages handed to CertificateOperations.request, and passes PKCS-style sign
 * calls through to P7Sign. Each certificate method draws a random request code and wraps the
 * caller's PassCallback in a CertificateCallbackListener. Every method except ocspVerify first
 * consumes the operation args and certification token stored for the operation code. Local
 * failures and completions reported through onFinished both become a ResultDataArgs JSON string.
 * That string is posted to the main looper, where CertificateResultRunner hands it to the
 * PassCallback.
 */
package com.samsung.android.authfw.pass.service;

import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.samsung.android.authfw.pass.Operation.Cmp.CertificateOperations;
import com.samsung.android.authfw.pass.Operation.Cmp.ICertificateListener;
import com.samsung.android.authfw.pass.Operation.Cmp.P7Sign;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateIssueInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateOnlineVerifyInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateRequest;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateRevokeInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateUpdateInfo;
import com.samsung.android.pass.PassCallback;

import java.security.SecureRandom;

class CmpRequest {
    private CmpRequest() {
        // Throwing here keeps the class from being instantiated even through reflection, since it
        // only holds static helpers.
        throw new AssertionError();
    }

    private static final String TAG = "CmpRequest";

    public static String getTag() {
        return TAG;
    }

    public static byte[] p7Sign(int operationCode, String version, byte[] plainP7Data, byte[] clientP7CertDer, String authenticateArgs, boolean detached, ParcelFileDescriptor input) {
        P7Sign signLifecycle;
        // Both lookups remove their entries, so a second call with the same operationCode sees
        // null for each; a null token or null params is passed to P7Sign unchanged.
        OperationArgs operationArgs = PassOperationsV1.removeOperationArgs(operationCode);
        String token = PassOperationsV1.removeCertificationToken(operationCode);
        String params = null;
        if (operationArgs != null) {
            params = operationArgs.getAdditionalData();
        }
        signLifecycle = new P7Sign(PassInjection.getAppContext(), version, plainP7Data, clientP7CertDer, authenticateArgs, detached, input, operationCode, token, params);
        // The signing itself happens inside P7Sign; this method returns whatever getP7Signature
        // yields and does no result checking of its own.
        return signLifecycle.getP7Signature();
    }

    public static void issueCertificate(int operationCode, PassCallback listener, String certName, String passName, String passInstName, int keyLength, String version, byte[] reqCSR) {
        // nextInt(Integer.MAX_VALUE) yields a value from 0 to Integer.MAX_VALUE - 1. onFinished
        // compares against it to ignore completions that belong to other requests.
        int requestCode = new SecureRandom().nextInt(Integer.MAX_VALUE);
        // 48 is the op code stamped into every ResultDataArgs this listener builds; the sibling
        // methods use 49 for re-issue, 50 for update, 51 for revoke and 52 for online verify.
        CertificateCallbackListener certListener = new CertificateCallbackListener(48, requestCode, listener);

        // The return value is discarded; the call clears the stored args for this operation code.
        // Both removals happen before the null check, so the args and token are gone even when the
        // method fails.
        PassOperationsV1.removeOperationArgs(operationCode);
        String certToken = PassOperationsV1.removeCertificationToken(operationCode);
        // Without a token no request is built; error 255 reaches the caller through the same
        // main-thread path as a normal result.
        if (null == certToken) {
            PSLog.w(TAG, "CertificationToken is null when issue certificate");
            certListener.onError(255);
            return;
        }

        CertificateRequest certificateRequest;
        try {
            final CertificateIssueInfo certificateIssueInfo = CertificateIssueInfo.newBuilder(certName, passName, passInstName, keyLength, version, reqCSR, certToken).build();
            certificateRequest = CertificateRequest.newBuilder("certificate_issue", certificateIssueInfo.toJson()).build();
        } catch (IllegalArgumentException e) {
            PSLog.w(TAG, "Fail to create CertificateRequest : " + e.getMessage());
            certListener.onError(255);
            return;
        }

        // A false return means the request was not started, so the error is sent here; on true the
        // outcome arrives later through certListener.onFinished with the same requestCode.
        if (!CertificateOperations.request(operationCode, requestCode, certificateRequest.toJson(), certListener)) {
            PSLog.w(TAG, "Fail to execute [issueCertificate]");
            certListener.onError(255);
        }
    }

    /**
     * Same flow as issueCertificate, differing only in op code 49, the "certificate_re_issue"
     * request type and log text.
     */
    public static void reissueCertificate(int operationCode, PassCallback listener, String certName, String passName, String passInstName, int keyLength, String version, byte[] reqCSR) {
        int requestCode = new SecureRandom().nextInt(Integer.MAX_VALUE);
        CertificateCallbackListener certListener = new CertificateCallbackListener(49, requestCode, listener);

        PassOperationsV1.removeOperationArgs(operationCode);
        String certToken = PassOperationsV1.removeCertificationToken(operationCode);
        if (null == certToken) {
            PSLog.w(TAG, "CertificationToken is null when re-issue certificate");
            certListener.onError(255);
            return;
        }

        CertificateRequest certificateRequest;
        try {
            final CertificateIssueInfo certificateIssueInfo = CertificateIssueInfo.newBuilder(certName, passName, passInstName, keyLength, version, reqCSR, certToken).build();
            certificateRequest = CertificateRequest.newBuilder("certificate_re_issue", certificateIssueInfo.toJson()).build();
        } catch (IllegalArgumentException e) {
            PSLog.w(TAG, "Fail to create CertificateRequest : " + e.getMessage());
            certListener.onError(255);
            return;
        }

        if (!CertificateOperations.request(operationCode, requestCode, certificateRequest.toJson(), certListener)) {
            PSLog.w(TAG, "Fail to execute [reissueCertificate]");
            certListener.onError(255);
        }
    }

    /**
     * Builds a CertificateUpdateInfo from the existing certificate bytes and a new CSR; token
     * handling and error reporting match issueCertificate, with op code 50.
     */
    public static void updateCertificate(int operationCode, PassCallback listener, String certName, byte[] certByte, String passName, byte[] reqCSR) {
        int requestCode = new SecureRandom().nextInt(Integer.MAX_VALUE);
        CertificateCallbackListener certListener = new CertificateCallbackListener(50, requestCode, listener);

        PassOperationsV1.removeOperationArgs(operationCode);
        String certToken = PassOperationsV1.removeCertificationToken(operationCode);
        if (null == certToken) {
            PSLog.w(TAG, "CertificationToken is null when update certificate");
            certListener.onError(255);
            return;
        }

        CertificateRequest certificateRequest;
        try {
            final CertificateUpdateInfo certificateUpdateInfo = CertificateUpdateInfo.newBuilder(certName, certByte, passName, reqCSR, certToken).build();
            certificateRequest = CertificateRequest.newBuilder("certificate_update", certificateUpdateInfo.toJson()).build();
        } catch (IllegalArgumentException e) {
            PSLog.w(TAG, "Fail to create CertificateRequest : " + e.getMessage());
            certListener.onError(255);
            return;
        }

        if (!CertificateOperations.request(operationCode, requestCode, certificateRequest.toJson(), certListener)) {
            PSLog.w(TAG, "Fail to execute [updateCertificate]");
            certListener.onError(255);
        }
    }

    /**
     * Revocation request keyed by certificate serial and reason, op code 51; token handling and
     * error reporting match issueCertificate.
     */
    public static void revokeCertificate(int operationCode, PassCallback listener, byte[] certSerial, int reason, String certName, byte[] passReason) {
        int requestCode = new SecureRandom().nextInt(Integer.MAX_VALUE);
        CertificateCallbackListener certListener = new CertificateCallbackListener(51, requestCode, listener);

        PassOperationsV1.removeOperationArgs(operationCode);
        String certToken = PassOperationsV1.removeCertificationToken(operationCode);
        if (null == certToken) {
            PSLog.w(TAG, "CertificationToken is null when revoke certificate");
            certListener.onError(255);
            return;
        }

        CertificateRequest certificateRequest;
        try {
            final CertificateRevokeInfo certificateRevokeInfo = CertificateRevokeInfo.newBuilder(certSerial, reason, certName, passReason, certToken).build();
            certificateRequest = CertificateRequest.newBuilder("certificate_revoke", certificateRevokeInfo.toJson()).build();
        } catch (IllegalArgumentException e) {
            PSLog.w(TAG, "Fail to create CertificateRequest : " + e.getMessage());
            certListener.onError(255);
            return;
        }

        if (!CertificateOperations.request(operationCode, requestCode, certificateRequest.toJson(), certListener)) {
            PSLog.w(TAG, "Fail to execute [revokeCertificate]");
            certListener.onError(255);
        }
    }

    /**
     * Unlike the other certificate methods, this one neither consumes the stored operation args
     * nor requires a certification token.
     */
    public static void ocspVerify(int operationCode, PassCallback listener, byte[] certByte, int certSerial, String certName, String passName) {
        int requestCode = new SecureRandom().nextInt(Integer.MAX_VALUE);
        CertificateCallbackListener certListener = new CertificateCallbackListener(52, requestCode, listener);

        CertificateRequest request;
        try {
            final CertificateOnlineVerifyInfo reqInfo = CertificateOnlineVerifyInfo.newBuilder(certByte, certSerial, certName, passName).build();
            request = CertificateRequest.newBuilder("certificate_online_verify", reqInfo.toJson()).build();
        } catch (IllegalArgumentException e) {
            PSLog.w(TAG, "Fail to create CertificateRequest : " + e.getMessage());
            certListener.onError(255);
            return;
        }

        if (!CertificateOperations.request(operationCode, requestCode, request.toJson(), certListener)) {
            PSLog.w(TAG, "Fail to execute [ocspVerify]");
            certListener.onError(255);
        }
    }

    /**
     * Binds one request: mOpCode labels the results and mRequestCode filters incoming completions.
     */
    public static final class CertificateCallbackListener implements ICertificateListener {
        private final int mOpCode;
        private final int mRequestCode;
        private final PassCallback mPassListener;

        private CertificateCallbackListener(int opCode, int requestCode, PassCallback listener) {
            mOpCode = opCode;
            mRequestCode = requestCode;
            mPassListener = listener;
        }

        private void sendResult(String resultDataArgsJson) {
            // A new main-looper Handler is created for each result, so PassCallback.onResult runs
            // on the main thread whatever thread reported the result.
            final Handler myHandler = new Handler(Looper.getMainLooper());
            myHandler.post(new CertificateResultRunner(mPassListener, resultDataArgsJson));
        }

        public void onError(int reason) {
            ResultDataArgs dataNode;
            try {
                // If the builder rejects the reason, only a log entry is written and the caller is
                // never notified.
                dataNode = ResultDataArgs.newBuilder(mOpCode, reason).build();
            } catch (IllegalArgumentException e) {
                PSLog.e(TAG, "Create result for certificate failed : " + e.getMessage());
                return;
            }

            sendResult(dataNode.toJson());
        }

        @Override
        public void onFinished(int requestCode, int result, String response) {
            // A completion carrying another request's code is dropped without notifying the
            // PassCallback.
            if (mRequestCode != requestCode) {
                PSLog.e(TAG, "RequestCode is not matched [" + mRequestCode + ":" + requestCode + "]");
                return;
            }
            ResultDataArgs dataNode;
            try {
                ResultDataArgs.Builder builder = ResultDataArgs.newBuilder(mOpCode, result);
                // A null response produces a result with no additional data rather than an error.
                if (response != null) {
                    builder.setAdditionalData(response);
                }
                dataNode = builder.build();
            } catch (IllegalArgumentException e) {
                PSLog.e(TAG, "Create result for certificate failed : " + e.getMessage());
                return;
            }

            sendResult(dataNode.toJson());
        }
    }

    /**
     * Carries one prepared JSON result to the PassCallback when the main looper runs it.
     */
    public static final class CertificateResultRunner implements Runnable {
        private final PassCallback mPassListener;
        private final String mResultDataArgsJson;

        private CertificateResultRunner(PassCallback passListener, String resultDataArgsJson) {
            mPassListener = passListener;
            mResultDataArgsJson = resultDataArgsJson;
        }

        @Override
        public void run() {
            try {
                // RemoteException here means the binder call to the caller failed; it is only
                // logged and the result is lost.
                mPassListener.onResult(mResultDataArgsJson);
            } catch (RemoteException e) {
                PSLog.e(TAG, "send certificate result error : " + e.getMessage());
            }
        }
    }
}
