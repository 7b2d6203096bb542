/*
 * Keeps the locally stored partner app list in step with the server, one page at a time, as the
 * app-list form of WhiteListUpdater. sendRequest asks for a page using the stored newest item
 * time. doUpdateList runs on the updater's handler thread and applies each entry to
 * AppInfoStorage. It then queues the next page, or after the last page saves the newest item time
 * and the wall-clock sync time and posts success. Because the mark is written only at the end,
 * every page of one run is requested with the same mark.
 */
package com.samsung.android.authfw.pass.permission.whitelist;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.PagingInfo;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.net.message.WhiteListResponse;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.util.List;

import util.Strings;

class AppInfoUpdater extends WhiteListUpdater {

    private static final String TAG = "AppInfoUpdater";

    /**
     * Settings key for the newest item time seen, kept apart from the channel updater's key so the
     * two lists advance independently.
     */
    private static final String KEY_APP_INFO_LATEST_TIME_STAMP =
            Strings.concat(TAG, ".key_app_info_latest_time_stamp");

    public AppInfoUpdater(WhiteListManager.WhiteListCallback callback) {
        super(callback);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void sendRequest(int page) {
        SamsungPassNetworkOperations.getPartnerListRequest(page, getLatestTimeStamp(),
                new NetworkOperationListener(this, page));
    }

    @Override
    public void doUpdateList(String result) {
        WhiteListResponse response;

        try {
            // A response that fails to parse ends the run with error 255 and leaves storage
            // untouched.
            response = WhiteListResponse.fromJson(result);

        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.e(TAG, "WhiteListResponse Result {" + result + "} is invalid");
            getEventHandler().obtainMessage(EVENT_ERROR, 255)
                    .sendToTarget();

            return;
        }

        PagingInfo pagingInfo = response.getPage();
        // Starting from the stored mark means the value saved below can never be lower than it.
        long pageTimeStamp = getLatestTimeStamp();

        List<WhiteListAppInfo> appInfoList = response.getAppInfoList();
        if (appInfoList != null) {
            for (WhiteListAppInfo appInfo : appInfoList) {
                PSLog.v(TAG, appInfo.toString());
                if (appInfo.isDeleted()) {
                    AppInfoStorage.remove(appInfo);

                } else {
                    AppInfoStorage.set(appInfo);
                }

                if (appInfo.getTime() > pageTimeStamp) {
                    pageTimeStamp = appInfo.getTime();
                }
            }
        }

        // Pages are zero-based: with 3 total pages, pages 0 and 1 queue the next page and page 2
        // finishes; a total of 0 gives -1, so page 0 finishes at once.
        if (pagingInfo.getPageNum() < (pagingInfo.getTotalPages() - 1)) {
            getEventHandler().obtainMessage(EVENT_SEND_REQUEST, pagingInfo.getPageNum() + 1)
                    .sendToTarget();

        } else {
            PSLog.d(TAG, "setLatestTimeStamp(" + pageTimeStamp + ")");
            setLatestTimeStamp(pageTimeStamp);
            WhiteListManager.setAppInfoUpdateTimeStamp(System.currentTimeMillis());

            getEventHandler().obtainMessage(EVENT_SUCCESS).sendToTarget();
        }
    }

    @Override
    public void setLatestTimeStamp(long timeStamp) {
        SettingStorage.setSettings(KEY_APP_INFO_LATEST_TIME_STAMP, timeStamp);
    }

    @Override
    public long getLatestTimeStamp() {
        return SettingStorage.getLongSettings(KEY_APP_INFO_LATEST_TIME_STAMP);
    }
}
