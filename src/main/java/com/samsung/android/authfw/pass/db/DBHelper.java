/*
 * Owns the single connection to the PassServiceDataBase file and creates or rebuilds its three
 * tables. DBHelper is a lazily built singleton whose open and close share one SQLiteDatabase
 * field, so a close by any caller ends the handle for all of them. open reopens the connection
 * whenever the field is null or already closed.
 */
package com.samsung.android.authfw.pass.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.authfw.common.PSLog;

class DBHelper {
    private static DBHelper INSTANCE = null;
    static final String TABLE_APPLICATION_INFO = "tableApplicationInfo";
    static final String TABLE_KEY_INFO = "tableKeyInfo";
    static final String TABLE_TICKET_INFO = "tableTicketInfo";
    private static final String TAG = DBHelper.class.getSimpleName();
    private SQLiteDatabase mDataBase;
    private DBOpenHelper mDBHelper;

    /**
     * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
     * below DB_VERSION.
     */
    private static final class DBOpenHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "PassServiceDataBase";
        private static final int DB_VERSION = 4;

        DBOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            PSLog.v(DBHelper.TAG, "DBHelper - onCreate");
            try {
                db.execSQL(AppInfoColumns.CREATE);
                db.execSQL(KeyInfoColumns.CREATE);
                // A failing statement skips the ones after it, but the SQLException is only
                // logged, so opening the database still goes ahead.
                db.execSQL("CREATE TABLE IF NOT EXISTS tableTicketInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT , application_id TEXT NOT NULL , app_cert_hash TEXT NOT NULL , user_data TEXT NOT NULL , key_handle TEXT NOT NULL , ticket_handle TEXT NOT NULL , time_stamp TEXT NOT NULL , reserved_1 TEXT , reserved_2 TEXT , reserved_3 TEXT , reserved_4 TEXT , UNIQUE (application_id, user_data, app_cert_hash) ON CONFLICT REPLACE);");
            } catch (SQLException e) {
                PSLog.i(DBHelper.TAG, "DBHelper SQLException" + e);
            }
        }

        // Drops tables whose schema is older than the stored version, then recreates them
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // onUpgrade only runs with oldVersion below DB_VERSION, so this check holds and the
            // application table is dropped on every upgrade.
            if (DB_VERSION > oldVersion) {
                db.execSQL("DROP TABLE IF EXISTS tableApplicationInfo");
            }
            // With a key schema version of 3, key rows survive an upgrade from version 3 and are
            // dropped only when the old version is below 3.
            if (KeyInfoColumns.SCHEMA_VERSION > oldVersion) {
                db.execSQL("DROP TABLE IF EXISTS tableKeyInfo");
            }
            // The ticket table is dropped unconditionally, so its rows never survive an upgrade.
            db.execSQL("DROP TABLE IF EXISTS tableTicketInfo");
            onCreate(db);
            PSLog.i(DBHelper.TAG, "DBHelper - onUpgrade [old:" + oldVersion + "][new:" + newVersion + "]");
        }
    }

    private DBHelper(Context context) {
        this.mDataBase = null;
        this.mDBHelper = null;
        if (this.mDBHelper == null) {
            this.mDBHelper = new DBOpenHelper(context);
        }
    }

    /**
     * Only the Context from the first call builds the helper; contexts passed later are ignored.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DBHelper(context);
        }
        return INSTANCE;
    }

    public synchronized SQLiteDatabase open() {
        if (this.mDataBase == null || !this.mDataBase.isOpen()) {
            this.mDataBase = this.mDBHelper.getWritableDatabase();
        }
        return this.mDataBase;
    }

    public synchronized void close() {
        if (this.mDataBase != null && this.mDataBase.isOpen()) {
            this.mDataBase.close();
        }
        this.mDataBase = null;
    }

    /**
     * Appends "col = ? " plus " AND " for each column, then cuts the last five characters. For
     * example, {a, b} builds "a = ?  AND b = ?  AND ", which becomes "a = ?  AND b = ? ". An empty
     * array leaves an empty string, and substring(0, -5) then throws.
     */
    String buildSelection(String[] selectionList) {
        String selection = "";
        for (String selectionItem : selectionList) {
            selection = selection + selectionItem + " = ? ";
            selection = selection + " AND ";
        }
        return selection.substring(0, selection.length() - 5);
    }
}
