/*
 * An activity that runs one iris operation, chosen by the OPCODE extra: enrollment through a
 * settings activity (6), identification with a preview screen and a cancel text view (7), or
 * cancellation (8). For enroll and identify it takes a result Handler from AsmManager by the
 * "hashcode" extra and unregisters it. Outcomes go to that handler as messages, and mHandler is
 * set to null after the final one. Enrollment is judged in onActivityResult for request code 6 by
 * hasEnrolledIrises. Identification passes the REQUEST bytes to SIrisManager.authenticate inside a
 * CryptoObject; success returns message 32 with the CryptoObject's FIDO result bytes under
 * "WrappedData". A cancel click or onPause aborts a running authentication through the
 * CancellationSignal and sends 35.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.authfw.R;
import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.common.AsmLog;
import com.samsung.android.camera.sdk.iris.SIrisManager;

import java.lang.ref.WeakReference;
import java.security.Signature;

public class IrisHelperActivity extends Activity {

    private static final String TAG = IrisHelperActivity.class.getSimpleName();

    /**
     * Obtained in onCreate before the opcode is dispatched.
     */
    private SIrisManager mSIrisManager;
    /**
     * Non-null only from the start of authenticate until processCancelIris runs. onPause uses it
     * to decide whether a cancel is needed.
     */
    private CancellationSignal mAuthCancellationSignal;

    private SIrisManager.AuthenticationCallback mAuthenticationCallback = new AuthenticationCallback(this);
    private OnClickListener mOnClickListener = new OnClickListener(this);

    /**
     * Result handler for the current request. It is cleared after the final message, which stops
     * the callbacks from reporting twice.
     */
    private Handler mHandler;

    /**
     * Turns SIrisManager authentication callbacks into handler messages. The activity is reached
     * through a WeakReference, as in the other listeners.
     */
    private static final class AuthenticationCallback extends SIrisManager.AuthenticationCallback {
        private final WeakReference<IrisHelperActivity> mOperation;

        AuthenticationCallback(IrisHelperActivity operation) {
            mOperation = new WeakReference<IrisHelperActivity>(operation);
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence msg) {
            AsmLog.e(TAG, "onAuthenticationError : " + errorCode + ", msg:" + msg);
            IrisHelperActivity irisHelperActivity = mOperation.get();
            if (irisHelperActivity == null) {
                AsmLog.e(TAG, "onAuthenticationError : operation is null");
                return;
            }
            if (irisHelperActivity.mHandler == null) {
                AsmLog.e(TAG, "onAuthenticationError : handler is null");
                return;
            }
            // Map the iris error code to the handler's result message
            switch (errorCode) {
                // For example, errorCode 12 falls through with 9 and sends 33, and an unlisted
                // code such as 5 takes the default branch and sends 37.
                case 0:
                    irisHelperActivity.mHandler.sendEmptyMessage(34);
                    break;
                case 1:
                    irisHelperActivity.mHandler.sendEmptyMessage(36);
                    break;
                case 9:
                case 12:
                    irisHelperActivity.mHandler.sendEmptyMessage(33);
                    break;
                default:
                    irisHelperActivity.mHandler.sendEmptyMessage(37);
                    break;
            }

            irisHelperActivity.mHandler = null;
            irisHelperActivity.finish();
        }

        /**
         * A single failed match ends the whole operation with 37: the handler is cleared and the
         * activity finishes, with no waiting for a retry.
         */
        @Override
        public void onAuthenticationFailed() {
            AsmLog.e(TAG, "onAuthenticationFailed");
            IrisHelperActivity irisHelperActivity = mOperation.get();
            if (irisHelperActivity == null) {
                AsmLog.e(TAG, "onAuthenticationError : operation is null");
                return;
            }
            if (irisHelperActivity.mHandler == null) {
                AsmLog.e(TAG, "onAuthenticationError : handler is null");
                return;
            }
            irisHelperActivity.mHandler.sendEmptyMessage(37);
            irisHelperActivity.mHandler = null;
            irisHelperActivity.finish();
        }

        /**
         * Help codes and IR image frames are ignored; only the final outcomes are reported.
         */
        @Override
        public void onAuthenticationHelp(int helpcode, CharSequence msg) {
        }

        @Override
        public void onAuthenticationSucceeded(SIrisManager.AuthenticationResult result) {
            AsmLog.v(TAG, "onAuthenticationSucceeded");
            IrisHelperActivity irisHelperActivity = mOperation.get();
            if (irisHelperActivity == null) {
                AsmLog.e(TAG, "onFinished : operation is null");
                return;
            }
            if (irisHelperActivity.mHandler == null) {
                AsmLog.e(TAG, "onFinished : handler is null");
                return;
            }

            // A null result is only logged. The bundle is still built from the same call, so the
            // receiver can get a null "WrappedData" entry.
            byte[] fidodata = result.getCryptoObject().getFidoResultData();
            if (fidodata == null) {
                AsmLog.e(TAG, "result.getCryptoObject().getFidoResultData() is null");
            }
            Message msg = new Message();
            msg.what = 32;
            Bundle bundle = new Bundle();
            bundle.putByteArray("WrappedData", result.getCryptoObject().getFidoResultData());
            msg.setData(bundle);
            // finish only requests that the activity close, so mHandler is still set for the send
            // that follows and is cleared afterwards.
            irisHelperActivity.finish();
            irisHelperActivity.mHandler.sendMessage(msg);
            irisHelperActivity.mHandler = null;
        }

        @Override
        public void onIRImage(byte[] data, int width, int height) {

        }
    }

    /**
     * Attached to the cancel text view on the identify screen; a click routes to
     * processCancelIris.
     */
    private static final class OnClickListener implements View.OnClickListener {

        private final WeakReference<IrisHelperActivity> mOperation;

        OnClickListener(IrisHelperActivity operation) {
            mOperation = new WeakReference<IrisHelperActivity>(operation);
        }

        @Override
        public void onClick(View v) {
            IrisHelperActivity irisHelperActivity = mOperation.get();
            if (irisHelperActivity == null) {
                AsmLog.e(TAG, "onFinished : operation is null");
                return;
            }
            AsmLog.v(TAG, "onClick");
            irisHelperActivity.processCancelIris();
        }
    }

    /**
     * It needs both a handler and a live signal. It cancels the authentication, sends 35, clears
     * both fields so a second call returns early, and finishes.
     */
    private void processCancelIris() {
        AsmLog.v(TAG, "processCancelIris");
        if (mHandler == null) {
            AsmLog.d(TAG, "Handler is null");
            return;
        }
        if (mAuthCancellationSignal == null) {
            AsmLog.d(TAG, "signal handler is null");
            return;
        }
        mAuthCancellationSignal.cancel();
        mAuthCancellationSignal = null;
        mHandler.sendEmptyMessage(35);
        mHandler = null;
        finish();
    }

    /**
     * Registration runs in a separate settings activity started with request code 6. Its
     * completion is handled in onActivityResult, which reads mHandler set here.
     */
    private void processEnrollIris(int hashCode) {
        AsmLog.v(TAG, "processEnrollIris");

        mHandler = AsmManager.getInstance().getAcitivityResultHandler(hashCode);
        if (mHandler == null) {
            AsmLog.e(TAG, "Handler is null");
            return;
        }
        AsmManager.getInstance().unregisterAcitivityResultHandler(hashCode);
        Intent intent = new Intent("com.samsung.settings.REGISTER_IRIS");
        startActivityForResult(intent, 6);
    }

    /**
     * A null or empty request is only logged; the bytes are still passed on to the CryptoObject.
     */
    private void processIdentifyIris(int hashCode, byte[] request) {
        AsmLog.v(TAG, "processIdentifyIris");
        if (request == null || request.length == 0) {
            AsmLog.d(TAG, "request is null");
        }
        mHandler = AsmManager.getInstance().getAcitivityResultHandler(hashCode);
        if (mHandler == null) {
            AsmLog.e(TAG, "Handler is null");
            return;
        }
        AsmManager.getInstance().unregisterAcitivityResultHandler(hashCode);

        // The identify layout is set only on this path; the enroll and cancel paths show no views
        // of their own.
        setContentView(R.layout.activity_iris_identify);
        TextView cTextView = (TextView) findViewById(R.id.text_view_iris_cancel);
        cTextView.setOnClickListener(mOnClickListener);
        ImageView imageview = (ImageView) findViewById(R.id.iris_preview);

        // The CryptoObject carries no Signature and only the request bytes. The success callback
        // reads the FIDO result data back from the CryptoObject in the result.
        SIrisManager.CryptoObject crypto = new SIrisManager.CryptoObject((Signature) null, request);
        // A new signal is made for each authentication and stored so that a cancel click or
        // onPause can abort it.
        mAuthCancellationSignal = new CancellationSignal();
        // The preview ImageView and the callback are passed in, and the outcome arrives in
        // AuthenticationCallback.
        mSIrisManager.authenticate(crypto, mAuthCancellationSignal, 0, mAuthenticationCallback, null, imageview);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AsmLog.v(TAG, "onActivityResult");
        switch (requestCode) {
            case 6:
                if (mHandler == null) {
                    AsmLog.e(TAG, "Handler is null");
                    return;
                }
                if (mSIrisManager.hasEnrolledIrises()) {
                    mHandler.sendEmptyMessage(16);
                } else {
                    mHandler.sendEmptyMessage(19);
                }
                mHandler = null;
                finish();
                break;
            default:
                AsmLog.e(TAG, "Not supported requestCode" + requestCode);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AsmLog.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mSIrisManager = SIrisManager.getSIrisManager(this);

        Intent intent = getIntent();
        // A missing OPCODE extra reads as 0, which falls to the default branch and only logs.
        short opcode = intent.getShortExtra("OPCODE", (short) 0);
        AsmLog.v(TAG, "opcode is " + opcode);
        switch (opcode) {
            case 6:
                processEnrollIris(intent.getIntExtra("hashcode", 0));
                break;
            case 7:
                processIdentifyIris(intent.getIntExtra("hashcode", 0),
                        intent.getByteArrayExtra("REQUEST"));
                break;
            case 8:
                processCancelIris();
                finish();
                break;
            default:
                AsmLog.e(TAG, "OP Code is null");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        AsmLog.v(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AsmLog.v(TAG, "onPause");
        super.onPause();
        if (mAuthCancellationSignal != null) {
            processCancelIris();
        }
    }

    @Override
    protected void onPostResume() {
        AsmLog.v(TAG, "onPostResume");
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        AsmLog.v(TAG, "onResume");
        super.onResume();
    }
}
