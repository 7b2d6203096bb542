/*
 * Fetches the normal white list page by page and then mirrors it into AppInfoStorage. Each
 * storeData call parses one JSON response and appends its entries to mWhiteList. While more pages
 * remain it asks for the next one via request. Only after the last page does it apply every
 * collected entry, raise the stored latest time stamp and record the update time. Every path ends
 * in sendErrorCode: 0 on success, 16 when a response has no paging info, and 255 when parsing or
 * storing throws.
 */
package com.samsung.android.authfw.pass.permission;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.net.message.PagingInfo;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.net.message.WhiteListResponse;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.util.ArrayList;
import java.util.List;

class AppInfoUpdater extends WhiteListUpdater {

    private static final String TAG = AppInfoUpdater.class.getSimpleName();
    /**
     * Collects entries from every page of one update run. It is never cleared here, so one
     * instance serves one run.
     */
    private List<WhiteListAppInfo> mWhiteList;
    private final boolean mIsBackground;
    /**
     * Both keys name persisted settings; renaming either loses the values already stored under it.
     */
    private static final String KEY_WHITE_LIST_STORED_TIME = "white_list_stored_time";
    private static final String KEY_WHITE_LIST_TIME_STAMP = "white_list_time_stamp_v2";

    AppInfoUpdater(WhiteListUpdateListener whiteListUpdateListener) {
        super(whiteListUpdateListener);

        mWhiteList = new ArrayList<>();
        mIsBackground = false;
    }

    AppInfoUpdater(boolean isBackground, WhiteListUpdateListener whiteListUpdateListener) {
        super(whiteListUpdateListener);

        mWhiteList = new ArrayList<>();
        this.mIsBackground = isBackground;
    }

    @Override
    int getNetworkOperations() {
        return 1;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    long getWhiteListLatestTimeStamp() {
        return SettingStorage.getLongSettings(KEY_WHITE_LIST_TIME_STAMP);
    }

    @Override
    public long getWhiteListUpdateTimeStamp() {
        return SettingStorage.getLongSettings(KEY_WHITE_LIST_STORED_TIME);
    }

    @Override
    boolean isBackground() {
        return mIsBackground;
    }

    @Override
    boolean setWhiteListLatestTimeStamp(long timeStamp) {
        return SettingStorage.setSettings(KEY_WHITE_LIST_TIME_STAMP, timeStamp);
    }

    @Override
    boolean setWhiteListUpdateTimeStamp(long timeStamp) {
        return SettingStorage.setSettings(KEY_WHITE_LIST_STORED_TIME, timeStamp);
    }

    @Override
    void storeData(String body) {
        PSLog.v(TAG, "storePage()");

        try {
            WhiteListResponse whiteListResponse = WhiteListResponse.fromJson(body);
            PSLog.d(TAG, "whiteListResponse{" + whiteListResponse.toString() + "}");

            mWhiteList.addAll(whiteListResponse.getAppInfoList());

            PagingInfo pageInfo = whiteListResponse.getPage();
            if (pageInfo == null) {
                sendErrorCode(16);
                return;
            }

            int pageNumber = pageInfo.getPageNum();
            int totalPages = pageInfo.getTotalPages();

            // Page numbers are zero based. With totalPages 3, pages 0 and 1 request the next page
            // and page 2 is final; a totalPages of 0 or 1 makes page 0 final.
            if (pageNumber < totalPages - 1) {
                request(pageNumber + 1);
            } else {
                // Starts from the stored value and only rises, and deleted entries count too: with
                // stored 100 and entries timed 90 and 150 the result is 150.
                long latestTimeStamp = getWhiteListLatestTimeStamp();
                for (WhiteListAppInfo info : mWhiteList) {
                    PSLog.v(TAG, info.toString());

                    if (info.isDeleted()) {
                        AppInfoStorage.remove(info);
                    } else {
                        AppInfoStorage.set(info);
                    }

                    if (info.getTime() > latestTimeStamp) {
                        latestTimeStamp = info.getTime();
                    }
                }

                PSLog.d(TAG, "setLatestTimeStamp(" + latestTimeStamp + ")");
                setWhiteListLatestTimeStamp(latestTimeStamp);
                // Records when this run finished, as opposed to the newest entry time stored just
                // above.
                setWhiteListUpdateTimeStamp(System.currentTimeMillis());

                sendErrorCode(0);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "WhiteListResponse.fromJson(mResponse =" + body + ")" + " occurred Illegal Exception");
            sendErrorCode(255);
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
}
