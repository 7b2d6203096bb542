/*
 * Receives certificate-operation results from the remote service and hands them to the app's
 * listener on the main thread. onResult parses the JSON into ResultDataArgs, keeping a fallback
 * built from the constructor's operation code and error code 255 when parsing fails, and
 * binderDied posts that same fallback. CertificateResultRunner then switches on the result's
 * operation code to pick one of five handlers, each of which casts the stored listener to its own
 * type and calls its onFinished.
 */
package com.samsung.android.authfw.pass.sdk.callback;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpOcspVerifyListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpReissueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpUpdateCertListener;
import com.samsung.android.authfw.pass.sdk.util.SdkLog;
import com.samsung.android.pass.PassCallbackStub;

public class CertificateCallback extends PassCallbackStub implements IBinder.DeathRecipient {

    private static final String TAG = CertificateCallback.class.getSimpleName();
    /**
     * Held as Object; each handler casts it to the listener type its operation needs.
     */
    private final Object mAppListener;
    /**
     * Used only to build fallback results; dispatch reads the operation code from the result
     * itself.
     */
    private final int mOpCode;

    @Override
    public void binderDied() {
        // Remote death is reported as a result with this callback's operation code and error code
        // 255, delivered on the main thread like a normal result.
        final ResultDataArgs resultDataArgs = ResultDataArgs.newBuilder(mOpCode, 255).build();
        new Handler(Looper.getMainLooper()).post(new CertificateResultRunner(resultDataArgs, mAppListener));
    }

    public CertificateCallback(int opcode, Object mAppListener) {
        this.mOpCode = opcode;
        this.mAppListener = mAppListener;
    }

    @Override
    public void onResult(final String resultJson) {

        // Fallback kept when parsing fails: the error is logged and the listener still gets code
        // 255 rather than no answer.
        ResultDataArgs resultDataArgs = ResultDataArgs.newBuilder(mOpCode, 255).build();

        try {
            // A successful parse replaces the fallback, including its operation code, so the
            // JSON's code decides which handler runs.
            resultDataArgs = ResultDataArgs.fromJson(resultJson);
        } catch (IllegalArgumentException e) {
            SdkLog.e(TAG, "ResultDataArgs.fromJson(result=" + resultJson + ") occurred IllegalArgumentException.");
        } catch (IllegalStateException e) {
            SdkLog.e(TAG, "ResultDataArgs.fromJson(result=" + resultJson + ") occurred IllegalStateException.");
        }
        // Posting to the main looper makes listener callbacks run on the main thread, not on the
        // thread that delivered the result.
        new Handler(Looper.getMainLooper()).post(new CertificateResultRunner(resultDataArgs, mAppListener));
    }

    /**
     * Carries one result to the app listener; the operation code is captured from the result when
     * the runner is created.
     */
    public static final class CertificateResultRunner implements Runnable {

        private final int mOperationCode;
        private final ResultDataArgs mResultDataArgs;
        private final Object mAppListener;

        private CertificateResultRunner(ResultDataArgs resultDataArgs, Object appListener) {
            // Reading the code here requires a non-null ResultDataArgs.
            this.mOperationCode = resultDataArgs.getOperationCode();
            this.mResultDataArgs = resultDataArgs;
            this.mAppListener = appListener;
        }


        /**
         * Pattern shared by the four two-argument handlers: a listener of the wrong type is logged
         * and nothing is delivered; otherwise the error code goes out with an AuthenticateResult
         * only when additional data is non-empty. For additional data "" or null the listener gets
         * (code, null).
         */
        private void doReturnCmpIssueCert(final ResultDataArgs args, final Object appListener) {
            CmpIssueCertListener listener = null;
            try {
                listener = (CmpIssueCertListener) appListener;
            } catch (ClassCastException e) {
                SdkLog.e(getTag(), "getting listener failed");
            }

            if (listener == null) {
                SdkLog.e(getTag(), "invalid listener");
                return;
            }

            if (args == null) {
                listener.onFinished(255, null);
                SdkLog.e(getTag(), "invalid result");
                return;
            }
            final String additionalData = args.getAdditionalData();
            AuthenticateResult authenticateResult = null;
            if ((additionalData != null) && (additionalData.length() > 0)) {
                // The three identifiers are left empty; only the additional data carries content.
                authenticateResult = AuthenticateResult.newBuilder("", "", "").build();
                authenticateResult.setAdditionalData(additionalData);
            }

            listener.onFinished(args.getErrorCode(), authenticateResult);
        }

        /**
         * Like the other handlers, but this listener takes only the error code, so any additional
         * data is dropped.
         */
        private void doReturnCmpOnlineVerify(final ResultDataArgs args, final Object appListener) {
            CmpOcspVerifyListener listener = null;
            try {
                listener = (CmpOcspVerifyListener) appListener;
            } catch (ClassCastException e) {
                SdkLog.e(getTag(), "getting listener failed");
            }

            if (listener == null) {
                SdkLog.e(getTag(), "invalid listener");
                return;
            }

            if (args == null) {
                listener.onFinished(255);
                SdkLog.e(getTag(), "invalid result");
                return;
            }

            listener.onFinished(args.getErrorCode());
        }

        /**
         * Same steps as doReturnCmpIssueCert for a reissue listener.
         */
        private void doReturnCmpReissueCert(final ResultDataArgs args, final Object appListener) {
            CmpReissueCertListener listener = null;
            try {
                listener = (CmpReissueCertListener) appListener;
            } catch (ClassCastException e) {
                SdkLog.e(getTag(), "getting listener failed");
            }

            if (listener == null) {
                SdkLog.e(getTag(), "invalid listener");
                return;
            }

            if (args == null) {
                listener.onFinished(255, null);
                SdkLog.e(getTag(), "invalid result");
                return;
            }
            final String additionalData = args.getAdditionalData();
            AuthenticateResult authenticateResult = null;
            if ((additionalData != null) && (additionalData.length() > 0)) {
                authenticateResult = AuthenticateResult.newBuilder("", "", "").build();
                authenticateResult.setAdditionalData(additionalData);
            }

            listener.onFinished(args.getErrorCode(), authenticateResult);
        }

        /**
         * Same steps as doReturnCmpIssueCert for a revoke listener.
         */
        private void doReturnCmpRevokeCert(final ResultDataArgs args, final Object appListener) {
            CmpRevokeCertListener listener = null;
            try {
                listener = (CmpRevokeCertListener) appListener;
            } catch (ClassCastException e) {
                SdkLog.e(getTag(), "getting listener failed");
            }

            if (listener == null) {
                SdkLog.e(getTag(), "invalid listener");
                return;
            }

            if (args == null) {
                listener.onFinished(255, null);
                SdkLog.e(getTag(), "invalid result");
                return;
            }
            final String additionalData = args.getAdditionalData();
            AuthenticateResult authenticateResult = null;
            if ((additionalData != null) && (additionalData.length() > 0)) {
                authenticateResult = AuthenticateResult.newBuilder("", "", "").build();
                authenticateResult.setAdditionalData(additionalData);
            }

            listener.onFinished(args.getErrorCode(), authenticateResult);
        }

        /**
         * Same steps as doReturnCmpIssueCert for an update listener.
         */
        private void doReturnCmpUpdateCert(final ResultDataArgs args, final Object appListener) {
            CmpUpdateCertListener listener = null;
            try {
                listener = (CmpUpdateCertListener) appListener;
            } catch (ClassCastException e) {
                SdkLog.e(getTag(), "getting listener failed");
            }

            if (listener == null) {
                SdkLog.e(getTag(), "invalid listener");
                return;
            }

            if (args == null) {
                listener.onFinished(255, null);
                SdkLog.e(getTag(), "invalid result");
                return;
            }
            final String additionalData = args.getAdditionalData();
            AuthenticateResult authenticateResult = null;
            if ((additionalData != null) && (additionalData.length() > 0)) {
                authenticateResult = AuthenticateResult.newBuilder("", "", "").build();
                authenticateResult.setAdditionalData(additionalData);
            }

            listener.onFinished(args.getErrorCode(), authenticateResult);
        }

        @Override
        public void run() {
            // Maps operation codes 48 to 52 onto the five handlers; note that 51 goes to revoke
            // and 52 to online verify. Any other code is logged and no listener is called, so the
            // app gets no callback.
            switch (mOperationCode) {
                case 48:
                    doReturnCmpIssueCert(mResultDataArgs, mAppListener);
                    break;
                case 49:
                    doReturnCmpReissueCert(mResultDataArgs, mAppListener);
                    break;
                case 50:
                    doReturnCmpUpdateCert(mResultDataArgs, mAppListener);
                    break;
                case 51:
                    doReturnCmpRevokeCert(mResultDataArgs, mAppListener);
                    break;
                case 52:
                    doReturnCmpOnlineVerify(mResultDataArgs, mAppListener);
                    break;
                default:
                    SdkLog.e(getTag(), "op Code is invalid");
                    break;
            }
        }
    }

    /**
     * Static so the nested runner can log under the outer class's tag.
     */
    public static String getTag() {
        return TAG;
    }
}
