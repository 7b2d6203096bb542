/*
 * Column names and the CREATE TABLE statement for the partner license table, built on BaseColumns'
 * _ID.
 */
package com.samsung.android.authfw.common.license.storage;

import android.provider.BaseColumns;

public class PartnerLicenseInfoColumns implements BaseColumns {

    public static final int SCHEMA_VERSION = 0;

    final static String _ID = BaseColumns._ID;
    /**
     * The partner id is stored in a column named application_id.
     */
    final static String PARTNER_ID = "application_id";
    final static String PACKAGE_NAME = "package_name";
    final static String APP_CERT_HASH = "app_cert_hash";
    final static String LICENSE_TYPE = "license_type";
    final static String LICENSE_POLICY = "license_policy";
    /**
     * Declared TEXT, so SQLite's type affinity stores a bound integer count as text.
     */
    final static String USAGE_COUNT = "usage_count";
    final static String KLM_KEY = "klm_key";
    final static String ELM_KEY = "elm_key";
    final static String RESERVED_1 = "reserved_1";
    final static String RESERVED_2 = "reserved_2";
    final static String RESERVED_3 = "reserved_3";
    final static String RESERVED_4 = "reserved_4";
    final static String RESERVED_5 = "reserved_5";

    /**
     * Every column except the reserved ones is NOT NULL, so null values are rejected. The UNIQUE
     * partner id with ON CONFLICT REPLACE keeps one row per partner id, and inserting a second row
     * for the same id deletes the first.
     */
    final static String CREATE = ""
            + "CREATE TABLE IF NOT EXISTS table_partner_license_info("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + PARTNER_ID + " TEXT NOT NULL , "
            + PACKAGE_NAME + " TEXT NOT NULL , "
            + APP_CERT_HASH + " TEXT NOT NULL , "
            + LICENSE_TYPE + " TEXT NOT NULL , "
            + LICENSE_POLICY + " TEXT NOT NULL , "
            + USAGE_COUNT + " TEXT NOT NULL , "
            + KLM_KEY + " TEXT NOT NULL , "
            + ELM_KEY + " TEXT NOT NULL , "
            + RESERVED_1 + " TEXT , "
            + RESERVED_2 + " TEXT , "
            + RESERVED_3 + " TEXT , "
            + RESERVED_4 + " TEXT , "
            + RESERVED_5 + " TEXT , "
            + "UNIQUE (" + PARTNER_ID + ") ON CONFLICT REPLACE" + ");";
}
