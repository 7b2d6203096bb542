/*
 * Stores partner license records in the table_partner_license_info SQLite table, encrypting every
 * field with StorageCrypto before writing and decrypting each one when reading rows back. One
 * shared instance, reached through getInstance, serves all StorageOperation calls. Each call casts
 * its Object argument to PartnerLicenseInfo, opens the database through DataBaseHelper, runs one
 * statement and closes it again through the helper. Lookups and deletes match rows by the
 * encrypted partner id held in the application_id column, while insert and update both add a new
 * row holding the same eight encrypted values.
 */
package com.samsung.android.authfw.common.license.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.StorageCrypto;

import java.util.ArrayList;
import java.util.List;

/**
 * To manage partner license info.
 */
class PartnerLicenseInfoStorageOperation implements StorageOperation {
    private static final String TAG = PartnerLicenseInfoStorageOperation.class.getSimpleName();

    /**
     * Lazily created single instance, set only inside the synchronized getInstance.
     */
    private static PartnerLicenseInfoStorageOperation INSTANCE;

    /**
     * Synchronized so that concurrent first calls still build only one instance; the object has no
     * instance fields, so sharing it carries no per-call state.
     */
    public static synchronized PartnerLicenseInfoStorageOperation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PartnerLicenseInfoStorageOperation();
        }

        return INSTANCE;
    }

    /**
     * To delete partner license info
     *
     * @param object data to be deleted
     * @return the result whether to success or not
     */
    @Override
    public boolean delete(Object object) {
        CommonLog.w(TAG, "delete");

        // The application context is passed to every encrypt call so the stored value can be
        // matched against rows written the same way.
        Context context = AuthFwApp.getAppContext();

        PartnerLicenseInfo partnerLicenseInfo;
        try {
            // A wrong argument type is caught here and reported as false instead of letting the
            // exception reach the caller.
            partnerLicenseInfo = (PartnerLicenseInfo) object;
        } catch (ClassCastException cce) {
            CommonLog.e(TAG, "ClassCastException - PartnerLicenseInfo");
            return false;
        }
        CommonLog.v(TAG, "Search appInfo = " + partnerLicenseInfo);

        boolean result = false;

        SQLiteDatabase database = DataBaseHelper.getInstance().open();
        // Only a non-empty partner id is used as the key; an empty id deletes nothing and the
        // method returns false.
        if (!partnerLicenseInfo.getPartnerId().isEmpty()) {
            String[] columns = {"application_id",};
            String selection = DataBaseHelper.getInstance().buildSelection(columns);
            // The id is encrypted before use because the column holds encrypted text, so a row
            // matches only when its stored value equals this fresh encryption of the id.
            String[] selectionArgs = {
                    StorageCrypto.encrypt(context, partnerLicenseInfo.getPartnerId()),
            };

            CommonLog.v(TAG, "selection string is [" + selection + "]");

            // SQLiteDatabase.delete returns the number of rows removed; any positive count counts
            // as success, for example 2 when two rows share the id.
            int delete = database.delete("table_partner_license_info", selection, selectionArgs);

            // The helper closes the database right after the delete, before the count is examined.
            DataBaseHelper.getInstance().close();

            if (delete > 0) {
                result = true;
            }
        } else {
            CommonLog.e(TAG, "PartnerLicenseInfo is invalid");
        }

        return result;
    }

    /**
     * To delete all data in table
     *
     * @return the result whether to success or not
     */
    @Override
    public boolean deleteAll() {
        CommonLog.w(TAG, "delete all");

        SQLiteDatabase sqLiteDatabase = DataBaseHelper.getInstance().open();

        // A null where clause removes every row; an already empty table gives 0 and therefore
        // false.
        int delete = sqLiteDatabase.delete("table_partner_license_info", null, null);

        sqLiteDatabase.close();

        return delete > 0;
    }

    /**
     * To insert partner license info
     *
     * @param object data to be inserted
     * @return the result whether to success or not
     */
    @Override
    public boolean insert(Object object) {
        CommonLog.v(TAG, "insert()");

        Context context = AuthFwApp.getAppContext();

        PartnerLicenseInfo partnerLicenseInfo;
        try {
            partnerLicenseInfo = (PartnerLicenseInfo) object;
        } catch (ClassCastException cce) {
            CommonLog.e(TAG, "ClassCastException - PartnerLicenseInfo");
            return false;
        }
        CommonLog.v(TAG, "PartnerLicenseInfo = " + partnerLicenseInfo);

        ContentValues cv = new ContentValues();

        // Each field is encrypted on its own, so search has to decrypt them column by column with
        // the same context.
        cv.put("application_id", StorageCrypto.encrypt(context, partnerLicenseInfo.getPartnerId()));
        cv.put("package_name", StorageCrypto.encrypt(context, partnerLicenseInfo.getPackageName()));
        cv.put("app_cert_hash", StorageCrypto.encrypt(context, partnerLicenseInfo.getAppCertHash()));
        cv.put("license_type", StorageCrypto.encrypt(context, partnerLicenseInfo.getLicenseType()));
        cv.put("license_policy", StorageCrypto.encrypt(context, partnerLicenseInfo.getLicensePolicy()));
        // The usage count goes through encrypt as well and is read back in search by decryptInt
        // rather than decrypt.
        cv.put("usage_count", StorageCrypto.encrypt(context, partnerLicenseInfo.getUsageCount()));
        cv.put("klm_key", StorageCrypto.encrypt(context, partnerLicenseInfo.getKlmKey()));
        cv.put("elm_key", StorageCrypto.encrypt(context, partnerLicenseInfo.getElmKey()));

        // The reserved columns receive the four-character text "null", not an SQL NULL value.
        cv.put("reserved_1", "null");
        cv.put("reserved_2", "null");
        cv.put("reserved_3", "null");
        cv.put("reserved_4", "null");
        cv.put("reserved_5", "null");

        SQLiteDatabase database = DataBaseHelper.getInstance().open();

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so any value
        // of 0 or more means success.
        final long insert = database.insert("table_partner_license_info", null, cv);
        if (0 > insert) {
            CommonLog.e(TAG, "insert error");
        }

        // The database is closed through the helper whether or not the insert worked.
        DataBaseHelper.getInstance().close();

        return insert >= 0;
    }

    /**
     * Not allowed
     */
    @Override
    public void printAll() {
        // Always throws, so code working through the StorageOperation interface must not call
        // printAll for this table.
        throw new IllegalStateException("not allowed");
    }

    /**
     * To search partner license info
     *
     * @param object data to be searched
     * @return the list of matching info
     */
    @Override
    public List<Object> search(Object object) {
        CommonLog.v(TAG, "search()");

        Context context = AuthFwApp.getAppContext();

        // Created before the cast so that every early exit returns an empty list rather than null.
        List<Object> resultList = new ArrayList<>();

        PartnerLicenseInfo partnerLicenseInfo;
        try {
            partnerLicenseInfo = (PartnerLicenseInfo) object;
        } catch (ClassCastException cce) {
            CommonLog.e(TAG, "ClassCastException - PartnerLicenseInfo");
            return resultList;
        }
        CommonLog.v(TAG, "Search appInfo = " + partnerLicenseInfo);

        // An empty partner id skips the query entirely and yields an empty list.
        if (!partnerLicenseInfo.getPartnerId().isEmpty()) {
            String[] querySelection = {"application_id",};
            String selection = DataBaseHelper.getInstance().buildSelection(querySelection);
            String[] selectionArgs = {
                    StorageCrypto.encrypt(context, partnerLicenseInfo.getPartnerId()),
            };

            SQLiteDatabase database = DataBaseHelper.getInstance().open();
            // findEditTable returns the table name to edit; when it gives null the query is
            // skipped and the list stays empty.
            String editTable = SQLiteDatabase.findEditTable("table_partner_license_info");

            if (editTable == null) {
                CommonLog.w(TAG, "database is null");
            } else {
                // Only the eight data columns are read back; the reserved columns are not part of
                // the projection.
                String[] columns = {
                        "application_id",
                        "package_name",
                        "app_cert_hash",
                        "license_type",
                        "license_policy",
                        "usage_count",
                        "klm_key",
                        "elm_key",
                };

                // No grouping, having clause or ordering is given, so matching rows come back in
                // the database's own order.
                Cursor cursor = database
                        .query("table_partner_license_info", columns, selection, selectionArgs, null, null,
                                null);

                if (cursor == null) {
                    CommonLog.e(TAG, "cursor is null");
                } else {
                    if (cursor.getCount() > 0) {
                        // Each matching row is decrypted into a new PartnerLicenseInfo; the loop
                        // advances with moveToNext until the cursor runs out.
                        if (cursor.moveToFirst()) {
                            do {
                                try {
                                    String appId =
                                            StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("application_id")));
                                    String packageName =
                                            StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("package_name")));
                                    String appCertHash =
                                            StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("app_cert_hash")));
                                    String licenseType =
                                            StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("license_type")));
                                    String licensePolicy =
                                            StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("license_policy")));

                                    // The third argument, 0, is handed to decryptInt as its
                                    // default for the usage count.
                                    int usageCount = StorageCrypto.decryptInt(context,
                                            cursor.getString(cursor.getColumnIndex("usage_count")), 0);

                                    String klmKey =
                                            StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("klm_key")));
                                    String elmKey =
                                            StorageCrypto.decrypt(context, cursor.getString(cursor.getColumnIndex("elm_key")));

                                    // A null from any string column ends the whole search at once
                                    // and returns only the rows already collected; if the third of
                                    // five rows fails here, the list holds two entries.
                                    if (appId == null || packageName == null || appCertHash == null || licenseType == null
                                            || licensePolicy == null || klmKey == null || elmKey == null) {
                                        CommonLog.e(TAG, "stored info is invalid");
                                        return resultList;
                                    }

                                    partnerLicenseInfo =
                                            new PartnerLicenseInfo(appId, packageName, appCertHash, licenseType, licensePolicy,
                                                    usageCount, klmKey, elmKey);

                                    resultList.add(partnerLicenseInfo);
                                } catch (Exception e) {
                                    // Any other exception while reading one row is logged and the
                                    // loop moves on to the next row, so that row is simply left
                                    // out.
                                    CommonLog.e(TAG, "Exception : " + e.getMessage());
                                }
                            } while (cursor.moveToNext());
                        }
                    }

                    // The cursor is closed first, after all rows are read, and only then the
                    // database, since the cursor reads from the open database.
                    cursor.close();
                    DataBaseHelper.getInstance().close();

                    CommonLog.v(TAG, "Search resultList(" + resultList.size() + ") = " + resultList);
                }
            }
        } else {
            CommonLog.e(TAG, "PartnerLicenseInfo is invalid");
        }

        return resultList;
    }

    /**
     * To update partner license info; the info is inserted as a new row
     *
     * @param object data to be updated
     * @return the result whether to success or not
     */
    @Override
    public boolean update(Object object) {
        // Builds the same encrypted values as insert and adds them as a new row; no existing row
        // is changed, so a later search can return both the earlier and the newer record for one
        // partner id.
        CommonLog.v(TAG, "update()");

        Context context = AuthFwApp.getAppContext();

        PartnerLicenseInfo partnerLicenseInfo;
        try {
            partnerLicenseInfo = (PartnerLicenseInfo) object;
        } catch (ClassCastException cce) {
            CommonLog.e(TAG, "ClassCastException - PartnerLicenseInfo");
            return false;
        }
        CommonLog.v(TAG, "PartnerLicenseInfo = " + partnerLicenseInfo);

        ContentValues cv = new ContentValues();

        cv.put("application_id", StorageCrypto.encrypt(context, partnerLicenseInfo.getPartnerId()));
        cv.put("package_name", StorageCrypto.encrypt(context, partnerLicenseInfo.getPackageName()));
        cv.put("app_cert_hash", StorageCrypto.encrypt(context, partnerLicenseInfo.getAppCertHash()));
        cv.put("license_type", StorageCrypto.encrypt(context, partnerLicenseInfo.getLicenseType()));
        cv.put("license_policy", StorageCrypto.encrypt(context, partnerLicenseInfo.getLicensePolicy()));
        cv.put("usage_count", StorageCrypto.encrypt(context, partnerLicenseInfo.getUsageCount()));
        cv.put("klm_key", StorageCrypto.encrypt(context, partnerLicenseInfo.getKlmKey()));
        cv.put("elm_key", StorageCrypto.encrypt(context, partnerLicenseInfo.getElmKey()));

        cv.put("reserved_1", "null");
        cv.put("reserved_2", "null");
        cv.put("reserved_3", "null");
        cv.put("reserved_4", "null");
        cv.put("reserved_5", "null");

        SQLiteDatabase database = DataBaseHelper.getInstance().open();

        // As in insert, a row id of 0 or more is success and -1 is failure.
        final long insert = database.insert("table_partner_license_info", null, cv);
        if (0 > insert) {
            CommonLog.e(TAG, "update error");
        }

        DataBaseHelper.getInstance().close();

        return insert >= 0;
    }
}
