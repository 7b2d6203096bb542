/*
 * Runs a fingerprint prompt for a caller that passes a Messenger, an OPCODE and a TIMEOUT deadline
 * in the launch intent, and reports one integer result back through that Messenger before
 * finishing. onCreate picks enrollment (opcode 3, through the system registration screen or
 * SpassFingerprint registration), identification (opcode 4) or an immediate cancel (opcode 5).
 * Identification runs through BioFingerprintManager or SpassFingerprint, depending on
 * mIsOverAndroidP. Both callback sets turn their status codes into parent result codes and redraw
 * the status UI. Delayed work runs as MessageType codes queued on mInternalHandler and handled in
 * handleInterMessage: retries, resetting the status text, the timeout and a once-per-second
 * lockout countdown. The failure and lockout counters are static, so a countdown started by one
 * instance is seen by the next.
 */
package com.samsung.android.authfw.common.authenticator.ui;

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

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.R;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;
import com.samsung.android.authfw.common.authenticator.ui.type.BaseMessageType;
import com.samsung.android.authfw.common.authenticator.ui.type.UiType;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFingerprintManager;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.lang.ref.WeakReference;

import util.LambdaConsumer;

/**
 * The activity stays open only until sendMessageToParent delivers a result, since that call clears
 * mMessenger and finishes. Several paths test mMessenger for null to tell whether a result has
 * already gone out.
 */
public class FingerprintHelperActivity extends AuthFwPortraitBaseActivity {
    private static final String FINGER_HELPER_TAG = "FingerprintHelperActivity";
    /**
     * Number of failed matches allowed before lockout. The counter is incremented and then
     * compared with <, so the fifth consecutive failure triggers lockout.
     */
    private static final int IDENTIFY_TRY_MAX_COUNTER = 5;
    /**
     * Count of consecutive failed matches, static and so shared by every instance. onCreate, each
     * success and LockOutFinish reset it to 0. Its value is cast to Integer, so it must hold an
     * Integer before the first comparison.
     */
    private static LambdaConsumer mIdentifyCounter = new LambdaConsumer();
    /**
     * Seconds of lockout elapsed, where 0 means no lockout. onCreate does not reset it, so a new
     * instance that finds it nonzero probes the countdown instead of starting identify.
     */
    private static LambdaConsumer mLockOutCounter = new LambdaConsumer();
    /**
     * Callback of the current authenticate call. processCancel invokes its onAuthenticationError
     * directly to report a user cancel.
     */
    BioFingerprintManager.AuthenticationCallback authenticationCallback;
    public BioFingerprintManager bioFingerprintManager;
    /**
     * Created only for opcode 4. The enroll and cancel paths leave it null, so code reachable from
     * them must not use it.
     */
    private Handler mInternalHandler = null;
    private boolean mIsEnrollCmd;
    /**
     * Chooses BioFingerprintManager (true) or SpassFingerprint (false) for identify, cancel and
     * enroll. onCreate sets it to true.
     */
    private boolean mIsOverAndroidP;
    /**
     * Number shown in the lockout message, recomputed by each LockOut or LockOutProbe tick before
     * drawStatusUi runs.
     */
    private int mLockOutCounterForPrint;
    /**
     * Channel to the caller. Non-null means no result has been delivered yet.
     */
    private Messenger mMessenger;
    /**
     * Set when a failure should be followed by another identify attempt. Only identifyCompleted
     * reads it.
     */
    private boolean mNeedRetry;
    /**
     * Created afresh for each authenticate call, so processCancel stops only the current attempt.
     */
    private CancellationSignal mCancellationSignal;
    private SpassFingerprint mSpassFingerprint;

    /**
     * Values used as what codes on mInternalHandler and handled in handleInterMessage. TimeOut is
     * inherited from BaseMessageType.
     */
    public static class MessageType extends BaseMessageType {
        static final int Cancel = 10003;
        static final int Identify = 10001;
        static final int LockOut = 10004;
        static final int LockOutFinish = 10005;
        static final int LockOutProbe = 10006;
        static final int UiReset = 10002;

        private MessageType() {}
    }

    /**
     * Receives the end of SpassFingerprint registration. It holds the activity weakly so a pending
     * registration does not keep a finished activity alive. If the activity is gone, it logs and
     * drops the event.
     */
    public static final class RegisterListener implements com.samsung.android.sdk.pass.SpassFingerprint.RegisterListener {
        private final WeakReference<FingerprintHelperActivity> mOperation;

        public RegisterListener(FingerprintHelperActivity fingerprintHelperActivity) {
            this.mOperation = new WeakReference<>(fingerprintHelperActivity);
        }

        @Override
        public void onFinished() {
            FingerprintHelperActivity fingerprintHelperActivity = this.mOperation.get();
            if (fingerprintHelperActivity == null) {
                CommonLog.e(FingerprintHelperActivity.getTag(), "onFinished : operation is null");
                return;
            }
            // Cleared before reporting, so a later onPause treats leaving the screen as a cancel
            // again.
            FingerprintHelperActivity.clearEnrollCmd(fingerprintHelperActivity);
            // Reports 16 when at least one finger is registered afterwards and 19 otherwise,
            // including when SpassFingerprint is missing. onActivityResult sends the same two
            // codes for the settings path.
            if (FingerprintHelperActivity.getSpassFingerprint(fingerprintHelperActivity) == null) {
                CommonLog.e(FingerprintHelperActivity.getTag(), "onFinished : FingerprintHelper is null");
                FingerprintHelperActivity.sendMessageToParentFor(fingerprintHelperActivity, 19);
            } else if (FingerprintHelperActivity.getSpassFingerprint(fingerprintHelperActivity).hasRegisteredFinger()) {
                CommonLog.i(FingerprintHelperActivity.getTag(), "[7][2][0]");
                CommonLog.i(FingerprintHelperActivity.getTag(), "[7][3]");
                FingerprintHelperActivity.sendMessageToParentFor(fingerprintHelperActivity, 16);
            } else {
                CommonLog.i(FingerprintHelperActivity.getTag(), "[7][2][1]");
                CommonLog.i(FingerprintHelperActivity.getTag(), "[7][3]");
                FingerprintHelperActivity.sendMessageToParentFor(fingerprintHelperActivity, 19);
            }
        }
    }

    /**
     * Built with the no-argument constructor in onCreate, so it uses the main thread's looper and
     * handleInterMessage can update views.
     */
    public class InternalHandler extends Handler {
        private InternalHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FingerprintHelperActivity.this.handleInterMessage(msg);
        }
    }

    /**
     * Inflates the layout anew on every call, so drawStatusUi always starts from the layout
     * defaults. Earlier visibility changes, such as those made for the lockout view, are
     * discarded.
     */
    private void drawDefaultUi() {
        setContentView(R.layout.activity_fingerprint_identify);
        if (Feature.needGalaxyBrand()) {
            ((ImageView) findViewById(R.id.fingerprint_dialog_pass_bi_image)).setImageDrawable(getResources().getDrawable(R.drawable.logo_samsung_pass_jp, getTheme()));
        }
        // An optional PARTNER_BI bitmap extra adds a divider and a second logo. setVisibility(0)
        // is View.VISIBLE.
        Bitmap parterBi = (Bitmap) getIntent().getParcelableExtra("PARTNER_BI");
        if (parterBi != null) {
            findViewById(R.id.fingerprint_dialog_parter_bi_divider).setVisibility(0);
            ImageView imageView = (ImageView) findViewById(R.id.fingerprint_dialog_parter_bi_image);
            imageView.setImageBitmap(parterBi);
            imageView.setVisibility(0);
            // Width keeps the bitmap's aspect ratio at the logo's height dimension. For example, a
            // 200x100 bitmap with a 48 px dimension gives 48*200/100 = 96 px wide and 48 px high.
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.fingerprint_dialog_logo_samsung_pass_height) * parterBi.getWidth() / parterBi.getHeight(), getResources().getDimensionPixelSize(R.dimen.fingerprint_dialog_logo_samsung_pass_height)));
        }
    }

    /**
     * Sets the status icon and text for uiType. Lockout leaves the icon null and writes into the
     * separate lockout text view. QualityFail on the BioFingerprintManager path clears both the
     * icon and the text.
     */
    private void drawStatusUi(UiType uiType) {
        String stringIdentifyStatus;
        drawDefaultUi();
        CommonLog.d(FINGER_HELPER_TAG, "drawStatusUi. uiType:" + uiType);
        TextView textView = (TextView) findViewById(R.id.fingerprint_dialog_status_message);
        Drawable icon = null;
        switch (uiType) {
            case Default:
                icon = getResources().getDrawable(R.drawable.fingerprint_default_ic_gray, getTheme());
                stringIdentifyStatus = getString(R.string.fingerprint_identify_status_default);
                break;
            case QualityFail:
                if (this.mIsOverAndroidP) {
                    stringIdentifyStatus = "";
                    break;
                }
                // On the SpassFingerprint path, the guide image and text come from the library's
                // poor-quality guidance.
                icon = this.mSpassFingerprint.getGuideImageForPoorQuality();
                stringIdentifyStatus = this.mSpassFingerprint.getGuideForPoorQuality();
                break;
            case AuthenticationFail:
                icon = getResources().getDrawable(R.drawable.fingerprint_error_ic_no_match, getTheme());
                stringIdentifyStatus = getString(R.string.fingerprint_identify_status_error_authentication_failed);
                break;
            case Lockout:
                // Formatted with the fixed value 5, equal to IDENTIFY_TRY_MAX_COUNTER, and the
                // remaining count from mLockOutCounterForPrint.
                stringIdentifyStatus = String.format(getResources().getString(R.string.fingerprint_identify_status_lockout), new Object[]{Integer.valueOf(5), Integer.valueOf(this.mLockOutCounterForPrint)});
                break;
            case Timeout:
                icon = getResources().getDrawable(R.drawable.fingerprint_error_ic_time_out, getTheme());
                stringIdentifyStatus = getString(R.string.fingerprint_identify_status_timeout);
                break;
            // Any other UiType leaves the freshly inflated default layout untouched.
            default:
                CommonLog.e(FINGER_HELPER_TAG, "wrong uiType");
                return;
        }
        ImageView imageView = (ImageView) findViewById(R.id.fingerprint_dialog_status_icon);
        if (imageView != null) {
            imageView.setImageDrawable(icon);
        }
        // 8 is View.GONE and 0 is View.VISIBLE, so the lockout text view replaces the icon and the
        // normal message.
        if (uiType == UiType.Lockout) {
            if (imageView != null) {
                imageView.setVisibility(8);
            }
            textView.setVisibility(8);
            textView = (TextView) findViewById(R.id.fingerprint_dialog_status_lockout_message);
            textView.setVisibility(0);
        }
        textView.setText(stringIdentifyStatus);
    }

    /**
     * These static accessors and the ...For wrappers below let the listener classes reach private
     * state through an explicit instance.
     */
    public static Handler getInternalHandler(FingerprintHelperActivity fingerprintHelperActivity) {
        return fingerprintHelperActivity.mInternalHandler;
    }

    public static SpassFingerprint getSpassFingerprint(FingerprintHelperActivity fingerprintHelperActivity) {
        return fingerprintHelperActivity.mSpassFingerprint;
    }

    /**
     * The listener for SpassFingerprint identify. onFinished maps the status through
     * identifyFinished, and onCompleted lets identifyCompleted restart identify when a retry was
     * requested.
     */
    private SpassFingerprint.IdentifyListener getIdentifyListener() {
        return new SpassFingerprint.IdentifyListener() {
            @Override
            public void onFinished(int eventStatus) {
                CommonLog.d(FingerprintHelperActivity.getTag(), "onFinish");
                FingerprintHelperActivity.identifyFinishedFor(FingerprintHelperActivity.this, eventStatus);
            }

            @Override
            public void onReady() {
                CommonLog.d(FingerprintHelperActivity.getTag(), "onReady");
            }

            @Override
            public void onStarted() {
                CommonLog.d(FingerprintHelperActivity.getTag(), "onStarted");
            }

            @Override
            public void onCompleted() {
                CommonLog.d(FingerprintHelperActivity.getTag(), "onCompleted");
                FingerprintHelperActivity.identifyCompletedFor(FingerprintHelperActivity.this);
            }
        };
    }

    private BioFingerprintManager.AuthenticationCallback getSemAuthenticationCallback() {
        return new BioFingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                CommonLog.i(FingerprintHelperActivity.getTag(), "onAuthenticationError - errorCode : " + errMsgId);
                // Cleared first, so only the 1001 branch asks for a retry.
                FingerprintHelperActivity.setNeedRetry(FingerprintHelperActivity.this, false);
                // Maps error codes to parent results: 1 or 2 give 4; 3, 5 and 10 give 35; 7 and 9
                // give 41. Any other code except 1001 is passed through unchanged. Each of these
                // sends finishes the activity.
                if (errMsgId == 1 || errMsgId == 2) {
                    FingerprintHelperActivity.sendMessageToParentFor(FingerprintHelperActivity.this, 4);
                } else if (errMsgId == 3 || errMsgId == 5) {
                    FingerprintHelperActivity.sendMessageToParentFor(FingerprintHelperActivity.this, 35);
                } else if (errMsgId == 7) {
                    FingerprintHelperActivity.sendMessageToParentFor(FingerprintHelperActivity.this, 41);
                } else if (errMsgId == 1001) {
                    FingerprintHelperActivity.setNeedRetry(FingerprintHelperActivity.this, true);
                    FingerprintHelperActivity.drawStatusUiFor(FingerprintHelperActivity.this, UiType.QualityFail);
                    FingerprintHelperActivity.getInternalHandler(FingerprintHelperActivity.this).removeMessages(MessageType.UiReset);
                    FingerprintHelperActivity.getInternalHandler(FingerprintHelperActivity.this).sendEmptyMessageDelayed(MessageType.UiReset, 5000);
                } else if (errMsgId == 9) {
                    FingerprintHelperActivity.sendMessageToParentFor(FingerprintHelperActivity.this, 41);
                } else if (errMsgId != 10) {
                    FingerprintHelperActivity.sendMessageToParentFor(FingerprintHelperActivity.this, errMsgId);
                } else {
                    FingerprintHelperActivity.sendMessageToParentFor(FingerprintHelperActivity.this, 35);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                CommonLog.i(FingerprintHelperActivity.getTag(), "onAuthenticationHelp - helpCode : " + helpMsgId);
            }

            @Override
            public void onAuthenticationSucceeded() {
                CommonLog.i(FingerprintHelperActivity.getTag(), "onAuthenticationSucceeded");
                // A success clears the shared failure count, so the next prompt starts from zero.
                FingerprintHelperActivity.getIdentifyCounter().value = 0;
                FingerprintHelperActivity.sendMessageToParentFor(FingerprintHelperActivity.this, 32);
            }

            @Override
            public void onAuthenticationFailed() {
                CommonLog.d(FingerprintHelperActivity.getTag(), "onAuthenticationFailed");
                // Counts failures across attempts. With the counter at 3, this failure makes it 4,
                // which is below 5, so the prompt shows the failure and stays open. The next
                // failure makes it 5 and leaves the retry branch.
                FingerprintHelperActivity.getIdentifyCounter().value = ((Integer) FingerprintHelperActivity.getIdentifyCounter().value).intValue() + 1;
                if (((Integer) FingerprintHelperActivity.getIdentifyCounter().value).intValue() < IDENTIFY_TRY_MAX_COUNTER) {
                    FingerprintHelperActivity.setNeedRetry(FingerprintHelperActivity.this, true);
                    FingerprintHelperActivity.drawStatusUiFor(FingerprintHelperActivity.this, UiType.AuthenticationFail);
                    FingerprintHelperActivity.getInternalHandler(FingerprintHelperActivity.this).removeMessages(MessageType.UiReset);
                    FingerprintHelperActivity.getInternalHandler(FingerprintHelperActivity.this).sendEmptyMessageDelayed(MessageType.UiReset, 5000);
                } else if (Feature.isSupportLockOut()) {
                    FingerprintHelperActivity.sendMessageToParentFor(FingerprintHelperActivity.this, 41);
                } else {
                    // Drops every pending timer, including a queued retry, timeout or cancel, so
                    // only the LockOut ticks run during the countdown.
                    FingerprintHelperActivity.getInternalHandler(FingerprintHelperActivity.this).removeMessages(MessageType.TimeOut);
                    FingerprintHelperActivity.getInternalHandler(FingerprintHelperActivity.this).removeMessages(MessageType.Identify);
                    FingerprintHelperActivity.getInternalHandler(FingerprintHelperActivity.this).removeMessages(MessageType.UiReset);
                    FingerprintHelperActivity.getInternalHandler(FingerprintHelperActivity.this).removeMessages(MessageType.Cancel);
                    FingerprintHelperActivity.getInternalHandler(FingerprintHelperActivity.this).removeMessages(MessageType.LockOut);
                    FingerprintHelperActivity.getInternalHandler(FingerprintHelperActivity.this).sendEmptyMessage(MessageType.LockOut);
                }
            }
        };
    }

    public static void clearEnrollCmd(FingerprintHelperActivity fingerprintHelperActivity) {
        fingerprintHelperActivity.mIsEnrollCmd = false;
    }

    public static void setNeedRetry(FingerprintHelperActivity fingerprintHelperActivity, boolean needRetry) {
        fingerprintHelperActivity.mNeedRetry = needRetry;
    }

    /**
     * Called when a SpassFingerprint identify round ends. If the last result asked for a retry, a
     * new identify starts 100 ms later. The removeMessages call keeps at most one such start
     * queued.
     */
    private void identifyCompleted() {
        if (this.mNeedRetry) {
            this.mInternalHandler.removeMessages(MessageType.Identify);
            this.mInternalHandler.sendEmptyMessageDelayed(MessageType.Identify, 100);
        }
    }

    /**
     * Maps SpassFingerprint status codes to parent messages. Status 12 and status 16 below the
     * limit keep the prompt open, and any unlisted status is logged and reports 35.
     */
    private void identifyFinished(int eventStatus) {
        CommonLog.d(FINGER_HELPER_TAG, "onFinished");
        CommonLog.i(FINGER_HELPER_TAG, "[6][2][" + eventStatus + "]");
        CommonLog.i(FINGER_HELPER_TAG, "[6][3]");
        // Reset before the switch, so only status 12 and status 16 below the limit set it again
        // and make identifyCompleted restart identify.
        this.mNeedRetry = false;
        switch (eventStatus) {
            case 0:
                mIdentifyCounter.value = 0;
                sendMessageToParent(32);
                return;
            case 4:
                sendMessageToParent(33);
                return;
            case 7:
                sendMessageToParent(34);
                return;
            case 8:
            case 13:
            case 100:
                sendMessageToParent(35);
                return;
            case 12:
                this.mNeedRetry = true;
                drawStatusUi(UiType.QualityFail);
                this.mInternalHandler.removeMessages(MessageType.UiReset);
                this.mInternalHandler.sendEmptyMessageDelayed(MessageType.UiReset, 5000);
                return;
            case 16:
                // Counts the same way as onAuthenticationFailed: the fifth consecutive status 16
                // reaches the limit.
                mIdentifyCounter.value = ((Integer) mIdentifyCounter.value).intValue() + 1;
                if (((Integer) mIdentifyCounter.value).intValue() < IDENTIFY_TRY_MAX_COUNTER) {
                    this.mNeedRetry = true;
                    drawStatusUi(UiType.AuthenticationFail);
                    this.mInternalHandler.removeMessages(MessageType.UiReset);
                    this.mInternalHandler.sendEmptyMessageDelayed(MessageType.UiReset, 5000);
                    return;
                } else if (Feature.isSupportLockOut()) {
                    sendMessageToParent(41);
                    return;
                } else {
                    this.mInternalHandler.removeMessages(MessageType.TimeOut);
                    this.mInternalHandler.removeMessages(MessageType.Identify);
                    this.mInternalHandler.removeMessages(MessageType.UiReset);
                    this.mInternalHandler.removeMessages(MessageType.Cancel);
                    this.mInternalHandler.removeMessages(MessageType.LockOut);
                    this.mInternalHandler.sendEmptyMessage(MessageType.LockOut);
                    return;
                }
            case 51:
                sendMessageToParent(41);
                return;
            default:
                CommonLog.e(FINGER_HELPER_TAG, "onFinished : unexpected status " + eventStatus);
                sendMessageToParent(35);
                return;
        }
    }

    public static void drawStatusUiFor(FingerprintHelperActivity fingerprintHelperActivity, UiType uiType) {
        fingerprintHelperActivity.drawStatusUi(uiType);
    }

    public static void identifyCompletedFor(FingerprintHelperActivity fingerprintHelperActivity) {
        fingerprintHelperActivity.identifyCompleted();
    }

    public static void identifyFinishedFor(FingerprintHelperActivity fingerprintHelperActivity, int eventStatus) {
        fingerprintHelperActivity.identifyFinished(eventStatus);
    }

    public static void sendMessageToParentFor(FingerprintHelperActivity fingerprintHelperActivity, int messageType) {
        fingerprintHelperActivity.sendMessageToParent(messageType);
    }

    public static String getTag() {
        return FINGER_HELPER_TAG;
    }

    public static LambdaConsumer getIdentifyCounter() {
        return mIdentifyCounter;
    }

    /**
     * Stops the current attempt and reports messageType. On the BioFingerprintManager path with a
     * callback set, the callback's error handler already sends 35 and clears mMessenger, so the
     * final send only logs. Otherwise messageType is sent. A Spass cancel with nothing running
     * throws IllegalStateException, which is logged and ignored.
     */
    private void processCancel(int messageType) {
        CommonLog.d(FINGER_HELPER_TAG, "processCancel");
        if (this.mIsOverAndroidP) {
            if (this.mCancellationSignal != null) {
                this.mCancellationSignal.cancel();
            }
            if (this.authenticationCallback != null) {
                this.authenticationCallback.onAuthenticationError(10, "User Canceled");
            }
        } else if (this.mSpassFingerprint == null) {
            CommonLog.d(FINGER_HELPER_TAG, "SpassFingerprint is null");
            return;
        } else {
            try {
                this.mSpassFingerprint.cancelIdentify();
            } catch (IllegalStateException e) {
                CommonLog.d(FINGER_HELPER_TAG, "identify is not processing");
            }
        }
        sendMessageToParent(messageType);
    }

    /**
     * With java8Api, this launches the system registration screen, whose result arrives in
     * onActivityResult under request code 3. Otherwise SpassFingerprint registers and
     * RegisterListener reports. mIsEnrollCmd keeps onPause from cancelling while the other screen
     * covers this one.
     */
    private void processEnroll(boolean java8Api) {
        CommonLog.d(FINGER_HELPER_TAG, "processEnroll");
        if (java8Api) {
            startActivityForResult(new Intent("com.samsung.settings.REGISTER_FINGERPRINT"), 3);
        } else {
            this.mSpassFingerprint.registerFinger(this, new RegisterListener(this));
        }
        this.mIsEnrollCmd = true;
    }

    /**
     * Starts one identify attempt. The BioFingerprintManager path gets a fresh callback and
     * CancellationSignal and schedules no timeout. The SpassFingerprint path arms a 60 s TimeOut.
     * If starting fails, it feeds status 8 to its own listener, which reports 35.
     */
    private void processIdentify() {
        CommonLog.v(FINGER_HELPER_TAG, "processIdentifyFingerprint");
        if (this.mIsOverAndroidP) {
            this.authenticationCallback = getSemAuthenticationCallback();
            this.mCancellationSignal = new CancellationSignal();
            this.bioFingerprintManager.authenticate(this.mCancellationSignal, this.authenticationCallback, true);
            return;
        }
        SpassFingerprint.IdentifyListener tempIdentifyListener = getIdentifyListener();
        try {
            this.mSpassFingerprint.startIdentify(tempIdentifyListener);
            // identify timeout
            this.mInternalHandler.removeMessages(MessageType.TimeOut);
            this.mInternalHandler.sendEmptyMessageDelayed(MessageType.TimeOut, 60000);
        } catch (IllegalArgumentException | IllegalStateException e) {
            CommonLog.getStackTraceString(e);
            tempIdentifyListener.onFinished(8);
        } catch (Exception e) {
            CommonLog.getStackTraceString(e);
            tempIdentifyListener.onFinished(8);
        }
    }

    /**
     * Delivers a single result. After one send, mMessenger is null and the activity finishes, so
     * later calls only log. A RemoteException is logged and the activity still finishes.
     */
    private void sendMessageToParent(int result) {
        if (this.mMessenger == null) {
            CommonLog.i(FINGER_HELPER_TAG, "sendMessageToParent : mMessenger is null!!");
            return;
        }
        Message msg = Message.obtain();
        msg.what = result;
        try {
            this.mMessenger.send(msg);
        } catch (RemoteException e) {
            CommonLog.e(FINGER_HELPER_TAG, "remote exception." + e.getMessage());
        }
        this.mMessenger = null;
        finish();
    }

    public void handleInterMessage(Message msg) {
        switch (msg.what) {
            // Shows the timeout UI for 3 s. The Cancel message that follows reports 33.
            case MessageType.TimeOut:
                drawStatusUi(UiType.Timeout);
                this.mInternalHandler.sendEmptyMessageDelayed(MessageType.Cancel, 3000);
                return;
            case MessageType.Cancel /*10003*/:
                processCancel(33);
                return;
            case MessageType.Identify /*10001*/:
                processIdentify();
                return;
            case MessageType.UiReset /*10002*/:
                drawStatusUi(UiType.Default);
                return;
            // One lockout tick per second. The counter runs from 1 to 30 and the display is 31
            // minus the counter, so the first tick shows 30 and the thirtieth shows 1. The next
            // tick finds 30 and queues LockOutFinish. Ticks keep counting after a result is sent
            // but only draw while mMessenger is set.
            case MessageType.LockOut /*10004*/:
                if (((Integer) mLockOutCounter.value).intValue() < 30) {
                    mLockOutCounter.value = ((Integer) mLockOutCounter.value).intValue() + 1;
                    this.mLockOutCounterForPrint = 31 - ((Integer) mLockOutCounter.value).intValue();
                    if (this.mMessenger != null) {
                        drawStatusUi(UiType.Lockout);
                    }
                    this.mInternalHandler.sendEmptyMessageDelayed(MessageType.LockOut, 1000);
                    return;
                }
                this.mInternalHandler.sendEmptyMessage(MessageType.LockOutFinish);
                return;
            // Clears both counters. Identify restarts 100 ms later only if no result has been sent
            // yet.
            case MessageType.LockOutFinish /*10005*/:
                mIdentifyCounter.value = 0;
                mLockOutCounter.value = 0;
                if (this.mMessenger != null) {
                    drawStatusUi(UiType.Default);
                    this.mInternalHandler.sendEmptyMessageDelayed(MessageType.Identify, 100);
                    return;
                }
                return;
            case MessageType.LockOutProbe /*10006*/:
                // The probe never advances the counter. It only shows the progress made by LockOut
                // ticks and checks again every second, starting identify once the count reaches 30
                // and stopping once the result is gone.
                if (this.mMessenger == null) {
                    return;
                }
                if (((Integer) mLockOutCounter.value).intValue() >= 30) {
                    drawStatusUi(UiType.Default);
                    this.mInternalHandler.sendEmptyMessage(MessageType.Identify);
                    return;
                }
                // With the count at 12, this shows 18 and checks again one second later.
                this.mLockOutCounterForPrint = 30 - ((Integer) mLockOutCounter.value).intValue();
                drawStatusUi(UiType.Lockout);
                this.mInternalHandler.sendEmptyMessageDelayed(MessageType.LockOutProbe, 1000);
                return;
            default:
                return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonLog.d(FINGER_HELPER_TAG, "onActivityResult");
        // Only request code 3 from processEnroll is expected. Any other code finishes without
        // sending a result to the parent.
        if (requestCode != 3) {
            CommonLog.e(FINGER_HELPER_TAG, "onActivityResult - Not supported requestCode" + requestCode);
            finish();
            return;
        }
        this.mIsEnrollCmd = false;
        // Reports 16 if the user now has at least one enrolled fingerprint, otherwise 19.
        if (this.bioFingerprintManager.hasEnrolledFingerprints()) {
            sendMessageToParent(16);
        } else {
            sendMessageToParent(19);
        }
    }

    /**
     * Reports 35, the same code as a cancel caused by leaving the screen.
     */
    public void onCancelClick(View v) {
        CommonLog.v(FINGER_HELPER_TAG, "onCancelClick");
        processCancel(35);
    }

    /**
     * Checks the launch intent, tells the parent it started, then acts on OPCODE.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonLog.v(FINGER_HELPER_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Only the failure count is reset here. mLockOutCounter is kept, so a lockout outlives
        // this instance.
        mIdentifyCounter.value = 0;
        Intent intent = getIntent();
        this.mMessenger = (Messenger) intent.getParcelableExtra("MESSENGER");
        if (this.mMessenger == null) {
            CommonLog.e(FINGER_HELPER_TAG, "messenger is null");
            finish();
            return;
        }
        // TIMEOUT is a deadline on the SystemClock.elapsedRealtime clock, and a missing extra
        // reads as 0, so the launch is refused. A refused launch finishes without sending anything
        // to the parent.
        if (SystemClock.elapsedRealtime() > intent.getLongExtra("TIMEOUT", 0)) {
            CommonLog.w(FINGER_HELPER_TAG, "too late to start activity");
            finish();
            return;
        }
        // Code 6 is sent directly rather than through sendMessageToParent, so mMessenger stays set
        // and the activity keeps running.
        try {
            Message msg = Message.obtain();
            msg.what = 6;
            this.mMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        this.mIsOverAndroidP = true;
        this.bioFingerprintManager = CommonContext.getBiometricsManager().createBioFingerprintManager(this);
        this.mSpassFingerprint = null;
        // Opcode 3 enrolls, 4 identifies and 5 cancels at once. Any other value only logs and
        // leaves the activity open with no layout set.
        short opCode = intent.getShortExtra("OPCODE", (short) 0);
        CommonLog.v(FINGER_HELPER_TAG, "opcode is " + (int) opCode);
        switch (opCode) {
            case (short) 3:
                processEnroll(this.mIsOverAndroidP);
                return;
            case (short) 4:
                this.mInternalHandler = new InternalHandler();
                drawDefaultUi();
                // A nonzero lockout count left by an earlier instance means its countdown may
                // still be ticking, so this instance probes it instead of starting identify.
                if (((Integer) mLockOutCounter.value).intValue() != 0) {
                    CommonLog.d(FINGER_HELPER_TAG, "lockout state");
                    this.mInternalHandler.sendEmptyMessage(MessageType.LockOutProbe);
                    return;
                }
                drawStatusUi(UiType.Default);
                this.mInternalHandler.sendEmptyMessageDelayed(MessageType.Identify, 100);
                return;
            case (short) 5:
                processCancel(35);
                return;
            default:
                CommonLog.e(FINGER_HELPER_TAG, "OP Code is null");
                return;
        }
    }

    @Override
    public void onDestroy() {
        CommonLog.d(FINGER_HELPER_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        CommonLog.v(FINGER_HELPER_TAG, "onPause");
        super.onPause();
        // Leaving the screen cancels with 35 unless an enrollment screen is in front. Once a
        // result has been sent, this only logs.
        if (!this.mIsEnrollCmd) {
            processCancel(35);
        }
    }
}
