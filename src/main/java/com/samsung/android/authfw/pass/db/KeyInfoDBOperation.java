/*
 * Stores, changes, removes and looks up KeyInfo records in the tableKeyInfo SQLite table. Each
 * stored column value passes through StorageCrypto.encrypt on the way in and StorageCrypto.decrypt
 * on the way out. getInstance hands out one shared instance, and each operation opens the database
 * through DBHelper and closes it again before returning. Rows are found by the encrypted
 * application id, certificate hash and user data, so those three plain values must encrypt to the
 * same stored text for update, delete and search to find a row. insert first calls delete with the
 * same record, so it replaces a row with that key triple rather than adding one beside it.
 */
package com.samsung.android.authfw.pass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.utils.StorageCrypto;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method takes an Object that is cast to KeyInfo. If the cast fails, the method logs and
 * returns false, or an empty list in search.
 */
class KeyInfoDBOperation implements DBOperation {
    private static final String TAG = KeyInfoDBOperation.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call. The synchronized getInstance keeps two threads
     * from each creating an instance.
     */
    private static KeyInfoDBOperation INSTANCE = null;

    public synchronized static KeyInfoDBOperation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KeyInfoDBOperation();
        }
        return INSTANCE;
    }

    @Override
    public boolean insert(Context context, Object object) {
        PSLog.v(TAG,"ski");

        KeyInfo keyInfo;
        try {
            keyInfo = (KeyInfo) object;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            return false;
        }

        PSLog.v(TAG,"keyInfo = " + keyInfo);

        // Removes any existing row with the same application id, certificate hash and user data,
        // so the insert below replaces it. When nothing matched, delete returns false, and that
        // result is ignored here.
        delete(context, keyInfo);

        ContentValues cv = new ContentValues();
        // The five core fields are always encrypted. The auth token and reserved fields below are
        // written as SQL NULL when absent, which lets search skip them.
        cv.put("application_id", StorageCrypto.encrypt(context, keyInfo.getAppId()));
        cv.put("app_cert_hash", StorageCrypto.encrypt(context, keyInfo.getAppCertHash()));
        cv.put("user_data", StorageCrypto.encrypt(context, keyInfo.getUserData()));
        cv.put("key_handle", StorageCrypto.encrypt(context, keyInfo.getKeyHandle()));
        cv.put("time_stamp", StorageCrypto.encrypt(context, keyInfo.getTimeStamp()));
        cv.put("auth_token", null == keyInfo.getAuthToken() ? null : StorageCrypto.encrypt(context, keyInfo.getAuthToken()));
        cv.put("reserved_1", null == keyInfo.getReserved01() ? null : StorageCrypto.encrypt(context, keyInfo.getReserved01()));
        cv.put("reserved_2", null == keyInfo.getReserved02() ? null : StorageCrypto.encrypt(context, keyInfo.getReserved02()));
        cv.put("reserved_3", null == keyInfo.getReserved03() ? null : StorageCrypto.encrypt(context, keyInfo.getReserved03()));
        cv.put("reserved_4", null == keyInfo.getReserved04() ? null : StorageCrypto.encrypt(context, keyInfo.getReserved04()));

        // The database is opened here and closed right after the insert, so no handle is kept
        // between calls.
        SQLiteDatabase db = DBHelper.getInstance(context).open();
        PSLog.v(TAG,  "PS  " + db.getPath() + " ][ " + db.toString());

        long result = db.insert("tableKeyInfo", null, cv);

        if (-1 == result) {
            PSLog.w(TAG,  "ski error");
        }
        DBHelper.getInstance(context).close();
        // insert returns the new row id or -1, so 0 <= result is the success test.
        return (0 <= result);
    }

    @Override
    public boolean update(Context context, Object object) {
        PSLog.v(TAG,  "uki");
        KeyInfo keyInfo;
        try {
            keyInfo = (KeyInfo) object;
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            return false;
        }
        PSLog.v(TAG,  "keyInfo = " + keyInfo);

        ContentValues cv = new ContentValues();
        // A null token and an empty token both clear the column to NULL, so an empty token is
        // never stored encrypted.
        if (null != keyInfo.getAuthToken() && 0 != keyInfo.getAuthToken().length()) {
            cv.put("auth_token", StorageCrypto.encrypt(context, keyInfo.getAuthToken()));
        } else {
            cv.put("auth_token", (String) null);
        }

        // The three key columns are listed in the same order as the encrypted values in
        // selectionArgs below, so each value lines up with its column.
        String selection = DBHelper.getInstance(context).buildSelection(new String[]{
                "application_id",
                "app_cert_hash",
                "user_data"});
        String appID = keyInfo.getAppId();
        String certHash = keyInfo.getAppCertHash();
        String userData = keyInfo.getUserData();
        // This check runs after cv is built but before any encryption or database access. A
        // missing key field returns false without opening the database.
        if (null == appID || null == certHash || null == userData) {
            PSLog.e(TAG, "Data is wrong");
            return false;
        }
        String[] selectionArgs = {
                StorageCrypto.encrypt(context, appID),
                StorageCrypto.encrypt(context, certHash),
                StorageCrypto.encrypt(context, userData) };

        SQLiteDatabase db = DBHelper.getInstance(context).open();
        PSLog.v(TAG,  "PS  " + db.getPath() + " ][ " + db.toString());
        long result = db.update("tableKeyInfo", cv, selection, selectionArgs);

        // update returns the number of changed rows, so 0 means no stored row had this key triple.
        if (0 == result) {
            PSLog.w(TAG,  "uki error");
        }
        DBHelper.getInstance(context).close();
        return (0 < result);
    }

    @Override
    public boolean delete(Context context, Object object) {
        PSLog.v(TAG,  "dki");
        KeyInfo keyInfo;
        try {
            keyInfo = (KeyInfo) object;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            return false;
        }
        // All three key fields form the WHERE clause. If any is null, the method returns false
        // before the database is opened.
        if (null == keyInfo.getAppId() || null == keyInfo.getAppCertHash() || null == keyInfo.getUserData()) {
            PSLog.e(TAG, "Key Info is wrong");
            return false;
        }

        PSLog.v(TAG,  "Delete keyInfo - " + keyInfo.toString());
        SQLiteDatabase db = DBHelper.getInstance(context).open();

        String selection = DBHelper.getInstance(context).buildSelection(new String[]{
                "application_id",
                "app_cert_hash",
                "user_data"});
        String[] selectionArgs = {
                StorageCrypto.encrypt(context, keyInfo.getAppId()),
                StorageCrypto.encrypt(context, keyInfo.getAppCertHash()),
                StorageCrypto.encrypt(context, keyInfo.getUserData()) };
        int result = db.delete("tableKeyInfo", selection, selectionArgs);

        if (0 == result) {
            PSLog.w(TAG,  "dki error");
        }
        DBHelper.getInstance(context).close();
        return (0 < result);
    }

    @Override
    public boolean deleteAll(Context context) {
        PSLog.w(TAG,  "dkia");
        SQLiteDatabase db = DBHelper.getInstance(context).open();

        int result = db.delete("tableKeyInfo", null, null);

        if (0 == result) {
            PSLog.w(TAG,  "dkia error");
        }
        DBHelper.getInstance(context).close();
        return (0 < result);
    }

    @Override
    public List<Object> search(Context context, Object object) {
        PSLog.v(TAG,  "gmki");
        List<Object> list = new ArrayList<>();
        KeyInfo keyInfo;
        try {
            keyInfo = (KeyInfo) object;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            return list;
        }

        PSLog.v(TAG,  "keyInfo = " + keyInfo);

        String selection = DBHelper.getInstance(context).buildSelection(new String[]{
                "application_id",
                "app_cert_hash",
                "user_data"});

        String appID = keyInfo.getAppId();
        String certHash = keyInfo.getAppCertHash();
        String userData = keyInfo.getUserData();

        if (null == appID || null == certHash || null == userData) {
            PSLog.e(TAG, "Data is wrong");
            return list;
        }

        String[] selectionArgs = {
                StorageCrypto.encrypt(context, appID),
                StorageCrypto.encrypt(context, certHash),
                StorageCrypto.encrypt(context, userData) };

        SQLiteDatabase db = DBHelper.getInstance(context).open();
        String[] projection = {
                "application_id",
                "app_cert_hash",
                "user_data",
                "key_handle",
                "time_stamp",
                "auth_token",
                "reserved_1",
                "reserved_2",
                "reserved_3",
                "reserved_4"};
        // Sorting by _id DESC puts the most recently inserted row first, and only that first row
        // is read.
        String sortOrder = "_id DESC";
        Cursor cursor = db.query("tableKeyInfo", projection, selection, selectionArgs, null, null, sortOrder);
        if (null == cursor) {
            PSLog.e(TAG, "cursor is null");
        } else {
            KeyInfo ki = null;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                String decappID = StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("application_id")));
                String deccertHash = StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("app_cert_hash")));
                String decuserData = StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("user_data")));

                // The decrypted key values are compared again with the plain query values, and a
                // KeyInfo is built only when all three are equal.
                if (appID.equals(decappID) && certHash.equals(deccertHash) && userData.equals(decuserData)) {
                    // The projection has no columns for buId or auth type, so these two values are
                    // taken from the query object.
                    ki = new KeyInfo(decappID, deccertHash, keyInfo.getBuId(), keyInfo.getAuthType());
                    ki.setKeyHandle(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("key_handle"))));
                    ki.setTimeStamp(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("time_stamp"))));
                    // Each optional column is decrypted only when it is not NULL, which mirrors
                    // insert storing NULL for absent values. For a NULL column the setter is
                    // simply skipped.
                    if (null != cursor.getString(cursor.getColumnIndex("auth_token"))) {
                        ki.setAuthToken(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("auth_token"))));
                    }

                    if (null != cursor.getString(cursor.getColumnIndex("reserved_1"))) {
                        ki.setReserved01(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("reserved_1"))));
                    }
                    if (null != cursor.getString(cursor.getColumnIndex("reserved_2"))) {
                        ki.setReserved02(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("reserved_2"))));
                    }
                    if (null != cursor.getString(cursor.getColumnIndex("reserved_3"))) {
                        ki.setReserved03(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("reserved_3"))));
                    }
                    if (null != cursor.getString(cursor.getColumnIndex("reserved_4"))) {
                        ki.setReserved04(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("reserved_4"))));
                    }
                }
            }
            cursor.close();
            DBHelper.getInstance(context).close();
            // ki is added even when it is still null, so whenever the query ran the caller gets a
            // one-element list.
            list.add(ki);
        }

        return list;
    }

    @Override
    public synchronized void printAll(Context context) {
        PSLog.v(TAG, "pkia");
        throw new IllegalStateException("not allowed");
    }
}
