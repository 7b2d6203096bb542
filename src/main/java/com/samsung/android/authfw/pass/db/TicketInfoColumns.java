/*
 * Names the columns of tableTicketInfo and holds the SQL that creates the table, with _ID from
 * BaseColumns as an autoincrement primary key.
 */
package com.samsung.android.authfw.pass.db;

import android.provider.BaseColumns;

public class TicketInfoColumns implements BaseColumns {
    public final static String APPLICATION_ID = "application_id";
    public final static String APP_CERT_HASH = "app_cert_hash";
    public final static String USER_DATA = "user_data";
    public final static String KEY_HANDLE = "key_handle";
    public final static String TICKET_HANDLE = "ticket_handle";
    public final static String TIME_STAMP = "time_stamp";
    public final static String RESERVED_1 = "reserved_1";
    public final static String RESERVED_2 = "reserved_2";
    public final static String RESERVED_3 = "reserved_3";
    public final static String RESERVED_4 = "reserved_4";

    /**
     * The UNIQUE constraint on application id, user data and certificate hash, with ON CONFLICT
     * REPLACE, makes a second insert of the same triple replace the first row. ticket_handle is
     * NOT NULL, which is why the insert code writes an empty string for a missing handle. Only the
     * reserved columns accept NULL.
     */
    public final static String CREATE =
            "CREATE TABLE IF NOT EXISTS tableTicketInfo(" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
                    APPLICATION_ID + " TEXT NOT NULL , " +
                    APP_CERT_HASH + " TEXT NOT NULL , " +
                    USER_DATA + " TEXT NOT NULL , " +
                    KEY_HANDLE + " TEXT NOT NULL , " +
                    TICKET_HANDLE + " TEXT NOT NULL , " +
                    TIME_STAMP + " TEXT NOT NULL , " +
                    RESERVED_1 + " TEXT , " +
                    RESERVED_2 + " TEXT , " +
                    RESERVED_3 + " TEXT , " +
                    RESERVED_4 + " TEXT , " +
                    "UNIQUE (" + APPLICATION_ID + ", " + USER_DATA + ", " + APP_CERT_HASH + ") ON CONFLICT REPLACE" + ");";
}
