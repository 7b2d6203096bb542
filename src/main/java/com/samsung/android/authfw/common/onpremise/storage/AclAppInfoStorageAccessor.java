/*
 * Reads and writes ACL app entries in an encrypted on-device table. It also keeps related ACL
 * key-handle, last-update-time and certificate values in shared preferences. Writes encrypt each
 * column with StorageCrypto.encryptV1. Lookups build a WHERE clause from the record's cert hash
 * and/or package name and encrypt the bound values the same way, so they are compared against
 * stored encrypted text. Queries pass this accessor to OnPremiseDatabaseHelper as the
 * CursorReadable, and readCursor turns the rows into validated OUT_READ records. Each public
 * record method first checks that the record carries the access mode for that operation.
 */
package com.samsung.android.authfw.common.onpremise.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.CursorCryptoUtil;
import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.permission.PackageVerifier;

import util.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps no per-instance state apart from the monitor used by deleteAllAppInfoRecords, so separate
 * instances work on the same table and preferences.
 */
public final class AclAppInfoStorageAccessor implements CursorReadable {
    private final static String TAG = AclAppInfoStorageAccessor.class.getSimpleName();
    /**
     * These nulls are passed positionally to the helper's read as columns, group-by, having and
     * order-by, meaning no projection, grouping or ordering is requested.
     */
    private final static String[] ALL_COLUMNS = null;
    private final static String NO_GROUPS = null;
    private final static String NO_HAVING = null;
    private final static String NO_ORDER = null;

    public AclAppInfoStorageAccessor() {
    }

    private List<AclAppInfoRecord> readAllAclAppInfoRecords(Context ctx) {
        Checks.checkArgument(false, "Not allowed");

        final List<AclAppInfoRecord> records = (List<AclAppInfoRecord>) (List) OnPremiseDatabaseHelper
                .getInstance(ctx)
                .read(
                        ctx,
                        this,
                        AclAppInfoTable.TABLE_NAME,
                        ALL_COLUMNS,
                        null,
                        null,
                        NO_GROUPS,
                        NO_HAVING,
                        NO_ORDER);
        for (AclAppInfoRecord record : records){
            CommonLog.v(TAG, record.toString());
        }
        return records;
    }

    /**
     * Produces the bound values for buildSelection's placeholders, each encrypted with
     * StorageCrypto.encryptV1 because the stored columns hold encryptV1 output. Values are added
     * in the same order as buildSelection adds clauses: cert hash first, then package name. If
     * that order changes in one method only, a value binds to the wrong column.
     */
    private String[] buildEncryptedSelectionArgs(Context ctx,
                                                 AclAppInfoRecord record) {
        Checks.checkArgument("invalid selection args input", !TextUtils.isEmpty(record.getAppCertHash()) || !TextUtils.isEmpty(record.getPackageName()));

        final ArrayList<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(record.getAppCertHash()))
            args.add(StorageCrypto.encryptV1(record.getAppCertHash()));
        if (!TextUtils.isEmpty(record.getPackageName()))
            args.add(StorageCrypto.encryptV1(record.getPackageName()));

        Checks.checkArgument(!args.isEmpty(), "invalid selection args output");
        return args.toArray(new String[args.size()]);
    }

    /**
     * Builds a WHERE clause with one "column = ?" test per non-empty key, joined by AND, in the
     * same order as the argument builders.
     */
    private String buildSelection(AclAppInfoRecord record){
        Checks.checkArgument("invalid selection input", !TextUtils.isEmpty(record.getAppCertHash()) || !TextUtils.isEmpty(record.getPackageName()));

        final StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(record.getAppCertHash()))
            sb.append(AclAppInfoTable.Columns.PACKAGE_CERT_HASH).append(" = ? ").append(" AND ");
        if (!TextUtils.isEmpty(record.getPackageName()))
            sb.append(AclAppInfoTable.Columns.PACKAGE_NAME).append(" = ? ").append(" AND ");
        // Removes the trailing " AND " left by the last clause, then trims. With both keys set,
        // "aic_pch = ?  AND aic_pn = ?  AND " becomes "aic_pch = ?  AND aic_pn = ?".
        String selection = sb.toString().replaceAll(" AND $", "").trim();

        Checks.checkArgument(selection.contains(" = ? "), "invalid selection output");
        return selection;
    }

    /**
     * Same values and order as buildEncryptedSelectionArgs, but left as plain text.
     */
    private String[] buildSelectionArgs(AclAppInfoRecord record) {
        Checks.checkArgument("invalid selection args input", !TextUtils.isEmpty(record.getAppCertHash()) || !TextUtils.isEmpty(record.getPackageName()));

        final ArrayList<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(record.getAppCertHash()))
            args.add(record.getAppCertHash());
        if (!TextUtils.isEmpty(record.getPackageName()))
            args.add(record.getPackageName());

        Checks.checkArgument(!args.isEmpty(), "invalid selection args output");
        return args.toArray(new String[args.size()]);
    }

    /**
     * Checks that the record is in IN_CREATE mode, which build validated as having every field,
     * then inserts one row with every field encrypted. Times are written as their decimal string
     * before encryption, so 1700 is stored as the encryption of "1700". The table is UNIQUE on
     * cert hash plus package name with ON CONFLICT REPLACE, so inserting an existing pair replaces
     * the old row. Returns false when the helper reports id -1.
     */
    @SuppressLint("WrongConstant")
    public boolean createAclAppInfoRecord(Context ctx, AclAppInfoRecord record) {
        CommonLog.v(TAG, "createAclAppInfoRecord");
        Checks.checkArgument("create mode error : " + record.getAccessMode(), AclAppInfoRecord.IN_CREATE == record.getAccessMode());

        final ContentValues contentValues = new ContentValues();
        contentValues.put(AclAppInfoTable.Columns.APPLICATION_ID, StorageCrypto.encryptV1(record.getAppId()));
        contentValues.put(AclAppInfoTable.Columns.PACKAGE_CERT_HASH, StorageCrypto.encryptV1(record.getAppCertHash()));
        contentValues.put(AclAppInfoTable.Columns.PACKAGE_NAME, StorageCrypto.encryptV1(record.getPackageName()));
        contentValues.put(AclAppInfoTable.Columns.POLICY_METHODS, StorageCrypto.encryptV1(record.getFidoVerifyMethods()));
        contentValues.put(AclAppInfoTable.Columns.POLICY_TYPES, StorageCrypto.encryptV1(record.getFidoType()));
        contentValues.put(AclAppInfoTable.Columns.SERVER_UPDATE_TIME, StorageCrypto.encryptV1(String.valueOf(record.getServerUpdateTime())));
        contentValues.put(AclAppInfoTable.Columns.DEVICE_UPDATE_TIME, StorageCrypto.encryptV1(String.valueOf(record.getDeviceUpdateTime())));

        final long id = OnPremiseDatabaseHelper.getInstance(ctx).create(AclAppInfoTable.TABLE_NAME, contentValues);
        return -1 != id;
    }

    /**
     * Requires IN_DELETE mode and deletes the rows that match the record's non-empty cert hash
     * and/or package name. Returns true if at least one row was removed and false if none matched.
     */
    @SuppressLint("WrongConstant")
    public boolean deleteAclAppInfoRecord(Context ctx, AclAppInfoRecord record) {
        CommonLog.v(TAG, "deleteAclAppInfoRecord");
        Checks.checkArgument("delete mode error : " + record.getAccessMode(), AclAppInfoRecord.IN_DELETE == record.getAccessMode());

        final long deletedCount = OnPremiseDatabaseHelper.getInstance(ctx).delete(
                AclAppInfoTable.TABLE_NAME, buildSelection(record), buildEncryptedSelectionArgs(ctx, record));
        return 0 < deletedCount;
    }

    /**
     * Passes no selection or arguments, so no row filter is applied. synchronized only serialises
     * calls to this method on the same instance, because no other method here takes the lock.
     */
    public synchronized boolean deleteAllAppInfoRecords(Context ctx) {
        final long deletedCount = OnPremiseDatabaseHelper.getInstance(ctx)
                .delete(AclAppInfoTable.TABLE_NAME, null, null);
        return 0 < deletedCount;
    }

    /**
     * Each preference value below lives under a fixed key string shared by its get, set and remove
     * methods. Changing the string in one of them makes the others read or clear a different
     * entry. def is handed to the helper together with the key.
     */
    public String getClientAclKeyHandle(Context ctx, String def) {
        final String keyhandle = OnPremiseSharedPreferencesHelper.getStringKeys(
                ctx,
                "kkak",
                def);
        return keyhandle;
    }

    /**
     * Last-update times use the long settings store, not the string key or certificate stores used
     * by the neighbouring methods.
     */
    public long getClientAclLastUpdateTime(Context ctx, long def) {
        final long lut = OnPremiseSharedPreferencesHelper.getLongSettings(
                ctx,
                "skaclut",
                def);
        return lut;
    }

    /**
     * Certificate values use the certificates store, and each issuer/subject and client/server
     * combination has its own key.
     */
    public String getClientIssuerCertForAclKeyHandleSign(Context ctx, String def) {
        final String icert = OnPremiseSharedPreferencesHelper.getStringCertificates(
                ctx,
                "ckcicfaks",
                def);
        return icert;
    }

    public String getClientSubjectCertForAclKeyHandleSign(Context ctx, String def) {
        final String scert = OnPremiseSharedPreferencesHelper.getStringCertificates(
                ctx,
                "ckcscfaks",
                def);
        return scert;
    }

    public long getServerAclLastUpdateTime(Context ctx, long def) {
        final long lut = OnPremiseSharedPreferencesHelper.getLongSettings(
                ctx,
                "skaslut",
                def);
        return lut;
    }

    public String getServerIssuerCertForAclSign(Context ctx, String def) {
        final String icert = OnPremiseSharedPreferencesHelper.getStringCertificates(
                ctx,
                "cksicfas",
                def);
        return icert;
    }

    public String getServerSubjectCertForAclSign(Context ctx, String def) {
        final String scert = OnPremiseSharedPreferencesHelper.getStringCertificates(
                ctx,
                "cksscfas",
                def);
        return scert;
    }


    /**
     * Requires IN_READ mode and queries with the selection and encrypted arguments built from the
     * record. It passes this accessor as the CursorReadable that converts rows. The returned
     * List<Object> is cast through a raw List; the cast holds for lists from readCursor, which
     * adds only AclAppInfoRecord instances.
     */
    @SuppressLint("WrongConstant")
    public List<AclAppInfoRecord> readAclAppInfoRecords(Context ctx, AclAppInfoRecord record) {
        CommonLog.v(TAG, "readAclAppInfoRecords");
        Checks.checkArgument("read mode error : " + record.getAccessMode(), AclAppInfoRecord.IN_READ == record.getAccessMode());

        final List<AclAppInfoRecord> records = (List<AclAppInfoRecord>) (List) OnPremiseDatabaseHelper
                .getInstance(ctx)
                .read(
                        ctx,
                        this,
                        AclAppInfoTable.TABLE_NAME,
                        ALL_COLUMNS,
                        buildSelection(record),
                        buildEncryptedSelectionArgs(ctx, record),
                        NO_GROUPS,
                        NO_HAVING,
                        NO_ORDER);
        return records;
    }

    /**
     * Looks up by cert hash alone. Building the IN_READ record runs validate, which needs
     * appCertHash to be non-empty.
     */
    public List<AclAppInfoRecord> readAclAppInfoRecordsByCert(Context ctx, String appCertHash) {
        CommonLog.v(TAG, "readAclAppInfoRecordsByCert");

        final AclAppInfoRecord record = AclAppInfoRecord.newBuilder(AclAppInfoRecord.IN_READ)
                .setAppCertHash(appCertHash).build();

        return readAclAppInfoRecords(ctx,record);
    }

    /**
     * Matches both columns when both are given. An empty argument is left out of the selection, so
     * an empty packageName searches by cert hash only.
     */
    public List<AclAppInfoRecord> readAclAppInfoRecordsByCertAndPackageName(Context ctx, String appCertHash, String packageName) {
        CommonLog.v(TAG, "readAclAppInfoRecordsByCertAndPackageName");

        final AclAppInfoRecord record = AclAppInfoRecord.newBuilder(AclAppInfoRecord.IN_READ)
                .setAppCertHash(appCertHash).setPackageName(packageName).build();

        return readAclAppInfoRecords(ctx,record);
    }

    /**
     * Derives the cert hash for the package through PackageVerifier and then matches on both. If
     * the derived hash is empty, the query uses the package name only.
     */
    public List<AclAppInfoRecord> readAclAppInfoRecordsByPackageName(Context ctx, String packageName) {
        CommonLog.v(TAG, "readAclAppInfoRecordsByPackageName");

        String appCertHash = PackageVerifier.getAppCertificationHash(packageName);

        final AclAppInfoRecord record = AclAppInfoRecord.newBuilder(AclAppInfoRecord.IN_READ)
                .setAppCertHash(appCertHash).setPackageName(packageName).build();

        return readAclAppInfoRecords(ctx, record);
    }

    /**
     * Turns each row into an OUT_READ record, reading every column through CursorCryptoUtil. A
     * count of zero or less returns an empty list without moving the cursor. build validates each
     * OUT_READ record, so each row needs every text column non-empty and both times above zero.
     */
    @Override
    public List<Object> readCursor(Context ctx, Cursor cursor) {
        CommonLog.v(TAG, "cursor counts = " + cursor.getCount());
        if (0 >= cursor.getCount()){
            return Collections.emptyList();
        }
        final List<Object> records = new ArrayList<>();
        // A fresh cursor sits before the first row, so it must be moved to the first row here. The
        // do-while then visits each row once, until moveToNext returns false.
        cursor.moveToFirst();
        do {
            final AclAppInfoRecord record = AclAppInfoRecord
                    .newBuilder(AclAppInfoRecord.OUT_READ)
                    .setAppId(CursorCryptoUtil.getColumnStringValue(cursor, AclAppInfoTable.Columns.APPLICATION_ID))
                    .setAppCertHash(CursorCryptoUtil.getColumnStringValue(cursor, AclAppInfoTable.Columns.PACKAGE_CERT_HASH))
                    .setPackageName(CursorCryptoUtil.getColumnStringValue(cursor, AclAppInfoTable.Columns.PACKAGE_NAME))
                    .setFidoVerifyMethods(CursorCryptoUtil.getColumnStringValue(cursor, AclAppInfoTable.Columns.POLICY_METHODS))
                    .setFidoType(CursorCryptoUtil.getColumnStringValue(cursor, AclAppInfoTable.Columns.POLICY_TYPES))
                    .setServerUpdateTime(CursorCryptoUtil.getColumnLongValue(cursor, AclAppInfoTable.Columns.SERVER_UPDATE_TIME))
                    .setDeviceUpdateTime(CursorCryptoUtil.getColumnLongValue(cursor, AclAppInfoTable.Columns.DEVICE_UPDATE_TIME))
                    .build();
            records.add(record);
        } while (cursor.moveToNext());
        return Lists.copyOf(records);
    }

    /**
     * Returns 0 unless the lookup by derived cert hash and package name finds exactly one row, so
     * 0 or 2 matches both give 0. With one match, the stored fidoType text is parsed as a decimal
     * int: "2" gives 2, and a non-numeric value throws NumberFormatException.
     */
    public int readFidoType(Context ctx, String packageName){
        String appCertHash = PackageVerifier.getAppCertificationHash(packageName);
        List<AclAppInfoRecord> recordList = readAclAppInfoRecordsByCertAndPackageName(ctx, appCertHash, packageName);
        if(recordList.size() != 1){
            CommonLog.i(TAG, "recgt1");
            return 0x0;
        }

        return Integer.valueOf(recordList.get(0).getFidoType());
    }

    /**
     * Each remove method clears the same key that its matching get and set methods use.
     */
    public void removeClientAclKeyHandle(Context ctx) {
        OnPremiseSharedPreferencesHelper.removeKeys(
                ctx,
                "kkak");
    }

    public void removeClientAclLastUpdateTime(Context ctx) {
        OnPremiseSharedPreferencesHelper.removeSettings(
                ctx,
                "skaclut");
    }

    public void removeClientIssuerCertForAclKeyHandleSign(Context ctx) {
        OnPremiseSharedPreferencesHelper.removeCertificates(
                ctx,
                "ckcicfaks");
    }

    public void removeClientSubjectCertForAclKeyHandleSign(Context ctx) {
        OnPremiseSharedPreferencesHelper.removeCertificates(
                ctx,
                "ckcscfaks");
    }

    public void removeServerAclLastUpdateTime(Context ctx) {
        OnPremiseSharedPreferencesHelper.removeSettings(
                ctx,
                "skaslut");
    }

    public void removeServerIssuerCertForAclSign(Context ctx) {
        OnPremiseSharedPreferencesHelper.removeCertificates(
                ctx,
                "cksicfas");
    }

    public void removeServerSubjectCertForAclSign(Context ctx) {
        OnPremiseSharedPreferencesHelper.removeCertificates(
                ctx,
                "cksscfas");
    }

    /**
     * Each setter returns the helper's boolean unchanged.
     */
    public boolean setClientAclKeyHandle(Context ctx, String keyhandle) {
        final boolean isOK = OnPremiseSharedPreferencesHelper.setStringKeys(
                ctx,
                "kkak",
                keyhandle);
        return isOK;
    }

    public boolean setClientAclLastUpdateTime(Context ctx, long lut) {
        final boolean isOK = OnPremiseSharedPreferencesHelper.setLongSettings(
                ctx,
                "skaclut",
                lut);
        return isOK;
    }

    public boolean setClientIssuerCertForAclKeyHandleSign(Context ctx, String cert) {
        final boolean isOK = OnPremiseSharedPreferencesHelper.setStringCertificates(
                ctx,
                "ckcicfaks",
                cert);
        return isOK;
    }

    public boolean setClientSubjectCertForAclKeyHandleSign(Context ctx, String cert) {
        final boolean isOK = OnPremiseSharedPreferencesHelper.setStringCertificates(
                ctx,
                "ckcscfaks",
                cert);
        return isOK;
    }

    public boolean setServerAclLastUpdateTime(Context ctx, long lut) {
        final boolean isOK = OnPremiseSharedPreferencesHelper.setLongSettings(
                ctx,
                "skaslut",
                lut);
        return isOK;
    }

    public boolean setServerIssuerCertForAclSign(Context ctx, String cert) {
        final boolean isOK = OnPremiseSharedPreferencesHelper.setStringCertificates(
                ctx,
                "cksicfas",
                cert);
        return isOK;
    }

    public boolean setServerSubjectCertForAclSign(Context ctx, String cert) {
        final boolean isOK = OnPremiseSharedPreferencesHelper.setStringCertificates(
                ctx,
                "cksscfas",
                cert);
        return isOK;
    }

    /**
     * Requires IN_UPDATE mode and overwrites all seven columns of the rows matched by the record's
     * own cert hash and/or package name, so those key fields both select the rows and are written
     * back. IN_UPDATE validation asks only for a key, but both times are read through unboxing
     * getters. Both times must therefore be set, or NullPointerException is thrown before the
     * update runs. Returns true when at least one row changed.
     */
    @SuppressLint("WrongConstant")
    public boolean updateAclAppInfoRecords(Context ctx, AclAppInfoRecord record) {
        CommonLog.v(TAG, "Before updateAclAppInfoRecords");
        Checks.checkArgument("update mode error : " + record.getAccessMode(), AclAppInfoRecord.IN_UPDATE == record.getAccessMode());

        final ContentValues cv = new ContentValues();
        cv.put(AclAppInfoTable.Columns.APPLICATION_ID, StorageCrypto.encryptV1(record.getAppId()));
        cv.put(AclAppInfoTable.Columns.PACKAGE_CERT_HASH, StorageCrypto.encryptV1(record.getAppCertHash()));
        cv.put(AclAppInfoTable.Columns.PACKAGE_NAME, StorageCrypto.encryptV1(record.getPackageName()));
        cv.put(AclAppInfoTable.Columns.POLICY_METHODS, StorageCrypto.encryptV1(record.getFidoVerifyMethods()));
        cv.put(AclAppInfoTable.Columns.POLICY_TYPES, StorageCrypto.encryptV1(record.getFidoType()));
        cv.put(AclAppInfoTable.Columns.SERVER_UPDATE_TIME, StorageCrypto.encryptV1(String.valueOf(record.getServerUpdateTime())));
        cv.put(AclAppInfoTable.Columns.DEVICE_UPDATE_TIME, StorageCrypto.encryptV1(String.valueOf(record.getDeviceUpdateTime())));

        final long updatedCount = OnPremiseDatabaseHelper.getInstance(ctx).update(
                AclAppInfoTable.TABLE_NAME,
                cv,
                buildSelection(record),
                buildEncryptedSelectionArgs(ctx, record));
        return 0 < updatedCount;
    }
}
