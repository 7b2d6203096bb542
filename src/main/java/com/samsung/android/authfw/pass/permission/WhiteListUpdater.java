/*
 * Base for single-use allow-list download threads. update() starts the handler thread, binds an
 * EventHandler to its looper, and then sends the network request on the calling thread. The
 * network listener posts either the response string or an error code to that handler. The handler
 * hands the response to the subclass's storeData, or reports the code to the
 * WhiteListUpdateListener. Subclasses supply the tag, operation id, time stamps, storage and
 * background flag. Because a thread can be started only once, each instance serves a single
 * update.
 */
package com.samsung.android.authfw.pass.permission;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.net.NetworkOperations;
import com.samsung.android.authfw.pass.net.WhiteListNetworkOperationArgs;

public abstract class WhiteListUpdater extends HandlerThread {
    private static final String THREAD_NAME = WhiteListUpdater.class.getSimpleName();

    /**
     * EVENT_OPERATION_REQUEST, 0, is also the request type that start() passes to request().
     */
    private static final int EVENT_OPERATION_REQUEST = 0;
    private static final int EVENT_OPERATION_STORE = 1;
    private static final int EVENT_OPERATION_SEND_RESULT = 2;

    private WhiteListUpdateListener mWhiteListUpdateListener;
    private EventHandler mEventHandler;
    /**
     * Set only after a request is sent successfully, and read by the manager to compute its
     * 30-second deadline.
     */
    private long mUpdateTime;

    public interface WhiteListUpdateListener {
        void onFinished(int errorCode);
    }

    WhiteListUpdater(WhiteListUpdateListener listener) {
        super(THREAD_NAME);

        mWhiteListUpdateListener = listener;
    }

    protected static final class EventHandler extends Handler {

        WhiteListUpdater mUpdater;

        /**
         * The main looper is refused so that storing and reporting never run on the main thread.
         */
        private EventHandler(WhiteListUpdater updater, Looper looper) {
            super(looper);
            if (looper == Looper.getMainLooper()) {
                throw new IllegalStateException("invalid looper");
            }

            mUpdater = updater;
        }

        /**
         * msg.obj is cast per message type, and a wrong type throws ClassCastException, which
         * handleMessage catches.
         */
        private void doHandleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_OPERATION_REQUEST:
                    mUpdater.request((Integer) msg.obj);
                    break;
                case EVENT_OPERATION_STORE:
                    mUpdater.storeData((String) msg.obj);
                    break;
                case EVENT_OPERATION_SEND_RESULT:
                    mUpdater.sendErrorCode((int) msg.obj);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            PSLog.v(mUpdater.getTag(), "handleMessage : " + msg.what);
            try {
                doHandleMessage(msg);
            } catch (RuntimeException e) {
                PSLog.w(mUpdater.getTag(), "handleMessage failed: " + msg.what + ", " + e.getMessage());
                mUpdater.sendErrorCode(255);
            }
        }
    }

    private static class NetworkOperationListener implements NetworkOperationResponseListener {

        private final WhiteListUpdater mWhiteListUpdater;

        NetworkOperationListener(WhiteListUpdater updater) {
            mWhiteListUpdater = updater;
        }

        @Override
        public void onError(int resultCode) {
            PSLog.e(mWhiteListUpdater.getTag(), "NetworkOperationListener.onError(" + resultCode
                    + ")");
            // getEventHandler throws if start() has not created the handler yet.
            mWhiteListUpdater.getEventHandler().obtainMessage(EVENT_OPERATION_SEND_RESULT, resultCode).
                    sendToTarget();
        }

        @Override
        public void onResult(String networkOperationResult) {
            PSLog.v(mWhiteListUpdater.getTag(), "NetworkOperationListener.onResult("
                    + networkOperationResult + ")");
            mWhiteListUpdater.getEventHandler().obtainMessage(EVENT_OPERATION_STORE, networkOperationResult).
                    sendToTarget();
        }
    }

    /**
     * Null until start() has run.
     */
    private EventHandler getEventHandler() {

        if (mEventHandler == null) {
            throw new IllegalStateException("Event handler is null");
        }

        return mEventHandler;
    }

    public void update() {
        PSLog.v(getTag(),"update()");

        start();
    }

    @Override
    public synchronized void start() {
        super.start();

        // getLooper waits until the new thread's looper is ready, so the handler can be bound
        // right after super.start().
        mEventHandler = new EventHandler(this, getLooper());

        // The first request runs on the thread that called start(), not on the handler thread.
        request(EVENT_OPERATION_REQUEST);
    }

    void forceUpdate() {
        PSLog.v(getTag(),"forceUpdate()");

        // Resetting the stamp to 0 makes request() build its arguments from time stamp 0 rather
        // than from the last stored one.
        setWhiteListLatestTimeStamp(0);

        update();
    }

    abstract String getTag();

    abstract int getNetworkOperations();

    abstract long getWhiteListUpdateTimeStamp();

    abstract long getWhiteListLatestTimeStamp();

    abstract boolean setWhiteListLatestTimeStamp(long timeStamp);

    abstract boolean setWhiteListUpdateTimeStamp(long timeStamp);

    abstract void storeData(String result);

    abstract boolean isBackground();

    long getRequestTime() {
        return mUpdateTime;
    }

    /**
     * Builds arguments from the latest stamp, request type and background flag, then sends the
     * operation. The request time is recorded only after sendRequest returns. Any exception is
     * reported at once as 255 on the calling thread.
     */
    void request(int requestType) {
        PSLog.v(getTag(),"request(" + requestType + ")");

        long timeStamp = getWhiteListLatestTimeStamp();
        PSLog.d(getTag(),"getLatestTimeStamp(" + timeStamp + ")");

        try {
            WhiteListNetworkOperationArgs requestArguments =
                    WhiteListNetworkOperationArgs.newBuilder(timeStamp, requestType, isBackground()).build();

            NetworkOperations.createOperation(AuthFwApp.getAppContext(), getNetworkOperations(),
                    new NetworkOperationListener(this), requestArguments).sendRequest();

            mUpdateTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());

            sendErrorCode(255);
        }
    }

    void sendErrorCode(int errorCode) {
        PSLog.d(getTag(), "sendErrorCode(" + errorCode + ")");

        // Without a listener, the code is only logged.
        if (mWhiteListUpdateListener != null) {
            mWhiteListUpdateListener.onFinished(errorCode);
        }
    }
}
