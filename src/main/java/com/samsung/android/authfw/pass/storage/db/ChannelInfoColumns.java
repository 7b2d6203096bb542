/*
 * Holds the column names and the CREATE TABLE statement for the channel table, where each channel
 * id maps to a secret, a description and a timestamp. ChannelInfoDBOperation writes these values
 * encrypted.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.provider.BaseColumns;

public class ChannelInfoColumns implements BaseColumns {

    /**
     * Equals DBHelper's DB_VERSION. onUpgrade drops this table on every upgrade, so stored
     * channels do not survive an upgrade.
     */
    public static final int SCHEMA_VERSION = 5;

    static final String _ID = BaseColumns._ID;
    static final String CHANNEL_ID = "channel_id";
    /**
     * NOT NULL, so a channel cannot be stored without a secret.
     */
    static final String CHANNEL_SECRET = "channel_secret";
    static final String DESCRIPTION = "description";
    static final String TIME_STAMP = "time_stamp";

    // reserved columns
    static final String RESERVED_1 = "reserved_1";
    static final String RESERVED_2 = "reserved_2";
    static final String RESERVED_3 = "reserved_3";
    static final String RESERVED_4 = "reserved_4";
    static final String RESERVED_5 = "reserved_5";

    //for table Channel Info
    static final String CREATE = "CREATE TABLE IF NOT EXISTS tableChannelInfo(" +
            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
            CHANNEL_ID + " TEXT NOT NULL , " +
            CHANNEL_SECRET + " TEXT NOT NULL , " +
            DESCRIPTION + " TEXT NOT NULL , " +
            TIME_STAMP + " TEXT NOT NULL , " +
            RESERVED_1 + " TEXT , " +
            RESERVED_2 + " TEXT , " +
            RESERVED_3 + " TEXT , " +
            RESERVED_4 + " TEXT , " +
            RESERVED_5 + " TEXT , " +
            "UNIQUE (" + CHANNEL_ID + ") ON CONFLICT REPLACE);";


}
