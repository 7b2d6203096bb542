/*
 * Persists TicketInfo records to tableTicketInfo through one shared instance, encrypting stored
 * values with EncryptHelper and decrypting them on read. Each public method is synchronized: it
 * opens the database through DataBaseHelper, does one operation, then closes it. Rows are keyed by
 * encrypted app id, app cert hash and user data, and lookups pass that encrypted key as selection
 * arguments, so a match needs EncryptHelper.encrypt to give the same ciphertext for the same
 * input. storeTicketInfo deletes any row with the same key before inserting, and
 * getMatchedTicketInfo rebuilds a TicketInfo from the newest matching row.
 */
package com.samsung.android.authfw.pass.Database.ticketinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Database.DataBaseHelper;
import com.samsung.android.authfw.pass.Helper.EncryptHelper;

public class TicketInfoStorageManager {

    private static final String TAG = TicketInfoStorageManager.class.getSimpleName();

    /**
     * Created lazily in getInstance; the class-level lock on that method keeps two threads from
     * creating separate instances.
     */
    private static TicketInfoStorageManager INSTANCE = null;
    /**
     * Each method reassigns this from DataBaseHelper.open() and leaves it pointing at the closed
     * handle afterwards; nothing reads it outside a single call.
     */
    private SQLiteDatabase mDataBase;
    private DataBaseHelper mDataBaseHelper = DataBaseHelper.getInstance();

    public static synchronized TicketInfoStorageManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TicketInfoStorageManager();
        }
        return INSTANCE;
    }

    /**
     * Returns true when insert gives a row id of 0 or more, and false when it returns -1 on error.
     */
    public synchronized boolean storeTicketInfo(TicketInfo ticketInfo) {
        PSLog.v(TAG, "sti");
        PSLog.v(TAG, "ticketInfo = " + (ticketInfo == null ? "null" : "present"));

        // Clears any existing row with the same key first; deleteTicketInfo opens and closes the
        // database on its own, and its false return when no row matched is ignored here.
        deleteTicketInfo(ticketInfo);


        long mRowId = -1;
        ContentValues mValues = new ContentValues();

        mValues.put(TicketInfoColumns.APPLICATION_ID, EncryptHelper.encrypt(ticketInfo.getAppId()));
        mValues.put(TicketInfoColumns.APP_CERT_HASH, EncryptHelper.encrypt(ticketInfo.getAppCertHash()));
        mValues.put(TicketInfoColumns.USER_DATA, EncryptHelper.encrypt(ticketInfo.getUserData()));
        mValues.put(TicketInfoColumns.KEY_HANDLE, EncryptHelper.encrypt(ticketInfo.getKeyHandle()));

        // The column is NOT NULL, so a missing or empty handle is stored as an unencrypted empty
        // string, which getMatchedTicketInfo treats as absent.
        if (ticketInfo.getTicketHandle() == null || ticketInfo.getTicketHandle().length() == 0) {
            mValues.put(TicketInfoColumns.TICKET_HANDLE, "");
        } else {
            mValues.put(TicketInfoColumns.TICKET_HANDLE, EncryptHelper.encrypt(ticketInfo.getTicketHandle()));
        }
        mValues.put(TicketInfoColumns.TIME_STAMP, EncryptHelper.encrypt(ticketInfo.getTimeStamp()));
        // Reserved columns allow NULL, so null values stay null instead of being encrypted.
        mValues.put(TicketInfoColumns.RESERVED_1, ticketInfo.getReserved01() == null ? null : EncryptHelper.encrypt(ticketInfo.getReserved01()));
        mValues.put(TicketInfoColumns.RESERVED_2, ticketInfo.getReserved02() == null ? null : EncryptHelper.encrypt(ticketInfo.getReserved02()));
        mValues.put(TicketInfoColumns.RESERVED_3, ticketInfo.getReserved03() == null ? null : EncryptHelper.encrypt(ticketInfo.getReserved03()));
        mValues.put(TicketInfoColumns.RESERVED_4, ticketInfo.getReserved04() == null ? null : EncryptHelper.encrypt(ticketInfo.getReserved04()));

        mDataBase = mDataBaseHelper.open();
        PSLog.v(TAG, "PS  " + mDataBase.getPath() + " ][ " + mDataBase.toString());

        mRowId = mDataBase.insert("tableTicketInfo", null, mValues);

        if (mRowId == -1) {
            PSLog.w(TAG, "sti error");

        }
        mDataBaseHelper.close();
        // Example: a first insert into an empty table returns row id 1, so the method returns
        // true.
        return (0 <= mRowId) ? true : false;
    }

    /**
     * Changes only the ticket handle column of rows matching the key; key handle, timestamp and
     * reserved values stay as stored. Returns true only when at least one row was updated, so a
     * ticket with no stored row gives false.
     */
    public synchronized boolean updateTicketInfo(TicketInfo ticketInfo) {
        PSLog.v(TAG, "uti");
        PSLog.v(TAG, "ticketInfo = " + (ticketInfo == null ? "null" : "present"));

        if (ticketInfo == null) {
            PSLog.e(TAG, "ticketInfo is null");
            return false;
        }

        long mRowId = 0;
        boolean mResult = true;
        ContentValues mValues = new ContentValues();
        if (ticketInfo.getTicketHandle() == null || ticketInfo.getTicketHandle().length() == 0) {
            mValues.put(TicketInfoColumns.TICKET_HANDLE, "");
        } else {
            mValues.put(TicketInfoColumns.TICKET_HANDLE, EncryptHelper.encrypt(ticketInfo.getTicketHandle()));
        }

        // buildSelection gets the same three key columns in the same order as selectionArgs below,
        // so each argument binds to the column at its position.
        String selectionString = mDataBaseHelper.buildSelection(new String[]{TicketInfoColumns.APPLICATION_ID, TicketInfoColumns.APP_CERT_HASH, TicketInfoColumns.USER_DATA});

        String appId = ticketInfo.getAppId();
        String appCertHash = ticketInfo.getAppCertHash();
        String userData = ticketInfo.getUserData();

        if (appId == null || appCertHash == null || userData == null) {
            PSLog.e(TAG, "Data is wrong");
            return false;
        }

        String selectionArgs[] = {EncryptHelper.encrypt(appId), EncryptHelper.encrypt(appCertHash), EncryptHelper.encrypt(userData)};
        mDataBase = mDataBaseHelper.open();
        PSLog.v(TAG, "PS  " + mDataBase.getPath() + " ][ " + mDataBase.toString());

        mRowId = mDataBase.update("tableTicketInfo", mValues, selectionString ,selectionArgs);

        if (mRowId == 0) {
            PSLog.w(TAG, "uti error");

        }
        mDataBaseHelper.close();

        mResult = mRowId <= 0 ? false : true;
        return mResult;

    }

    /**
     * Removes rows whose encrypted key matches the ticket's; returns false for a null ticket or a
     * null key field, and also when nothing was deleted.
     */
    public synchronized boolean deleteTicketInfo(TicketInfo ticketInfo) {

        PSLog.v(TAG, "dti");

        if (ticketInfo == null || ticketInfo.getAppId() == null || ticketInfo.getAppCertHash() == null || ticketInfo.getUserData() == null) {
            PSLog.e(TAG, "Key Info is wrong");
            return false;
        }
        PSLog.v(TAG, "Delete ticketInfo");
        boolean mResult = true;
        int deleteCnt = -1;
        mDataBase = mDataBaseHelper.open();

        String selectionString = mDataBaseHelper.buildSelection(new String[]{TicketInfoColumns.APPLICATION_ID, TicketInfoColumns.APP_CERT_HASH, TicketInfoColumns.USER_DATA});

        if (selectionString == null) {
            PSLog.e(TAG, "selectionString is null");
            return false;
        }

        String appId = ticketInfo.getAppId();
        String appCertHash = ticketInfo.getAppCertHash();
        String userData = ticketInfo.getUserData();

        String selectionArgs[] = {EncryptHelper.encrypt(appId), EncryptHelper.encrypt(appCertHash), EncryptHelper.encrypt(userData)};
        // The unique key allows at most one row per encrypted key, so deleteCnt here is 0 or 1.
        deleteCnt = mDataBase.delete("tableTicketInfo", selectionString, selectionArgs);

        if (deleteCnt == 0) {
            PSLog.w(TAG, "dti error");
        }
        mDataBaseHelper.close();
        mResult = deleteCnt <= 0 ? false : true;
        return mResult;
    }

    /**
     * Deletes every row; an already empty table gives a count of 0 and so a false return.
     */
    public synchronized boolean deleteAll() {
        PSLog.v(TAG, "dtia");
        int deleteCnt = -1;
        mDataBase = DataBaseHelper.getInstance().open();

        deleteCnt = mDataBase.delete("tableTicketInfo", null, null);

        if (deleteCnt == 0) {
            PSLog.w(TAG, "dtia error");
        }
        mDataBaseHelper.close();
        return deleteCnt <= 0 ? false : true;
    }

    /**
     * Returns null when the input or a key field is null, when no row matches, or when the
     * decrypted key of the newest row differs from the input's.
     */
    public synchronized TicketInfo getMatchedTicketInfo(TicketInfo ticketInfo) {
        PSLog.v(TAG, "gmti");
        PSLog.v(TAG, "ticketInfo = " + (ticketInfo == null ? "null" : "present"));

        if (ticketInfo == null) {
            PSLog.e(TAG, "ticketInfo is null");
            return null;
        }

        TicketInfo targetTicketInfo = null;

        String selectionString = mDataBaseHelper.buildSelection(new String[]{TicketInfoColumns.APPLICATION_ID, TicketInfoColumns.APP_CERT_HASH, TicketInfoColumns.USER_DATA});

        String appId = ticketInfo.getAppId();
        String appCertHash = ticketInfo.getAppCertHash();
        String userData = ticketInfo.getUserData();

        if (appId == null || appCertHash == null || userData == null) {
            PSLog.e(TAG, "Data is wrong");
            return null;
        }

        String selectionArgs[] = {EncryptHelper.encrypt(appId), EncryptHelper.encrypt(appCertHash), EncryptHelper.encrypt(userData)};

        mDataBase = mDataBaseHelper.open();

        String columns[] = { TicketInfoColumns.APPLICATION_ID,
                TicketInfoColumns.APP_CERT_HASH,
                TicketInfoColumns.USER_DATA,
                TicketInfoColumns.KEY_HANDLE,
                TicketInfoColumns.TICKET_HANDLE,
                TicketInfoColumns.TIME_STAMP,
                TicketInfoColumns.RESERVED_1,
                TicketInfoColumns.RESERVED_2,
                TicketInfoColumns.RESERVED_3,
                TicketInfoColumns.RESERVED_4
        };

        // Newest row first by autoincrement id, so moveToFirst picks the latest insert if more
        // than one row matched.
        String sortOrder = TicketInfoColumns._ID + " DESC";

        Cursor cursor = mDataBase.query( "tableTicketInfo" ,columns ,selectionString ,selectionArgs ,null ,null ,sortOrder);

        if (cursor == null) {
            PSLog.e(TAG, "cursor is null");
            return null;
        }

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();


            String mAppId = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.APPLICATION_ID)));
            String mAppCertHash = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.APP_CERT_HASH)));
            String mUserData = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.USER_DATA)));

            // Rechecks the decrypted key against the plain input values before building a result.
            if (appId.equals(mAppId) && appCertHash.equals(mAppCertHash) && userData.equals(mUserData)) {
                String mBuId = ticketInfo.getBuId();
                String mAuthType = ticketInfo.getAuthType();

                // Built from the caller's buId and authType, so user data is recomputed rather
                // than read back; the constructor's fresh timestamp is replaced below with the
                // stored one.
                targetTicketInfo = new TicketInfo(mAppId, mAppCertHash, mBuId, mAuthType);

                String mKeyHandle = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.KEY_HANDLE)));
                targetTicketInfo.setKeyHandle(mKeyHandle);

                // Read raw first because an absent handle was stored as an unencrypted empty
                // string; only a non-empty value is decrypted, otherwise the handle stays null.
                String mTicketHandle = cursor.getString(cursor.getColumnIndex(TicketInfoColumns.TICKET_HANDLE));
                if (mTicketHandle != null && mTicketHandle.length() > 0) {
                    targetTicketInfo.setTicketHandle(EncryptHelper.decrypt(mTicketHandle));
                }

                String mTimeStamp = EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.TIME_STAMP)));
                targetTicketInfo.setTimeStamp(mTimeStamp);

                // Reserved values stored as NULL stay null on the result.
                if (cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_1)) != null) {
                    targetTicketInfo.setReserved01(EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_1))));
                }
                if (cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_2)) != null) {
                    targetTicketInfo.setReserved02(EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_2))));
                }
                if (cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_3)) != null) {
                    targetTicketInfo.setReserved03(EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_3))));
                }
                if (cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_4)) != null) {
                    targetTicketInfo.setReserved04(EncryptHelper.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_4))));
                }
            }
        }

        cursor.close();

        mDataBaseHelper.close();

        return targetTicketInfo;
    }

    /**
     * Logs and then always throws IllegalStateException; it never reads the table.
     */
    public synchronized void printAll() {
        PSLog.v(TAG, "ptia");


        throw new IllegalStateException("not allowed");
    }
}
