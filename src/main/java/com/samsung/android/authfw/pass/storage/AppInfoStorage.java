/*
 * Read-through cache of whitelisted app info over AppInfoDBOperation, indexed twice in memory: by
 * app id and by package name. Lookups try a map first and fall back to the database, putting a hit
 * into both maps; set and remove change both maps and then the database. Every method is static
 * synchronized on the class, so the two maps change together.
 */
package com.samsung.android.authfw.pass.storage;

import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.storage.db.AppInfoDBOperation;

import java.util.concurrent.ConcurrentHashMap;

public class AppInfoStorage {
    private static final String TAG = AppInfoStorage.class.getSimpleName();
    /**
     * Both maps hold the same objects; every put goes into both, so either lookup finds an entry
     * loaded through the other.
     */
    private static final ConcurrentHashMap<String, WhiteListAppInfo> mAppInfoMapByAppId = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, WhiteListAppInfo> mAppInfoMapByPkgName = new ConcurrentHashMap<>();

    public static synchronized WhiteListAppInfo get(String appId) {
        WhiteListAppInfo whiteListAppInfo;
        synchronized (AppInfoStorage.class) {
            // A null or empty appId returns null without touching the cache or the database.
            if (TextUtils.isEmpty(appId)) {
                whiteListAppInfo = null;
            } else {
                whiteListAppInfo = mAppInfoMapByAppId.get(appId);
                if (whiteListAppInfo != null) {
                    CommonLog.v(TAG, "cached value by app id");
                } else {
                    // A database miss is not cached, so each later call for an unknown appId
                    // queries the database again.
                    whiteListAppInfo = AppInfoDBOperation.getInstance().searchByAppId(appId);
                    if (whiteListAppInfo != null) {
                        mAppInfoMapByAppId.put(whiteListAppInfo.getAppId(), whiteListAppInfo);
                        mAppInfoMapByPkgName.put(whiteListAppInfo.getPackageName(), whiteListAppInfo);
                    }
                }
            }
        }
        return whiteListAppInfo;
    }

    public static synchronized WhiteListAppInfo getByPkgName(String pkgName) {
        WhiteListAppInfo whiteListAppInfo;
        synchronized (AppInfoStorage.class) {
            whiteListAppInfo = mAppInfoMapByPkgName.get(pkgName);
            // A cached entry counts only while its stored certificate hash equals the one
            // PackageVerifier reports for the package now; otherwise the database is searched and
            // a non-null result overwrites both map entries. There is no empty check here, and a
            // null pkgName makes ConcurrentHashMap.get throw NullPointerException.
            if (whiteListAppInfo == null || !whiteListAppInfo.getAppCertHash().equals(PackageVerifier.getAppCertificationHash(pkgName))) {
                whiteListAppInfo = AppInfoDBOperation.getInstance().searchByPkgName(pkgName);
                if (whiteListAppInfo != null) {
                    mAppInfoMapByAppId.put(whiteListAppInfo.getAppId(), whiteListAppInfo);
                    mAppInfoMapByPkgName.put(whiteListAppInfo.getPackageName(), whiteListAppInfo);
                }
            } else {
                CommonLog.v(TAG, "cached value by pkgName");
            }
        }
        return whiteListAppInfo;
    }

    public static synchronized boolean isCached(String pkgName) {
        boolean cached;
        synchronized (AppInfoStorage.class) {
            WhiteListAppInfo whiteListAppInfo = mAppInfoMapByPkgName.get(pkgName);
            // Same test as getByPkgName but with no database fallback: true only for a cached
            // entry whose hash matches the current certificate hash.
            if (!(whiteListAppInfo == null || !whiteListAppInfo.getAppCertHash().equals(PackageVerifier.getAppCertificationHash(pkgName)))) {
                cached = true;
            } else {
                cached = false;
            }
        }
        return cached;
    }

    public static synchronized boolean remove(WhiteListAppInfo appInfo) {
        boolean remove;
        synchronized (AppInfoStorage.class) {
            // Both cache entries are dropped first; the database row is then matched by app id,
            // package name and hash, and only the database result is returned.
            mAppInfoMapByAppId.remove(appInfo.getAppId());
            mAppInfoMapByPkgName.remove(appInfo.getPackageName());
            remove = AppInfoDBOperation.getInstance().remove(appInfo.getAppId(), appInfo.getPackageName(), appInfo.getAppCertHash());
        }
        return remove;
    }

    public static synchronized boolean removeAll() {
        boolean deleteAll;
        synchronized (AppInfoStorage.class) {
            mAppInfoMapByAppId.clear();
            mAppInfoMapByPkgName.clear();
            deleteAll = AppInfoDBOperation.getInstance().deleteAll();
        }
        return deleteAll;
    }

    public static synchronized boolean set(WhiteListAppInfo appInfo) {
        boolean add;
        synchronized (AppInfoStorage.class) {
            // The cache is updated before the database write and keeps the new entry even when add
            // returns false.
            mAppInfoMapByAppId.put(appInfo.getAppId(), appInfo);
            mAppInfoMapByPkgName.put(appInfo.getPackageName(), appInfo);
            add = AppInfoDBOperation.getInstance().add(appInfo);
        }
        return add;
    }
}
