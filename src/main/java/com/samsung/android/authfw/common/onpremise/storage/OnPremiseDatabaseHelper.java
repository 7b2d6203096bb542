/*
 * Keeps one on-premise SQLite database behind a single process-wide instance and serializes every
 * access to it through synchronized methods. Each insert, delete, query or update opens the
 * database, runs one operation, then closes both the database and the nested SQLiteOpenHelper, so
 * no connection is held between calls. Queries hand the open cursor to a CursorReadable callback,
 * which must copy what it needs before the cursor is closed. The nested helper creates
 * AclAppInfoTable on first open and rebuilds it from scratch when the schema version rises.
 */
package com.samsung.android.authfw.common.onpremise.storage;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.common.CommonLog;

import java.util.List;

/**
 * DatabaseHelper which manipulates the on-premise database
 */
final class OnPremiseDatabaseHelper {
    private static final String TAG = OnPremiseDatabaseHelper.class.getSimpleName();

    /**
     * Created lazily by getInstance and then shared, so every caller goes through the same lock
     * and the same SQLiteOpenHelper.
     */
    private static OnPremiseDatabaseHelper sInstance;

    private final DatabaseHelper mDatabaseHelper;

    public static String getTag() {
        return TAG;
    }

    /**
     * Only the Context passed on the first call is used; contexts passed on later calls are
     * ignored once the instance exists.
     */
    public static synchronized OnPremiseDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OnPremiseDatabaseHelper(context);
        }

        return sInstance;
    }

    private OnPremiseDatabaseHelper(Context context) {
        // The check requires an Application context; the helper built from it is held for as long
        // as the singleton lives.
        Checks.checkArgument("context is wrong", context instanceof Application);
        this.mDatabaseHelper = new DatabaseHelper(context);
    }

    /**
     * Returns the new row id, or -1 if SQLite reports an error; because of the table's conflict
     * rule, a duplicate key deletes the old row and the new one gets a fresh _id.
     */
    public synchronized long create(String table, ContentValues values) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        long rowId = db.insert(table, null, values);
        // Closing the database and then the helper after each write means the next call reopens
        // the file; removing these lines would leave a connection open across calls.
        db.close();
        mDatabaseHelper.close();

        return rowId;
    }

    /**
     * Returns the number of rows removed; with a null whereClause SQLite deletes every row in the
     * table.
     */
    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int rowCnt = db.delete(table, whereClause, whereArgs);
        db.close();
        mDatabaseHelper.close();

        return rowCnt;
    }

    public synchronized List<Object> read(
            Context context,
            CursorReadable call,
            String table,
            String[] columns,
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            String orderBy) {
        List<Object> ret;
        // Resources close in reverse order, cursor first and then database, so readCursor runs
        // while both are still open.
        try (SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
                Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)) {
            // The callback must turn the cursor into plain objects here, because any cursor it
            // keeps is already closed when read returns.
            ret = call.readCursor(context, cursor);
        }
        // Runs only on the normal path; if the query or callback throws, the helper is not closed
        // here.
        mDatabaseHelper.close();

        return ret;
    }

    /**
     * Returns the number of rows changed; values whose (aic_pch, aic_pn) clash with another row
     * are handled by the table's REPLACE rule.
     */
    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int rowCnt = db.update(table, values, whereClause, whereArgs);
        db.close();
        mDatabaseHelper.close();

        return rowCnt;
    }

    /**
     * SQLiteOpenHelper for database manipulation
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "OnPremise.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an older
         * database file.
         */
        private static final int DATABASE_VERSION = 1;

        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            Checks.checkArgument("context is wrong", context instanceof Application);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            CommonLog.v(getTag(), "DataBaseHelper - onCreate");

            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS AclAppInfoTable(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "aic_ai TEXT NOT NULL , " +
                        "aic_pch TEXT NOT NULL , " +
                        "aic_pn TEXT NOT NULL , " +
                        "aic_opvmp TEXT NOT NULL , " +
                        "aic_optp TEXT NOT NULL , " +
                        "aic_sut TEXT NOT NULL , " +
                        "aic_dut TEXT NOT NULL , " +
                        // a row with the same (aic_pch, aic_pn) replaces the existing one
                        "UNIQUE (" +
                        "aic_pch, " +
                        "aic_pn" +
                        ") ON CONFLICT REPLACE);");
            } catch (SQLException e) {
                // Turns the checked-style SQLException into an unchecked failure, so the database
                // open that triggered onCreate fails too.
                throw new RuntimeException("onCreate failed", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every stored row is discarded on any version change; no data is carried over before
            // onCreate rebuilds the empty table.
            db.execSQL("DROP TABLE IF EXISTS AclAppInfoTable");
            onCreate(db);

            CommonLog.i(getTag(), "DataBaseHelper - onUpgrade [old:" + oldVersion + "][new:" + newVersion + "]");
        }
    }
}
