/*
 * Stores TicketInfo records in tableTicketInfo, encrypting each stored value with StorageCrypto
 * and decrypting it on read. Every instance method is synchronized on the single shared instance,
 * so calls through it run one at a time. Each method opens the database through DBHelper and
 * closes it before returning. Rows are found by the encrypted application id, certificate hash and
 * user data, so those plain values must encrypt to the same text every time. Unlike key records, a
 * missing ticket handle is stored as an empty string rather than NULL, because that column is NOT
 * NULL.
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

class TicketInfoDBOperation implements DBOperation {
    private static final String TAG = TicketInfoDBOperation.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call. The synchronized static getInstance keeps two
     * threads from each creating one.
     */
    private static TicketInfoDBOperation INSTANCE = null;

    public synchronized static TicketInfoDBOperation getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new TicketInfoDBOperation();
        }
        return INSTANCE;
    }

    @Override
    public synchronized boolean insert(Context context, Object object) {
        PSLog.v(TAG, "sti");
        TicketInfo ticketInfo;
        try {
            ticketInfo = (TicketInfo) object;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "ClassCastException : " + e.getMessage());
            return false;
        }
        // Only whether the record is non-null is logged, never its field values.
        PSLog.v(TAG,"ticketInfo = " + (ticketInfo != null));

        delete(context, ticketInfo);

        ContentValues cv = new ContentValues();
        cv.put(TicketInfoColumns.APPLICATION_ID, StorageCrypto.encrypt(context, ticketInfo.getAppId()));
        cv.put(TicketInfoColumns.APP_CERT_HASH, StorageCrypto.encrypt(context, ticketInfo.getAppCertHash()));
        cv.put(TicketInfoColumns.USER_DATA, StorageCrypto.encrypt(context, ticketInfo.getUserData()));
        cv.put(TicketInfoColumns.KEY_HANDLE, StorageCrypto.encrypt(context, ticketInfo.getKeyHandle()));
        // A null or empty ticket handle becomes "" so the NOT NULL column accepts the row. search
        // undoes this by skipping empty values.
        cv.put(TicketInfoColumns.TICKET_HANDLE, (null == ticketInfo.getTicketHandle() || 0 == ticketInfo.getTicketHandle().length()) ? "" : StorageCrypto.encrypt(context, ticketInfo.getTicketHandle()));
        cv.put(TicketInfoColumns.TIME_STAMP, StorageCrypto.encrypt(context, ticketInfo.getTimeStamp()));
        // The reserved fields stay nullable and are written as SQL NULL when absent.
        cv.put(TicketInfoColumns.RESERVED_1, null == ticketInfo.getReserved01() ? null : StorageCrypto.encrypt(context, ticketInfo.getReserved01()));
        cv.put(TicketInfoColumns.RESERVED_2, null == ticketInfo.getReserved02() ? null : StorageCrypto.encrypt(context, ticketInfo.getReserved02()));
        cv.put(TicketInfoColumns.RESERVED_3, null == ticketInfo.getReserved03() ? null : StorageCrypto.encrypt(context, ticketInfo.getReserved03()));
        cv.put(TicketInfoColumns.RESERVED_4, null == ticketInfo.getReserved04() ? null : StorageCrypto.encrypt(context, ticketInfo.getReserved04()));

        SQLiteDatabase db = DBHelper.getInstance(context).open();
        PSLog.v(TAG, "PS  " + db.getPath() + " ][ " + db.toString());

        // Even without the delete above, the table's ON CONFLICT REPLACE rule would replace a row
        // carrying the same encrypted triple.
        long result = db.insert("tableTicketInfo", null, cv);
        if (-1 == result) {
            PSLog.w(TAG,  "sti error");
        }
        DBHelper.getInstance(context).close();
        return (0 <= result);
    }

    @Override
    public synchronized boolean update(Context context, Object object) {
        PSLog.v(TAG, "uti");
        TicketInfo ticketInfo;
        try {
            ticketInfo = (TicketInfo) object;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "ClassCastException : " + e.getMessage());
            return false;
        }
        PSLog.v(TAG,"ticketInfo = " + (ticketInfo != null));

        ContentValues cv = new ContentValues();
        cv.put(TicketInfoColumns.TICKET_HANDLE, (null == ticketInfo.getTicketHandle() || 0 == ticketInfo.getTicketHandle().length()) ? "" : StorageCrypto.encrypt(context, ticketInfo.getTicketHandle()));

        String selection = DBHelper.getInstance(context).buildSelection(new String[]{
                TicketInfoColumns.APPLICATION_ID,
                TicketInfoColumns.APP_CERT_HASH,
                TicketInfoColumns.USER_DATA});
        String appID = ticketInfo.getAppId();
        String certHash = ticketInfo.getAppCertHash();
        String userData = ticketInfo.getUserData();
        // A null key field stops here, before any encryption or database access.
        if (null == appID || null == certHash || null == userData) {
            PSLog.e(TAG, "Data is wrong");
            return false;
        }
        String[] selectionArgs = {
                StorageCrypto.encrypt(context, appID),
                StorageCrypto.encrypt(context, certHash),
                StorageCrypto.encrypt(context, userData) };

        SQLiteDatabase db = DBHelper.getInstance(context).open();
        PSLog.v(TAG, "PS  " + db.getPath() + " ][ " + db.toString());

        long result = db.update("tableTicketInfo", cv, selection, selectionArgs);
        // Zero changed rows means no stored row had this triple.
        if (0 == result) {
            PSLog.w(TAG,  "uti error");
        }
        DBHelper.getInstance(context).close();
        return (0 < result);
    }

    @Override
    public synchronized boolean delete(Context context, Object object) {
        PSLog.v(TAG,  "dti");
        TicketInfo ticketInfo;
        try {
            ticketInfo = (TicketInfo) object;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "ClassCastException : " + e.getMessage());
            return false;
        }

        if (null == ticketInfo.getAppId() || null == ticketInfo.getAppCertHash() || null == ticketInfo.getUserData()) {
            PSLog.e(TAG, "Key Info is wrong");
            return false;
        }

        PSLog.v(TAG,  "Delete ticketInfo");
        SQLiteDatabase db = DBHelper.getInstance(context).open();

        String selection = DBHelper.getInstance(context).buildSelection(new String[]{
                TicketInfoColumns.APPLICATION_ID,
                TicketInfoColumns.APP_CERT_HASH,
                TicketInfoColumns.USER_DATA});
        String[] selectionArgs = {
                StorageCrypto.encrypt(context, ticketInfo.getAppId()),
                StorageCrypto.encrypt(context, ticketInfo.getAppCertHash()),
                StorageCrypto.encrypt(context, ticketInfo.getUserData()) };
        int result = db.delete("tableTicketInfo", selection, selectionArgs);

        if (0 == result) {
            PSLog.w(TAG,  "dti error");
        }
        DBHelper.getInstance(context).close();
        return (0 < result);
    }

    @Override
    public synchronized boolean deleteAll(Context context) {
        PSLog.v(TAG, "dtia");
        SQLiteDatabase db = DBHelper.getInstance(context).open();

        int result = db.delete("tableTicketInfo", null, null);

        if (0 == result) {
            PSLog.w(TAG,  "dtia error");
        }
        DBHelper.getInstance(context).close();
        return (0 < result);
    }

    @Override
    public synchronized List<Object> search(Context context, Object object) {
        PSLog.v(TAG, "gmti");
        List<Object> list = new ArrayList<>();
        TicketInfo ticketInfo;
        try {
            ticketInfo = (TicketInfo) object;
        } catch (ClassCastException e) {
            PSLog.e(TAG, "ClassCastException : " + e.getMessage());
            return list;
        }

        PSLog.v(TAG,"ticketInfo = " + (ticketInfo != null));

        String selection = DBHelper.getInstance(context).buildSelection(new String[]{
                TicketInfoColumns.APPLICATION_ID,
                TicketInfoColumns.APP_CERT_HASH,
                TicketInfoColumns.USER_DATA});
        String appID = ticketInfo.getAppId();
        String certHash = ticketInfo.getAppCertHash();
        String userData = ticketInfo.getUserData();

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
                TicketInfoColumns.APPLICATION_ID,
                TicketInfoColumns.APP_CERT_HASH,
                TicketInfoColumns.USER_DATA,
                TicketInfoColumns.KEY_HANDLE,
                TicketInfoColumns.TICKET_HANDLE,
                TicketInfoColumns.TIME_STAMP,
                TicketInfoColumns.RESERVED_1,
                TicketInfoColumns.RESERVED_2,
                TicketInfoColumns.RESERVED_3,
                TicketInfoColumns.RESERVED_4};
        // _id DESC puts the most recently inserted row first, and only that row is read.
        String sortOrder = "_id DESC";
        Cursor cursor = db.query("tableTicketInfo", projection, selection, selectionArgs, null, null, sortOrder);
        if (null == cursor) {
            PSLog.e(TAG, "cursor is null");
        } else {
            TicketInfo ti = null;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                String decappID = StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex(TicketInfoColumns.APPLICATION_ID)));
                String deccertHash = StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex(TicketInfoColumns.APP_CERT_HASH)));
                String decuserData = StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex(TicketInfoColumns.USER_DATA)));

                // The decrypted key values are checked again against the plain query values before
                // a result is built.
                if (appID.equals(decappID) && certHash.equals(deccertHash) && userData.equals(decuserData)) {
                    // The constructor recomputes user data from the query's buId and authType and
                    // stamps the current time. The stored timestamp then replaces that time a few
                    // lines below.
                    ti = new TicketInfo(decappID, deccertHash, ticketInfo.getBuId(), ticketInfo.getAuthType());
                    ti.setKeyHandle(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex(TicketInfoColumns.KEY_HANDLE))));
                    // An empty stored handle means none was saved, so the result keeps a null
                    // ticket handle.
                    String encTicket = cursor.getString(cursor.getColumnIndex(TicketInfoColumns.TICKET_HANDLE));
                    if (null != encTicket && 0 < encTicket.length()) {
                        ti.setTicketHandle(StorageCrypto.decrypt(context, encTicket));
                    }
                    ti.setTimeStamp(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex(TicketInfoColumns.TIME_STAMP))));

                    // Each reserved column is decrypted only when it is not NULL; otherwise its
                    // setter is skipped.
                    if (null != cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_1))) {
                        ti.setReserved01(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_1))));
                    }
                    if (null != cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_2))) {
                        ti.setReserved02(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_2))));
                    }
                    if (null != cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_3))) {
                        ti.setReserved03(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_3))));
                    }
                    if (null != cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_4))) {
                        ti.setReserved04(StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex(TicketInfoColumns.RESERVED_4))));
                    }
                    list.add(ti);
                }
            }
            cursor.close();
            DBHelper.getInstance(context).close();
        }

        return list;
    }

    @Override
    public synchronized void printAll(Context context) {
        PSLog.v(TAG,  "ptia");
        throw new IllegalStateException("not allowed");
    }
}
