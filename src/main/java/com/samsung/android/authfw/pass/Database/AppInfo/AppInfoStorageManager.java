/*
 * Reads and writes allowed-application records in tableApplicationInfo through the shared
 * DataBaseHelper, with one lazily created instance whose public methods are synchronized. On its
 * normal path each call opens the database from the helper, runs one statement and closes the
 * helper before returning. Key values pass through EncryptHelper.encrypt both when stored and when
 * used as selection arguments, so SQL equality finds a row only when encrypting the same plain
 * text reproduces the stored text. Rows read back are decrypted, and the multi-row lookups compare
 * the decrypted values again in plain text.
 */
package com.samsung.android.authfw.pass.Database.AppInfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Database.DataBaseHelper;
import com.samsung.android.authfw.pass.Helper.EncryptHelper;
import com.samsung.android.authfw.pass.Networks.Message.WhiteListAppInfo;

/**
 * Application Information database manager
 */
public class AppInfoStorageManager {

    private static final String TAG = AppInfoStorageManager.class.getSimpleName();

    private SQLiteDatabase mDataBase;
    private DataBaseHelper mDataBaseHelper = DataBaseHelper.getInstance();
    private static AppInfoStorageManager INSTANCE = null;

    /**
     * Lazily creates the single instance; the static synchronized lock stops two first callers
     * from each creating a manager.
     */
    public synchronized static AppInfoStorageManager getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new AppInfoStorageManager();
        }

        return INSTANCE;
    }

    /**
     * Removes every row with a null WHERE clause; an already empty table gives a delete count of 0
     * and so returns false.
     */
    public synchronized boolean deleteAll() {
        PSLog.w(TAG, "aida");

        mDataBase = DataBaseHelper.getInstance().open();
        int deleteCount = mDataBase.delete("tableApplicationInfo", null, null);

        mDataBaseHelper.close();

        return (deleteCount > 0);
    }

    /**
     * Deletes rows matching all three of application id, package name and certificate hash, each
     * encrypted before comparison. A null record or any of those three fields being null returns
     * false before the database is opened, and no matching row also returns false. Description,
     * group id and timestamp play no part in the match.
     */
    public synchronized boolean deleteAppInfo(WhiteListAppInfo wlAppInfo) {
        PSLog.w(TAG, "dai");

        if (wlAppInfo == null || wlAppInfo.getAppId() == null ||
            wlAppInfo.getPackageName() == null || wlAppInfo.getAppCertHash() == null) {
            PSLog.e(TAG, "App Info is wrong");
            return false;
        }

        PSLog.v(TAG, "Delete appInfo - " + wlAppInfo.toString());

        mDataBase = mDataBaseHelper.open();

        // buildSelection receives the columns in the same order as selectionArgs below; the two
        // arrays must stay aligned position by position.
        String columnList[] = new String[3];
        columnList[0] = AppInfoColumns.APPLICATION_ID;
        columnList[1] = AppInfoColumns.PACKAGE_NAME;
        columnList[2] = AppInfoColumns.APP_CERT_HASH;

        String selection = mDataBaseHelper.buildSelection(columnList);
        if (selection == null) {
            PSLog.e(TAG, "selectionString is null");
            return false;
        }

        PSLog.v(TAG, "selection string is [" + selection + "]");

        String selectionArgs[] = new String[3];
        selectionArgs[0] = EncryptHelper.encrypt(wlAppInfo.getAppId());
        selectionArgs[1] = EncryptHelper.encrypt(wlAppInfo.getPackageName());
        selectionArgs[2] = EncryptHelper.encrypt(wlAppInfo.getAppCertHash());

        int deleteCount = mDataBase.delete("tableApplicationInfo", selection, selectionArgs);

        mDataBaseHelper.close();

        if (deleteCount <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Looks up one record by application id. Because application_id is UNIQUE, at most one row can
     * match; that row is decrypted into a WhiteListAppInfo, and null is returned when none
     * matches. Unlike getMatchedAppInfo, the decrypted id is not compared again with the argument.
     */
    public synchronized WhiteListAppInfo getApplicationInfo(String applicationId) {
        String selection = mDataBaseHelper.buildSelection(new String[]{AppInfoColumns.APPLICATION_ID});

        String[] selectionArgs = new String[1];
        selectionArgs[0] = EncryptHelper.encrypt(applicationId);

        WhiteListAppInfo wlAppInfo = null;

        mDataBase = mDataBaseHelper.open();

        if (SQLiteDatabase.findEditTable("tableApplicationInfo") == null) {
            PSLog.w(TAG, "database is null");
            return wlAppInfo;
        }

        Cursor cursor = mDataBase.query("tableApplicationInfo",
                new String[] {
                        AppInfoColumns.APPLICATION_ID,
                        AppInfoColumns.DESCRIPTION,
                        AppInfoColumns.PACKAGE_NAME,
                        AppInfoColumns.APP_CERT_HASH,
                        AppInfoColumns.APP_GROUP_ID,
                        AppInfoColumns.TIME_STAMP
                }, selection, selectionArgs, null, null, null);

        if (cursor == null) {
            PSLog.e(TAG, "cursor is null");
            return wlAppInfo;
        }

        if (cursor.getCount() > 0) {     // Data exists

            cursor.moveToFirst();

            String appId = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(AppInfoColumns.APPLICATION_ID)));
            String desc = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(AppInfoColumns.DESCRIPTION)));
            String pkgName = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(AppInfoColumns.PACKAGE_NAME)));
            String appCertHash = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(AppInfoColumns.APP_CERT_HASH)));
            String appGroupId = cursor.getString(cursor.getColumnIndex(AppInfoColumns.APP_GROUP_ID));
            if (appGroupId != null) {   // Care the group id could be null
                appGroupId = EncryptHelper.decrypt(appGroupId);
            }
            // The stored time text is decrypted and turned into a long by decryptLong, which is
            // also passed 0L.
            long timeString = EncryptHelper.decryptLong(cursor.getString(cursor.getColumnIndex(AppInfoColumns.TIME_STAMP)), 0L);

            PSLog.v(TAG, "appId = " + appId + ", desc = " + desc + ", pkgName = " + pkgName + ", appCertHash = " + appCertHash + ", appGroupId = " + appGroupId + ", timeString = " + timeString);

            wlAppInfo = (WhiteListAppInfo)WhiteListAppInfo.newBuilder(appId, desc, pkgName, appCertHash, timeString, false).setAppGroupId(appGroupId).build();

        } else {
            wlAppInfo = null;
        }

        cursor.close();

        mDataBaseHelper.close();

        return wlAppInfo;
    }

    /**
     * Finds the record stored for a package name and certificate hash pair; a null hash returns
     * null before the database is opened. SQL narrows the rows by the encrypted pair, then each
     * row is decrypted and both values are compared again in plain text. The first row where both
     * match is built and returned, and null is returned when none does.
     */
    public synchronized WhiteListAppInfo getMatchedAppInfo(String packageName, String appCertHash) {
        WhiteListAppInfo wlAppInfo = null;

        if (appCertHash == null) {
            PSLog.e(TAG, "appCert is null");
            return null;
        }

        String columnList[] = new String[2];
        columnList[0] = AppInfoColumns.PACKAGE_NAME;
        columnList[1] = AppInfoColumns.APP_CERT_HASH;

        String selection = mDataBaseHelper.buildSelection(columnList);

        String[] selectionArgs = new String[2];
        selectionArgs[0] = EncryptHelper.encrypt(packageName);
        selectionArgs[1] = EncryptHelper.encrypt(appCertHash);

        mDataBase = mDataBaseHelper.open();

        Cursor cursor = mDataBase.query("tableApplicationInfo",
                new String[] {
                        AppInfoColumns.APPLICATION_ID,
                        AppInfoColumns.DESCRIPTION,
                        AppInfoColumns.PACKAGE_NAME,
                        AppInfoColumns.APP_CERT_HASH,
                        AppInfoColumns.APP_GROUP_ID,
                        AppInfoColumns.TIME_STAMP
                }, selection, selectionArgs, null, null, null);

        if (cursor == null) {
            PSLog.e(TAG, "cursor is null");
            return wlAppInfo;
        }

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            // Example: for package "a.b" and hash "h1", a row whose decrypted hash is "h1" but
            // whose package is "a.c" is skipped and the loop moves to the next row.
            do {
                String appId = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(AppInfoColumns.APPLICATION_ID)));
                String desc = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(AppInfoColumns.DESCRIPTION)));
                String pkgName = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(AppInfoColumns.PACKAGE_NAME)));
                String storedCertHash = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(AppInfoColumns.APP_CERT_HASH)));
                String appGroupId = cursor.getString(cursor.getColumnIndex(AppInfoColumns.APP_GROUP_ID));
                if (appGroupId != null) {   // Care the group id could be null
                    appGroupId = EncryptHelper.decrypt(appGroupId);
                }
                long timeString = EncryptHelper.decryptLong(cursor.getString(cursor.getColumnIndex(AppInfoColumns.TIME_STAMP)), 0L);

                if (appCertHash.equals(storedCertHash)) { // check hash value
                    if (packageName.equals(pkgName)) {  // package name check
                        PSLog.v(TAG, "appId = " + appId + ", desc = " + desc + ", pkgName = " + pkgName + ", appCertHash = " + storedCertHash + ", appGroupId = " + appGroupId + ", timeString = " + timeString);

                        wlAppInfo = (WhiteListAppInfo)WhiteListAppInfo.newBuilder(appId, desc, pkgName, storedCertHash, timeString, false).setAppGroupId(appGroupId).build();

                        // Stops at the first full match, so any later matching rows are ignored.
                        break;
                    }
                }

            } while(cursor.moveToNext());
        }

        cursor.close();

        mDataBaseHelper.close();

        return wlAppInfo;
    }

    /**
     * Returns true only when some row's decrypted app_cert_hash equals appCertHash exactly. A null
     * argument gives false without opening the database.
     */
    public synchronized boolean isExistAppInfo(String appCertHash) {

        if (appCertHash == null) {
            PSLog.e(TAG, "appCert is null");
            return false;
        }

        boolean exist = false;

        String columnList[] = new String[1];
        columnList[0] = AppInfoColumns.APP_CERT_HASH;

        String selection = mDataBaseHelper.buildSelection(columnList);

        String[] selectionArgs = new String[1];
        selectionArgs[0] = EncryptHelper.encrypt(appCertHash);

        mDataBase = mDataBaseHelper.open();

        // Only the hash column is fetched, since nothing else in the row is needed for the yes or
        // no answer.
        Cursor cursor = mDataBase.query("tableApplicationInfo",
                new String[] {
                        AppInfoColumns.APP_CERT_HASH
                }, selection, selectionArgs, null, null, null);

        if (cursor == null) {
            PSLog.e(TAG, "cursor is null");
            return exist;
        }

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {
                if (appCertHash.equals(EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(AppInfoColumns.APP_CERT_HASH))))) {
                    exist = true;
                    break;
                }

            } while(cursor.moveToNext());
        }

        cursor.close();

        mDataBaseHelper.close();

        return exist;
    }

    /**
     * Replaces the record for an application: deleteAppInfo first removes a row with the same id,
     * package and hash, then a new row is inserted. A row sharing only the application id is still
     * replaced through the table's ON CONFLICT REPLACE rule. Returns true when insert gives a row
     * id of 0 or more; SQLiteDatabase.insert returns -1 on failure.
     */
    public synchronized boolean storeAppInfo(WhiteListAppInfo wlAppInfo) {
        // deleteAppInfo opens and closes the helper itself before this method reopens it; the
        // nested call works because both are synchronized on this instance and Java monitors are
        // reentrant.
        deleteAppInfo(wlAppInfo);

        ContentValues initialValues = new ContentValues();
        initialValues.put(AppInfoColumns.APPLICATION_ID, EncryptHelper.encrypt(wlAppInfo.getAppId()));
        initialValues.put(AppInfoColumns.DESCRIPTION, EncryptHelper.encrypt(wlAppInfo.getDescription()));
        initialValues.put(AppInfoColumns.PACKAGE_NAME, EncryptHelper.encrypt(wlAppInfo.getPackageName()));
        initialValues.put(AppInfoColumns.APP_CERT_HASH, EncryptHelper.encrypt(wlAppInfo.getAppCertHash()));
        initialValues.put(AppInfoColumns.APP_GROUP_ID, wlAppInfo.getAppGroupId() != null ?
                EncryptHelper.encrypt(wlAppInfo.getAppGroupId()) : null);
        // The time is encrypted like the other fields; the lookups above read it back through
        // EncryptHelper.decryptLong.
        initialValues.put(AppInfoColumns.TIME_STAMP, EncryptHelper.encrypt(wlAppInfo.getTime()));
        // The reserved columns get the four-letter text "null", not an SQL NULL, so reading one
        // back yields that string.
        initialValues.put(AppInfoColumns.RESERVED_1, "null");
        initialValues.put(AppInfoColumns.RESERVED_2, "null");
        initialValues.put(AppInfoColumns.RESERVED_3, "null");
        initialValues.put(AppInfoColumns.RESERVED_4, "null");
        initialValues.put(AppInfoColumns.RESERVED_5, "null");

        mDataBase = mDataBaseHelper.open();

        long rowId = mDataBase.insert("tableApplicationInfo", null, initialValues);

        if (0 > rowId) {
            PSLog.e(TAG, "storeToken error");
        }

        mDataBaseHelper.close();

        return (0 <= rowId);
    }
}
