/*
 * Channel form of the updater: fetches the channel list page by page and mirrors it into local
 * storage. Each response carries two lists, app entries bound to channels and the channels
 * themselves, and each entry is added or removed according to its deleted flag. Only the app
 * entries move the newest-time mark. When the last page is applied, the mark and the sync time are
 * saved and success is posted to the shared event handler; otherwise the next page number is
 * queued.
 */
package com.samsung.android.authfw.pass.permission.whitelist;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.Channel;
import com.samsung.android.authfw.pass.net.message.ChannelAppInfo;
import com.samsung.android.authfw.pass.net.message.ChannelWhiteListResponse;
import com.samsung.android.authfw.pass.net.message.PagingInfo;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.storage.ChannelAppInfoStorage;
import com.samsung.android.authfw.pass.storage.ChannelInfoStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.util.List;

import util.Strings;

class ChannelInfoUpdater extends WhiteListUpdater {

    private static final String TAG = "ChannelInfoUpdater";

    /**
     * Separate settings key so channel sync progress does not disturb the app list's mark.
     */
    private static final String KEY_CHANNEL_INFO_LATEST_TIME_STAMP =
            Strings.concat(TAG, ".key_channel_info_latest_time_stamp");

    public ChannelInfoUpdater(WhiteListManager.WhiteListCallback callback) {
        super(callback);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void sendRequest(int page) {
        SamsungPassNetworkOperations.getChannelListRequest(page, getLatestTimeStamp(),
                new NetworkOperationListener(this, page));
    }

    @Override
    public void doUpdateList(String result) {
        ChannelWhiteListResponse response;

        try {
            // Unparseable input ends the run with error 255 before any storage is changed.
            response = ChannelWhiteListResponse.fromJson(result);

        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.e(TAG, "ChannelWhiteListResponse Result {" + result + "} is invalid");
            getEventHandler().obtainMessage(EVENT_ERROR, 255)
                    .sendToTarget();

            return;
        }

        // The mark starts at the stored value and only grows, so a page with older entries or no
        // entries leaves it unchanged.
        long newChannelPageTimeStamp = getLatestTimeStamp();
        PSLog.d(TAG, "getChannelInfoLatestTimeStamp(" + newChannelPageTimeStamp + ")");

        List<ChannelAppInfo> appInfoList = response.getChannelAppInfoList();
        if (appInfoList != null) {
            for (ChannelAppInfo appInfo : appInfoList) {
                PSLog.v(TAG, "[appInfo]" + appInfo.toString());
                if (appInfo.isDeleted()) {
                    ChannelAppInfoStorage.remove(appInfo);

                } else {
                    ChannelAppInfoStorage.set(appInfo);
                }
                if (appInfo.getTime() > newChannelPageTimeStamp) {
                    newChannelPageTimeStamp = appInfo.getTime();
                }
            }
        }

        // Channels carry no time check here and are applied after the app entries of the same
        // page.
        List<Channel> channelInfoList = response.getChannelInfoList();
        if (channelInfoList != null) {
            for (Channel channel : channelInfoList) {
                PSLog.v(TAG, "[Channel]" + channel.toString());
                if (channel.isDeleted()) {
                    ChannelInfoStorage.remove(channel);

                } else {
                    ChannelInfoStorage.set(channel);
                }
            }
        }

        PagingInfo pageInfo = response.getPageInfo();
        // Zero-based paging as in the app updater: page 1 of 2 total is the last one, and any next
        // request reuses the same stored mark because the mark is written only in the else branch.
        if (pageInfo.getPageNum() < (pageInfo.getTotalPages() - 1)) {
            getEventHandler().obtainMessage(EVENT_SEND_REQUEST, pageInfo.getPageNum() + 1)
                    .sendToTarget();

        } else {
            setLatestTimeStamp(newChannelPageTimeStamp);
            WhiteListManager.setChannelInfoUpdateTimeStamp(System.currentTimeMillis());

            getEventHandler().obtainMessage(EVENT_SUCCESS).sendToTarget();
        }
    }

    @Override
    public void setLatestTimeStamp(long timeStamp) {
        SettingStorage.setSettings(KEY_CHANNEL_INFO_LATEST_TIME_STAMP, timeStamp);
    }

    @Override
    public long getLatestTimeStamp() {
        return SettingStorage.getLongSettings(KEY_CHANNEL_INFO_LATEST_TIME_STAMP);
    }
}
