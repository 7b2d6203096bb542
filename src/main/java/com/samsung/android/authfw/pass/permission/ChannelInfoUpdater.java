/*
 * Fetches the channel white list page by page, collecting channel app entries and channel entries
 * across pages. Once the last page arrives, it writes them to ChannelAppInfoStorage and
 * ChannelInfoStorage. Each storeData call parses one JSON response; while pages remain it calls
 * request for the next one, so storage is left untouched until the whole list is in. On the last
 * page it raises the stored latest time stamp, records the update time and reports 0 through
 * sendErrorCode. Any exception while parsing or storing reports 255.
 */
package com.samsung.android.authfw.pass.permission;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.net.message.Channel;
import com.samsung.android.authfw.pass.net.message.ChannelAppInfo;
import com.samsung.android.authfw.pass.net.message.ChannelWhiteListResponse;
import com.samsung.android.authfw.pass.net.message.PagingInfo;
import com.samsung.android.authfw.pass.storage.ChannelAppInfoStorage;
import com.samsung.android.authfw.pass.storage.ChannelInfoStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.util.ArrayList;
import java.util.List;

class ChannelInfoUpdater extends WhiteListUpdater {

    private static final String TAG = ChannelInfoUpdater.class.getSimpleName();
    /**
     * Both lists accumulate over every page of one run and are never cleared here, so an instance
     * serves a single run.
     */
    private List<ChannelAppInfo> mChannelAppInfoList;
    private List<Channel> mChannelList;
    private final boolean mIsBackground;
    /**
     * Keys are built from the fully qualified class name, so moving or renaming the class changes
     * them and the time stamps stored before are no longer found.
     */
    private static final String SETTING_KEY_LATEST_TIME_STAMP = ChannelInfoUpdater.class.getName() + "_KEY_LATEST_TIME_STAMP";
    private static final String SETTING_KEY_UPDATE_TIME_STAMP = ChannelInfoUpdater.class.getName() + "_KEY_UPDATE_TIME_STAMP";

    ChannelInfoUpdater(WhiteListUpdateListener whiteListUpdateListener) {
        super(whiteListUpdateListener);

        mChannelAppInfoList = new ArrayList<>();
        mChannelList = new ArrayList<>();
        mIsBackground = false;
    }

    ChannelInfoUpdater(boolean isBackground, WhiteListUpdateListener whiteListUpdateListener) {
        super(whiteListUpdateListener);

        mChannelAppInfoList = new ArrayList<>();
        mChannelList = new ArrayList<>();
        this.mIsBackground = isBackground;
    }

    @Override
    int getNetworkOperations() {
        return 8;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    long getWhiteListLatestTimeStamp() {
        return SettingStorage.getLongSettings(SETTING_KEY_LATEST_TIME_STAMP);
    }

    @Override
    long getWhiteListUpdateTimeStamp() {
        return SettingStorage.getLongSettings(SETTING_KEY_UPDATE_TIME_STAMP);
    }

    @Override
    boolean isBackground() {
        return mIsBackground;
    }

    @Override
    boolean setWhiteListLatestTimeStamp(long timeStamp) {
        return SettingStorage.setSettings(SETTING_KEY_LATEST_TIME_STAMP, timeStamp);
    }

    @Override
    boolean setWhiteListUpdateTimeStamp(long timeStamp) {
        return SettingStorage.setSettings(SETTING_KEY_UPDATE_TIME_STAMP, timeStamp);
    }

    @Override
    void storeData(String serverResponse) {
        PSLog.v(TAG, "storePage()");

        try {
            ChannelWhiteListResponse channelWhiteListResponse = ChannelWhiteListResponse.fromJson(serverResponse);
            PSLog.d(TAG, "channelWhiteListResponse{" + channelWhiteListResponse.toString() + "}");

            mChannelAppInfoList.addAll(channelWhiteListResponse.getChannelAppInfoList());

            // A page may lack a channel list. It is then skipped, and channels gathered from
            // earlier pages stay in place.
            if (channelWhiteListResponse.getChannelInfoList() != null) {
                mChannelList.addAll(channelWhiteListResponse.getChannelInfoList());
            }

            PagingInfo pageInfo = channelWhiteListResponse.getPageInfo();
            int pageNumber = pageInfo.getPageNum();
            int totalPages =pageInfo.getTotalPages();

            // Page numbers are zero based: with totalPages 2, page 0 requests page 1, and page 1
            // triggers the write.
            if (pageNumber < totalPages - 1) {
                request(pageNumber + 1);
            } else {

                // Starts from the stored value and only rises; for example, stored 500 with app
                // entries at 400 and 700 gives 700.
                long latestTimeStamp = getWhiteListLatestTimeStamp();
                PSLog.d(TAG, "setLatestTimeStamp(" + latestTimeStamp + ")");

                for (ChannelAppInfo info : mChannelAppInfoList) {
                    PSLog.v(TAG, "[appInfo]" + info.toString());

                    if (info.isDeleted()) {
                        ChannelAppInfoStorage.remove(info);
                    } else {
                        ChannelAppInfoStorage.set(info);
                    }

                    if (info.getTime() > latestTimeStamp) {
                        latestTimeStamp = info.getTime();
                    }
                }

                // Channels are applied after app entries and do not affect the latest time stamp;
                // deleted ones are removed and the others stored.
                for (Channel channel : mChannelList) {
                    PSLog.v(TAG, "[Channel]" + channel.toString());

                    if (channel.isDeleted()) {
                        ChannelInfoStorage.remove(channel);
                    } else {
                        ChannelInfoStorage.set(channel);
                    }
                }

                // Both time stamps are written only after every entry has been applied. A throw
                // during the loops skips them and reports 255.
                setWhiteListLatestTimeStamp(latestTimeStamp);
                setWhiteListUpdateTimeStamp(System.currentTimeMillis());

                sendErrorCode(0);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "ChannelWhiteListResponse.fromJson(serverResponse = " + serverResponse + ") occurred Illegal Exception :" + e.getMessage());
            sendErrorCode(255);
        } catch (Exception e){
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
}
