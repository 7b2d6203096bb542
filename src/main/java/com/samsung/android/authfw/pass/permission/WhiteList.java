/*
 * Syncs the app whitelist from a server into the APP_INFO database on a dedicated HandlerThread,
 * at most once per 24 hours unless forced. update or updateInBackground starts a fresh thread and
 * handler, and then startUpdate either posts a list request or completes at once. Each network
 * reply is posted back as a message, parsed and applied row by row, after which another request or
 * completion is queued. Two stored settings are shared across runs and instances: the newest item
 * time, sent as the request cursor, and the wall-clock time of the last networked run. Every run
 * ends in sendErrorCode, which tells the optional listener and quits the thread.
 */
package com.samsung.android.authfw.pass.permission;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.Helper.SettingStorageHelper;
import com.samsung.android.authfw.pass.db.DBOperations;
import com.samsung.android.authfw.pass.net.NetworkOperations;
import com.samsung.android.authfw.pass.net.WhiteListNetworkOperationArgs;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.net.message.WhiteListPageInfo;
import com.samsung.android.authfw.pass.net.message.WhiteListResponse;

public class WhiteList {

    private static final String TAG = WhiteList.class.getSimpleName();

    /**
     * Message codes for EventHandler. EVENT_ERROR_OCCURRED carries an Integer result code in obj,
     * the two store events carry the response String, and EVENT_UPDATE_PAGE carries the next page
     * number.
     */
    private static final int EVENT_ERROR_OCCURRED = 0;
    private static final int EVENT_UPDATE_LIST = 1;
    private static final int EVENT_STORE_LIST = 2;
	private static final int EVENT_COMPLETE = 3;
    private static final int EVENT_UPDATE_PAGE = 4;
    private static final int EVENT_STORE_PAGE = 5;

	/**
	 * 24*60*60*1000 = 86,400,000 ms, which fits in an int.
	 */
	private static final int WAIT_TIME = 24 * 60 * 60 * 1000;

	/**
	 * Replaced on every update call and read by the listener classes, which post their results
	 * through mEventHandler.
	 */
	private WorkingThread mWorkingThread;
	private EventHandler mEventHandler;
	private IWhiteListListener mResultListener;

	public WhiteList() {
		this(null);
	}

	public WhiteList(IWhiteListListener deleLis) {
		mResultListener = deleLis;
	}

	/**
	 * The accessors are synchronized on the class, so reads and writes of a stored time never
	 * interleave between instances. This value is the item-time cursor: it starts at 0 and only
	 * ever grows from stored batches.
	 */
	private static synchronized long getWhiteListLatestTimeStamp() {
		return SettingStorageHelper.getLongSettings(AuthFwApp.getAppContext(), "white_list_time_stamp_v2", 0L);
	}

	/**
	 * Wall-clock time of the last run that went to the network, which startUpdate compares against
	 * WAIT_TIME.
	 */
	private static synchronized long getWhiteListUpdateTimeStamp() {
		return SettingStorageHelper.getLongSettings(AuthFwApp.getAppContext(), "white_list_stored_time", 0L);
	}

	private static synchronized boolean setWhiteListLatestTimeStamp(long timeStamp) {
		return SettingStorageHelper.setSettings(AuthFwApp.getAppContext(), "white_list_time_stamp_v2", timeStamp);
	}

	private static synchronized boolean setWhiteListUpdateTimeStamp(long timeStamp) {
		return SettingStorageHelper.setSettings(AuthFwApp.getAppContext(), "white_list_stored_time", timeStamp);
	}

	/**
	 * Requests the changes since the stored cursor, and UpdateListener turns the reply into
	 * EVENT_STORE_LIST. A failure to build or send is posted as error 255 rather than reported
	 * directly.
	 */
	private void request() {

		PSLog.v(TAG, "request()");

		long latestTimeStamp = getWhiteListLatestTimeStamp();
		PSLog.d(TAG, "getLatestTimeStamp(" + latestTimeStamp + ")");

		try
		{
			WhiteListNetworkOperationArgs arguments = WhiteListNetworkOperationArgs.newBuilder(latestTimeStamp).build();
			NetworkOperations.createOperation(AuthFwApp.getAppContext(), 1, new UpdateListener(this), arguments).sendRequest();
		}
		catch (Exception exception)
		{
			PSLog.e(TAG, "Exception : " + exception.getMessage());
			mEventHandler.obtainMessage(EVENT_ERROR_OCCURRED, 255).sendToTarget();
		}
	}

    /**
     * Uses the same cursor plus a zero-based page number, and PageUpdateListener routes the reply
     * to EVENT_STORE_PAGE. This variant reports failures straight away through sendErrorCode.
     */
    private void request(int pageNum) {

        PSLog.v(TAG, "request(" + pageNum + ")");

        long latestTimeStamp = getWhiteListLatestTimeStamp();
        PSLog.d(TAG, "getLatestTimeStamp(" + latestTimeStamp + ")");

        try
		{
            WhiteListNetworkOperationArgs arguments = WhiteListNetworkOperationArgs.newBuilder(latestTimeStamp).setPage(pageNum).build();
            NetworkOperations.createOperation(AuthFwApp.getAppContext(), 1, new PageUpdateListener(this), arguments).sendRequest();
        }
		catch (Exception exception)
		{
            PSLog.e(TAG, "Exception : " + exception.getMessage());
            sendErrorCode(255);
        }
    }

    /**
     * The listener, if any, gets the code, and then the worker looper is quit, so messages posted
     * later are dropped. A further sync needs a new update call.
     */
    private void sendErrorCode(int errorCode) {

		PSLog.d(TAG, "sendErrorCode(" + errorCode + ")");

		if (mResultListener != null) {
			mResultListener.isComplete(errorCode);
		}

		mWorkingThread.quit();
	}

	/**
	 * Example: with the last run stored at 1,000,000 and now at 87,400,001, the gap of 86,400,001
	 * exceeds WAIT_TIME, so a request is queued, while a gap of exactly 86,400,000 completes with
	 * no network call. The run time is saved before the request, so even a failed request delays
	 * the next run by a day.
	 */
	private void startUpdate() {

		long latestUpdateTime = getWhiteListUpdateTimeStamp();
		PSLog.v(TAG, "getLatestUpdateTime(" + latestUpdateTime + ")");

		long currentUpdateTime = System.currentTimeMillis();
		PSLog.v(TAG, "getCurrentUpdateTime(" + currentUpdateTime + ")");

		if (currentUpdateTime - latestUpdateTime > WAIT_TIME) {
			PSLog.d(TAG, "updateWhiteList()");
			setWhiteListUpdateTimeStamp(currentUpdateTime);
			mEventHandler.obtainMessage(EVENT_UPDATE_LIST).sendToTarget();
		} else {
			mEventHandler.obtainMessage(EVENT_COMPLETE).sendToTarget();
		}
	}

	/**
	 * Entries marked deleted are removed and all others are inserted, and the cursor becomes the
	 * largest item time seen but never drops. Example: a cursor of 100 with items at 90 and 150
	 * stores 150.
	 */
	private void store(String resStr) {
		WhiteListResponse whiteListResponse;
		try {
			whiteListResponse = WhiteListResponse.fromJson(resStr);

			PSLog.d(TAG, "whiteListResponse{" + whiteListResponse.toString() + "}");

			long latestTimeStamp = getWhiteListLatestTimeStamp();

			for (WhiteListAppInfo info : whiteListResponse.getAppInfoList()) {

				PSLog.v(TAG, info.toString());

				if (info.isDeleted()) {
					DBOperations.getDatabase(DBOperations.APP_INFO).delete(AuthFwApp.getAppContext(), info);
				} else {
					DBOperations.getDatabase(DBOperations.APP_INFO).insert(AuthFwApp.getAppContext(), info);
				}

				if (info.getTime() > latestTimeStamp) {
					latestTimeStamp = info.getTime();
				}
			}

			PSLog.v(TAG, "Latest timestamp is {" + latestTimeStamp + "}");
			// Saved before the next step is chosen, so a request queued for hasMore reads the
			// advanced cursor.
			setWhiteListLatestTimeStamp(latestTimeStamp);

			if (whiteListResponse.hasMore()) {
				mEventHandler.obtainMessage(EVENT_UPDATE_LIST).sendToTarget();
			} else {
				mEventHandler.obtainMessage(EVENT_COMPLETE).sendToTarget();
			}

		} catch (IllegalArgumentException iae) {
            PSLog.e(TAG, "WhiteListResponse.fromJson(mResponse =" + resStr + ") occurred Illegal Exception");
            mEventHandler.obtainMessage(EVENT_ERROR_OCCURRED, 255).sendToTarget();
		} catch (IllegalStateException ise) {
            PSLog.e(TAG, "WhiteListResponse.fromJson(mResponse =" + resStr + ") occurred Illegal Exception");
			mEventHandler.obtainMessage(EVENT_ERROR_OCCURRED, 255).sendToTarget();
        }
		catch (Exception exception)
		{
			PSLog.e(TAG, "Exception : " + exception.getMessage());
			mEventHandler.obtainMessage(EVENT_ERROR_OCCURRED, 255).sendToTarget();
		}
	}

    /**
     * Applies rows the same way as store, but saves the cursor only after the last page, so every
     * intermediate page request sends the same starting cursor.
     */
    private void storePage(String resStr) {

        PSLog.v(TAG, "storePage()");

        WhiteListResponse whiteListResponse;
        try
        {
            whiteListResponse = WhiteListResponse.fromJson(resStr);

            PSLog.d(TAG, "whiteListResponse{" + whiteListResponse.toString() + "}");

			long latestTimeStamp = getWhiteListLatestTimeStamp();

            for (WhiteListAppInfo info : whiteListResponse.getAppInfoList()) {

                PSLog.v(TAG, info.toString());

                if (info.isDeleted()) {
                    DBOperations.getDatabase(DBOperations.APP_INFO).delete(AuthFwApp.getAppContext(), info);
                } else {
                    DBOperations.getDatabase(DBOperations.APP_INFO).insert(AuthFwApp.getAppContext(), info);
                }

                latestTimeStamp = (info.getTime() > latestTimeStamp) ? info.getTime() : latestTimeStamp;
            }

            WhiteListPageInfo page = whiteListResponse.getPage();

            // A reply without page info ends the run with code 16 and leaves the cursor unchanged.
            if (page == null) {
                mEventHandler.obtainMessage(EVENT_ERROR_OCCURRED, 16).sendToTarget();
            } else if (page.getPageNum() < (page.getTotalPages() - 1)) {
                mEventHandler.obtainMessage(EVENT_UPDATE_PAGE, page.getPageNum() + 1).sendToTarget();
            } else {
                PSLog.d(TAG, "setLatestTimeStamp(" + latestTimeStamp + ")");
				setWhiteListLatestTimeStamp(latestTimeStamp);
                mEventHandler.obtainMessage(EVENT_COMPLETE).sendToTarget();
            }

        } catch (IllegalArgumentException iae) {
            PSLog.e(TAG, "WhiteListResponse.fromJson(mResponse =" + resStr + ") occurred Illegal Exception");
            mEventHandler.obtainMessage(EVENT_ERROR_OCCURRED, 255).sendToTarget();
        } catch (IllegalStateException ise) {
            PSLog.e(TAG, "WhiteListResponse.fromJson(mResponse =" + resStr + ") occurred Illegal Exception");
            mEventHandler.obtainMessage(EVENT_ERROR_OCCURRED, 255).sendToTarget();
        }
        catch (Exception exception)
		{
			PSLog.e(TAG, "Exception : " + exception.getMessage());
			mEventHandler.obtainMessage(EVENT_ERROR_OCCURRED, 255).sendToTarget();
		}
	}

	/**
	 * Zeroing both stored times makes the throttle gap exceed WAIT_TIME and the request start from
	 * cursor 0, so the whole list is fetched again.
	 */
	void forceUpdate() {

		PSLog.v(TAG, "forceUpdate()");

		setWhiteListLatestTimeStamp(0L);

		setWhiteListUpdateTimeStamp(0L);

		update();
	}

	/**
	 * The thread must be started before getLooper, which waits until the looper exists, and
	 * mEventHandler must be set before startUpdate posts to it.
	 */
	public void update() {

		PSLog.v(TAG, "update()");

		mWorkingThread = new WorkingThread();
		mWorkingThread.start();
		mEventHandler = new EventHandler(this, mWorkingThread.getLooper());
		startUpdate();
	}

	public void updateInBackground() {

		PSLog.v(TAG, "updateInBackGround()");

		// Same sequence as update, but the worker runs at the lowest thread priority.
		mWorkingThread = new WorkingThread(Process.THREAD_PRIORITY_LOWEST);
		mWorkingThread.start();
		mEventHandler = new EventHandler(this, mWorkingThread.getLooper());
		startUpdate();
	}

	/**
	 * Runs every step on the worker thread one message at a time, so within a run the store and
	 * request steps never overlap.
	 */
	private static class EventHandler extends Handler {

		WhiteList mWhiteList;

		private EventHandler(WhiteList whitelist, Looper looper) {
			super(looper);

			// Refuses the main looper, keeping parsing and database work off the UI thread.
			if (looper == Looper.getMainLooper()) {
				throw new IllegalStateException("invalid looper");
			}
			mWhiteList = whitelist;
		}

		/**
		 * Any RuntimeException from a step, including an unknown what or an obj of the wrong type,
		 * ends the run with 255.
		 */
		@Override
		public void handleMessage(Message msg) {
			PSLog.v(TAG, "handleMessage : " + msg.what);

			try {
				doHandleMessage(msg);
			} catch (RuntimeException rte) {
				PSLog.w(TAG, "handleMessage failed: " + msg.what + ", " + rte.getMessage());
				mWhiteList.sendErrorCode(255);
			}
		}

		private void doHandleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_ERROR_OCCURRED:
				mWhiteList.sendErrorCode((Integer) msg.obj);
				break;
			case EVENT_UPDATE_LIST:
				mWhiteList.request();
				break;
			case EVENT_STORE_LIST:
				mWhiteList.store((String) msg.obj);
				break;
			case EVENT_COMPLETE:
				mWhiteList.sendErrorCode(0);
				break;
            case EVENT_UPDATE_PAGE:
                // The page number was posted boxed as an Integer and is unboxed here.
                mWhiteList.request((int) msg.obj);
                break;
            case EVENT_STORE_PAGE:
                mWhiteList.storePage((String) msg.obj);
                break;
			default:
				throw new UnsupportedOperationException();
			}
		}
    }

	/**
	 * Only posts messages, so the reply is handled on the worker thread whatever thread calls
	 * back. Network error codes reach the result listener unchanged.
	 */
	private static class UpdateListener implements NetworkOperationResponseListener {

		private final WhiteList mWhiteList;

		UpdateListener(WhiteList r) {
			mWhiteList = r;
		}

		public void onError(int errorCode) {
			PSLog.e(TAG, "WhiteListUpdateListener.onError(" + errorCode + ")");
			mWhiteList.mEventHandler.obtainMessage(EVENT_ERROR_OCCURRED, errorCode).sendToTarget();
		}

		public void onResult(String resultString) {
            PSLog.v(TAG, "WhiteListUpdateListener.onResult(" + resultString + ")");
			mWhiteList.mEventHandler.obtainMessage(EVENT_STORE_LIST, resultString).sendToTarget();
		}
    }

    /**
     * Same as UpdateListener, except that replies go to EVENT_STORE_PAGE.
     */
    private static class PageUpdateListener implements NetworkOperationResponseListener {

        private final WhiteList mWhiteList;

        PageUpdateListener(WhiteList r) {
            mWhiteList = r;
        }

        public void onError(int errorCode) {
            PSLog.e(TAG, "WhiteListUpdateListener.onError(" + errorCode + ")");
            mWhiteList.mEventHandler.obtainMessage(EVENT_ERROR_OCCURRED, errorCode).sendToTarget();
        }


        public void onResult(String resultString) {
            PSLog.v(TAG, "WhiteListUpdateListener.onResult(" + resultString + ")");
            mWhiteList.mEventHandler.obtainMessage(EVENT_STORE_PAGE, resultString).sendToTarget();
        }
    }

    /**
     * Named HandlerThread whose looper backs EventHandler, and the priority constructor serves
     * background runs.
     */
    private static class WorkingThread extends HandlerThread {

        private static final String sThreadName = "WhiteListUpdateThread";

        public WorkingThread() {
            super(sThreadName);
        }

        public WorkingThread(int priority) {
            super(sThreadName, priority);
        }
    }
}
