/*
 * Column names and the CREATE statement for the key-info table; the table name "tableKeyInfo"
 * matches KeyInfoDBOperation.getTableName and the provider's URI path.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.provider.BaseColumns;

public class KeyInfoColumns implements BaseColumns {
    public static final int SCHEMA_VERSION = 3;

    /**
     * The identity columns, key handle and time stamp are NOT NULL, so a KeyInfo without a key
     * handle fails to insert. Because of the UNIQUE clause with ON CONFLICT REPLACE, an insert
     * with an existing (application_id, user_data, app_cert_hash) triple replaces the old row;
     * since values are stored encrypted, the comparison is on the encrypted text.
     */
    public static final String CREATE =
            "CREATE TABLE IF NOT EXISTS " + "tableKeyInfo" + "("
                    + KeyInfoColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + KeyInfoColumns.APPLICATION_ID + " TEXT NOT NULL , "
                    + KeyInfoColumns.APP_CERT_HASH + " TEXT NOT NULL , "
                    + KeyInfoColumns.USER_DATA + " TEXT NOT NULL , "
                    + KeyInfoColumns.KEY_HANDLE + " TEXT NOT NULL , "
                    + KeyInfoColumns.TIME_STAMP + " TEXT NOT NULL , "
                    + KeyInfoColumns.AUTH_TOKEN + " TEXT , "
                    + KeyInfoColumns.RESERVED_1 + " TEXT , "
                    + KeyInfoColumns.RESERVED_2 + " TEXT , "
                    + KeyInfoColumns.RESERVED_3 + " TEXT , "
                    + KeyInfoColumns.RESERVED_4 + " TEXT , "
                    + "UNIQUE (" + KeyInfoColumns.APPLICATION_ID + ", "
                    + KeyInfoColumns.USER_DATA + ", "
                    + KeyInfoColumns.APP_CERT_HASH
                    + ") ON CONFLICT REPLACE);";

    /**
     * These names are the SQL column names and also the keys used to read cursors by name.
     */
    public static final String APPLICATION_ID = "application_id";
    public static final String APP_CERT_HASH  = "app_cert_hash";
    public static final String USER_DATA      = "user_data";
    public static final String KEY_HANDLE     = "key_handle";
    public static final String TIME_STAMP     = "time_stamp";
    public static final String AUTH_TOKEN     = "auth_token";
    public static final String RESERVED_1     = "reserved_1";
    public static final String RESERVED_2     = "reserved_2";
    public static final String RESERVED_3     = "reserved_3";
    public static final String RESERVED_4     = "reserved_4";
}
