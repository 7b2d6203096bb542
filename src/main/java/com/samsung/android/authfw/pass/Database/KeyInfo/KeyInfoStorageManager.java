/*
 * Stores, finds, updates and deletes key records in tableKeyInfo through the shared
 * DataBaseHelper, with one lazily created instance whose public methods are all synchronized. A
 * row is addressed by the encrypted triple of application id, certificate hash and user data, the
 * triple the table declares unique. Each operation opens the helper, runs one statement and closes
 * it. Values are encrypted on the way in and decrypted on the way out, and a lookup finds a row
 * only when encrypting the argument reproduces the stored text.
 */
package com.samsung.android.authfw.pass.Database.KeyInfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Database.DataBaseHelper;
import com.samsung.android.authfw.pass.Helper.EncryptHelper;

/**
 * Key information database manager
 */
public class KeyInfoStorageManager {

    private static final String TAG = KeyInfoStorageManager.class.getSimpleName();

    private SQLiteDatabase mDataBase;
    private DataBaseHelper mDataBaseHelper = DataBaseHelper.getInstance();
    private static KeyInfoStorageManager INSTANCE = null;

    public synchronized static KeyInfoStorageManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KeyInfoStorageManager();
        }

        return INSTANCE;
    }

    /**
     * Clears the whole table; an empty table gives a count of 0, which is logged and returned as
     * false.
     */
    public synchronized boolean deleteAll() {
        PSLog.w(TAG, "dkia");

        mDataBase = DataBaseHelper.getInstance().open();
        int deleteCount = mDataBase.delete("tableKeyInfo", null, null);
        if (deleteCount == 0) {
            PSLog.w(TAG, "dkia error");
        }

        mDataBaseHelper.close();

        return (deleteCount > 0);
    }

    /**
     * Deletes the row for the encrypted id, hash and user-data triple. A null record or any null
     * part of the triple returns false before the database is opened. No matching row also returns
     * false, which storeKeyInfo ignores when the record is new.
     */
    public synchronized boolean deleteKeyInfo(KeyInfo keyInfo) {
        PSLog.v(TAG, "dki");

        if (keyInfo == null ||
                keyInfo.getAppId() == null ||
                keyInfo.getAppCertHash() == null ||
                keyInfo.getUserData() == null) {
            PSLog.e(TAG, "Key Info is wrong");
            return false;
        }

        PSLog.v(TAG, "Delete keyInfo - " + keyInfo.toString());

        mDataBase = mDataBaseHelper.open();

        // Column order here must match the order of selectionArgs below.
        String columnList[] = new String[3];
        columnList[0] = KeyInfoColumns.APPLICATION_ID;
        columnList[1] = KeyInfoColumns.APP_CERT_HASH;
        columnList[2] = KeyInfoColumns.USER_DATA;

        String selection = mDataBaseHelper.buildSelection(columnList);
        if (selection == null) {
            PSLog.e(TAG, "selectionString is null");
            return false;
        }

        String selectionArgs[] = new String[3];
        selectionArgs[0] = EncryptHelper.encrypt(keyInfo.getAppId());
        selectionArgs[1] = EncryptHelper.encrypt(keyInfo.getAppCertHash());
        selectionArgs[2] = EncryptHelper.encrypt(keyInfo.getUserData());

        int deleteCount = mDataBase.delete("tableKeyInfo", selection, selectionArgs);
        if (deleteCount == 0) {
            PSLog.w(TAG, "dki error");
        }

        mDataBaseHelper.close();

        if (deleteCount <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns a copy of the stored record for the argument's id, hash and user data, or null. Rows
     * are sorted by _ID descending so the newest comes first, and only that first row is examined:
     * its decrypted triple must equal the argument's in plain text, or null is returned. The auth
     * type comes from the argument because the table does not store it.
     */
    public synchronized KeyInfo getMatchedKeyInfo(KeyInfo keyInfoToMatch) {
        KeyInfo keyInfo;

        PSLog.v(TAG, "gmki");

        PSLog.v(TAG, "keyInfo = " + keyInfoToMatch);

        if (keyInfoToMatch == null) {
            PSLog.e(TAG, "keyInfo is null");
            return null;
        }

        String columnList[] = new String[3];
        columnList[0] = KeyInfoColumns.APPLICATION_ID;
        columnList[1] = KeyInfoColumns.APP_CERT_HASH;
        columnList[2] = KeyInfoColumns.USER_DATA;

        String selection = mDataBaseHelper.buildSelection(columnList);

        String appId = keyInfoToMatch.getAppId();
        String appCertHash = keyInfoToMatch.getAppCertHash();
        String userData = keyInfoToMatch.getUserData();

        if (appId == null || appCertHash == null || userData == null) {
            PSLog.e(TAG, "Data is wrong");
            return null;
        }

        String[] selectionArgs = new String[3];
        selectionArgs[0] = EncryptHelper.encrypt(appId);
        selectionArgs[1] = EncryptHelper.encrypt(appCertHash);
        selectionArgs[2] = EncryptHelper.encrypt(userData);

        mDataBase = mDataBaseHelper.open();

        Cursor cursor = mDataBase.query("tableKeyInfo",
                new String[]{
                        KeyInfoColumns.APPLICATION_ID,
                        KeyInfoColumns.APP_CERT_HASH,
                        KeyInfoColumns.USER_DATA,
                        KeyInfoColumns.KEY_HANDLE,
                        KeyInfoColumns.TIME_STAMP,
                        KeyInfoColumns.AUTH_TOKEN,
                        KeyInfoColumns.RESERVED_1,
                        KeyInfoColumns.RESERVED_2,
                        KeyInfoColumns.RESERVED_3,
                        KeyInfoColumns.RESERVED_4
                }, selection, selectionArgs, null, null, KeyInfoColumns._ID + " DESC");

        if (cursor == null) {
            PSLog.e(TAG, "cursor is null");
            return null;
        }

        if (cursor.getCount() > 0) {     // Data exists

            cursor.moveToFirst();

            String ei_appId = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(KeyInfoColumns.APPLICATION_ID)));
            String ei_appCertHash = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(KeyInfoColumns.APP_CERT_HASH)));
            String ei_userData = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(KeyInfoColumns.USER_DATA)));

            if (appId.equals(ei_appId) && appCertHash.equals(ei_appCertHash) && userData.equals(ei_userData)) {
                // The new KeyInfo gets a fresh construction time, which the stored timestamp then
                // overwrites.
                keyInfo = new KeyInfo(ei_appId, ei_appCertHash, ei_userData, keyInfoToMatch.getAuthType());
                keyInfo.setKeyHandle(EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(KeyInfoColumns.KEY_HANDLE))));
                keyInfo.setTimeStamp(EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(KeyInfoColumns.TIME_STAMP))));

                // Optional columns are decrypted only when not NULL; a NULL column leaves the
                // field at its null default.
                String authToken = cursor.getString(cursor.getColumnIndex(KeyInfoColumns.AUTH_TOKEN));
                if (authToken != null) {
                    keyInfo.setAuthToken(EncryptHelper.decrypt(authToken));
                }

                String reserved01 = cursor.getString(cursor.getColumnIndex(KeyInfoColumns.RESERVED_1));
                if (reserved01 != null) {
                    keyInfo.setReserved01(EncryptHelper.decrypt(reserved01));
                }

                String reserved02 = cursor.getString(cursor.getColumnIndex(KeyInfoColumns.RESERVED_2));
                if (reserved02 != null) {
                    keyInfo.setReserved02(EncryptHelper.decrypt(reserved02));
                }

                String reserved03 = cursor.getString(cursor.getColumnIndex(KeyInfoColumns.RESERVED_3));
                if (reserved03 != null) {
                    keyInfo.setReserved03(EncryptHelper.decrypt(reserved03));
                }

                String reserved04 = cursor.getString(cursor.getColumnIndex(KeyInfoColumns.RESERVED_4));
                if (reserved04 != null) {
                    keyInfo.setReserved04(EncryptHelper.decrypt(reserved04));
                }
            } else {
                keyInfo = null;
            }

        } else {
            keyInfo = null;
        }

        cursor.close();

        mDataBaseHelper.close();

        return keyInfo;
    }

    /**
     * Always throws IllegalStateException after logging, so every call fails.
     */
    public synchronized void printAll() {
        PSLog.v(TAG, "pkia");
        throw new IllegalStateException("not allowed");
    }

    /**
     * Replaces the record for a key: deleteKeyInfo removes a row with the same triple, opening and
     * closing the helper itself, which the reentrant lock allows, and then the insert runs. Null
     * auth token and reserved fields are stored as SQL NULL, and the other values are encrypted.
     * Returns true when insert gives a row id of 0 or more; insert returns -1 on failure.
     */
    public synchronized boolean storeKeyInfo(KeyInfo keyInfo) {

        PSLog.v(TAG, "ski");
        PSLog.v(TAG, "keyInfo = " + keyInfo);

        deleteKeyInfo(keyInfo);

        ContentValues initialValues = new ContentValues();
        initialValues.put(KeyInfoColumns.APPLICATION_ID, EncryptHelper.encrypt(keyInfo.getAppId()));
        initialValues.put(KeyInfoColumns.APP_CERT_HASH, EncryptHelper.encrypt(keyInfo.getAppCertHash()));
        initialValues.put(KeyInfoColumns.USER_DATA, EncryptHelper.encrypt(keyInfo.getUserData()));
        initialValues.put(KeyInfoColumns.KEY_HANDLE, EncryptHelper.encrypt(keyInfo.getKeyHandle()));
        initialValues.put(KeyInfoColumns.TIME_STAMP, EncryptHelper.encrypt(keyInfo.getTimeStamp()));
        initialValues.put(KeyInfoColumns.AUTH_TOKEN, (keyInfo.getAuthToken() != null) ? EncryptHelper.encrypt(keyInfo.getAuthToken()) : null);
        initialValues.put(KeyInfoColumns.RESERVED_1, (keyInfo.getReserved01() != null) ? EncryptHelper.encrypt(keyInfo.getReserved01()) : null);
        initialValues.put(KeyInfoColumns.RESERVED_2, (keyInfo.getReserved02() != null) ? EncryptHelper.encrypt(keyInfo.getReserved02()) : null);
        initialValues.put(KeyInfoColumns.RESERVED_3, (keyInfo.getReserved03() != null) ? EncryptHelper.encrypt(keyInfo.getReserved03()) : null);
        initialValues.put(KeyInfoColumns.RESERVED_4, (keyInfo.getReserved04() != null) ? EncryptHelper.encrypt(keyInfo.getReserved04()) : null);

        mDataBase = mDataBaseHelper.open();
        PSLog.v(TAG, "PS " + " " + mDataBase.getPath() + " " + "][" + " " + mDataBase.toString());
        long rowId = mDataBase.insert("tableKeyInfo", null, initialValues);

        if (-1 == rowId) {
            PSLog.w(TAG, "ski error");
        }

        mDataBaseHelper.close();

        return (0 <= rowId);
    }

    /**
     * Writes only the auth token of the row matching the triple and leaves other columns
     * unchanged; no row is ever inserted. A null or empty token is written as SQL NULL, so a token
     * of "" clears the column. Returns false for a null record, a null part of the triple, or no
     * matching row.
     */
    public synchronized boolean updateKeyInfo(KeyInfo keyInfo) {
        PSLog.v(TAG, "uki");

        PSLog.v(TAG, "keyInfo = " + keyInfo);

        if (keyInfo == null) {
            PSLog.e(TAG, "keyInfo is null");
            return false;
        }

        ContentValues initialValues = new ContentValues();

        if (keyInfo.getAuthToken() != null && keyInfo.getAuthToken().length() != 0) {
            initialValues.put(KeyInfoColumns.AUTH_TOKEN, EncryptHelper.encrypt(keyInfo.getAuthToken()));
        } else {
            initialValues.put(KeyInfoColumns.AUTH_TOKEN, (String) null);
        }

        String columnList[] = new String[3];
        columnList[0] = KeyInfoColumns.APPLICATION_ID;
        columnList[1] = KeyInfoColumns.APP_CERT_HASH;
        columnList[2] = KeyInfoColumns.USER_DATA;

        String selection = mDataBaseHelper.buildSelection(columnList);
        String appId = keyInfo.getAppId();
        String appCertHash = keyInfo.getAppCertHash();
        String userData = keyInfo.getUserData();

        if (appId == null || appCertHash == null || userData == null) {
            PSLog.e(TAG, "Data is wrong");
            return false;
        }

        String[] selectionArgs = new String[3];
        selectionArgs[0] = EncryptHelper.encrypt(appId);
        selectionArgs[1] = EncryptHelper.encrypt(appCertHash);
        selectionArgs[2] = EncryptHelper.encrypt(userData);

        mDataBase = mDataBaseHelper.open();
        PSLog.v(TAG, "PS " + " " + mDataBase.getPath() + " " + "][" + " " + mDataBase.toString());
        // update returns the number of changed rows; because the triple is unique and every column
        // in it is NOT NULL, the count is 0 or 1.
        long updateCount = mDataBase.update("tableKeyInfo", initialValues, selection, selectionArgs);
        if (0 == updateCount) {
            PSLog.w(TAG, "uki error");
        }

        mDataBaseHelper.close();

        return (0 < updateCount);
    }
}
