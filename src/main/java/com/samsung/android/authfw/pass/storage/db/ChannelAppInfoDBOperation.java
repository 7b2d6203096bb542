/*
 * Persists ChannelAppInfo records, which tie an application to a channel, in the channel app
 * table. Every field is encrypted with StorageCrypto.encryptV1 on write and decrypted on read.
 * Lookups encrypt their arguments and compare them with stored values, so a match needs encryptV1
 * to give the same output for the same input. A query cursor goes to getAppInfo, which tries rows
 * in order through translateCursorToAppInfo and then closes the cursor. One shared instance comes
 * from getInstance, and its public methods synchronize on it.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.net.message.ChannelAppInfo;

public class ChannelAppInfoDBOperation extends DatabaseOperation {

    private static final String TAG = ChannelAppInfoDBOperation.class.getSimpleName();
    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static ChannelAppInfoDBOperation INSTANCE = null;

    private ChannelAppInfoDBOperation() {}

    /**
     * Returns the first row that converts and skips rows that yield null. Returns null for an
     * empty cursor or when no row converts. The cursor is closed in every case, so the caller must
     * not reuse it.
     */
    private synchronized ChannelAppInfo getAppInfo(Cursor cursor) {
        ChannelAppInfo appInfo = null;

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

    public synchronized static ChannelAppInfoDBOperation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChannelAppInfoDBOperation();
        }
        return INSTANCE;
    }

    /**
     * Looks columns up by name, so column order in the cursor does not matter. Yields null when
     * the application id, description or package is empty. Also yields null when any step throws,
     * for example a column missing from the projection (index -1), a decryption failure or a
     * timestamp that is not numeric; the exception is logged and swallowed.
     */
    private synchronized ChannelAppInfo translateCursorToAppInfo(Cursor cursor) {
        ChannelAppInfo appInfo = null;

        try {

            int appIdIdx = cursor.getColumnIndex(ChannelAppInfoColumns.APPLICATION_ID);
            int descIdx = cursor.getColumnIndex(ChannelAppInfoColumns.DESCRIPTION);
            int pkgIdx = cursor.getColumnIndex(ChannelAppInfoColumns.PACKAGE_NAME);
            int certIdx = cursor.getColumnIndex(ChannelAppInfoColumns.APP_CERT_HASH);
            int grpIdIdx = cursor.getColumnIndex(ChannelAppInfoColumns.APP_GROUP_ID);
            int channelIdIdx = cursor.getColumnIndex(ChannelAppInfoColumns.CHANNEL_ID);
            int timeIdx = cursor.getColumnIndex(ChannelAppInfoColumns.TIME_STAMP);

            String app_id_str = cursor.getString(appIdIdx);
            String desc_str = cursor.getString(descIdx);
            String pkg_str = cursor.getString(pkgIdx);
            String app_cert_str = cursor.getString(certIdx);
            String app_grp_str = cursor.getString(grpIdIdx);
            String channel_id_str = cursor.getString(channelIdIdx);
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
                // The group id is nullable in the schema, so a null is passed through without
                // decrypting.
                String appGrpId = app_grp_str == null ? null
                        : StorageCrypto.decryptV1(app_grp_str);
                String channelId = StorageCrypto.decryptV1(channel_id_str);
                // Timestamps are stored as encrypted decimal text: 1500 is written as
                // encryptV1("1500") and parsed back here to 1500L.
                long time = Long.parseLong(StorageCrypto.decryptV1(time_str));

                appInfo = ChannelAppInfo.newBuilder(appId, desc, pkg, appCert, appGrpId, channelId,
                        time, false).build();
                CommonLog.v(getTag(), "ChannelAppInfo{" + appInfo.toString() + "}");
            }
        } catch (Exception e) {
            CommonLog.e(getTag(), "Exception : " + e.getMessage());
        }


        return appInfo;
    }

    /**
     * Inserts one encrypted row. The table is UNIQUE on (application_id, channel_id) with ON
     * CONFLICT REPLACE, so a record with the same encrypted pair replaces the old row. Returns
     * what the base-class insert reports.
     */
    public synchronized boolean add(ChannelAppInfo appInfo) {
        CommonLog.v(getTag(), "add{" + appInfo + "}");

        String appId = appInfo.getAppId();
        String desc = appInfo.getDesc();
        String pkg = appInfo.getPackageName();
        String cert = appInfo.getAppCertHash();
        String group = appInfo.getAppGroupId();
        String channel = appInfo.getChannelId();
        String time = String.valueOf(appInfo.getTime());

        String hash_appId = StorageCrypto.encryptV1(appId);
        String hash_desc = StorageCrypto.encryptV1(desc);
        String hash_pkg = StorageCrypto.encryptV1(pkg);
        String hash_cert = StorageCrypto.encryptV1(cert);
        String hashAppGroup = StorageCrypto.encryptV1(group);
        String hashChannel = StorageCrypto.encryptV1(channel);
        String hash_time = StorageCrypto.encryptV1(time);

        ContentValues cv = new ContentValues();
        cv.put(ChannelAppInfoColumns.APPLICATION_ID, hash_appId);
        cv.put(ChannelAppInfoColumns.DESCRIPTION, hash_desc);
        cv.put(ChannelAppInfoColumns.PACKAGE_NAME, hash_pkg);
        cv.put(ChannelAppInfoColumns.APP_CERT_HASH, hash_cert);
        cv.put(ChannelAppInfoColumns.APP_GROUP_ID, hashAppGroup);
        cv.put(ChannelAppInfoColumns.CHANNEL_ID, hashChannel);
        cv.put(ChannelAppInfoColumns.TIME_STAMP, hash_time);
        return insert(cv);
    }

    @Override
    public String getTableName() {
        return DBHelper.TABLE_CHANNEL_APP_INFO;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Deletes rows that match both the encrypted application id and the encrypted channel id; by
     * the UNIQUE constraint, that is at most one row.
     */
    public synchronized boolean remove(String appId, String channelId) {
        String whereClause = buildSelection(new String[] { ChannelAppInfoColumns.APPLICATION_ID,
                ChannelAppInfoColumns.CHANNEL_ID});
        String[] whereArgs = new String[] {StorageCrypto.encryptV1(appId), StorageCrypto.encryptV1(channelId)};

        return delete(whereClause, whereArgs);
    }

    /**
     * Finds the row for one application in one channel. Returns null when the table check fails,
     * when the query returns no cursor, or when no matching row converts.
     */
    public synchronized ChannelAppInfo searchByAppId(String appId, String channel) {

        Cursor cursor = null;
        ChannelAppInfo appInfo = null;
        if (isTableNull()){
            CommonLog.e(getTag(), getTableName() + " is null");
            return null;
        }
        String whereClause = buildSelection(new String[] { ChannelAppInfoColumns.APPLICATION_ID, ChannelAppInfoColumns.CHANNEL_ID });
        String[] whereArgs = new String[] { StorageCrypto.encryptV1(appId), StorageCrypto.encryptV1(channel) };
        cursor = query(whereClause, whereArgs);
        if (cursor == null) {
            CommonLog.e(getTag(), "cursor is null");
            return null;
        }

        appInfo = getAppInfo(cursor);

        return appInfo;
    }

    /**
     * Package name is not unique here, so one package may match rows in several channels. Only the
     * first row that converts, in cursor order, is returned.
     */
    public synchronized ChannelAppInfo searchByPkgName(String pkgName) {

        Cursor cursor = null;
        ChannelAppInfo appInfo = null;
        if (isTableNull()){
            CommonLog.e(getTag(), getTableName() + " is null");
            return null;
        }
        String whereClause = buildSelection(new String[] { ChannelAppInfoColumns.PACKAGE_NAME });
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
     * Lists the data columns in a new array on each call, leaving out _id and the reserved
     * columns.
     */
    @Override
    public String[] getColumns() {
        return new String[] {
                ChannelAppInfoColumns.APPLICATION_ID,
                ChannelAppInfoColumns.DESCRIPTION,
                ChannelAppInfoColumns.PACKAGE_NAME,
                ChannelAppInfoColumns.APP_CERT_HASH,
                ChannelAppInfoColumns.APP_GROUP_ID,
                ChannelAppInfoColumns.CHANNEL_ID,
                ChannelAppInfoColumns.TIME_STAMP };
    }

    @Override
    public String getIdString() {
        return ChannelAppInfoColumns._ID;
    }
}
