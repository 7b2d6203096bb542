/*
 * Names the key table's columns and holds its CREATE statement, which DBHelper runs when the
 * database is first made.
 */
package com.samsung.android.authfw.pass.db;

import android.provider.BaseColumns;

public class KeyInfoColumns implements BaseColumns {
    public static final String APPLICATION_ID = "application_id";
    public static final String APP_CERT_HASH = "app_cert_hash";
    public static final String AUTH_TOKEN = "auth_token";
    /**
     * A row is unique on application id, user data and certificate hash together, so inserting the
     * same triple replaces the old row. auth_token and the reserved columns may be null.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS tableKeyInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT , application_id TEXT NOT NULL , app_cert_hash TEXT NOT NULL , user_data TEXT NOT NULL , key_handle TEXT NOT NULL , time_stamp TEXT NOT NULL , auth_token TEXT , reserved_1 TEXT , reserved_2 TEXT , reserved_3 TEXT , reserved_4 TEXT , UNIQUE (application_id, user_data, app_cert_hash) ON CONFLICT REPLACE);";
    public static final String KEY_HANDLE = "key_handle";
    public static final String RESERVED_1 = "reserved_1";
    public static final String RESERVED_2 = "reserved_2";
    public static final String RESERVED_3 = "reserved_3";
    public static final String RESERVED_4 = "reserved_4";
    /**
     * DBHelper drops the key table on upgrade only when the old database version is below this
     * value.
     */
    public static final int SCHEMA_VERSION = 3;
    public static final String TIME_STAMP = "time_stamp";
    public static final String USER_DATA = "user_data";
}
