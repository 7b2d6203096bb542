/*
 * Provides the column names that TicketInfoDBOperation uses for ContentValues, selections and
 * cursor lookups, together with the DDL for tableTicketInfo. The names here must match the keys
 * used by those operations.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.provider.BaseColumns;

/**
 * This class defines the column names and the statement
 * which is used to create the ticket info table
 */
public class TicketInfoColumns implements BaseColumns {
    public static final String APPLICATION_ID = "application_id";
    public static final String APP_CERT_HASH = "app_cert_hash";
    public static final String USER_DATA = "user_data";
    public static final String KEY_HANDLE = "key_handle";
    public static final String TIME_STAMP = "time_stamp";
    public static final String RESERVED_1 = "reserved_1";
    public static final String RESERVED_2 = "reserved_2";
    public static final String RESERVED_3 = "reserved_3";
    public static final String RESERVED_4 = "reserved_4";
    public static final String TICKET_HANDLE = "ticket_handle";

    /**
     * The UNIQUE triple of application ID, user data and cert hash with ON CONFLICT REPLACE means
     * a second insert with the same triple replaces the older row instead of failing. The values
     * are stored encrypted, so uniqueness is checked on the stored text. The auto-increment _ID
     * gives the newest row the highest value, which the DESC ordering in search relies on. Only
     * the four reserved columns may be NULL.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS "
            + "tableTicketInfo" + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + APPLICATION_ID + " TEXT NOT NULL , "
            + APP_CERT_HASH + " TEXT NOT NULL , "
            + USER_DATA + " TEXT NOT NULL , "
            + KEY_HANDLE + " TEXT NOT NULL , "
            + TICKET_HANDLE + " TEXT NOT NULL , "
            + TIME_STAMP + " TEXT NOT NULL , "
            + RESERVED_1 + " TEXT , "
            + RESERVED_2 + " TEXT , "
            + RESERVED_3 + " TEXT , "
            + RESERVED_4 + " TEXT , "
            + "UNIQUE (" + APPLICATION_ID + ", " + USER_DATA + ", " + APP_CERT_HASH + ") ON CONFLICT REPLACE"
            + ");";
}
