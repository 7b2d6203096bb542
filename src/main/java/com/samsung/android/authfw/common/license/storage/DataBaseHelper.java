/*
 * Process-wide access to one SQLite database that holds the partner license table. getInstance
 * lazily builds the singleton with the application context. open returns the cached writable
 * handle, or reopens it when it is null or closed. close shuts the handle and clears the cache so
 * the next open starts fresh. The inner open helper creates the table from
 * PartnerLicenseInfoColumns.CREATE and drops it on upgrade from low versions.
 */
package com.samsung.android.authfw.common.license.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.PSLog;

class DataBaseHelper {

    private static final String TAG = DataBaseHelper.class.getSimpleName();
    private DBOpenHelper mDBHelper = null;
    private SQLiteDatabase mDataBase = null;

    private static DataBaseHelper INSTANCE = null;

    /**
     * Must match the table name written literally in PartnerLicenseInfoColumns.CREATE, since the
     * drop uses this constant and the create uses that string.
     */
    final static String TABLE_PARTNER_LICENSE_INFO = "table_partner_license_info";

    private static final class DBOpenHelper extends SQLiteOpenHelper {

        private static final int DB_VERSION = 1;
        private static final String DB_NAME = "PassB2BDataBase";

        DBOpenHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            PSLog.v(TAG, "DataBaseHelper - onCreate");
            try
            {
                // A failure here is only logged, so opening goes on without the table.
                db.execSQL(PartnerLicenseInfoColumns.CREATE);

            }
            catch (SQLException e)
            {
                PSLog.i(TAG, "DataBaseHelper SQLException" + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Schemas older than version 4 are dropped and recreated
            if(4 > oldVersion)
            {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARTNER_LICENSE_INFO);
            }
            // Runs on every upgrade; because CREATE uses IF NOT EXISTS, a table kept from version
            // 4 or later is left as it is.
            onCreate(db);
            CommonLog.i(TAG, "DataBaseHelper - onUpgrade [old:" + oldVersion + "][new:" + newVersion + "]");
        }
    }

    private DataBaseHelper()
    {
        if(mDBHelper == null)
        {
            mDBHelper = new DBOpenHelper(AuthFwApp.getAppContext());
        }
    }

    public static synchronized DataBaseHelper getInstance()
    {
        if(INSTANCE == null)
        {
            INSTANCE = new DataBaseHelper();
        }
        return INSTANCE;
    }

    /**
     * Joins column names into a WHERE clause with ? placeholders. For example, ["a", "b"] first
     * gives "a = ?  AND b = ?  AND ", and dropping the last five characters leaves "a = ?  AND b =
     * ? ". An empty array leaves an empty string, and substring(0, -5) then throws.
     */
    String buildSelection(String[] columnNames) {

        String selections="";
        int count=columnNames.length;

        for (int i=0; i<count; i++) {
            selections += (columnNames[i] + " = ? ");
            selections += " AND ";
        }

        selections = selections.substring(0, selections.length() - 5); // cut the last AND

        PSLog.v(TAG, "Selection String is [" + selections + "]");

        return selections;
    }

    public synchronized void close()
    {
        if ((mDataBase != null) && (mDataBase.isOpen())) {
            mDataBase.close();
        }
        mDataBase = null;
    }

    public synchronized SQLiteDatabase open()
    {
        if ((mDataBase == null) || (!mDataBase.isOpen())) {
            mDataBase = mDBHelper.getWritableDatabase();
        }
        return mDataBase;
    }
}
