/*
 * Read-through cache of channel app info over ChannelAppInfoDBOperation, kept in two maps keyed by
 * app id and by package name. Lookups try a map, then the database, and put any hit into both
 * maps; set and remove update both maps and then the database. The app-id lookup also needs the
 * channel id to match, and the package lookup needs the certificate hash to match.
 */
package com.samsung.android.authfw.pass.storage;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.pass.net.message.ChannelAppInfo;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.storage.db.ChannelAppInfoDBOperation;

import java.util.concurrent.ConcurrentHashMap;

public class ChannelAppInfoStorage {
    private static final String TAG = ChannelAppInfoStorage.class.getSimpleName();
    private static final ConcurrentHashMap<String, ChannelAppInfo> mAppInfoMapByAppId = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, ChannelAppInfo> mAppInfoMapByPkgName = new ConcurrentHashMap<>();

    public static synchronized ChannelAppInfo get(String channelId, String appId) {
        ChannelAppInfo channelAppInfo;
        synchronized (ChannelAppInfoStorage.class) {
            // The app-id map keeps one entry per app id, so an entry cached for another channel
            // counts as a miss; the database is then searched with both ids and a hit replaces
            // that entry.
            channelAppInfo = mAppInfoMapByAppId.get(appId);
            if (channelAppInfo == null || !channelAppInfo.getChannelId().equals(channelId)) {
                channelAppInfo = ChannelAppInfoDBOperation.getInstance().searchByAppId(appId, channelId);
                if (channelAppInfo != null) {
                    mAppInfoMapByAppId.put(channelAppInfo.getAppId(), channelAppInfo);
                    mAppInfoMapByPkgName.put(channelAppInfo.getPackageName(), channelAppInfo);
                }
            } else {
                CommonLog.v(TAG, "cached value by app id");
            }
        }
        return channelAppInfo;
    }

    public static synchronized ChannelAppInfo get(String pkgName) {
        ChannelAppInfo channelAppInfo;
        synchronized (ChannelAppInfoStorage.class) {
            channelAppInfo = mAppInfoMapByPkgName.get(pkgName);
            // A cached entry is reused only while its stored hash equals the package's current
            // certificate hash from PackageVerifier; otherwise the database is searched, and a
            // null result leaves the old map entries in place.
            if (channelAppInfo == null || !channelAppInfo.getAppCertHash().equals(PackageVerifier.getAppCertificationHash(pkgName))) {
                channelAppInfo = ChannelAppInfoDBOperation.getInstance().searchByPkgName(pkgName);
                if (channelAppInfo != null) {
                    mAppInfoMapByAppId.put(channelAppInfo.getAppId(), channelAppInfo);
                    mAppInfoMapByPkgName.put(channelAppInfo.getPackageName(), channelAppInfo);
                }
            } else {
                CommonLog.v(TAG, "cached value by pkgName");
            }
        }
        return channelAppInfo;
    }

    public static synchronized boolean isCached(String pkgName) {
        boolean cached;
        synchronized (ChannelAppInfoStorage.class) {
            ChannelAppInfo channelAppInfo = mAppInfoMapByPkgName.get(pkgName);
            // Checks the cache only: true for an entry whose hash matches the current certificate
            // hash, with no database query.
            if (!(channelAppInfo == null || !channelAppInfo.getAppCertHash().equals(PackageVerifier.getAppCertificationHash(pkgName)))) {
                cached = true;
            } else {
                cached = false;
            }
        }
        return cached;
    }

    public static synchronized boolean remove(ChannelAppInfo appInfo) {
        boolean remove;
        synchronized (ChannelAppInfoStorage.class) {
            mAppInfoMapByAppId.remove(appInfo.getAppId());
            mAppInfoMapByPkgName.remove(appInfo.getPackageName());
            // The database row is chosen by app id and channel id; the package name only clears
            // the cache entry.
            remove = ChannelAppInfoDBOperation.getInstance().remove(appInfo.getAppId(), appInfo.getChannelId());
        }
        return remove;
    }

    public static synchronized boolean removeAll() {
        boolean deleteAll;
        synchronized (ChannelAppInfoStorage.class) {
            mAppInfoMapByAppId.clear();
            mAppInfoMapByPkgName.clear();
            // Both maps are cleared before the database delete, so the cache is empty even if
            // deleteAll reports failure.
            deleteAll = ChannelAppInfoDBOperation.getInstance().deleteAll();
        }
        return deleteAll;
    }

    public static synchronized boolean set(ChannelAppInfo appInfo) {
        boolean add;
        synchronized (ChannelAppInfoStorage.class) {
            // The cache takes the new entry before the database add and keeps it whatever add
            // returns.
            mAppInfoMapByAppId.put(appInfo.getAppId(), appInfo);
            mAppInfoMapByPkgName.put(appInfo.getPackageName(), appInfo);
            add = ChannelAppInfoDBOperation.getInstance().add(appInfo);
        }
        return add;
    }
}
