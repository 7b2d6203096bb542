/*
 * Defines the column names and the CREATE TABLE statement for the table that links applications to
 * channels. ChannelAppInfoDBOperation fills this table with encrypted text. Rows are unique on the
 * pair of application id and channel id, so one application can appear once per channel.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.provider.BaseColumns;

public class ChannelAppInfoColumns implements BaseColumns {

    /**
     * Equals DBHelper's DB_VERSION. onUpgrade drops and recreates this table on every upgrade,
     * whatever this value is.
     */
    public static final int SCHEMA_VERSION = 5;

    static final String _ID = BaseColumns._ID;
    static final String APPLICATION_ID = "application_id";
    static final String DESCRIPTION = "description";
    static final String PACKAGE_NAME = "package_name";
    static final String APP_CERT_HASH = "app_cert_hash";
    static final String APP_GROUP_ID = "app_group_id";
    /**
     * Nullable, unlike the identifying columns, yet part of the UNIQUE pair that decides which
     * rows are replaced.
     */
    static final String CHANNEL_ID = "channel_id";
    static final String TIME_STAMP = "time_stamp";

    // reserved columns
    static final String RESERVED_1 = "reserved_1";
    static final String RESERVED_2 = "reserved_2";
    static final String RESERVED_3 = "reserved_3";
    static final String RESERVED_4 = "reserved_4";
    static final String RESERVED_5 = "reserved_5";

    //for table Channel App Info
    static final String CREATE = "CREATE TABLE IF NOT EXISTS tableChannelAppInfo(" +
            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
            APPLICATION_ID + " TEXT NOT NULL , " +
            DESCRIPTION + " TEXT NOT NULL , " +
            PACKAGE_NAME + " TEXT NOT NULL , " +
            APP_CERT_HASH + " TEXT NOT NULL , " +
            APP_GROUP_ID + " TEXT , " +
            CHANNEL_ID + " TEXT , " +
            TIME_STAMP + " TEXT NOT NULL , " +
            RESERVED_1 + " TEXT , " +
            RESERVED_2 + " TEXT , " +
            RESERVED_3 + " TEXT , " +
            RESERVED_4 + " TEXT , " +
            RESERVED_5 + " TEXT , " +
            "UNIQUE (" + APPLICATION_ID + ", " + CHANNEL_ID + ") ON CONFLICT REPLACE);";


}
