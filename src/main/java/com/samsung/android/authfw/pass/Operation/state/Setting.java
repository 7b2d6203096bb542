/*
 * Stores the server URL in settings and keeps the last value set in memory, so reads after
 * setServerUrl skip storage.
 */
package com.samsung.android.authfw.pass.Operation.state;

import com.samsung.android.authfw.pass.Helper.StorageHelper;

public class Setting {
    public static final String KEY_SERVER_URL = "server_url";
    private static final String TAG = Setting.class.getSimpleName();
    private static String mCachedUri = null;

    public static String getServerUrl() {
        if (mCachedUri != null) {
            return mCachedUri;
        }
        // Until setServerUrl runs, every call reads storage again, because the value read is not
        // cached.
        return StorageHelper.getStringSettings(KEY_SERVER_URL);
    }

    public static void setServerUrl(String url) {
        mCachedUri = url;
        StorageHelper.setSettings(KEY_SERVER_URL, url);
    }
}
