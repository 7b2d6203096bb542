/*
 * Runs one iris enroll, identify or cancel request for a launcher that passes a Messenger, a
 * deadline, an opcode and request bytes in the intent, and answers through that Messenger.
 * onCreate checks the messenger and deadline, acknowledges with message 6, then picks an iris back
 * end from OVER_ANDROID_P: BioIrisManager when true and SIrisManager otherwise, leaving the other
 * null. Enrollment opens a settings screen and replies from onActivityResult. Identify draws its
 * UI and authenticates with the callback class matching the back end. Both callback classes map
 * results to the same reply codes, and sendMessageToParent sends one reply, clears mMessenger and
 * finishes, dropping any later reply.
 */
package com.samsung.android.authfw.common.authenticator.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.R;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioIrisManager;
import com.samsung.android.camera.sdk.iris.SIrisManager;

import java.lang.ref.WeakReference;
import java.security.Signature;

public class IrisHelperActivity extends AuthFwPortraitBaseActivity {
    private static final String IRIS_HELPER_TAG = IrisHelperActivity.class.getSimpleName();
    /**
     * Read once in onCreate; every later back-end call chooses bioIrisManager or mSIrisManager by
     * this flag, and only the chosen one is non-null.
     */
    private boolean mIsOverAndroidP;
    public BioIrisManager bioIrisManager;
    private SIrisManager mSIrisManager;
    /**
     * Non-null while a scan may be running; cancel clears it so a second cancel or onPause does
     * nothing.
     */
    private CancellationSignal mAuthCancellationSignal;
    /**
     * Reply channel from the launching intent, cleared after the first reply goes out through
     * sendMessageToParent.
     */
    private Messenger mMessenger;
    /**
     * True while the enrollment screen is in front, so the onPause it causes does not cancel;
     * onActivityResult resets it.
     */
    private boolean mIsEnrollCmd;

    private void sendMessageToParent(final int messageCode) {
        sendMessageToParent(messageCode, null);
    }

    /**
     * Drops the message when mMessenger is already null, so only the first reply reaches the
     * parent and callers need no messenger check of their own. After sending, it clears the
     * channel and finishes even if the send threw; a RemoteException is only logged.
     */
    private void sendMessageToParent(final int messageCode, final Bundle data) {
        if (null == mMessenger) {
            CommonLog.i(IRIS_HELPER_TAG, "sendMessageToParent : mMessenger is null!!");
            return;
        }
        Message msg = Message.obtain();
        if (data != null) {
            msg.setData(data);
        }
        msg.what = messageCode;

        try {
            mMessenger.send(msg);
        } catch (RemoteException e) {
            CommonLog.e(IRIS_HELPER_TAG, "remote exception." + e.getMessage());
        }
        mMessenger = null;

        finish();
    }

    /**
     * Callback for the SIrisManager back end, used when OVER_ANDROID_P is false. It holds the
     * activity weakly, so a result after the activity is gone is logged and dropped.
     */
    public static final class SIrisAuthenticationCallback extends SIrisManager.AuthenticationCallback {
        private final WeakReference<IrisHelperActivity> mOperation;

        public SIrisAuthenticationCallback(final IrisHelperActivity operation) {
            mOperation = new WeakReference<>(operation);
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            CommonLog.e(IRIS_HELPER_TAG, "onAuthenticationError : " + errorCode + ", msg:" + errString);
            final IrisHelperActivity operation = this.mOperation.get();
            if (null == operation) {
                CommonLog.e(IRIS_HELPER_TAG, "onAuthenticationError : operation is null");
                return;
            }
            final int responseCode;
            // Error 0 gives 34, 1 gives 36, 9 and 12 give 33, and anything else gives 37. For
            // example, error 12 replies 33 and finishes the activity.
            switch (errorCode) {
                case 0:
                    responseCode = 34;
                    break;
                case 1:
                    responseCode = 36;
                    break;
                case 9:
                case 12:
                    responseCode = 33;
                    break;
                default:
                    responseCode = 37;
                    break;
            }
            IrisHelperActivity.sendResultCodeToParent(operation, responseCode);
        }

        /**
         * Image frames and help events are ignored; only success, failure or error end the
         * session.
         */
        @Override
        public void onIRImage(byte[] image, int width, int height) {
        }

		@Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationSucceeded(SIrisManager.AuthenticationResult result) {
            CommonLog.v(IRIS_HELPER_TAG, "onAuthenticationSucceeded");
            final IrisHelperActivity operation = this.mOperation.get();
            if (null == operation) {
                CommonLog.e(IRIS_HELPER_TAG, "onFinished : operation is null");
                return;
            }
            // A null payload is only logged, and the Bundle then carries WrappedData as null with
            // reply 32.
            if (result.getCryptoObject().getFidoResultData() == null) {
                CommonLog.e(IRIS_HELPER_TAG, "result.getCryptoObject().getFidoResultData() is null");
            }
            final Bundle data = new Bundle();
            data.putByteArray("WrappedData", result.getCryptoObject().getFidoResultData());
            IrisHelperActivity.sendBundleToParent(operation, data);

        }

        @Override
        public void onAuthenticationFailed() {
            CommonLog.e(IRIS_HELPER_TAG, "onAuthenticationFailed");
            final IrisHelperActivity operation = this.mOperation.get();
            if (null == operation) {
                CommonLog.e(IRIS_HELPER_TAG, "onAuthenticationError : operation is null");
                return;
            }
            IrisHelperActivity.sendResultCodeToParent(operation, 37);

        }

    }

    /**
     * Callback for the BioIrisManager back end, used when OVER_ANDROID_P is true. It holds the
     * activity weakly, like the other callback.
     */
    public static final class AuthenticationCallback implements BioIrisManager.AuthenticationCallback {
        private final WeakReference<IrisHelperActivity> mOperation;

        public AuthenticationCallback(final IrisHelperActivity operation) {
            mOperation = new WeakReference<>(operation);
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            CommonLog.e(IRIS_HELPER_TAG, "onAuthenticationError : " + errorCode + ", msg:" + errString);
            final IrisHelperActivity operation = this.mOperation.get();
            if (null == operation) {
                CommonLog.e(IRIS_HELPER_TAG, "onAuthenticationError : operation is null");
                return;
            }
            // Uses the same mapping as SIrisAuthenticationCallback, so the parent sees identical
            // codes from either back end.
            switch (errorCode) {
                case 0:
                    sendResultCodeToParent(operation, 34);
                    break;
                case 1:
                    sendResultCodeToParent(operation, 36);
                    break;
                case 9:
                case 12:
                    sendResultCodeToParent(operation, 33);
                    break;
                default:
                    sendResultCodeToParent(operation, 37);
                    break;
            }

        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationSucceeded(byte[] requestData) {
            CommonLog.v(IRIS_HELPER_TAG, "onAuthenticationSucceeded");
            final IrisHelperActivity operation = this.mOperation.get();
            if (null == operation) {
                CommonLog.e(IRIS_HELPER_TAG, "onFinished : operation is null");
                return;
            }
            if (requestData == null) {
                CommonLog.e(IRIS_HELPER_TAG, "responseData is null");
            }
            final Bundle data = new Bundle();
            data.putByteArray("WrappedData", requestData);
            sendBundleToParent(operation, data);
        }

        @Override
        public void onAuthenticationFailed() {
            CommonLog.e(IRIS_HELPER_TAG, "onAuthenticationFailed");
            final IrisHelperActivity operation = this.mOperation.get();
            if (null == operation) {
                CommonLog.e(IRIS_HELPER_TAG, "onAuthenticationError : operation is null");
                return;
            }
            sendResultCodeToParent(operation, 37);
        }
    }

    /**
     * These static helpers let the nested callback classes send through an activity reference.
     */
    public static void sendResultCodeToParent(IrisHelperActivity activity, int resultCode) {
        activity.sendMessageToParent(resultCode);
    }

    // Sends the authentication result data to the parent with code 32
    public static void sendBundleToParent(IrisHelperActivity activity, Bundle bundle) {
        activity.sendMessageToParent(32, bundle);
    }

    public static String getIrisHelperTag() {
        return IRIS_HELPER_TAG;
    }

    /**
     * Depends only on a scan having started: with no signal it returns; otherwise it cancels,
     * clears the signal and replies 35, which sendMessageToParent drops if a reply already went
     * out.
     */
    private void processCancelIris() {
        if (mAuthCancellationSignal == null) {
            CommonLog.d(IRIS_HELPER_TAG, "signal handler is null");
            return;
        }
        mAuthCancellationSignal.cancel();
        mAuthCancellationSignal = null;
        sendMessageToParent(35);
    }

    private void processEnrollIris() {
        if (null == mMessenger) {
            CommonLog.d(IRIS_HELPER_TAG, "Handler is null");
            return;
        }
        // Set before launching, so the onPause caused by the settings screen covering this one
        // leaves the session alone.
        mIsEnrollCmd = true;
        Intent enrollIntent = new Intent("com.samsung.settings.REGISTER_IRIS");
        // Request code 6 routes the settings result to onActivityResult.
        startActivityForResult(enrollIntent, 6);
    }

    private void processIdentifyIris() {
        if (null == mMessenger) {
            CommonLog.d(IRIS_HELPER_TAG, "Handler is null");
            return;
        }
        final byte[] request = getIntent().getByteArrayExtra("REQUEST");
        // An absent or empty request returns here with no reply and no scan.
        if (request == null || request.length == 0) {
            CommonLog.d(IRIS_HELPER_TAG, "request is null");
            return;
        }

        ImageView preview = (ImageView) findViewById(R.id.iris_preview);
        // The signal exists before authenticate is called, so cancel and onPause can stop the scan
        // as soon as it is requested.
        mAuthCancellationSignal = new CancellationSignal();

        if (mIsOverAndroidP) {
            AuthenticationCallback callback = new AuthenticationCallback(this);
            bioIrisManager.authenticate(this, request, mAuthCancellationSignal, callback, preview);
        } else {
            SIrisAuthenticationCallback authenticationCallback = new SIrisAuthenticationCallback(this);
            // On the SIrisManager path the request bytes travel inside a CryptoObject with a null
            // Signature.
            mSIrisManager.authenticate(new SIrisManager.CryptoObject((Signature) null, request), mAuthCancellationSignal, 0,
                    authenticationCallback, null, preview);
        }
    }

    /**
     * The content view must be set before processIdentifyIris, because that method looks up the
     * preview view in this layout.
     */
    private void processIdentifyIrisWithUi() {
        if (null == mMessenger) {
            CommonLog.d(IRIS_HELPER_TAG, "Handler is null");
            return;
        }
        /* Draw Iris identify UI */
        setContentView(R.layout.activity_iris_identify);
       if (Feature.needGalaxyBrand()) {
            final Drawable logo = getResources().getDrawable(R.drawable.logo_samsung_pass_jp, getTheme());
            ImageView ivBI = (ImageView)findViewById(R.id.iris_dialog_bi_image);
            ivBI.setImageDrawable(logo);
        }
        /* show partnerBI */
        final Bitmap biBitmap = (Bitmap) getIntent().getParcelableExtra("PARTNER_BI");
        if (null != biBitmap) {
            CommonLog.d(IRIS_HELPER_TAG, "draw iris bi");
            findViewById(R.id.iris_dialog_parter_bi_divider).setVisibility(View.VISIBLE);

            final ImageView ivPartnerBi = (ImageView) findViewById(R.id.iris_dialog_parter_bi_image);

            ivPartnerBi.setImageBitmap(biBitmap);
            ivPartnerBi.setVisibility(View.VISIBLE);
            ivPartnerBi.post(new Runnable() {
                @Override
                public void run() {
                    final int partnerBiWidth = biBitmap.getWidth();
                    final int partnerBiHeight = biBitmap.getHeight();
                    final int ivHeight = ivPartnerBi.getHeight();
                    // Keeps the bitmap's aspect ratio at the view's laid-out height. A 300x150
                    // bitmap in a view 60 px tall gets width 300*60/150 = 120. This runs in a post
                    // so that getHeight reflects layout.
                    final int ivWidth = partnerBiWidth * ivHeight / partnerBiHeight;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ivWidth, ivHeight);

                    ivPartnerBi.setLayoutParams(lp);
                }
            });
        }

        processIdentifyIris();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonLog.v(IRIS_HELPER_TAG, "onActivityResult");
        // Only request code 6, from enrollment, is handled; any other code finishes without a
        // reply.
        switch (requestCode) {
            case 6:
                mIsEnrollCmd = false;
                boolean is_enrollment;
                // The returned resultCode is ignored; enrollment state is read from whichever back
                // end onCreate created. The reply is 16 if an iris is enrolled and 19 otherwise.
                is_enrollment = mIsOverAndroidP ? bioIrisManager.hasEnrolledIris()
                        : mSIrisManager.hasEnrolledIrises();

                if (is_enrollment) {
                    sendMessageToParent(16);
                } else {
                    sendMessageToParent(19);
                }
                break;

            default:
                CommonLog.e(IRIS_HELPER_TAG, "Not supported requestCode" + requestCode);
                finish();
                break;
        }
    }

    public void onCancelClick(View v) {
        CommonLog.v(IRIS_HELPER_TAG, "onClick");
        processCancelIris();
    }

    /**
     * The messenger and deadline are checked first, so a launch that cannot be answered or is
     * stale finishes silently. The back-end flag is read before any manager is created or opcode
     * runs.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        CommonLog.v(IRIS_HELPER_TAG, "onCreate");

        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        mMessenger = intent.getParcelableExtra("MESSENGER");
        if (null == mMessenger) {
            CommonLog.e(IRIS_HELPER_TAG, "messenger is null");
            this.finish();
            return;
        }
        final long timeoutTime = intent.getLongExtra("TIMEOUT", 0);
        // TIMEOUT is compared against elapsedRealtime as a deadline. A missing extra reads as 0,
        // which is already past, so such a launch finishes.
        if (SystemClock.elapsedRealtime() > timeoutTime) {
            CommonLog.w(IRIS_HELPER_TAG, "too late to start activity");
            this.finish();
            return;
        }
        mIsOverAndroidP = intent.getBooleanExtra("OVER_ANDROID_P", false);

        try {
            Message msg = Message.obtain();
            // Message 6 is sent directly, not through sendMessageToParent, so mMessenger stays set
            // and the activity stays alive for the final reply.
            msg.what = 6;
            mMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Only the manager for the chosen back end is created; the other is set to null, so code
        // on the wrong path would fail rather than silently use a different back end.
        if (mIsOverAndroidP) {
            bioIrisManager = CommonContext.getBiometricsManager().createBioIrisManager(this);
            mSIrisManager = null;
        } else {
            mSIrisManager = SIrisManager.getSIrisManager(this);
            bioIrisManager = null;
        }
        final short opcode = intent.getShortExtra("OPCODE", (short) 0);
        CommonLog.v(IRIS_HELPER_TAG, "opcode is " + opcode);
        // Opcode 6 enrolls, 7 identifies with UI and 8 cancels. Any other value, including a
        // missing extra read as 0, is only logged.
        switch (opcode) {
            case 6:
                processEnrollIris();
                break;
            case 7:
                processIdentifyIrisWithUi();
                break;
            case 8:
                processCancelIris();
                break;
            default:
                CommonLog.e(IRIS_HELPER_TAG, "OP Code is null");
                break;
        }

    }

    @Override
    public void onPause() {
        CommonLog.v(IRIS_HELPER_TAG, "onPause");
        super.onPause();
        // Leaving the screen during a scan cancels it and replies 35, except while the enrollment
        // screen is in front.
        if (mAuthCancellationSignal != null && !mIsEnrollCmd) {
            processCancelIris();
        }
    }

}
