/*
 * Holds one process-wide DBOpenHelper and caches the writable SQLiteDatabase it opens, reopening
 * it on demand after close. open and close synchronize on the instance, so the cached handle is
 * swapped under one lock. buildSelection produces WHERE clauses with one ? placeholder per column,
 * to be used with query selection arguments.
 */
package com.samsung.android.authfw.pass.Database;

import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.authfw.common.PSLog;

public class DataBaseHelper {
    /**
     * Package-private so that DBOpenHelper logs under the same tag.
     */
    static final String TAG = DataBaseHelper.class.getSimpleName();


    private DBOpenHelper mDBHelper;

    private SQLiteDatabase mDataBase = null;

    private static DataBaseHelper INSTANCE = null;

    private DataBaseHelper() {
        mDBHelper = new DBOpenHelper();
    }

    public static synchronized DataBaseHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DataBaseHelper();
        }
        return INSTANCE;
    }

    private synchronized void releaseDBHelper() {
        if (mDBHelper != null) {
            mDBHelper = null;
        }
    }

    /**
     * Example: {"a", "b"} yields "a = ?  AND b = ? "; a null array returns null after logging.
     */
    public String buildSelection(String[] column) {
        String selection = null;
        if (column == null) {
            PSLog.e(TAG, "column is null");
            return selection;
        }

        int count = column.length;

        String strSelection="";
        for(int i = 0; i < count; i++)
        {
            strSelection += column[i] + " = ? ";
            strSelection += " AND ";
        }

        // Strips the five characters of the trailing " AND " left by the loop.
        strSelection = strSelection.substring(0, strSelection.length()-5);
        PSLog.v(TAG, "Selection String is [" + strSelection +"]");
        return strSelection;
    }

    public synchronized void close() {

        if (mDataBase != null && mDataBase.isOpen()) {
            mDataBase.close();
        }
        mDataBase = null;
    }

    public static final String TABLE_APPLICATION_INFO = "tableApplicationInfo";

    public static final String TABLE_KEY_INFO = "tableKeyInfo";

    public static final String TABLE_TICKET_INFO = "tableTicketInfo";

    public synchronized SQLiteDatabase open() {

        // Also reopens when a handle was closed elsewhere, not only after close().
        if (mDataBase == null || !mDataBase.isOpen()) {
            mDataBase = mDBHelper.getWritableDatabase();
        }
        return mDataBase;
    }
}
