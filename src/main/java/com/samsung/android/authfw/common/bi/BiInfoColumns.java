/*
 * Defines the column names and the CREATE statement of the BI info table; _ID comes from
 * BaseColumns.
 */
package com.samsung.android.authfw.common.bi;

import android.provider.BaseColumns;

public class BiInfoColumns implements BaseColumns
{
    public static final int SCHEMA_VERSION = 1;
    public static final String PACKAGE_NAME = "package_name";
    public static final String BI_URL = "bi_url";
    public static final String BI_IMAGE = "bi_image";

    public static final String RESERVED_1 = "reserved_1";
    public static final String RESERVED_2 = "reserved_2";
    public static final String RESERVED_3 = "reserved_3";
    public static final String RESERVED_4 = "reserved_4";

    /**
     * UNIQUE on package_name with ON CONFLICT REPLACE keeps at most one row per package. Inserting
     * a second row for the same package deletes the old row and inserts the new one under a fresh
     * _ID. IF NOT EXISTS lets onUpgrade call onCreate again without error.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + BiDataBaseHelper.TABLE_BI_INFO + "("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + PACKAGE_NAME + " TEXT NOT NULL , "
            + BI_URL + " TEXT NOT NULL , "
            + BI_IMAGE + " TEXT NOT NULL , "
            + RESERVED_1 + " TEXT , "
            + RESERVED_2 + " TEXT , "
            + RESERVED_3 + " TEXT , "
            + RESERVED_4 + " TEXT , "

            + "UNIQUE "
            + "(" + PACKAGE_NAME + ") "
            + "ON CONFLICT REPLACE"
            + ");";
}
