/*
 * Stores, finds, updates and removes TicketInfo rows in tableTicketInfo through a single shared
 * instance. Each value is passed through StorageCrypto.encrypt before it is written or used as a
 * selection argument, and read values go through decrypt. A row is identified by the encrypted app
 * ID, app cert hash and user data, so lookups only match when encrypting the same plaintext yields
 * the same stored text. Every method is synchronized on the instance. Each one opens the database
 * via DBHelper, does one operation and closes it again, and insert calls delete first.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.utils.StorageCrypto;

import java.util.ArrayList;
import java.util.List;

class TicketInfoDBOperation implements DBOperation {
    private static final String TAG = TicketInfoDBOperation.class.getSimpleName();
    /**
     * Created lazily; the synchronized getInstance keeps two threads from building separate
     * instances.
     */
    private static TicketInfoDBOperation INSTANCE = null;

    public static synchronized TicketInfoDBOperation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TicketInfoDBOperation();
        }
        return INSTANCE;
    }

    /**
     * Returns true only if at least one row with the ticket's key triple was removed. It returns
     * false for a non-TicketInfo argument, a missing key part or no matching row.
     */
    @Override
    public synchronized boolean delete(Context context, Object data) {
        PSLog.v(TAG, "dti");
        TicketInfo tcktInfo;
        try {
            tcktInfo = (TicketInfo) data;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "ClassCastException : " + e.getMessage());
            return false;
        }
        // All three key parts are needed because the selection compares all three columns.
        if (tcktInfo.getAppId() == null || tcktInfo.getAppCertHash() == null || tcktInfo.getUserData() == null) {
            PSLog.e(TAG, "Key Info is wrong");
            return false;
        }

        PSLog.v(TAG, "Delete ticketInfo");
        SQLiteDatabase db = DBHelper.getInstance().open();
        String[] keys = {TicketInfoColumns.APPLICATION_ID, TicketInfoColumns.APP_CERT_HASH, TicketInfoColumns.USER_DATA};
        String whereClause = DBHelper.getInstance().buildSelection(keys);
        // The selection arguments are encrypted in the same column order as keys, since the table
        // holds only ciphertext.
        String[] whereArgs = {
                StorageCrypto.encrypt(tcktInfo.getAppId()),
                StorageCrypto.encrypt(tcktInfo.getAppCertHash()),
                StorageCrypto.encrypt(tcktInfo.getUserData())
        };
        int deleteCount = db.delete("tableTicketInfo", whereClause, whereArgs);
        if (deleteCount == 0) {
            PSLog.w(TAG, "dti error");
        }
        DBHelper.getInstance().close();
        return deleteCount > 0;
    }

    /**
     * Removes every row. It returns false on an already empty table, so false here does not by
     * itself mean an error.
     */
    @Override
    public synchronized boolean deleteAll(Context context) {
        PSLog.v(TAG, "dtia");
        SQLiteDatabase db = DBHelper.getInstance().open();
        int deleteCount = db.delete("tableTicketInfo", null, null);
        if (deleteCount == 0) {
            PSLog.w(TAG, "dtia error");
        }
        DBHelper.getInstance().close();
        return deleteCount > 0;
    }

    /**
     * Replaces any stored row with the same key triple and writes every column encrypted. It
     * returns true when SQLite reports a row id.
     */
    @Override
    public synchronized boolean insert(Context context, Object data) {
        PSLog.v(TAG, "sti");
        TicketInfo tcktInfo;
        try {
            tcktInfo = (TicketInfo) data;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "ClassCastException : " + e.getMessage());
            return false;
        }
        PSLog.v(TAG, "ticketInfo = " + (tcktInfo != null));

        // Any old row with the same key is removed first, and the result is ignored, so inserting
        // a new key works. This call opens and closes the database on its own before the insert
        // reopens it.
        delete(context, tcktInfo);
        ContentValues values = new ContentValues();
        values.put(TicketInfoColumns.APPLICATION_ID, StorageCrypto.encrypt(tcktInfo.getAppId()));
        values.put(TicketInfoColumns.APP_CERT_HASH, StorageCrypto.encrypt(tcktInfo.getAppCertHash()));
        values.put(TicketInfoColumns.USER_DATA, StorageCrypto.encrypt(tcktInfo.getUserData()));
        // Key handle and time stamp are encrypted without a null check, and both columns are NOT
        // NULL in the schema.
        values.put(TicketInfoColumns.KEY_HANDLE, StorageCrypto.encrypt(tcktInfo.getKeyHandle()));
        // A null or empty ticket handle is stored as an unencrypted empty string to satisfy NOT
        // NULL; search treats the empty string as no handle.
        values.put(TicketInfoColumns.TICKET_HANDLE,
                tcktInfo.getTicketHandle() == null || tcktInfo.getTicketHandle().length() == 0 ?
                        "" : StorageCrypto.encrypt(tcktInfo.getTicketHandle()));
        values.put(TicketInfoColumns.TIME_STAMP, StorageCrypto.encrypt(tcktInfo.getTimeStamp()));
        // Unset reserved slots stay SQL NULL rather than going through encryption.
        values.put(TicketInfoColumns.RESERVED_1, tcktInfo.getReserved01() == null ?
                null : StorageCrypto.encrypt(tcktInfo.getReserved01()));
        values.put(TicketInfoColumns.RESERVED_2, tcktInfo.getReserved02() == null ?
                null : StorageCrypto.encrypt(tcktInfo.getReserved02()));
        values.put(TicketInfoColumns.RESERVED_3, tcktInfo.getReserved03() == null ?
                null : StorageCrypto.encrypt(tcktInfo.getReserved03()));
        values.put(TicketInfoColumns.RESERVED_4, tcktInfo.getReserved04() == null ?
                null : StorageCrypto.encrypt(tcktInfo.getReserved04()));

        SQLiteDatabase writeDB = DBHelper.getInstance().open();
        PSLog.v(TAG, "PS  " + writeDB.getPath() + " ][ " + writeDB.toString());
        long result = writeDB.insert("tableTicketInfo", null, values);
        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so the return
        // test below accepts any id of zero or more.
        if (-1 == result) {
            PSLog.w(TAG, "sti error");
        }
        DBHelper.getInstance().close();

        return 0L <= result;
    }

    /**
     * Always throws IllegalStateException after logging, so callers must not use it to dump rows.
     */
    @Override
    public synchronized void printAll(Context context) {
        PSLog.v(TAG, "ptia");
        throw new IllegalStateException("not allowed");
    }

    /**
     * Returns a list with at most one TicketInfo. The list is empty for a wrong type, a missing
     * key part, a null cursor, no row, or a row whose decrypted key differs.
     */
    @Override
    public synchronized List<Object> search(Context context, Object data) {
        PSLog.v(TAG, "gmti");
        List<Object> result = new ArrayList<>();

        TicketInfo tcktInfo;
        try {
            tcktInfo = (TicketInfo) data;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "ClassCastException : " + e.getMessage());
            return result;
        }

        PSLog.v(TAG, "ticketInfo = " + (tcktInfo != null));
        String[] keys = {TicketInfoColumns.APPLICATION_ID, TicketInfoColumns.APP_CERT_HASH, TicketInfoColumns.USER_DATA};
        String selection = DBHelper.getInstance().buildSelection(keys);
        String appId = tcktInfo.getAppId();
        String appCertHash = tcktInfo.getAppCertHash();
        String userData = tcktInfo.getUserData();
        if (appId == null || appCertHash == null || userData == null) {
            PSLog.e(TAG, "Data is wrong");
            return result;
        }

        String[] selectionArgs = {
                StorageCrypto.encrypt(appId),
                StorageCrypto.encrypt(appCertHash),
                StorageCrypto.encrypt(userData)
        };
        SQLiteDatabase db = DBHelper.getInstance().open();
        // Ordering by _ID DESC puts the most recently inserted matching row first, and that is the
        // only row read.
        Cursor cursor = db.query("tableTicketInfo",
                new String[]{
                        TicketInfoColumns.APPLICATION_ID,
                        TicketInfoColumns.APP_CERT_HASH,
                        TicketInfoColumns.USER_DATA,
                        TicketInfoColumns.KEY_HANDLE,
                        TicketInfoColumns.TICKET_HANDLE,
                        TicketInfoColumns.TIME_STAMP,
                        TicketInfoColumns.RESERVED_1,
                        TicketInfoColumns.RESERVED_2,
                        TicketInfoColumns.RESERVED_3,
                        TicketInfoColumns.RESERVED_4
                },
                selection,
                selectionArgs,
                null,
                null,
                TicketInfoColumns._ID + " DESC");
        if (cursor == null) {
            PSLog.e(TAG, "cursor is null");
            return result;
        }

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String dbAppId = StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.APPLICATION_ID)));
            String dbAppCerthash = StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.APP_CERT_HASH)));
            String dbUserData = StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.USER_DATA)));

            // The decrypted key columns must equal the request's plaintext values; otherwise
            // nothing is returned even though the encrypted selection matched.
            if (appId.equals(dbAppId) &&
                    appCertHash.equals(dbAppCerthash) &&
                    userData.equals(dbUserData)) {
                // The rebuilt object takes BU ID and auth type from the request, so its
                // constructor recomputes user data from them. The constructor also stamps a new
                // time, which is overwritten by the stored stamp below.
                TicketInfo ticketInfo = new TicketInfo(dbAppId, dbAppCerthash, tcktInfo.getBuId(), tcktInfo.getAuthType());

                ticketInfo.setKeyHandle(StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.KEY_HANDLE))));
                String ticketHandle = cursor.getString(cursor.getColumnIndex(TicketInfoColumns.TICKET_HANDLE));
                // An empty stored handle means none was saved (see insert), so the handle stays
                // null.
                if (ticketHandle != null && ticketHandle.length() > 0) {
                    ticketInfo.setTicketHandle(StorageCrypto.decrypt(ticketHandle));
                }
                ticketInfo.setTimeStamp(StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.TIME_STAMP))));
                // Reserved columns are decrypted only when non-NULL; otherwise they stay null as
                // the constructor left them.
                if (cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_1)) != null) {
                    ticketInfo.setReserved01(StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_1))));
                }
                if (cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_2)) != null) {
                    ticketInfo.setReserved02(StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_2))));
                }
                if (cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_3)) != null) {
                    ticketInfo.setReserved03(StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_3))));
                }
                if (cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_4)) != null) {
                    ticketInfo.setReserved04(StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_4))));
                }
                result.add(ticketInfo);
            }
        }
        // The cursor is closed before the database so no open cursor outlives the connection.
        cursor.close();
        DBHelper.getInstance().close();
        return result;
    }

    /**
     * Rewrites only the ticket-handle column of rows matching the key triple. Other columns,
     * including the time stamp, keep their stored values. Returns true when SQLite reports at
     * least one changed row.
     */
    @Override
    public synchronized boolean update(Context context, Object data) {
        PSLog.v(TAG, "uti");
        TicketInfo tcktInfo;
        try {
            tcktInfo = (TicketInfo) data;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "ClassCastException : " + e.getMessage());
            return false;
        }
        PSLog.v(TAG, "ticketInfo = " + (tcktInfo != null));

        ContentValues values = new ContentValues();
        // A null or empty handle is written as an empty string, matching what insert stores for no
        // handle.
        values.put(TicketInfoColumns.TICKET_HANDLE,
                tcktInfo.getTicketHandle() == null || tcktInfo.getTicketHandle().length() == 0 ?
                        "" : StorageCrypto.encrypt(tcktInfo.getTicketHandle()));

        String[] keys = {TicketInfoColumns.APPLICATION_ID, TicketInfoColumns.APP_CERT_HASH, TicketInfoColumns.USER_DATA};
        String selection = DBHelper.getInstance().buildSelection(keys);
        String appId = tcktInfo.getAppId();
        String appCertHash = tcktInfo.getAppCertHash();
        String userData = tcktInfo.getUserData();
        if (appId == null || appCertHash == null || userData == null) {
            PSLog.e(TAG, "Data is wrong");
            return false;
        }
        String[] selectionArgs = {
                StorageCrypto.encrypt(appId),
                StorageCrypto.encrypt(appCertHash),
                StorageCrypto.encrypt(userData)
        };
        SQLiteDatabase db = DBHelper.getInstance().open();
        PSLog.v(TAG, "PS  " + db.getPath() + " ][ " + db.toString());
        // SQLiteDatabase.update returns the number of affected rows, so zero means no row had this
        // key.
        long result = db.update("tableTicketInfo", values, selection, selectionArgs);
        if (0L == result) {
            PSLog.w(TAG, "uti error");
        }
        DBHelper.getInstance().close();

        return 0L < result;
    }
}
