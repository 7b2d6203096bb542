/*
 * Runs a portrait dialog that identifies the user by fingerprint and iris at the same time, then
 * reports one result code to a caller through a Messenger passed in the launching Intent. onCreate
 * checks the messenger and an elapsedRealtime deadline. After that, an InternalHandler drives
 * every step as a queued message: starting each sensor, resetting the status text, timing out,
 * cancelling and counting down a lockout. Callbacks from the fingerprint library and the iris
 * manager feed into fingerprintIdentifyFinished or send codes directly. sendMessageToParent is
 * one-shot: it clears mMessenger and finishes, so the null checks on mMessenger stop any work
 * after a result has gone out.
 */
package com.samsung.android.authfw.common.authenticator.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.R;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;
import com.samsung.android.authfw.common.authenticator.ui.type.BaseMessageType;
import com.samsung.android.authfw.common.authenticator.ui.type.UiType;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.camera.sdk.iris.SIrisManager;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.security.Signature;

import util.LambdaConsumer;

public class FingerprintIrisHelperActivity extends AuthFwPortraitBaseActivity {

    private static final String FINGER_IRIS_HELPER_TAG =
            FingerprintIrisHelperActivity.class.getSimpleName();

    /**
     * Failed fingerprint matches allowed before lockout. The value is also the first number in the
     * lockout status text.
     */
    private static final int IDENTIFY_TRY_MAX_COUNTER = 5;
    /**
     * Reply channel to the caller, read from the "MESSENGER" extra. It is set to null after the
     * first result is sent, which marks the session as over.
     */
    private Messenger mMessenger;
    /**
     * Seconds left in the lockout, shown in the Lockout status text. The LockOut and LockOutProbe
     * messages recompute it on every tick.
     */
    private int mLockOutCounterForPrint;
    /**
     * Replaced by a new instance on each identify attempt. It must be assigned before
     * startIdentify so doFingerprintCancel and the QualityFail text can reach it.
     */
    private SpassFingerprint mSpassFingerprint;

    /**
     * Set by fingerprintIdentifyFinished and read by fingerprintIdentifyCompleted to decide
     * whether another identify round is scheduled.
     */
    private boolean mNeededRetry;
    /**
     * Created only for opcode 12. The delayed steps in handleInterMessage run through it.
     */
    private Handler mInternalHandler;
    private Context mContext;
    private SIrisManager mSIrisManager;
    /**
     * Non-null only while an iris authentication started by processIdentifyIris can still be
     * cancelled. doIrisCancel clears it.
     */
    private CancellationSignal mAuthCancellationSignal;

    // use static counter to keep status
    private static LambdaConsumer mIdentifyCounter = new LambdaConsumer();
    /**
     * Because these counters are static, they outlive one activity instance. onCreate resets only
     * the identify counter, so a lockout still running when the dialog closes is picked up by
     * LockOutProbe on the next launch.
     */
    private static LambdaConsumer mLockOutCounter = new LambdaConsumer();


    /**
     * Codes for the internal handler only. They never go to the parent, which receives plain
     * integers instead.
     */
    public static class MessageType extends BaseMessageType{
        /**
         * These values start at 10001 so they never collide with the identify-timeout message
         * TimeOut (10000).
         */
        static final int IdentifyFingerprint =  10000+1;
        static final int IdentifyIris =         10000+2;
        static final int UiReset =              10000+3;
        static final int Cancel =               10000+4;
        static final int LockOut =              10000+5;
        static final int LockOutFinish =        10000+6;
        static final int LockOutProbe =         10000+7;

        private MessageType() {}
    }

    /**
     * Sends a result with no extra data. Like the two-argument form, it ends the activity.
     */
    private void sendMessageToParent(int message) {
        sendMessageToParent(message, null);
    }

    /**
     * Message.obtain takes a message from the shared pool instead of allocating one. The bundle is
     * attached only when one is given.
     */
    private void sendMessageToParent(int what, Bundle bundle) {
        Message msg = Message.obtain();
        if(bundle != null) {
            msg.setData(bundle);
        }
        msg.what = what;
        // A second result after the first takes this branch, because mMessenger was already
        // cleared below. It just finishes again.
        if(mMessenger == null) {
            CommonLog.e(FINGER_IRIS_HELPER_TAG, "mMessenger is null");
            finish();
            return;
        }
        try {
            mMessenger.send(msg);
        } catch (RemoteException e) {
            CommonLog.e(FINGER_IRIS_HELPER_TAG, "remote exception." + e.getMessage());
        }

        // Clearing the messenger makes every later path return early or take the null branch, so
        // the caller receives at most one result.
        mMessenger = null;
        finish();
    }

    /**
     * Returns false only when no identify was ever started. A cancel while nothing is in progress
     * still counts as success, because the IllegalStateException is caught.
     */
    private boolean doFingerprintCancel() {
        if(mSpassFingerprint == null) {
            CommonLog.d(FINGER_IRIS_HELPER_TAG, "SpassFingerprint is null");
            return false;
        }

        try {
            mSpassFingerprint.cancelIdentify();
        } catch (IllegalStateException ex) {
            CommonLog.d(FINGER_IRIS_HELPER_TAG, "identify is not processing");
        }
        return true;
    }

    /**
     * The signal is nulled after cancel, so a second call returns false and cancel runs only once
     * per authentication.
     */
    private boolean doIrisCancel() {
        if(mAuthCancellationSignal == null) {
            CommonLog.d(FINGER_IRIS_HELPER_TAG, "signal handler is null");
            return false;
        } else {
            mAuthCancellationSignal.cancel();
            mAuthCancellationSignal = null;
        }
        return true;

    }

    /**
     * Re-inflates the whole layout, so every status redraw starts from fresh views. The brand and
     * partner images are applied again each time.
     */
    private void drawDefaultUi() {
        setContentView(R.layout.activity_fingerprint_iris_identify);

        // Replaces the brand image in the layout when the Galaxy-brand feature is on.
        if(Feature.needGalaxyBrand()){
            Drawable drawable = getResources().getDrawable(R.drawable.logo_samsung_pass_jp, getTheme());
            ImageView imageView = (ImageView) findViewById(R.id.fingerprint_iris_dialog_pass_bi_image);
            imageView.setImageDrawable(drawable);
        }

        Intent intent = getIntent();
        Bitmap bitmap = intent.getParcelableExtra("PARTNER_BI");
        if (bitmap != null) {
            ImageView divider = (ImageView)findViewById(R.id.fingerprint_iris_dialog_parter_bi_divider);
            divider.setVisibility(View.VISIBLE);

            ImageView imageView = (ImageView) findViewById(R.id.fingerprint_iris_dialog_parter_bi_image);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);

            // Scales the partner image to the fixed logo height while keeping its aspect ratio.
            // For a 200x100 bitmap and a height of 40 px, width = 200*40/100 = 80. Multiplying
            // before dividing avoids losing precision to integer division.
            int width = bitmap.getWidth();
            int height = getResources().getDimensionPixelSize(R.dimen.fingerprint_iris_dialog_logo_samsung_pass_height);

            width = width * height/bitmap.getHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Always rebuilds the default layout first, then sets only the status line for the given
     * state. An unknown type logs and leaves the default text.
     */
    private void drawStatusUi(UiType uiType) {
        drawDefaultUi();

        CommonLog.d(FINGER_IRIS_HELPER_TAG, "drawStatusUi. uiType:" + uiType);

        String specialMessage;
        switch(uiType) {
            case Default:
                specialMessage = getString(R.string.fingerprint_or_iris_identify_status_default);
                break;
            case QualityFail:
                specialMessage = mSpassFingerprint.getGuideForPoorQuality();
                break;
            case AuthenticationFail:
                specialMessage = getString(R.string.fingerprint_identify_status_error_authentication_failed);
                break;
            // Formats the lockout text with the try limit (5) and the seconds still left.
            case Lockout:
                specialMessage = String.format(getResources().getString(
                        R.string.fingerprint_identify_status_lockout), IDENTIFY_TRY_MAX_COUNTER, mLockOutCounterForPrint);
                break;
            case Timeout:
                specialMessage = getString(R.string.fingerprint_identify_status_timeout);
                break;
            default:
                CommonLog.e(FINGER_IRIS_HELPER_TAG, "wrong uiType");
                return;
        }

        TextView statusMessageView = (TextView) findViewById(R.id.fingerprint_iris_dialog_status_message);
        statusMessageView.setText(specialMessage);
    }

    /**
     * Static accessors like this one let the anonymous listeners below reach the activity's
     * private state and methods.
     */
    public static Messenger getMessenger(FingerprintIrisHelperActivity activity) {
        return activity.mMessenger;
    }

    /**
     * Retries only when the last fingerprintIdentifyFinished set mNeededRetry. Any pending retry
     * is removed first, so at most one is queued, 100 ms out.
     */
    private void fingerprintIdentifyCompleted() {
        if (mNeededRetry) {
            mInternalHandler.removeMessages(MessageType.IdentifyFingerprint);
            mInternalHandler.sendEmptyMessageDelayed(MessageType.IdentifyFingerprint,100);
        }
    }

    /**
     * Maps fingerprint library status codes to parent result codes. Returns at once if a result
     * was already sent, so a late callback after iris success is ignored.
     */
    private void fingerprintIdentifyFinished(int status) {
        CommonLog.d(FINGER_IRIS_HELPER_TAG,"onFinished");
        CommonLog.i(FINGER_IRIS_HELPER_TAG, "[6]" + "[2]" + "[" +status + "]");
        CommonLog.i(FINGER_IRIS_HELPER_TAG, "[6]" + "[3]");

        if (mMessenger == null) {
            CommonLog.i(FINGER_IRIS_HELPER_TAG, "if Handler is null");
            return;
        }

        // Cleared first so only the retryable branches below (16 under the limit, and 12) lead to
        // another identify round.
        mNeededRetry = false;
        switch (status) {
            // Fingerprint won: the identify counter resets and the iris session is cancelled
            // before reporting 32 with the authenticator type.
            case 0:
                mIdentifyCounter.value = 0;
                if (!doIrisCancel()) {
                    CommonLog.i(FINGER_IRIS_HELPER_TAG, "dic fail");
                }

                Bundle data = new Bundle();
                data.putString("AUTHENTICATOR_TYPE","Fingerprint");

                sendMessageToParent(32, data);
                break;

            // Counts failed matches. With a limit of 5, failures one to four redraw the failure
            // text and retry; the fifth either starts the local lockout or sends 41.
            case 16:
                mIdentifyCounter.value = (int) mIdentifyCounter.value + 1;

                if ((int) mIdentifyCounter.value < IDENTIFY_TRY_MAX_COUNTER) {
                    mNeededRetry = true;

                    drawStatusUi(UiType.AuthenticationFail);
                    // Only one UiReset is ever pending, so after a burst of failures the text
                    // returns to default 5 s after the latest one.
                    mInternalHandler.removeMessages(MessageType.UiReset);
                    mInternalHandler.sendEmptyMessageDelayed(MessageType.UiReset, 5000);

                } else if(Feature.isSupportLockOut() != true) {
                    // identify timeout message
                    mInternalHandler.removeMessages(MessageType.TimeOut);
                    mInternalHandler.removeMessages(MessageType.IdentifyFingerprint);
                    mInternalHandler.removeMessages(MessageType.IdentifyIris);
                    mInternalHandler.removeMessages(MessageType.UiReset);
                    mInternalHandler.removeMessages(MessageType.Cancel);
                    mInternalHandler.removeMessages(MessageType.LockOut);
                    mInternalHandler.sendEmptyMessage(MessageType.LockOut);
                } else {
                    sendMessageToParent(41);
                }
                break;

            case 4:
                sendMessageToParent(33);
                break;

            case 7:
                sendMessageToParent(34);
                break;

            // Poor-quality capture: shows the library's guidance text and retries without counting
            // a failed attempt.
            case 12:
                mNeededRetry = true;

                drawStatusUi(UiType.QualityFail);
                mInternalHandler.removeMessages(MessageType.UiReset);
                mInternalHandler.sendEmptyMessageDelayed(MessageType.UiReset, 5000);
                break;

            case 8:
            case 13:
            case 100:
                sendMessageToParent(35);
                break;

            case 51:
                sendMessageToParent(41);
                break;

            default:
                CommonLog.e(FINGER_IRIS_HELPER_TAG, "onFinished : unexpected status " + status);
                sendMessageToParent(35);
                break;
        }
    }

    /**
     * Static entry points like this one forward to the private methods for the listeners below.
     * They add no logic.
     */
    public static boolean cancelFingerprint(FingerprintIrisHelperActivity activity) {
        return activity.doFingerprintCancel();
    }

    /**
     * Each identify attempt gets a new listener. Both result callbacks go through the static
     * notify helpers back into this activity.
     */
    private SpassFingerprint.IdentifyListener getFingerprintIdentifyListener() {
        return new SpassFingerprint.IdentifyListener() {
            @Override
            public void onReady() {
                CommonLog.d(getHelperTag(), "onReady");
            }

            @Override
            public void onStarted() {
                CommonLog.d(getHelperTag(), "onStarted");
            }

            @Override
            public void onCompleted() {
                CommonLog.d(getHelperTag(), "onCompleted");
                FingerprintIrisHelperActivity.notifyFingerprintCompleted(FingerprintIrisHelperActivity.this);
            }

            @Override
            public void onFinished(int status) {
                CommonLog.d(getHelperTag(), "onFinish");
                FingerprintIrisHelperActivity.notifyFingerprintFinished(FingerprintIrisHelperActivity.this, status);
            }
        };
    }

    /**
     * Callbacks for one iris authentication. Each path sends a code through sendParentMessage,
     * which ends the activity.
     */
    private SIrisManager.AuthenticationCallback getIrisIdentifyListener() {
        return new SIrisManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                CommonLog.e(getHelperTag(), "onAuthenticationError : " + errMsgId + ", msg:"+ errString);

                // With no messenger left, sending 1 just finishes again. The switch below then
                // takes the same null branch.
                if (FingerprintIrisHelperActivity.getMessenger(FingerprintIrisHelperActivity.this) == null) {
                    CommonLog.e(getHelperTag(), "onAuthenticationError : handler is null");
                    sendParentMessage(FingerprintIrisHelperActivity.this, 1);
                }

                switch (errMsgId) {
                    // Iris error codes map to parent codes: 0 to 34, 1 to 36, 9 and 12 to 33, and
                    // any other code to 37.
                    case 0:
                        sendParentMessage(FingerprintIrisHelperActivity.this, 34);
                        break;
                    case 1:
                        sendParentMessage(FingerprintIrisHelperActivity.this, 36);
                        break;
                    case 9:
                    case 12:
                        sendParentMessage(FingerprintIrisHelperActivity.this, 33);
                        break;
                    default:
                        sendParentMessage(FingerprintIrisHelperActivity.this, 37);
                        break;
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                //not used
            }

            @Override
            public void onAuthenticationSucceeded(SIrisManager.AuthenticationResult result) {
                CommonLog.v(getHelperTag(), "onAuthenticationSucceeded");

                if (FingerprintIrisHelperActivity.getMessenger(FingerprintIrisHelperActivity.this) == null) {
                    CommonLog.e(getHelperTag(),"onFinished : handler is null");
                    sendParentMessage(FingerprintIrisHelperActivity.this, 1);
                }

                // The result bytes are sent to the caller as "WrappedData", together with the
                // authenticator type "Iris".
                byte[] wrappedData = result.getCryptoObject().getFidoResultData();
                if (wrappedData == null) {
                    CommonLog.e(getHelperTag(), "FidoResultDatais null");
                    sendParentMessage(FingerprintIrisHelperActivity.this, 1);
                }

                // Iris won: the fingerprint identify is cancelled so its later callbacks find a
                // null messenger and stop.
                if (!cancelFingerprint(FingerprintIrisHelperActivity.this)) {
                    CommonLog.i(getHelperTag(), "dfc fail");
                }

                Bundle data = new Bundle();
                data.putString("AUTHENTICATOR_TYPE","Iris");
                data.putByteArray("WrappedData", wrappedData);

                FingerprintIrisHelperActivity.sendBundleToParent(FingerprintIrisHelperActivity.this, data);
            }

            // A single failed iris match ends the session with 37. Unlike fingerprint, there is no
            // retry count.
            @Override
            public void onAuthenticationFailed() {
                CommonLog.e(getHelperTag(), "onAuthenticationFailed");

                if (FingerprintIrisHelperActivity.getMessenger(FingerprintIrisHelperActivity.this) == null) {
                    CommonLog.e(getHelperTag(), "onAuthenticationError : handler is null");
                    sendParentMessage(FingerprintIrisHelperActivity.this, 1);
                }
                sendParentMessage(FingerprintIrisHelperActivity.this, 37);
            }

            @Override
            public void onIRImage(byte[] data, int imageWidth, int imageHeight) { /* not used*/ }
        };
    }

    public static void notifyFingerprintCompleted(FingerprintIrisHelperActivity activity) {
        activity.fingerprintIdentifyCompleted();
    }

    public static void notifyFingerprintFinished(FingerprintIrisHelperActivity activity, int status) {
        activity.fingerprintIdentifyFinished(status);
    }

    public static void sendParentMessage(FingerprintIrisHelperActivity activity, int msg) {
        activity.sendMessageToParent(msg);
    }

    public static void sendBundleToParent(FingerprintIrisHelperActivity activity, Bundle data) {
        activity.sendMessageToParent(32, data);
    }

    public static String getHelperTag() {
        return FINGER_IRIS_HELPER_TAG;
    }

    /**
     * Stops both sensors, then reports the given code. It does nothing if a result was already
     * sent, which is why onPause after a success sends nothing.
     */
    private void processCancel(int result) {
        CommonLog.d(FINGER_IRIS_HELPER_TAG, "processCancel");

        if (mMessenger == null) {
            CommonLog.i(FINGER_IRIS_HELPER_TAG, "pc Handler is null");
            return;
        } else {
            doFingerprintCancel();
            doIrisCancel();
            sendMessageToParent(result);
        }

    }

    /**
     * Starts one fingerprint identify round and arms a 60 s timeout. Because the timeout is
     * removed and re-sent on every retry, each round gets a full 60 s.
     */
    private void processIdentifyFingerprint() {
        CommonLog.v(FINGER_IRIS_HELPER_TAG, "processIdentifyFingerprint");

        if (mMessenger == null) {
            CommonLog.i(FINGER_IRIS_HELPER_TAG, "pi Handler is null");
            return;
        }
        SpassFingerprint.IdentifyListener fingerprintIdentifyListener = getFingerprintIdentifyListener();

        try {
            mSpassFingerprint = new SpassFingerprint(mContext);
            mSpassFingerprint.startIdentify(fingerprintIdentifyListener);
            // identify timeout message
            mInternalHandler.removeMessages(MessageType.TimeOut);
            mInternalHandler.sendEmptyMessageDelayed(MessageType.TimeOut, 60000);
        } catch (IllegalArgumentException ex) {
            CommonLog.getStackTraceString(ex);
            fingerprintIdentifyListener.onFinished(8);
        } catch (IllegalStateException ex) {
            CommonLog.getStackTraceString(ex);
            fingerprintIdentifyListener.onFinished(8);
        } catch(Exception ex) {
            CommonLog.getStackTraceString(ex);
            fingerprintIdentifyListener.onFinished(8);
        }
    }

    /**
     * Starts iris authentication with the "REQUEST" bytes from the Intent as the crypto payload. A
     * missing or empty request returns without sending anything, so only fingerprint stays active.
     */
    private  void processIdentifyIris() {
        CommonLog.v(FINGER_IRIS_HELPER_TAG, "processIdentifyIris");

        if (mMessenger == null) {
            CommonLog.i(FINGER_IRIS_HELPER_TAG, "pi Handler is null");
            return;
        }

        byte[] request = getIntent().getByteArrayExtra("REQUEST");

        if(request == null || request.length == 0) {
            CommonLog.d(FINGER_IRIS_HELPER_TAG, "request is null");
            return;
        }

        ImageView iv = (ImageView) findViewById(R.id.fingerprint_iris_preview);

        // The Signature is null, so the request bytes alone make up the crypto object.
        SIrisManager.CryptoObject co = new SIrisManager.CryptoObject((Signature) null,request);

        mSIrisManager = SIrisManager.getSIrisManager(this);

        if(mSIrisManager == null) {
            CommonLog.w(FINGER_IRIS_HELPER_TAG, "mSIrisManager is null");
            sendMessageToParent(1);
            return;
        }

        // A new signal is kept in a field so processCancel and a fingerprint success can stop this
        // session.
        mAuthCancellationSignal = new CancellationSignal();

        SIrisManager.AuthenticationCallback callback = getIrisIdentifyListener();
        // A null handler here leaves the callback thread to the iris manager. The ImageView shows
        // the camera preview.
        mSIrisManager.authenticate(co, mAuthCancellationSignal, 0 /*flag*/,
                callback, null /*handler*/, iv);

    }

    /**
     * Runs every internal step on the handler's thread. The message codes come from MessageType
     * and BaseMessageType.
     */
    public void handleInterMessage(Message msg) {
        switch (msg.what){
            // After the timeout text is shown, Cancel follows 3 s later and reports 33.
            case MessageType.TimeOut:
                // identify timed out
                drawStatusUi(UiType.Timeout);
                mInternalHandler.sendEmptyMessageDelayed(MessageType.Cancel, 3000);
                break;
            case MessageType.IdentifyFingerprint:
                processIdentifyFingerprint();
                break;
            case MessageType.IdentifyIris:
                processIdentifyIris();
                break;
            case MessageType.UiReset:
                drawStatusUi(UiType.Default);
                break;
            case MessageType.Cancel:
                processCancel(33);
                break;
            // Ticks once a second for 30 ticks. On the first tick the counter becomes 1 and the
            // text shows 31-1 = 30. At counter 30 it shows 1. The next tick sees 30 and sends
            // LockOutFinish.
            case MessageType.LockOut:
                if ((int) mLockOutCounter.value < 30) {
                    mLockOutCounter.value = (int) mLockOutCounter.value + 1;
                    mLockOutCounterForPrint = 31 - (int) mLockOutCounter.value;

                    // The countdown keeps ticking after a result was sent, but the screen is only
                    // redrawn while the session is open.
                    if (mMessenger != null) {
                        drawStatusUi(UiType.Lockout);
                    }
                    mInternalHandler.sendEmptyMessageDelayed(MessageType.LockOut, 1000);
                } else {
                    mInternalHandler.sendEmptyMessage(MessageType.LockOutFinish);
                }
                break;
            // Clears both static counters. Only fingerprint identification restarts, and only if
            // the session is still open.
            case MessageType.LockOutFinish:
                mIdentifyCounter.value = 0;
                mLockOutCounter.value = 0;

                if (mMessenger != null) {
                    drawStatusUi(UiType.Default);
                    mInternalHandler.sendEmptyMessageDelayed(MessageType.IdentifyFingerprint, 100);
                }
                break;
            // Resumes a lockout carried over from an earlier instance. If the counter is 12, the
            // text shows 30-12 = 18. This path only displays time and reschedules itself; it does
            // not advance the counter, which only LockOut does.
            case MessageType.LockOutProbe:
                if (mMessenger != null && (int) mLockOutCounter.value < 30) {
                    mLockOutCounterForPrint = 30 - (int) mLockOutCounter.value;
                    drawStatusUi(UiType.Lockout);
                    mInternalHandler.sendEmptyMessageDelayed(MessageType.LockOutProbe, 1000);
                } else if (mMessenger != null) {
                    drawStatusUi(UiType.Default);
                    mInternalHandler.sendEmptyMessage(MessageType.IdentifyFingerprint);
                }
                break;
        }
    }

    /**
     * Cancel button handler. It reports 35 after stopping both sensors.
     */
    public void onCancelClick(View v) {
        CommonLog.v(FINGER_IRIS_HELPER_TAG, "onCancelClick");
        processCancel(35);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonLog.v(FINGER_IRIS_HELPER_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        mContext = FingerprintIrisHelperActivity.this;
        // Only the failure count is reset here. mLockOutCounter keeps its value so a running
        // lockout continues.
        mIdentifyCounter.value = 0;

        short op;
        Intent intent = getIntent();

        mMessenger = intent.getParcelableExtra("MESSENGER");
        if (mMessenger == null) {
            CommonLog.e(FINGER_IRIS_HELPER_TAG, "messenger is null");
            finish();
            return;
        }
        // TIMEOUT is a deadline on the elapsedRealtime clock. A missing extra defaults to 0, which
        // is already in the past, so the activity finishes.
        long timeout = intent.getLongExtra("TIMEOUT", 0);

        if (SystemClock.elapsedRealtime() > timeout) {
            CommonLog.w(FINGER_IRIS_HELPER_TAG, "too late to start activity");
            finish();
            return;
        }

        try {
            Message msg = Message.obtain();
            // Notifies the parent with code 6 before the opcode is read, so it is sent even for
            // cancel and unknown opcodes.
            msg.what = 6;
            mMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        op = intent.getShortExtra("OPCODE", (short)0);
        CommonLog.v(FINGER_IRIS_HELPER_TAG, "opcode is " + op);

        // Opcode 12 starts identification, 13 reports 35 at once, and any other value only logs.
        // In that last case no handler is created and the dialog stays up without a sensor
        // running.
        switch (op){
            case 12:
                mInternalHandler = new InternalHandler();
                drawDefaultUi();

                // A non-zero static lockout counter means a countdown was under way, so only the
                // probe runs. Otherwise both sensors start 100 ms after the default UI is drawn.
                if((int)mLockOutCounter.value != 0) {
                    CommonLog.d(FINGER_IRIS_HELPER_TAG, "lockout state");
                    mInternalHandler.sendEmptyMessage(MessageType.LockOutProbe);
                } else {
                    drawStatusUi(UiType.Default);
                    mInternalHandler.sendEmptyMessageDelayed(MessageType.IdentifyFingerprint, 100);
                    mInternalHandler.sendEmptyMessageDelayed(MessageType.IdentifyIris, 100);
                }
                break;
            case 13:
                processCancel(35);
                break;
            default:
                CommonLog.e(FINGER_IRIS_HELPER_TAG, "OP Code is null");
                break;
        }
    }

    @Override
    public void onDestroy() {
        CommonLog.d(FINGER_IRIS_HELPER_TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Leaving the foreground ends the session with 35, unless a result was already sent.
     */
    @Override
    public void onPause() {
        CommonLog.v(FINGER_IRIS_HELPER_TAG, "onPause");
        super.onPause();

        processCancel(35);
    }

    /**
     * An inner class so it can call handleInterMessage. The no-argument Handler constructor binds
     * it to the looper of the thread that runs onCreate.
     */
    public class InternalHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleInterMessage(msg);
        }
    }

}
