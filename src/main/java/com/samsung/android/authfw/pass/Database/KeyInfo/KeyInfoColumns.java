/*
 * Column names and the create statement for tableKeyInfo; KeyInfoStorageManager uses these names
 * in its queries and stores the column values encrypted.
 */
package com.samsung.android.authfw.pass.Database.KeyInfo;

import android.provider.BaseColumns;

/**
 * Key information database column information
 */
public class KeyInfoColumns implements BaseColumns {

    public static final String APPLICATION_ID = "application_id";
    public static final String APP_CERT_HASH = "app_cert_hash";
    public static final String USER_DATA = "user_data";
    public static final String KEY_HANDLE = "key_handle";
    public static final String TIME_STAMP = "time_stamp";

    public static final String AUTH_TOKEN = "auth_token";
    public static final String RESERVED_1 = "reserved_1";
    public static final String RESERVED_2 = "reserved_2";
    public static final String RESERVED_3 = "reserved_3";
    public static final String RESERVED_4 = "reserved_4";

    /**
     * _ID is inherited from BaseColumns. A row is identified by the triple of application id, user
     * data and certificate hash: inserting a row whose triple already exists removes the old row
     * through ON CONFLICT REPLACE. Only the auth token and reserved columns accept NULL.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS tableKeyInfo("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + APPLICATION_ID + " TEXT NOT NULL , "
            + APP_CERT_HASH + " TEXT NOT NULL , "
            + USER_DATA + " TEXT NOT NULL , "
            + KEY_HANDLE + " TEXT NOT NULL , "
            + TIME_STAMP + " TEXT NOT NULL , "
            + AUTH_TOKEN + " TEXT , "
            + RESERVED_1 + " TEXT , "
            + RESERVED_2 + " TEXT , "
            + RESERVED_3 + " TEXT , "
            + RESERVED_4 + " TEXT , UNIQUE (" + APPLICATION_ID + ", " + USER_DATA + ", " + APP_CERT_HASH +
            ") ON CONFLICT REPLACE);";

}
