/*
 * Runs allow-list updates for app info or channel info on one lazily created single-thread
 * executor, so submitted tasks run one after another. updateWhiteList submits a
 * WhiteListUpdateCaller and blocks on its future. That task starts an updater and polls a
 * completion flag, which the updater's listener sets, every 100 ms, until a result arrives or 30
 * seconds pass from the request time. backgroundUpdate instead submits a task that starts an
 * update only when the stored update time stamp is more than a day old, and it does not wait for
 * the result.
 */
package com.samsung.android.authfw.pass.permission;

import android.os.SystemClock;

import com.samsung.android.authfw.common.PSLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class WhiteListUpdateManager {
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int.
     */
    private static final int REFRESH_TIME = 1000 * 60 * 60 * 24;

    private static final String TAG = WhiteListUpdateManager.class.getSimpleName();

    /**
     * Created on first use by getExecutor and then reused for every later task.
     */
    private static ExecutorService mExecutor = null;

    /**
     * Returns 1 for COMPLETE without submitting anything, and 255 if the wait is interrupted or
     * the task throws. Otherwise it returns the task's result: the updater's error code, or 16 on
     * timeout. The calling thread blocks until then.
     */
    static int updateWhiteList(WhiteListType updateType, UpdateState updateState) {
        int result = 1;
        PSLog.v(TAG, "updateWhiteList");

        try {
            Future future;
            switch (updateState) {
                case GET_CHANGED:
                    // GET_CHANGED keeps the stored latest time stamp, while GET_ALL forces the
                    // update, which first resets that stamp to 0.
                    future = getExecutor().submit(new WhiteListUpdateCaller(updateType, false));
                    break;
                case GET_ALL:
                    future = getExecutor().submit(new WhiteListUpdateCaller(updateType, true));
                    break;
                default:
                    return result;
            }
            // call() boxes the int result, so the cast to Integer holds.
            result = (Integer) future.get();
        } catch (InterruptedException | ExecutionException e) {
            PSLog.w(TAG, "Exception : " + e.getMessage());
            result = 255;
        }

        return result;
    }

    static void backgroundUpdate(WhiteListType updateType) {
        PSLog.v(TAG, "backgroundUpdate : " + updateType.name());
        getExecutor().submit(new BackgroundUpdateRunner(updateType));
    }

    private static ExecutorService getExecutor() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }

        return mExecutor;
    }

    private static final class WhiteListUpdateCaller implements Callable {
        /**
         * It is static, so all caller instances share it. It serves only as the monitor for the
         * timed wait, and this class never calls notify on it, so each wait lasts up to 100 ms.
         */
        private static final Object mWaitLock = new Object();
        private final WhiteListType mWhiteListType;
        /**
         * The listener writes these from the updater's thread while the executor thread reads
         * them, hence the atomic types.
         */
        private final AtomicBoolean mUpdateComplete = new AtomicBoolean(false);
        private final AtomicInteger mUpdateErrorCode = new AtomicInteger(0);
        private final boolean mIsForceUpdate;

        WhiteListUpdateCaller(WhiteListType type, boolean isForceUpdate) {
            mWhiteListType = type;
            mIsForceUpdate = isForceUpdate;
        }

        /**
         * An unsupported type throws IllegalStateException, which future.get surfaces as
         * ExecutionException, and updateWhiteList turns that into 255.
         */
        private WhiteListUpdater getWhiteListUpdater() {
            WhiteListUpdater.WhiteListUpdateListener whiteListUpdateListener =
                    new WhiteListUpdater.WhiteListUpdateListener() {
                @Override
                public void onFinished(int errorCode) {
                    mUpdateComplete.set(true);
                    PSLog.v(TAG, mWhiteListType.name() + " update error : " + errorCode);
                    mUpdateErrorCode.set(errorCode);
                }
            };

            WhiteListUpdater updater = null;
            switch (mWhiteListType) {
                case NORMAL:
                    updater = new AppInfoUpdater(whiteListUpdateListener);
                    break;
                case CHANNEL:
                    updater = new ChannelInfoUpdater(whiteListUpdateListener);
                    break;
                default:
                    throw new IllegalStateException("Not support white list operation!");
            }

            return updater;
        }

        /**
         * update() sends the request on this thread before returning, so the request time is
         * already set when polling starts. For example, with a request at elapsed time 5,000,000
         * ms, polling gives up at 5,030,000 ms, after about 300 waits of 100 ms.
         */
        private int waitForUpdate() {
            WhiteListUpdater updater = getWhiteListUpdater();

            if (mIsForceUpdate) {
                PSLog.v(TAG, "fu");
                updater.forceUpdate();
            } else {
                PSLog.v(TAG, "uu");
                updater.update();
            }

            while (true) {
                synchronized (mWaitLock) {
                    if (mUpdateComplete.get()) {
                        PSLog.v(TAG, "waitForUpdate : complete");
                        return mUpdateErrorCode.get();
                    } else if (SystemClock.elapsedRealtime() < updater.getRequestTime() + 30000L) {
                        try {
                            PSLog.v(TAG, "try to timed wait");
                            mWaitLock.wait(100);
                        } catch (InterruptedException ignored) { }
                    } else {
                        PSLog.e(TAG, "waitForUpdate : timeout");
                        // The timeout code 16 is returned while the updater thread is left
                        // running.
                        return 16;
                    }
                }
            }
        }

        @Override
        public Object call() {
            return waitForUpdate();
        }
    }

    private static final class BackgroundUpdateRunner implements Runnable {
        private final WhiteListType mWhiteListType;
        private final WhiteListUpdater.WhiteListUpdateListener mWhiteListUpdateListener;

        BackgroundUpdateRunner(WhiteListType type) {
            mWhiteListType = type;

            mWhiteListUpdateListener = new WhiteListUpdater.WhiteListUpdateListener() {
                @Override
                public void onFinished(int errorCode) {
                    PSLog.v(TAG, mWhiteListType.name() + " update : " + errorCode);
                }
            };
        }

        @Override
        public void run() {
            WhiteListUpdater updater = null;
            switch (mWhiteListType) {
                case NORMAL:
                    updater = new AppInfoUpdater(true, mWhiteListUpdateListener);
                    break;
                case CHANNEL:
                    updater = new ChannelInfoUpdater(true, mWhiteListUpdateListener);
                    break;
                default:
                    throw new IllegalStateException("Not support white list operation!");
            }

            // Compares wall-clock now with the stored update stamp. For example, a stamp of 1,000
            // and now of 86,400,500 differ by 86,399,500, which does not exceed 86,400,000, so no
            // update starts.
            long lastUpdateTime = updater.getWhiteListUpdateTimeStamp();
            PSLog.v(TAG, "getLatestUpdateTime(" + lastUpdateTime + ")");
            long now = System.currentTimeMillis();
            PSLog.v(TAG, "getCurrentUpdateTime(" + now + ")");

            if (now - lastUpdateTime > REFRESH_TIME) {
                // This is a plain update, not forceUpdate, so the stored latest time stamp is
                // kept.
                updater.update();
            }
        }
    }

    enum WhiteListType {
        NORMAL,
        CHANNEL
    }

    enum UpdateState {
        GET_CHANGED,
        GET_ALL,
        /**
         * updateWhiteList has no case for COMPLETE and returns 1 for it.
         */
        COMPLETE
    }
}
