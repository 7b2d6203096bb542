/*
 * Defines the SQLite schema for the pass service database, which has three tables for application
 * info, key info and ticket info, each with reserved text columns. SQLiteOpenHelper calls onCreate
 * when the file has no schema yet and onUpgrade when the stored version is below DB_VERSION.
 * onUpgrade drops every table and then reruns onCreate. Table names come from DataBaseHelper
 * constants, and DataBaseHelper creates this helper.
 */
package com.samsung.android.authfw.pass.Database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.CommonContext;

/**
 * Takes its context from CommonContext.get(), so that must be available before the first
 * DataBaseHelper.getInstance().
 */
final class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "PassServiceDataBase";

    /**
     * Raising this number triggers onUpgrade on devices holding an older file, which discards all
     * stored rows.
     */
    private static final int DB_VERSION = 4;

    public DBOpenHelper() {
        super(CommonContext.get(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) { // DataBase is created
        PSLog.v(DataBaseHelper.TAG, "DataBaseHelper - onCreate");
        // IF NOT EXISTS leaves any table that already exists untouched instead of failing the
        // statement.
        try {

            // ON CONFLICT REPLACE means inserting an existing application_id deletes the old row
            // and inserts the new one, which gets a fresh _id.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DataBaseHelper.TABLE_APPLICATION_INFO + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                    "application_id TEXT NOT NULL , " +
                    "description TEXT NOT NULL , " +
                    "package_name TEXT NOT NULL , " +
                    "app_cert_hash TEXT NOT NULL , " +
                    "app_group_id TEXT , " +
                    "time_stamp TEXT NOT NULL , " +
                    "reserved_1 TEXT , " +
                    "reserved_2 TEXT , " +
                    "reserved_3 TEXT , " +
                    "reserved_4 TEXT , " +
                    "reserved_5 TEXT , " +
                    "UNIQUE (application_id) ON CONFLICT REPLACE" +
                    ");");

            // A key row is unique per (application_id, user_data, app_cert_hash); a second insert
            // with the same three values replaces the first.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DataBaseHelper.TABLE_KEY_INFO + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                    "application_id TEXT NOT NULL , " +
                    "app_cert_hash TEXT NOT NULL , " +
                    "user_data TEXT NOT NULL , " +
                    "key_handle TEXT NOT NULL , " +
                    "time_stamp TEXT NOT NULL , " +
                    "auth_token TEXT , " +
                    "reserved_1 TEXT , " +
                    "reserved_2 TEXT , " +
                    "reserved_3 TEXT , " +
                    "reserved_4 TEXT , " +
                    "UNIQUE (application_id, user_data, app_cert_hash) ON CONFLICT REPLACE" +
                    ");");

            // Uses the same uniqueness rule as the key table, so one ticket row is kept per
            // application, user_data and certificate hash.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DataBaseHelper.TABLE_TICKET_INFO + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                    "application_id TEXT NOT NULL , " +
                    "app_cert_hash TEXT NOT NULL , " +
                    "user_data TEXT NOT NULL , " +
                    "key_handle TEXT NOT NULL , " +
                    "ticket_handle TEXT NOT NULL , " +
                    "time_stamp TEXT NOT NULL , " +
                    "reserved_1 TEXT , " +
                    "reserved_2 TEXT , " +
                    "reserved_3 TEXT , " +
                    "reserved_4 TEXT , " +
                    "UNIQUE (application_id, user_data, app_cert_hash) ON CONFLICT REPLACE" +
                    ");");
        } catch (SQLException e) {
            // A failing statement is only logged; the CREATE statements after it in this block are
            // skipped, so some tables may be missing.
            PSLog.i(DataBaseHelper.TAG, "DataBaseHelper " + "SQLException" + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every upgrade takes this path regardless of oldVersion, so all three tables and their
        // data are dropped before being recreated.
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseHelper.TABLE_APPLICATION_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseHelper.TABLE_KEY_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + DataBaseHelper.TABLE_TICKET_INFO);

        onCreate(db);
        PSLog.i(DataBaseHelper.TAG, "DataBaseHelper - onUpgrade [old:" + oldVersion + "][new:" + newVersion + "]");
    }
}
