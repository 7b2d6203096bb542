/*
 * Stores and looks up WhiteListAppInfo records in the application info table. Each field is
 * encrypted with StorageCrypto.encryptV1 before writing and decrypted on read. Lookups encrypt the
 * search argument and compare it with the stored column, so a match needs encryptV1 to give the
 * same text for the same input every time. Query results go from the base-class query into
 * getAppInfo, which walks the cursor and hands each row to translateCursorToAppInfo until one
 * converts. One shared instance comes from getInstance, and its public methods synchronize on that
 * instance.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;

public class AppInfoDBOperation extends DatabaseOperation {

    private static final String TAG = AppInfoDBOperation.class.getSimpleName();
    /**
     * Created lazily by getInstance and guarded by the class lock, because getInstance is static
     * synchronized.
     */
    private static AppInfoDBOperation INSTANCE = null;

    private AppInfoDBOperation() {
    }

    /**
     * Returns the first row that converts to a non-null object and skips rows that fail. Returns
     * null for an empty cursor or when no row converts. The cursor is always closed here, so
     * callers must not use it afterwards.
     */
    private synchronized WhiteListAppInfo getAppInfo(Cursor cursor) {
        WhiteListAppInfo appInfo = null;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                appInfo = translateCursorToAppInfo(cursor);
                if (appInfo != null) {
                    break;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return appInfo;
    }

    public synchronized static AppInfoDBOperation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppInfoDBOperation();
        }
        return INSTANCE;
    }

    /**
     * Reads the current row by column name, so the order of columns in the projection does not
     * matter. Returns null if the application id, description or package is empty. Also returns
     * null if any step throws, such as a missing column (index -1), a failed decryption or a
     * timestamp that is not a number.
     */
    private synchronized WhiteListAppInfo translateCursorToAppInfo(Cursor cursor) {
        WhiteListAppInfo appInfo = null;
        try {
            int appIdIdx = cursor.getColumnIndex(AppInfoColumns.APPLICATION_ID);
            int descIdx = cursor.getColumnIndex(AppInfoColumns.DESCRIPTION);
            int pkgIdx = cursor.getColumnIndex(AppInfoColumns.PACKAGE_NAME);
            int certIdx = cursor.getColumnIndex(AppInfoColumns.APP_CERT_HASH);
            int grpIdIdx = cursor.getColumnIndex(AppInfoColumns.APP_GROUP_ID);
            int timeIdx = cursor.getColumnIndex(AppInfoColumns.TIME_STAMP);

            String app_id_str = cursor.getString(appIdIdx);
            String desc_str = cursor.getString(descIdx);
            String pkg_str = cursor.getString(pkgIdx);
            String app_cert_str = cursor.getString(certIdx);
            String app_grp_str = cursor.getString(grpIdIdx);
            String time_str = cursor.getString(timeIdx);

            if ((TextUtils.isEmpty(app_id_str))
                    || (TextUtils.isEmpty(desc_str))
                    || (TextUtils.isEmpty(pkg_str))) {
                CommonLog.w(getTag(), "invalid cursor");
            } else {
                String appId = StorageCrypto.decryptV1(app_id_str);
                String desc = StorageCrypto.decryptV1(desc_str);
                String pkg = StorageCrypto.decryptV1(pkg_str);
                String appCert = StorageCrypto.decryptV1(app_cert_str);
                // Only the group id may be null in the schema, so only it is checked before
                // decrypting.
                String appGrpId = app_grp_str == null ? null : StorageCrypto.decryptV1(app_grp_str);
                // The timestamp round-trips as text: 1500 is written as encryptV1("1500") and
                // comes back here as 1500L.
                long time = Long.parseLong(StorageCrypto.decryptV1(time_str));

                appInfo = WhiteListAppInfo.newBuilder(appId, desc, pkg, appCert, time, false)
                        .setAppGroupId(appGrpId).build();
                CommonLog.v(getTag(), "WhiteListAppInfo{" + appInfo.toString() + "}");
            }
        } catch (Exception e) {
            CommonLog.e(getTag(), "Exception : " + e.getMessage());
        }

        return appInfo;
    }

    /**
     * Writes one row. The table is UNIQUE on application_id with ON CONFLICT REPLACE, so adding a
     * record whose encrypted id already exists replaces the earlier row instead of failing. The
     * result is whatever the base-class insert reports.
     */
    public synchronized boolean add(WhiteListAppInfo appInfo) {
        CommonLog.v(getTag(), "add{" + appInfo + "}");

        String appId = appInfo.getAppId();
        String desc = appInfo.getDescription();
        String pkg = appInfo.getPackageName();
        String cert = appInfo.getAppCertHash();
        String group = appInfo.getAppGroupId();
        String time = String.valueOf(appInfo.getTime());

        String hash_appId = StorageCrypto.encryptV1(appId);
        String hash_desc = StorageCrypto.encryptV1(desc);
        String hash_pkg = StorageCrypto.encryptV1(pkg);
        String hash_cert = StorageCrypto.encryptV1(cert);
        String hashAppGroup = StorageCrypto.encryptV1(group);
        String hash_time = StorageCrypto.encryptV1(time);

        ContentValues cv = new ContentValues();
        cv.put(AppInfoColumns.APPLICATION_ID, hash_appId);
        cv.put(AppInfoColumns.DESCRIPTION, hash_desc);
        cv.put(AppInfoColumns.PACKAGE_NAME, hash_pkg);
        cv.put(AppInfoColumns.APP_CERT_HASH, hash_cert);
        cv.put(AppInfoColumns.APP_GROUP_ID, hashAppGroup);
        cv.put(AppInfoColumns.TIME_STAMP, hash_time);
        return insert(cv);
    }

    @Override
    public String getTableName() {
        return DBHelper.TABLE_APPLICATION_INFO;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Deletes only rows whose application id, package name and cert hash all match after
     * encryption.
     */
    public synchronized boolean remove(String appId, String packageName, String certHash) {
        String whereClause = buildSelection(new String[] { AppInfoColumns.APPLICATION_ID,
                                AppInfoColumns.PACKAGE_NAME, AppInfoColumns.APP_CERT_HASH});
        String[] whereArgs = new String[] {StorageCrypto.encryptV1(appId), StorageCrypto.encryptV1(packageName), StorageCrypto.encryptV1(certHash)};

        return delete(whereClause, whereArgs);
    }

    /**
     * Returns null when the table check fails, when the query gives no cursor, or when no matching
     * row converts.
     */
    public synchronized WhiteListAppInfo searchByAppId(String appId) {

        Cursor cursor = null;
        WhiteListAppInfo appInfo = null;
        if (isTableNull()){
            CommonLog.e(getTag(), getTableName() + " is null");
            return null;
        }
        String whereClause = buildSelection(new String[] { AppInfoColumns.APPLICATION_ID });
        String[] whereArgs = new String[] { StorageCrypto.encryptV1(appId) };
        cursor = query(whereClause, whereArgs);
        if (cursor == null) {
            CommonLog.e(getTag(), "cursor is null");
            return null;
        }

        appInfo = getAppInfo(cursor);

        return appInfo;
    }

    /**
     * Package name is not unique in the schema, so several rows may match. The first one that
     * converts, in cursor order, is returned.
     */
    public synchronized WhiteListAppInfo searchByPkgName(String pkgName) {

        Cursor cursor = null;
        WhiteListAppInfo appInfo = null;
        if (isTableNull()){
            CommonLog.e(getTag(), getTableName() + " is null");
            return null;
        }
        String whereClause = buildSelection(new String[] { AppInfoColumns.PACKAGE_NAME });
        String[] whereArgs = new String[] { StorageCrypto.encryptV1(pkgName) };
        cursor = query(whereClause, whereArgs);
        if (cursor == null) {
            CommonLog.e(getTag(), "cursor is null");
            return null;
        }

        appInfo = getAppInfo(cursor);
        return appInfo;
    }

    /**
     * Returns a new array on each call, listing the data columns without _id or the reserved
     * columns.
     */
    @Override
    public String[] getColumns() {
        return new String[] {
                AppInfoColumns.APPLICATION_ID,
                AppInfoColumns.DESCRIPTION,
                AppInfoColumns.PACKAGE_NAME,
                AppInfoColumns.APP_CERT_HASH,
                AppInfoColumns.APP_GROUP_ID,
                AppInfoColumns.TIME_STAMP };
    }

    @Override
    public String getIdString() {
        return AppInfoColumns._ID;
    }
}
