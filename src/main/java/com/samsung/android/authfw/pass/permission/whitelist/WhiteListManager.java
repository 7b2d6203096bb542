/*
 * Static entry point for syncing the app and channel lists and for deciding when they are stale.
 * Each get or refresh call builds a fresh updater, which starts its own handler thread and reports
 * back through WhiteListCallback on that thread. The updaters record the last successful sync time
 * through the setters here, and the expiry checks read it back.
 */
package com.samsung.android.authfw.pass.permission.whitelist;

import com.samsung.android.authfw.pass.storage.SettingStorage;

import util.Strings;

public class WhiteListManager {

    private static final String TAG = "WhiteListManager";

    public interface WhiteListCallback {

        void onSuccess();

        void onError(int errorCode);
    }

    private static final String KEY_APP_INFO_UPDATE_TIME_STAMP =
            Strings.concat(TAG, ".key_app_info_update_time_stamp");

    private static final String KEY_CHANNEL_INFO_UPDATE_TIME_STAMP =
            Strings.concat(TAG, ".key_channel_info_update_time_stamp");

    /**
     * Equals 86,400,000 ms, which fits in an int and is widened when compared with the long
     * difference.
     */
    private static final int TIME_PERIOD = 24 * 60 * 60 * 1000; // 24hrs

    /**
     * Full sync: the updater clears the stored item-time mark before its first request.
     */
    public static void getAppInfo(WhiteListCallback callback) {
        AppInfoUpdater updater = new AppInfoUpdater(callback);
        updater.get();
    }

    public static void getChannelInfo(WhiteListCallback callback) {
        ChannelInfoUpdater updater = new ChannelInfoUpdater(callback);
        updater.get();
    }

    /**
     * Incremental sync: the stored mark is kept and sent with the first request.
     */
    public static void refreshAppInfo(WhiteListCallback callback) {
        AppInfoUpdater updater = new AppInfoUpdater(callback);
        updater.refresh();
    }

    public static void refreshChannelInfo(WhiteListCallback callback) {
        ChannelInfoUpdater updater = new ChannelInfoUpdater(callback);
        updater.refresh();
    }

    /**
     * The comparison is strictly greater: with the last sync at time T, T + 86,400,000 still
     * counts as fresh and one millisecond later is expired.
     */
    public static boolean isAppInfoExpired() {
        long currentTime = System.currentTimeMillis();
        long updateTime = getAppInfoUpdateTimeStamp();

        return (currentTime - updateTime > TIME_PERIOD);
    }

    public static boolean isChannelInfoExpired() {
        long currentTime = System.currentTimeMillis();
        long updateTime = getChannelInfoUpdateTimeStamp();

        return (currentTime - updateTime > TIME_PERIOD);
    }

    private static long getAppInfoUpdateTimeStamp() {
        return SettingStorage.getLongSettings(KEY_APP_INFO_UPDATE_TIME_STAMP);
    }

    public static void setAppInfoUpdateTimeStamp(long timeStamp) {
        SettingStorage.setSettings(KEY_APP_INFO_UPDATE_TIME_STAMP, timeStamp);
    }

    private static long getChannelInfoUpdateTimeStamp() {
        return SettingStorage.getLongSettings(KEY_CHANNEL_INFO_UPDATE_TIME_STAMP);
    }

    public static void setChannelInfoUpdateTimeStamp(long timeStamp) {
        SettingStorage.setSettings(KEY_CHANNEL_INFO_UPDATE_TIME_STAMP, timeStamp);
    }
}
