/*
 * Column names and the create statement for tableApplicationInfo, the table of allowed application
 * records that AppInfoStorageManager reads and writes with its identifying values stored in
 * encrypted form.
 */
package com.samsung.android.authfw.pass.Database.AppInfo;

import android.provider.BaseColumns;

/**
 * Application Information database column information
 */
public class AppInfoColumns implements BaseColumns {

    /**
     * Private field that hides the inherited BaseColumns._ID inside this class; it names the
     * auto-increment key column.
     */
    private static final String _ID = "_id";

    static final String APPLICATION_ID = "application_id";
    static final String DESCRIPTION = "description";
    static final String PACKAGE_NAME = "package_name";
    static final String APP_CERT_HASH = "app_cert_hash";
    static final String APP_GROUP_ID = "app_group_id";
    static final String TIME_STAMP = "time_stamp";
    static final String RESERVED_1 = "reserved_1";
    static final String RESERVED_2 = "reserved_2";
    static final String RESERVED_3 = "reserved_3";
    static final String RESERVED_4 = "reserved_4";
    static final String RESERVED_5 = "reserved_5";

    /**
     * IF NOT EXISTS leaves an existing table and its schema untouched. With UNIQUE on
     * application_id and ON CONFLICT REPLACE, inserting a row whose application_id is already
     * present deletes the old row and keeps the new one.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS tableApplicationInfo("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + APPLICATION_ID + " TEXT NOT NULL , "
            + DESCRIPTION + " TEXT NOT NULL , "
            + PACKAGE_NAME + " TEXT NOT NULL , "
            + APP_CERT_HASH + " TEXT NOT NULL , "
            + APP_GROUP_ID + " TEXT , "
            + TIME_STAMP + " TEXT NOT NULL , "
            + RESERVED_1 + " TEXT , "
            + RESERVED_2 + " TEXT , "
            + RESERVED_3 + " TEXT , "
            + RESERVED_4 + " TEXT , "
            + RESERVED_5 + " TEXT , UNIQUE (" + APPLICATION_ID + ") ON CONFLICT REPLACE);";

}
