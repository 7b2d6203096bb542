/*
 * Runs one intelligent-scan enroll, identify or cancel request for a launcher that passes a
 * Messenger, a deadline, an opcode and request bytes in the intent, and answers through that
 * Messenger. onCreate checks the messenger and the deadline, acknowledges with message 6, creates
 * the scan manager and dispatches on the opcode. Enrollment opens a settings screen and replies
 * from onActivityResult. Identify draws its UI and posts an authenticate call whose
 * BioAuthenticationCallback turns results into reply codes. mMessenger is cleared after the final
 * reply, and later callbacks and process methods see the null and stop; mAuthCancellationSignal
 * and mIsEnrollCmd decide what cancel and onPause do.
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
import com.samsung.android.authfw.common.authenticator.operation.IntelligentScanDeviceOperation;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioIntelligentScanManager;

import java.lang.ref.WeakReference;

public class IntelligentScanHelperActivity extends AuthFwPortraitBaseActivity {
    private static final String INTELLIGENT_SCAN_TAG = IntelligentScanHelperActivity.class.getSimpleName();
    /**
     * Created in the constructor and handed to every authenticate call; it holds the activity only
     * weakly, so a result arriving after the activity is gone is logged and dropped.
     */
    private BioIntelligentScanManager.AuthenticationCallback mBioAuthenticationCallback;
    /**
     * Set just before authenticate starts, so non-null means a scan may be running; cancel and
     * onPause test it, and cancel clears it so a second cancel does nothing.
     */
    private CancellationSignal mAuthCancellationSignal;
    /**
     * Reply channel taken from the launching intent and cleared by sendMessageToParent after the
     * final reply; callbacks and process methods treat null as reason to return without sending.
     */
    private Messenger mMessenger;
    /**
     * True while the enrollment screen is in front, so the onPause it causes does not cancel
     * anything; onActivityResult resets it.
     */
    private boolean mIsEnrollCmd;

    public BioIntelligentScanManager bioIntelligentScanManager;

    public IntelligentScanHelperActivity() {
        mBioAuthenticationCallback = new BioAuthenticationCallback(this);
    }

    private void sendMessageToParent(final int messageCode) {
        sendMessageToParent(messageCode, null);
    }

    /**
     * Sends the reply, then nulls mMessenger and finishes the activity whether or not the send
     * threw; a RemoteException is only logged. mMessenger is used without a null test here, so
     * every caller checks it first.
     */
    private void sendMessageToParent(final int messageCode, final Bundle data) {
        Message msg = Message.obtain();
        msg.what = messageCode;
        if (data != null) {
            msg.setData(data);
        }

        try {
            mMessenger.send(msg);
        } catch (RemoteException e) {
            CommonLog.e(INTELLIGENT_SCAN_TAG, "remote exception." + e.getMessage());
        }
        mMessenger = null;

        finish();
    }

    /**
     * Turns scan-manager results into reply codes for the parent. The weak reference keeps a
     * pending scan from holding the activity alive, and each result method returns early if the
     * activity was collected or its messenger is already cleared.
     */
    public static final class BioAuthenticationCallback implements BioIntelligentScanManager.AuthenticationCallback {
        private final WeakReference<IntelligentScanHelperActivity> mOperation;

        public BioAuthenticationCallback(final IntelligentScanHelperActivity operation) {
            mOperation = new WeakReference<>(operation);
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            CommonLog.e(INTELLIGENT_SCAN_TAG, "onAuthenticationError : " + errorCode + ", msg:" + errString);
            final IntelligentScanHelperActivity operation = this.mOperation.get();
            if (null == operation) {
                CommonLog.e(INTELLIGENT_SCAN_TAG, "onAuthenticationError : operation is null");
                return;
            } else if (null == getMessenger(operation)) {
                CommonLog.e(INTELLIGENT_SCAN_TAG, "onAuthenticationError : handler is null");
                return;
            }
            final int responseCode;
            // Error codes fold into four replies: 1, 6 and 8 give 34; 3 gives 33; 5 gives 35; 2,
            // 4, 7, 9, 10 and any unlisted code give 37. For example, error 6 sends 34 and then
            // finishes the activity.
            switch (errorCode) {
                case 1:
                case 6:
                case 8:
                    responseCode = 34;
                    break;
                case 2:
                case 4:
                case 7:
                case 9:
                case 10:
                    responseCode = 37;
                    break;
                case 3:
                    responseCode = 33;
                    break;
                case 5:
                    responseCode = 35;
                    break;
                default:
                    responseCode = 37;
            }
            IntelligentScanHelperActivity.sendResultCodeToParent(operation, responseCode);
        }

        /**
         * Help events are ignored; the session ends only on success, failure or error.
         */
        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationSucceeded(byte[] responseData) {
            CommonLog.v(INTELLIGENT_SCAN_TAG, "onAuthenticationSucceeded");
            final IntelligentScanHelperActivity operation = this.mOperation.get();
            if (null == operation) {
                CommonLog.e(INTELLIGENT_SCAN_TAG, "onFinished : operation is null");
                return;
            } else if (null == getMessenger(operation)) {
                CommonLog.e(INTELLIGENT_SCAN_TAG, "onFinished : handler is null");
                return;
            }

            // A missing payload becomes an empty array, so the parent still receives a WrappedData
            // key along with reply 32.
            if (responseData == null) {
                CommonLog.e(INTELLIGENT_SCAN_TAG, "wrapObject is null");
                responseData = new byte[] {};
            }
            CommonLog.showByteArray(INTELLIGENT_SCAN_TAG, "cryptoObj", responseData);

            final Bundle data = new Bundle();
            data.putByteArray("WrappedData", responseData);
            IntelligentScanHelperActivity.sendBundleToParent(operation, data);
        }

        @Override
        public void onAuthenticationFailed() {
            CommonLog.e(INTELLIGENT_SCAN_TAG, "onAuthenticationFailed");
            IntelligentScanHelperActivity operation = mOperation.get();
            if (null == operation) {
                CommonLog.e(INTELLIGENT_SCAN_TAG, "onAuthenticationError : operation is null");
                return;
            } else if (null == getMessenger(operation)) {
                CommonLog.e(INTELLIGENT_SCAN_TAG, "onAuthenticationError : handler is null");
                return;
            }
            // A single failed match ends the session at once with reply 37.
            IntelligentScanHelperActivity.sendResultCodeToParent(operation, 37);
        }
    }

    /**
     * These static accessors let the nested callback and the posted Runnable reach private state
     * through an activity reference.
     */
    public static CancellationSignal getCancellationSignal(IntelligentScanHelperActivity activity) {
        return activity.mAuthCancellationSignal;
    }

    public static BioIntelligentScanManager.AuthenticationCallback getBioAuthenticationCallback(IntelligentScanHelperActivity activity) {
        return activity.mBioAuthenticationCallback;
    }

    public static Messenger getMessenger(IntelligentScanHelperActivity activity) {
        return activity.mMessenger;
    }

    public static void setAuthCancellationSignal(IntelligentScanHelperActivity activity, CancellationSignal signal) {
        activity.mAuthCancellationSignal = signal;
    }

    public static void sendResultCodeToParent(IntelligentScanHelperActivity activity, int resultCode) {
        activity.sendMessageToParent(resultCode);
    }

    // Sends the authentication result data to the parent with code 32
    public static void sendBundleToParent(IntelligentScanHelperActivity activity, Bundle bundle) {
        activity.sendMessageToParent(32, bundle);
    }

    public static String getIntelligentScanTag() {
        return INTELLIGENT_SCAN_TAG;
    }

    /**
     * Cancels a running scan and replies 35. It does nothing when no reply channel is left or no
     * scan was started, so a cancel before identify begins, or after a result was sent, sends
     * nothing.
     */
    private void processCancelIntelligentScan() {
        if (mMessenger == null) {
            CommonLog.d(INTELLIGENT_SCAN_TAG, "Handler is null");
            return;
        }
        if (mAuthCancellationSignal == null) {
            CommonLog.d(INTELLIGENT_SCAN_TAG, "signal handler is null");
            return;
        }
        // Clearing the signal after cancelling keeps a later onPause or click from cancelling
        // again.
        mAuthCancellationSignal.cancel();
        mAuthCancellationSignal = null;
        sendMessageToParent(35);
    }

    private void processEnrollIntelligentScan() {
        CommonLog.v(INTELLIGENT_SCAN_TAG, "processEnrollIntelligentscan");
        if (null == mMessenger) {
            CommonLog.e(INTELLIGENT_SCAN_TAG, "Handler is null");
            return;
        }
        // Set before launching, so the onPause caused by the settings screen covering this one
        // leaves the session alone.
        mIsEnrollCmd = true;
        Intent enrollIntent = new Intent("com.samsung.settings.REGISTER_INTELLIGENT_SCAN");
        // Request code 14 routes the settings result to onActivityResult, which checks enrollment
        // and replies.
        startActivityForResult(enrollIntent, 14);
    }

    private void processIdentifyIntelligentScan() {
        if (null == mMessenger) {
            CommonLog.d(INTELLIGENT_SCAN_TAG, "Handler is null");
            return;
        }
        final byte[] request = getIntent().getByteArrayExtra("REQUEST");
        // An absent or empty request ends the method here with no reply.
        if (request == null || request.length == 0) {
            CommonLog.d(INTELLIGENT_SCAN_TAG, "request is null");
            return;
        }

        ImageView preview = (ImageView) findViewById(R.id.iris_preview);
        // The Runnable runs on the UI thread after the preview is attached. The cancellation
        // signal is created inside it, so until it runs, cancel and onPause see null and do
        // nothing.
        preview.post(new Runnable() {
            public void run() {
                setAuthCancellationSignal(IntelligentScanHelperActivity.this, new CancellationSignal());
                bioIntelligentScanManager.authenticate(request, getCancellationSignal(IntelligentScanHelperActivity.this),
                        getBioAuthenticationCallback(IntelligentScanHelperActivity.this), preview);
            }
        });
    }

    /**
     * The content view must be set before processIdentifyIntelligentScan, because that method
     * looks up the preview view in this layout.
     */
    private void processIdentifyIntelligentScanWithUi() {
        if (null == mMessenger) {
            CommonLog.d(INTELLIGENT_SCAN_TAG, "Handler is null");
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
        // The partner image is optional; without it the divider and image view keep their
        // layout-defined visibility.
        if (null != biBitmap) {
            CommonLog.d(INTELLIGENT_SCAN_TAG, "draw iris bi");
            findViewById(R.id.iris_dialog_parter_bi_divider).setVisibility(View.VISIBLE);

            final ImageView ivPartnerBi = (ImageView) findViewById(R.id.iris_dialog_parter_bi_image);
            ivPartnerBi.setVisibility(View.VISIBLE);
            ivPartnerBi.setImageBitmap(biBitmap);
            ivPartnerBi.post(new Runnable() {
                @Override
                public void run() {
                    final int partnerBiWidth = biBitmap.getWidth();
                    final int partnerBiHeight = biBitmap.getHeight();
                    final int ivHeight = ivPartnerBi.getHeight();
                    // Keeps the bitmap's aspect ratio at the view's laid-out height. A 200x100
                    // bitmap in a view 48 px tall gets width 200*48/100 = 96. This runs in a post
                    // so that getHeight reflects layout.
                    final int ivWidth = partnerBiWidth * ivHeight / partnerBiHeight;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ivWidth, ivHeight);

                    ivPartnerBi.setLayoutParams(lp);
                }
            });
        }

        processIdentifyIntelligentScan();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonLog.v(INTELLIGENT_SCAN_TAG, "onActivityResult");
        // Only request code 14, from enrollment, is handled; any other code finishes without a
        // reply.
        switch (requestCode) {
            case 14:
                mIsEnrollCmd = false;
                if (mMessenger == null) {
                    CommonLog.e(INTELLIGENT_SCAN_TAG, "Handler is null");
                } else {
                    // The returned resultCode is ignored and enrollment state is read again: the
                    // reply is 16 if enrolled and 19 otherwise.
                    if (new IntelligentScanDeviceOperation(this).isEnrolled(this, 0)) {
                        sendMessageToParent(16);
                    } else {
                        sendMessageToParent(19);
                    }
                }
                break;

            default:
                CommonLog.e(INTELLIGENT_SCAN_TAG, "Not supported requestCode" + requestCode);
                finish();
                break;
        }
    }

    public void onCancelClick(View v) {
        CommonLog.v(INTELLIGENT_SCAN_TAG, "onClick");
        processCancelIntelligentScan();
    }

    /**
     * The messenger and deadline are checked first, so a launch that cannot be answered or is
     * stale finishes silently. The ack goes out before the manager is created and the opcode
     * dispatched.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        CommonLog.v(INTELLIGENT_SCAN_TAG, "onCreate");

        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        mMessenger = intent.getParcelableExtra("MESSENGER");
        if (null == mMessenger) {
            CommonLog.e(INTELLIGENT_SCAN_TAG, "messenger is null");
            this.finish();
            return;
        }
        final long timeoutTime = intent.getLongExtra("TIMEOUT", 0);
        // TIMEOUT is compared against elapsedRealtime as a deadline. A missing extra reads as 0,
        // which is already past, so such a launch finishes.
        if (SystemClock.elapsedRealtime() > timeoutTime) {
            CommonLog.w(INTELLIGENT_SCAN_TAG, "too late to start activity");
            this.finish();
            return;
        }

        try {
            Message msg = Message.obtain();
            // Message 6 is sent directly rather than through sendMessageToParent, so the channel
            // stays open and the activity stays alive for the final reply.
            msg.what = 6;
            mMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        bioIntelligentScanManager = CommonContext.getBiometricsManager().createBioIntelligentScanManager(this);

        // Opcode 14 enrolls, 15 identifies with UI and 16 cancels. Any other value, including a
        // missing extra read as 0, is only logged.
        final short opcode = intent.getShortExtra("OPCODE", (short) 0);
        CommonLog.v(INTELLIGENT_SCAN_TAG, "opcode is " + opcode);
        switch (opcode) {
            case 14:
                processEnrollIntelligentScan();
                break;
            case 15:
                processIdentifyIntelligentScanWithUi();
                break;
            case 16:
                processCancelIntelligentScan();
                break;
            default:
                CommonLog.e(INTELLIGENT_SCAN_TAG, "OP Code is null");
                break;
        }

    }

    @Override
    public void onPause() {
        CommonLog.v(INTELLIGENT_SCAN_TAG, "onPause");
        super.onPause();
        // Leaving the screen during a scan cancels it and replies 35, except while the enrollment
        // screen is in front.
        if (mAuthCancellationSignal != null && !mIsEnrollCmd) {
            processCancelIntelligentScan();
        }
    }

}
