/*
 * Drives one update flow for a PassCallback client and routes every outcome through messages on
 * its own background HandlerThread. begin starts the thread and sets a three-minute timeout. It
 * then either asks StubUtil for fresh update information through UpdateListener or acts on cached
 * results: it opens UpdateHelperActivity, launches the framework update activity, or posts an
 * up-to-date event. EventHandler maps each event to a result code, and sendResult sends it to the
 * client as JSON. Every code except 516 ends the session, which unregisters it from UpdateManager,
 * cancels the timeout and quits the thread; after 516 the framework update runs and ActivityResult
 * posts the final event.
 */
package com.samsung.android.authfw.common.appupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.session.Checks;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.pass.activity.PassActivityManager;
import com.samsung.android.authfw.pass.activity.PassActivityResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.pass.PassCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

final class UpdateSession implements UpdateSessionOperation {
    private static final String TAG = "UpdateSession";

    /**
     * Operation code put in every result payload next to the event's result code.
     */
    private static final int OPERATION_CODE = 16384;

    /**
     * Message codes for EventHandler; doHandleMessage maps each one to a result code or an action.
     */
    private static final int EVENT_OPERATION_TIMEOUT = 1;
    private static final int EVENT_UPDATE_COMPLETED = 2;
    private static final int EVENT_USER_CANCELLED = 3;
    private static final int EVENT_VERSION_UP_TO_DATE = 4;
    private static final int EVENT_FORCE_TERMINATE = 5;
    private static final int EVENT_START_UPDATE_HELPER_ACTIVITY = 6;
    private static final int EVENT_UNKNOWN_ERROR = 7;

    @IntDef(
            value = {
                    EVENT_OPERATION_TIMEOUT,
                    EVENT_UPDATE_COMPLETED,
                    EVENT_USER_CANCELLED,
                    EVENT_VERSION_UP_TO_DATE,
                    EVENT_FORCE_TERMINATE,
                    EVENT_START_UPDATE_HELPER_ACTIVITY,
                    EVENT_UNKNOWN_ERROR
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventHandlerMessage {
    }

    /**
     * Timeout in milliseconds: 180000 ms is three minutes after begin, when 515 is reported unless
     * end has already removed the message.
     */
    private static final long TIME_OUT = 180000L;

    /**
     * Makes begin and end each do their work once; a HandlerThread cannot be started twice.
     */
    private boolean mIsAlive;
    private final String mToken;
    /**
     * Created in begin, so the onUserCancelled, onUpdateCompleted and terminate calls, and users
     * of getEventHandler, must run only after begin.
     */
    private Handler mEventHandler;
    private final PassCallback mPassListener;
    private final HandlerThread mEventHandlerThread;

    public UpdateSession(
            @NonNull String token,
            @Nullable PassCallback passListener) {
        mToken = token;
        mPassListener = passListener;
        mEventHandlerThread =
                new HandlerThread(
                        "UpdateSessionThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    @Override
    public void begin() {
        CommonLog.i(TAG, "begin");

        if (mIsAlive) {
            return;
        }

        mIsAlive = true;

        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        mEventHandlerThread.start();
        mEventHandler = new EventHandler(mEventHandlerThread.getLooper());
        mEventHandler.sendEmptyMessageDelayed(EVENT_OPERATION_TIMEOUT, TIME_OUT);

        if (StubUtil.isUpdateCheckCachingTimePassed()) {
            // We may find out it is valid update or framework update
            // by checking update information from stub manually.
            StubUtil.checkUpdate(new UpdateListener(UpdateSession.this));
        } else {
            // With cached results still fresh, a normal update opens the helper activity directly
            // on the caller's thread, while the up-to-date case is posted so its result is sent
            // from the event thread.
            if (StubUtil.isNormalUpdateValid()) {
                startUpdateHelperActivity();
            } else if (StubUtil.isFrameworkUpdateValid()) {
                startSamsungPassActivityForFrameworkUpdate();
            } else {
                mEventHandler.obtainMessage(EVENT_VERSION_UP_TO_DATE).sendToTarget();
            }
        }

    }

    @Override
    public void end() {
        CommonLog.i(TAG, "end");

        if (!mIsAlive) {
            return;
        }

        mIsAlive = false;

        // Clears UpdateManager only if this is still its stored session.
        UpdateManager.endUpdateSession(this);

        // Removing the timeout keeps a stale 515 from firing; quitSafely still delivers messages
        // already due but drops later delayed ones.
        mEventHandler.removeMessages(EVENT_OPERATION_TIMEOUT);
        mEventHandlerThread.quitSafely();
    }

    @Override
    public void onUserCancelled() {
        // These three calls only post messages, so each outcome is reported from the event thread
        // in the order posted.
        mEventHandler.obtainMessage(EVENT_USER_CANCELLED).sendToTarget();
    }

    @Override
    public void onUpdateCompleted() {
        mEventHandler.obtainMessage(EVENT_UPDATE_COMPLETED).sendToTarget();
    }

    @Override
    public void terminate() {
        mEventHandler.obtainMessage(EVENT_FORCE_TERMINATE).sendToTarget();
    }

    @Override
    public String getToken() {
        return mToken;
    }

    @Override
    public boolean isAlive() {
        return mIsAlive;
    }

    public PassCallback getPassListener() {
        return mPassListener;
    }

    public final class EventHandler extends Handler {
        public EventHandler(@NonNull Looper looper) {
            super(looper);
            // Construction fails this check when given the main looper, which keeps event handling
            // off the UI thread.
            Checks.checkArgument("main looper is not allowed", looper != Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            CommonLog.v(TAG, "handleMessage : " + msg.what);
            // Any RuntimeException while handling, including the UnsupportedOperationException for
            // an unknown code, is reported as 255, which ends the session.
            try {
                doHandleMessage(UpdateSession.this, msg);
            } catch (RuntimeException e) {
                CommonLog.w(TAG, "handleMessage failed: " + msg.what + ", " + e.getMessage());
                dispatchResult(UpdateSession.this, 255);
            }
        }

        private void doHandleMessage(UpdateSession session, @NonNull Message msg) {
            switch (msg.what) {
                case EVENT_OPERATION_TIMEOUT:
                    CommonLog.i(TAG, "EVENT_OPERATION_TIMEOUT");
                    dispatchResult(session, 515);
                    break;

                case EVENT_UPDATE_COMPLETED:
                    CommonLog.i(TAG, "EVENT_UPDATE_COMPLETED");
                    // 516 is sent first and keeps the session alive, then the framework update
                    // activity starts; its ActivityResult later posts an event whose code ends the
                    // session.
                    dispatchResult(session, 516);
                    UpdateSession.launchFrameworkUpdate(session);
                    break;

                case EVENT_USER_CANCELLED:
                    CommonLog.i(TAG, "EVENT_USER_CANCELLED");
                    dispatchResult(session, 514);
                    break;

                case EVENT_VERSION_UP_TO_DATE:
                    CommonLog.i(TAG, "EVENT_VERSION_UP_TO_DATE");
                    dispatchResult(session, 513);
                    break;

                case EVENT_FORCE_TERMINATE:
                    CommonLog.i(TAG, "EVENT_FORCE_TERMINATE");
                    dispatchResult(session, 255);
                    break;

                case EVENT_START_UPDATE_HELPER_ACTIVITY:
                    launchUpdateHelper(session);
                    break;

                case EVENT_UNKNOWN_ERROR:
                    CommonLog.i(TAG, "EVENT_UNKNOWN_ERROR");
                    dispatchResult(session, 255);
                    break;

                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Receives the answer of the stub check started in begin and turns it into a handler message;
     * the session is held weakly, so a collected session just drops the callback with a log line.
     */
    public static final class UpdateListener implements StubListener.StubUpdateListener {
        @NonNull
        private final WeakReference<UpdateSession> mUpdateSession;

        private UpdateListener(UpdateSession updateSession) {
            mUpdateSession = new WeakReference<>(updateSession);
        }

        private UpdateSession checkClientNotNull() {
            UpdateSession session = mUpdateSession.get();
            if (session == null) {
                CommonLog.e(TAG, "session is not available");
            }
            return session;
        }

        @Override
        public void onUpdateAvailable() {
            CommonLog.i(TAG, "onUpdateAvailable");
            UpdateSession session = checkClientNotNull();
            if (session == null) {
                return;
            }
            getEventHandler(session).obtainMessage(EVENT_START_UPDATE_HELPER_ACTIVITY).sendToTarget();
        }

        @Override
        public void onUpdateNotNecessary() {
            CommonLog.i(TAG, "onUpdateNotNecessary");
            UpdateSession session = checkClientNotNull();
            if (session == null) {
                return;
            }
            getEventHandler(session).obtainMessage(EVENT_VERSION_UP_TO_DATE).sendToTarget();
        }
    }

    /**
     * Result callback for the framework update activity, holding the session weakly in the same
     * way as UpdateListener.
     */
    public static final class ActivityResult implements PassActivityResult {
        private final WeakReference<UpdateSession> mUpdateSession;

        private ActivityResult(UpdateSession updateSession) {
            mUpdateSession = new WeakReference<>(updateSession);
        }

        private UpdateSession checkClientNotNull() {
            UpdateSession session = mUpdateSession.get();
            if (session == null) {
                CommonLog.e(TAG, "session is not available");
            }
            return session;
        }

        @Override
        public void onFinished(int resultCode, @Nullable Intent data) {
            UpdateSession session = checkClientNotNull();
            if (session == null) {
                return;
            }
            // Success records the current app version and posts an up-to-date event. Any other
            // code is handled as a user cancel.
            if (resultCode == 0) {
                // Framework is valid (up to date)
                SettingStorage.setSamsungPassVersion(PackageVerifier.getCurrentSamsungPassAppVersion());
                getEventHandler(session).obtainMessage(EVENT_VERSION_UP_TO_DATE).sendToTarget();
            } else {
                CommonLog.w(TAG, "an error on ActivityResult");
                getEventHandler(session).obtainMessage(EVENT_USER_CANCELLED).sendToTarget();
            }
        }
    }

    /**
     * These static helpers give the nested classes a path to the session's handler and private
     * methods.
     */
    public static Handler getEventHandler(UpdateSession session) {
        return session.mEventHandler;
    }

    public static void dispatchResult(UpdateSession session, int code) {
        session.sendResult(code);
    }

    public static void launchFrameworkUpdate(UpdateSession session) {
        session.startSamsungPassActivityForFrameworkUpdate();
    }

    public static void launchUpdateHelper(UpdateSession session) {
        session.startUpdateHelperActivity();
    }

    private void sendResult(int code) {
        // The payload pairs OPERATION_CODE with the given code, e.g. a timeout builds it from
        // 16384 and 515.
        ResultDataArgs resultDataArgs = ResultDataArgs.newBuilder(OPERATION_CODE, code).build();
        try {
            getPassListener().onResult(resultDataArgs.toJson());
        } catch (RemoteException e) {
            // A failed delivery is only logged, and the session still ends below for any final
            // code.
            CommonLog.e(TAG, "onResult failed : " + e.getMessage());
        }

        // End the session if the result is not an intermediate result.
        if (code != 516) {
            end();
        }
    }

    private void startSamsungPassActivityForFrameworkUpdate() {
        PassActivityManager.updateFW(new ActivityResult(UpdateSession.this));
    }

    private void startUpdateHelperActivity() {
        // Launching Samsung Pass Download Activity
        Context context = CommonContext.get();
        Intent updateIntent = new Intent(context, UpdateHelperActivity.class);
        // NEW_TASK lets the start work from a non-activity context, and CLEAR_TASK also clears the
        // task the helper starts in.
        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The token lets the helper confirm in onRestart that it still belongs to the current
        // session.
        updateIntent.putExtra(UpdateHelperActivity.KEY_SESSION_TOKEN, getToken());
        updateIntent.putExtra(UpdateHelperActivity.KEY_CREATED_TIME, SystemClock.elapsedRealtime());
        context.startActivity(updateIntent);
    }

}
