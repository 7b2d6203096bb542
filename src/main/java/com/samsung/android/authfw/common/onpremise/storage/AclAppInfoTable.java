/*
 * Defines the SQLite schema of the ACL app table: its name, short column names, and the CREATE and
 * DROP statements. Every data column is TEXT NOT NULL, including the update times, which are
 * stored as encrypted strings.
 */
package com.samsung.android.authfw.common.onpremise.storage;

import android.provider.BaseColumns;

final class AclAppInfoTable {
    /**
     * Throws so that no instance can be made, even through reflection.
     */
    private AclAppInfoTable(){
        throw new AssertionError();
    }

    static final String TABLE_NAME = "AclAppInfoTable";

    /**
     * The UNIQUE constraint on cert hash plus package name uses ON CONFLICT REPLACE, so a second
     * insert of the same pair deletes the old row and keeps the new one.
     */
    static final String CREATE_QUERY_STATEMENT = "CREATE TABLE IF NOT EXISTS " + AclAppInfoTable.TABLE_NAME + "("
            + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + Columns.APPLICATION_ID + " TEXT NOT NULL , "
            + Columns.PACKAGE_CERT_HASH + " TEXT NOT NULL , "
            + Columns.PACKAGE_NAME + " TEXT NOT NULL , "
            + Columns.POLICY_METHODS + " TEXT NOT NULL , "
            + Columns.POLICY_TYPES + " TEXT NOT NULL , "
            + Columns.SERVER_UPDATE_TIME + " TEXT NOT NULL , "
            + Columns.DEVICE_UPDATE_TIME + " TEXT NOT NULL , "
            + "UNIQUE ("+Columns.PACKAGE_CERT_HASH + ", " + Columns.PACKAGE_NAME + ")"
            + " ON CONFLICT REPLACE);";

    static final String DELETE_QUERY_STATEMENT = "DROP TABLE IF EXISTS " + AclAppInfoTable.TABLE_NAME;

    /**
     * The _ID primary-key column name comes from BaseColumns.
     */
    public static class Columns implements BaseColumns {
        static final String APPLICATION_ID = "aic_ai";
        static final String PACKAGE_CERT_HASH = "aic_pch";
        static final String PACKAGE_NAME = "aic_pn";
        static final String POLICY_METHODS = "aic_opvmp";
        static final String POLICY_TYPES = "aic_optp";
        static final String SERVER_UPDATE_TIME = "aic_sut";
        static final String DEVICE_UPDATE_TIME = "aic_dut";
    }
}
