/*
 * Owns the single SQLite database for the pass service. DBOpenHelper creates and upgrades the
 * tables, and the outer singleton hands out one shared writable connection. open reuses the
 * connection while it stays open, and close releases it so that a later open reconnects.
 * buildSelection turns column names into a WHERE clause with one placeholder per column.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;

public class DBHelper {
    private static final String TAG = DBHelper.class.getSimpleName();
    private static DBHelper INSTANCE = null;

    /**
     * Table names used by the operation classes and by onUpgrade.
     */
    static final String TABLE_APPLICATION_INFO = "tableApplicationInfo";
    static final String TABLE_KEY_INFO = "tableKeyInfo";
    static final String TABLE_TICKET_INFO = "tableTicketInfo";
    static final String TABLE_CHANNEL_INFO = "tableChannelInfo";
    static final String TABLE_CHANNEL_APP_INFO = "tableChannelAppInfo";

    private DBOpenHelper mDBHelper = null;
    private SQLiteDatabase mDataBase = null;

    public static String getTag() {
        return TAG;
    }

    public static final class DBOpenHelper extends SQLiteOpenHelper {
        private static final int DB_VERSION = 5;
        private static final String DB_NAME = "PassServiceDataBase";

        public DBOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            CommonLog.v(getTag(), "DBHelper - onCreate");
            try {
                db.execSQL(AppInfoColumns.CREATE);
                // The key table is created from a literal statement here, not from a Columns
                // class.
                db.execSQL("CREATE TABLE IF NOT EXISTS tableKeyInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT , application_id TEXT NOT NULL , app_cert_hash TEXT NOT NULL , user_data TEXT NOT NULL , key_handle TEXT NOT NULL , time_stamp TEXT NOT NULL , auth_token TEXT , reserved_1 TEXT , reserved_2 TEXT , reserved_3 TEXT , reserved_4 TEXT , UNIQUE (application_id, user_data, app_cert_hash) ON CONFLICT REPLACE);");
                db.execSQL(ChannelInfoColumns.CREATE);
                db.execSQL(ChannelAppInfoColumns.CREATE);
            } catch (SQLException e) {
                CommonLog.i(getTag(), "DBHelper SQLException" + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The application table survives an upgrade from version 4 or higher, and the key
            // table survives one from version 3 or higher. The ticket, channel and channel app
            // tables are always dropped. From 4 to 5, for example, only the two channel tables are
            // recreated empty, and onCreate's IF NOT EXISTS leaves the kept tables untouched.
            // onCreate does not recreate the ticket table.
            if (AppInfoColumns.SCHEMA_VERSION > oldVersion)
                db.execSQL("DROP TABLE IF EXISTS " +  TABLE_APPLICATION_INFO);
            if(3 > oldVersion)
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_KEY_INFO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TICKET_INFO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNEL_INFO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNEL_APP_INFO);
            onCreate(db);
            CommonLog.i(getTag(), "DBHelper - onUpgrade [old:" + oldVersion + "][new:" + newVersion + "]");
        }
    }

    private DBHelper() {
        mDBHelper = new DBOpenHelper(CommonContext.get());
    }

    public synchronized static DBHelper getInstance() {
        if (INSTANCE == null)
            INSTANCE = new DBHelper();
        return INSTANCE;
    }

    public synchronized void close() {
        if (mDataBase != null && mDataBase.isOpen()) {
            mDataBase.close();
        }
        mDataBase = null;
    }

    /**
     * The first call may block while the database file is created or upgraded.
     */
    public synchronized SQLiteDatabase open() {
        if (mDataBase == null || !mDataBase.isOpen()) {
            mDataBase = mDBHelper.getWritableDatabase();
        }
        return mDataBase;
    }

    public String buildSelection(String[] keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys){
            sb.append(key);
            sb.append(" = ?  AND ");
        }
        // Strips the trailing " AND ", so {a, b} gives "a = ?  AND b = ? ". An empty array throws
        // StringIndexOutOfBoundsException because substring gets an end of -5.
        return new StringBuilder(sb.substring(0, sb.length()-5)).toString();
    }

}
