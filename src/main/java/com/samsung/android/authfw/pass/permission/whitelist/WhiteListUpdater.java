/*
 * Drives one paged list sync as a message-driven state machine on a private handler thread. get or
 * refresh posts the token step for page 0. That step either refreshes the account access token or
 * goes straight to sendRequest, whose network result is posted back as store-data for the
 * subclass's doUpdateList. The subclass then queues the next page or success, and any failure
 * posts error. Success and error both call the callback and then post complete, which quits the
 * thread, and because every step is a message on one looper, subclass code and storage writes run
 * one at a time and off the main thread.
 */
package com.samsung.android.authfw.pass.permission.whitelist;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;

abstract class WhiteListUpdater {

    public abstract String getTag();

    public abstract void sendRequest(int page);

    public abstract void doUpdateList(String responseJson);

    public abstract void setLatestTimeStamp(long timeStamp);

    public abstract long getLatestTimeStamp();

    /**
     * Event codes; the ones that are not private are posted by subclasses from doUpdateList.
     */
    static final int EVENT_SUCCESS = 1;
    private static final int EVENT_COMPLETE = 0;
    static final int EVENT_ERROR = 2;
    private static final int EVENT_GET_ACCESS_TOKEN = 3;
    static final int EVENT_SEND_REQUEST = 4;
    private static final int EVENT_STORE_DATA = 5;

    private final HandlerThread mHandlerThread;
    private final WhiteListManager.WhiteListCallback mCallback;
    private final EventHandler mEventHandler;

    public WhiteListUpdater(WhiteListManager.WhiteListCallback callback) {
        this.mCallback = callback;

        // Each instance owns one thread, so an updater is single-use: once complete() quits its
        // looper, messages posted to the handler are dropped.
        this.mHandlerThread = new HandlerThread("WhiteListUpdateThread",
                android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        this.mHandlerThread.start();

        this.mEventHandler = new EventHandler(mHandlerThread.getLooper());
    }

    public void get() {
        PSLog.i(getTag(), "[0][1]");

        // The mark is cleared here, before any message is posted, so the first request carries the
        // value just stored as 0.
        setLatestTimeStamp(0l);

        getEventHandler().obtainMessage(EVENT_GET_ACCESS_TOKEN, 0).sendToTarget();
    }

    public void refresh() {
        PSLog.i(getTag(), "[0][0]");

        getEventHandler().obtainMessage(EVENT_GET_ACCESS_TOKEN, 0).sendToTarget();
    }

    private void complete() {
        PSLog.i(getTag(), "[2]");
        this.mHandlerThread.quitSafely();
    }

    /**
     * page is carried through so that a retry after a token refresh asks for the same page instead
     * of restarting.
     */
    private void doRefreshSamsungAccountAccessToken(int page) {
        if (SamsungAccountManager.getInstance().isSamsungAccountAccessTokenExpired()) {
            SamsungAccountManager.getInstance().refreshAccessTokenByService(
                    new SamsungAccountAccessTokenListener(this, page));

        } else {
            getEventHandler().obtainMessage(EVENT_SEND_REQUEST, page).sendToTarget();
        }
    }

    /**
     * The callback runs on the updater thread; complete is posted afterwards, so the thread stops
     * only once the callback has returned.
     */
    private void sendError(int accessTokenErrorCode) {
        mCallback.onError(accessTokenErrorCode);
        getEventHandler().obtainMessage(EVENT_COMPLETE).sendToTarget();
    }

    private void sendSuccess() {
        mCallback.onSuccess();
        getEventHandler().obtainMessage(EVENT_COMPLETE).sendToTarget();
    }

    public EventHandler getEventHandler() {
        return mEventHandler;
    }

    public final class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);

            // Rejecting the main looper keeps every queued step off the main thread.
            Preconditions.checkArgument(looper != Looper.getMainLooper(), "main looper is not allowed");
        }

        @Override
        public void handleMessage(Message msg) {
            PSLog.v(getTag(), "handleMessage : " + msg.what);

            // A RuntimeException from any step, including a bad cast of msg.obj or an unknown
            // event code, is only logged, so the looper keeps running.
            try {
                doHandleWhiteListUpdaterOperation(msg);

            } catch (RuntimeException e) {
                PSLog.w(getTag(),
                        "handleMessage failed: " + msg.what + ", " + e.getMessage());
            }
        }

        public void doHandleWhiteListUpdaterOperation(Message msg) {
            PSLog.i(getTag(), "[1][" + msg.what + "]");

            switch (msg.what) {
                case EVENT_COMPLETE:
                    finishUpdater(WhiteListUpdater.this);
                    break;

                case EVENT_GET_ACCESS_TOKEN:
                    // msg.obj holds a boxed Integer page number, which the cast unboxes.
                    refreshAccessTokenFor(WhiteListUpdater.this, (int)(msg.obj));
                    break;

                case EVENT_ERROR:
                    reportUpdaterError(WhiteListUpdater.this, (int)(msg.obj));
                    break;

                case EVENT_STORE_DATA:
                    doUpdateList((String)(msg.obj));
                    break;

                case EVENT_SEND_REQUEST:
                    sendRequest((int)(msg.obj));
                    break;

                case EVENT_SUCCESS:
                    reportUpdaterSuccess(WhiteListUpdater.this);
                    break;

                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    public static final class SamsungAccountAccessTokenListener
            implements SamsungAccountManager.SamsungAccountListener {

        private final WhiteListUpdater mUpdater;
        private final int mPage;

        public SamsungAccountAccessTokenListener(WhiteListUpdater whiteListUpdater, int page) {
            this.mUpdater = whiteListUpdater;
            this.mPage = page;
        }

        @Override
        public void onSuccess() {
            mUpdater.getEventHandler()
                    .obtainMessage(EVENT_SEND_REQUEST, mPage).sendToTarget();
        }

        @Override
        public void onError(String errorCode) {
            switch (errorCode) {
                // These three codes are reported as 18 and all others as 255, so the callback only
                // ever sees those two values from the token step.
                case "SAC_0102":
                case "SAC_0402":
                case "PSA_0300":
                    mUpdater.getEventHandler()
                            .obtainMessage(EVENT_ERROR, 18)
                            .sendToTarget();
                    break;

                default:
                    mUpdater.getEventHandler()
                            .obtainMessage(EVENT_ERROR, 255)
                            .sendToTarget();
            }
        }
    }

    public static final class NetworkOperationListener
            implements NetworkOperationResponseListener {

        private final WhiteListUpdater mUpdater;
        private final int mPage;

        public NetworkOperationListener(WhiteListUpdater whiteListUpdater, int page) {
            this.mUpdater = whiteListUpdater;
            this.mPage = page;
        }

        @Override
        public void onResult(String resultString) {
            // The raw response string is handed to the handler so that parsing and storage run on
            // the updater thread, whatever thread delivers the result.
            mUpdater.getEventHandler().obtainMessage(EVENT_STORE_DATA, resultString).sendToTarget();
        }

        @Override
        public void onError(int errorCode) {
            switch (errorCode) {
                // expired access token: refresh it and retry the same page
                case 18:
                    // The token is marked expired before the token step is re-posted for mPage;
                    // any other code ends the run and is passed straight to the callback.
                    SamsungAccountManager.getInstance().setAccessTokenExpired(true);

                    mUpdater.getEventHandler()
                            .obtainMessage(EVENT_GET_ACCESS_TOKEN, mPage)
                            .sendToTarget();
                    break;

                default:
                    mUpdater.getEventHandler().obtainMessage(EVENT_ERROR, errorCode).sendToTarget();
            }
        }
    }

    /**
     * Static bridges that EventHandler uses to reach the private lifecycle methods of the
     * enclosing updater.
     */
    public static void finishUpdater(WhiteListUpdater updater) {
        updater.complete();
    }

    public static void refreshAccessTokenFor(WhiteListUpdater updater, int page) {
        updater.doRefreshSamsungAccountAccessToken(page);
    }

    public static void reportUpdaterError(WhiteListUpdater updater, int accessTokenErrorCode) {
        updater.sendError(accessTokenErrorCode);
    }

    public static void reportUpdaterSuccess(WhiteListUpdater updater) {
        updater.sendSuccess();
    }

}
