/*
 * Owns the SQLite database that holds the BI info table and hands out one shared writable handle.
 * getInstance creates the singleton, open gets or reopens the handle through the nested
 * SQLiteOpenHelper, and close releases it. Both open and close are synchronized on the singleton,
 * so they do not interleave. The nested helper creates the table from BiInfoColumns.CREATE on
 * first use and runs it again on upgrade. buildSelection builds WHERE strings with ? placeholders.
 */
package com.samsung.android.authfw.common.bi;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.authfw.common.CommonLog;

public class BiDataBaseHelper
{
    private static final String TAG = BiDataBaseHelper.class.getSimpleName();
    private static BiDataBaseHelper INSTANCE;

    public static final String TABLE_BI_INFO = "tableBiInfo";

    /**
     * Shared by every caller of open(), so close() closes it for all of them.
     */
    private SQLiteDatabase mDataBase = null;
    private DBOpenHelper mDBHelper;

    private BiDataBaseHelper(Context context)
    {
        mDBHelper = new DBOpenHelper(context);
    }

    /**
     * Only the first call's context is used, and DBOpenHelper keeps it for the singleton's
     * lifetime; later contexts are ignored.
     */
    public static synchronized BiDataBaseHelper getInstance(Context context)
    {
        if (INSTANCE == null) {
            INSTANCE = new BiDataBaseHelper(context);
        }

        return INSTANCE;
    }

    private synchronized void releaseDBHelper()
    {
        if (mDBHelper != null) {
            mDBHelper = null;
        }
    }


    /**
     * Build the SQL selection String and the selection String should be
     * in form
     * COLUMN1 = ?  AND
     * COLUMN2 = ?  AND
     * ...
     *
     * @param columns is selection columns.
     * @return  Selection String.
     */
    public String buildSelection(String[] columns)
    {
        if (columns == null) {
            CommonLog.e(TAG, "column is null");
            return null;
        }

        StringBuilder buffer = new StringBuilder();
        for (String column : columns) {
            buffer.append(column);
            buffer.append(" = ?  AND ");
        }

        // Cuts the trailing five characters " AND " after the last entry, so {"a","b"} gives "a =
        // ?  AND b = ? ". An empty array leaves the buffer empty, so substring gets end index -5
        // and throws StringIndexOutOfBoundsException; callers must pass at least one column.
        StringBuilder selection = new StringBuilder(buffer.substring(0, buffer.length() - 5));
        CommonLog.v(TAG, "Selection String is [" + selection + "]");
        return selection.toString();
    }

    public synchronized void close()
    {
        // isOpen is checked so a handle already closed is not closed twice; the field is cleared
        // either way, so the next open() fetches a new handle.
        if (mDataBase != null && mDataBase.isOpen())
        {
            mDataBase.close();
        }
        mDataBase = null;
    }

    public synchronized SQLiteDatabase open()
    {
        // Reuses the cached handle while it is open. getWritableDatabase runs onCreate or
        // onUpgrade on first open and can throw SQLiteException if the file cannot be opened for
        // writing.
        if (mDataBase == null || !mDataBase.isOpen()) {
            mDataBase = mDBHelper.getWritableDatabase();
        }

        return mDataBase;
    }

    public static final class DBOpenHelper extends SQLiteOpenHelper
    {
        /**
         * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade on the next open.
         */
        private static final String DB_NAME = "bi.db";
        private static final int DB_VERSION = 1;

        public DBOpenHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqliteDatabase) {
            CommonLog.d(TAG, "BiDataBaseHelper - onCreate");
            // A failing CREATE is logged and not rethrown, so opening the database carries on
            // without the table.
            try
            {
                sqliteDatabase.execSQL(BiInfoColumns.CREATE);
            }
            catch (SQLException e)
            {
                CommonLog.i(TAG, "BiDataBaseHelper SQLException" + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
            // The DROP runs only when oldVersion is below 1; for any later version the existing
            // table and its rows are kept, and IF NOT EXISTS turns onCreate into a no-op.
            if (1 > oldVersion)
            {
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_BI_INFO);
            }
            onCreate(sqliteDatabase);

            CommonLog.i(TAG, "BiDataBaseHelper - onUpgrade [old:" + oldVersion + "][new:" + newVersion + "]");
        }

    }

}
