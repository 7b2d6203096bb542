/*
 * Stores, finds and removes whitelisted application records in the application table. Each field
 * is encrypted with StorageCrypto before it reaches SQLite and decrypted on the way out. Methods
 * open the shared connection through DBHelper and close it when done on their normal path. Every
 * public method is synchronized on the one lazily created instance, so calls here run one at a
 * time. Rows are matched by comparing encrypted values, so a lookup finds a row only if encrypting
 * the same input yields the same stored text.
 */
package com.samsung.android.authfw.pass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;

import java.util.ArrayList;
import java.util.List;

class AppInfoDBOperation implements DBOperation {
    /**
     * Created on the first getInstance call, which is synchronized so that two threads cannot
     * build two copies.
     */
    private static AppInfoDBOperation INSTANCE = null;
    private static final String TAG = AppInfoDBOperation.class.getSimpleName();

    public static synchronized AppInfoDBOperation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppInfoDBOperation();
        }
        return INSTANCE;
    }

    /**
     * Casts data to WhiteListAppInfo and returns false if it is another type, then writes one row.
     * Because application_id is unique with REPLACE, inserting a known app id overwrites its row.
     */
    public synchronized boolean insert(Context context, Object data) {
        boolean result = false;
        PSLog.v(TAG, "insert()");
        WhiteListAppInfo appInfo;
        try {
            appInfo = (WhiteListAppInfo) data;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "ClassCastException");
            return result;
        }
        PSLog.v(TAG, "appInfo = " + appInfo);
        ContentValues initialValues = new ContentValues();
        initialValues.put(AppInfoColumns.APPLICATION_ID, StorageCrypto.encrypt(context, appInfo.getAppId()));
        initialValues.put(AppInfoColumns.DESCRIPTION, StorageCrypto.encrypt(context, appInfo.getDescription()));
        initialValues.put(AppInfoColumns.PACKAGE_NAME, StorageCrypto.encrypt(context, appInfo.getPackageName()));
        initialValues.put(AppInfoColumns.APP_CERT_HASH, StorageCrypto.encrypt(context, appInfo.getAppCertHash()));
        // A null group id is stored as SQL NULL rather than encrypted, and search decrypts this
        // column only when it is non-null.
        initialValues.put(AppInfoColumns.APP_GROUP_ID, appInfo.getAppGroupId() != null ? StorageCrypto.encrypt(context, appInfo.getAppGroupId()) : null);
        initialValues.put(AppInfoColumns.TIME_STAMP, StorageCrypto.encrypt(context, appInfo.getTime()));
        // Reserved columns get the literal text "null", not SQL NULL.
        initialValues.put(AppInfoColumns.RESERVED_1, "null");
        initialValues.put(AppInfoColumns.RESERVED_2, "null");
        initialValues.put(AppInfoColumns.RESERVED_3, "null");
        initialValues.put(AppInfoColumns.RESERVED_4, "null");
        initialValues.put(AppInfoColumns.RESERVED_5, "null");
        // SQLiteDatabase.insert returns -1 on failure, so a negative id makes the method return
        // false; the connection is closed either way.
        long id = DBHelper.getInstance(context).open().insert(DBHelper.TABLE_APPLICATION_INFO, null, initialValues);
        if (id < 0) {
            PSLog.e(TAG, "insert error");
        }
        DBHelper.getInstance(context).close();
        if (id >= 0) {
            result = true;
        }
        return result;
    }

    /**
     * Always throws, so this cannot be used to dump the table.
     */
    public synchronized void printAll(Context context) {
        PSLog.v(TAG, "printAll()");
        throw new IllegalStateException("not allowed");
    }

    /**
     * Never changes anything and always reports false; insert's REPLACE conflict rule is the path
     * that overwrites a row.
     */
    public synchronized boolean update(Context context, Object newData) {
        return false;
    }

    /**
     * Requires a WhiteListAppInfo that passes validate(); a wrong type or a failed validation
     * returns false before the database is opened. A row must match app id, package name and
     * certificate hash together, and true means at least one row was removed.
     */
    public synchronized boolean delete(Context context, Object searchData) {
        boolean deleted = true;
        WhiteListAppInfo searchInfo;
        try {
            searchInfo = (WhiteListAppInfo) searchData;
            searchInfo.validate();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception");
            return false;
        }
        PSLog.v(TAG, "searchInfo = " + searchInfo);
        SQLiteDatabase db = DBHelper.getInstance(context).open();
        int deleteCount = db.delete(DBHelper.TABLE_APPLICATION_INFO, DBHelper.getInstance(context).buildSelection(new String[]{AppInfoColumns.APPLICATION_ID, AppInfoColumns.PACKAGE_NAME, AppInfoColumns.APP_CERT_HASH}), new String[]{StorageCrypto.encrypt(context, searchInfo.getAppId()), StorageCrypto.encrypt(context, searchInfo.getPackageName()), StorageCrypto.encrypt(context, searchInfo.getAppCertHash())});
        DBHelper.getInstance(context).close();
        if (deleteCount <= 0) {
            deleted = false;
        }
        return deleted;
    }

    /**
     * Removes every row and closes the returned handle directly rather than through
     * DBHelper.close. The next DBHelper.open still reopens it, because open checks isOpen. The
     * result is true only if some row existed.
     */
    public synchronized boolean deleteAll(Context context) {
        PSLog.w(TAG, "aida");
        SQLiteDatabase db = DBHelper.getInstance(context).open();
        int deleteCount = db.delete(DBHelper.TABLE_APPLICATION_INFO, null, null);
        db.close();
        return deleteCount > 0;
    }

    /**
     * Returns decrypted, validated records. The list is empty when the argument is not a
     * WhiteListAppInfo, when no usable lookup key is given, or when nothing matches.
     */
    public synchronized List<Object> search(Context context, Object searchObj) {
        String selection;
        String[] selectionArgs;
        PSLog.v(TAG, "search()");
        List<Object> resultList = new ArrayList();
        WhiteListAppInfo searchInfo;
        try {
            searchInfo = (WhiteListAppInfo) searchObj;
        } catch (Exception e) {
            PSLog.e(TAG, "Exception");
            return resultList;
        }
        PSLog.v(TAG, "Search appInfo = " + searchInfo);
        // Search by application id if present, otherwise by package name and certificate hash
        if (!searchInfo.getAppId().isEmpty()) {
            selection = DBHelper.getInstance(context).buildSelection(new String[]{AppInfoColumns.APPLICATION_ID});
            selectionArgs = new String[]{StorageCrypto.encrypt(context, searchInfo.getAppId())};
        } else if (searchInfo.getPackageName().isEmpty() || searchInfo.getAppCertHash().isEmpty()) {
            // With no app id, both package name and certificate hash are needed to build a
            // selection; if either is empty, an empty list is returned without touching the
            // database.
            PSLog.e(TAG, "searchInfo is invalid");
            return resultList;
        } else {
            selection = DBHelper.getInstance(context).buildSelection(new String[]{AppInfoColumns.PACKAGE_NAME, AppInfoColumns.APP_CERT_HASH});
            selectionArgs = new String[]{StorageCrypto.encrypt(context, searchInfo.getPackageName()), StorageCrypto.encrypt(context, searchInfo.getAppCertHash())};
        }
        SQLiteDatabase db = DBHelper.getInstance(context).open();
        if (SQLiteDatabase.findEditTable(DBHelper.TABLE_APPLICATION_INFO) == null) {
            PSLog.w(TAG, "database is null");
        } else {
            Cursor cursor = db.query(DBHelper.TABLE_APPLICATION_INFO, new String[]{AppInfoColumns.APPLICATION_ID, AppInfoColumns.DESCRIPTION, AppInfoColumns.PACKAGE_NAME, AppInfoColumns.APP_CERT_HASH, AppInfoColumns.APP_GROUP_ID, AppInfoColumns.TIME_STAMP}, selection, selectionArgs, null, null, null);
            if (cursor == null) {
                PSLog.e(TAG, "cursor is null");
            } else {
                // getCount is checked before moveToFirst so an empty cursor skips the loop; the
                // do-while then visits each row once.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        // The try sits inside the loop, so a row that fails to decrypt or validate
                        // is logged and skipped while later rows are still read.
                        try {
                            String encryptedAppId_ = cursor.getString(cursor.getColumnIndex(AppInfoColumns.APPLICATION_ID));
                            String encryptedDescription = cursor.getString(cursor.getColumnIndex(AppInfoColumns.DESCRIPTION));
                            String encryptedPackageName_ = cursor.getString(cursor.getColumnIndex(AppInfoColumns.PACKAGE_NAME));
                            String encryptedAppCertHash_ = cursor.getString(cursor.getColumnIndex(AppInfoColumns.APP_CERT_HASH));
                            String encryptedAppGroupId = cursor.getString(cursor.getColumnIndex(AppInfoColumns.APP_GROUP_ID));
                            String encryptedTimeStamp = cursor.getString(cursor.getColumnIndex(AppInfoColumns.TIME_STAMP));
                            String appGroupId = null;
                            if (encryptedAppGroupId != null) {
                                appGroupId = StorageCrypto.decrypt(context, encryptedAppGroupId);
                            }
                            // The stored timestamp decrypts to a long, with 0 passed to
                            // decryptLong as the fallback.
                            WhiteListAppInfo info = WhiteListAppInfo.newBuilder(StorageCrypto.decrypt(context, encryptedAppId_), StorageCrypto.decrypt(context, encryptedDescription), StorageCrypto.decrypt(context, encryptedPackageName_), StorageCrypto.decrypt(context, encryptedAppCertHash_), StorageCrypto.decryptLong(context, encryptedTimeStamp, 0), false).setAppGroupId(appGroupId).build();
                            info.validate();
                            resultList.add(info);
                        } catch (Exception e) {
                            PSLog.e(TAG, "Exception : " + e.getMessage());
                        }
                    } while (cursor.moveToNext());
                }
                // The cursor is closed before the shared connection it reads from.
                cursor.close();
                DBHelper.getInstance(context).close();
                PSLog.v(TAG, "Search resultList(" + resultList.size() + ") = " + resultList);
            }
        }
        return resultList;
    }
}
