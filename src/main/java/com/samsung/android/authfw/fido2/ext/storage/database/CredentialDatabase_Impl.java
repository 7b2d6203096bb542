/*
 * Sets up the SQLite store behind CredentialDatabase for Room. It creates one `credentials` table
 * with an index on credentialId, checks an existing file against that schema, and hands out a
 * single shared CredentialDAO_Impl. createOpenHelper builds a RoomOpenHelper whose delegate Room
 * calls to create, migrate, validate and open the database. onOpen records the handle and starts
 * the invalidation tracker, which watches only `credentials`. clearAllTables empties that table
 * and then compacts the file.
 */
package com.samsung.android.authfw.fido2.ext.storage.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CredentialDatabase_Impl extends CredentialDatabase {
    /**
     * Volatile so the unlocked null check in getDao sees an instance fully built by another
     * thread.
     */
    private volatile CredentialDAO _credentialDAO;

    @Override
    public void clearAllTables() {
        // The delete, checkpoint and VACUUM all block, so Room rejects this call on the main
        // thread.
        assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction, so it either removes every row or, if it
            // fails, none.
            beginTransaction();
            database.execSQL("DELETE FROM `credentials`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs after endTransaction so the deletion is committed first; the full WAL
            // checkpoint copies it into the main file before VACUUM shrinks that file.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so compaction is skipped when an outer
            // transaction is still open.
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty: there are no views and no shadow tables, so only changes to
        // `credentials` are reported.
        HashMap<String, String> hashMap = new HashMap<>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "credentials");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 2; the hash passed below is the same string createAllTables writes, and
        // Room compares the stored hash with it on open to detect a schema that differs from this
        // one.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The composite primary key allows one row per (rpId, userHandle) pair;
                // credentialId is not unique, only indexed for lookups.
                db.execSQL("CREATE TABLE IF NOT EXISTS `credentials` (`credentialId` BLOB NOT NULL, `keyHandle` BLOB NOT NULL, `rpId` TEXT NOT NULL, `userHandle` BLOB NOT NULL, `displayName` TEXT NOT NULL, `icon` TEXT, `name` TEXT NOT NULL, `signCounter` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`rpId`, `userHandle`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_credentials_credentialId` ON `credentials` (`credentialId`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single identity row, so running this again does not
                // add duplicates.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9f44d492de7415235a70593a1f1a0f48')");
            }

            // Drops the table and then notifies each callback of the destructive migration, so
            // listeners can react after the data is gone.
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `credentials`");
                List<? extends RoomDatabase.Callback> callbacks = CredentialDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> callbacks = CredentialDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored and the tracker initialised before the callbacks run, so a
                // callback's onOpen sees a usable database.
                CredentialDatabase_Impl.this.mDatabase = db;
                CredentialDatabase_Impl.this.internalInitInvalidationTracker(db);
                List<? extends RoomDatabase.Callback> callbacks = CredentialDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Drops the room_fts_content_sync_ triggers; every other trigger survives
                // migration.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The fourth argument is the column's position in the primary key: rpId is 1,
                // userHandle is 2, and 0 means not part of the key. Only icon may be null.
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(9);
                hashMap.put("credentialId", new TableInfo.Column("credentialId", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("keyHandle", new TableInfo.Column("keyHandle", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("rpId", new TableInfo.Column("rpId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("userHandle", new TableInfo.Column("userHandle", "BLOB", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("signCounter", new TableInfo.Column("signCounter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet<TableInfo.ForeignKey> hashSet = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet2 = new HashSet<>(1);
                hashSet2.add(new TableInfo.Index("index_credentials_credentialId", false, Arrays.asList("credentialId"), Arrays.asList("ASC")));
                TableInfo expected = new TableInfo("credentials", hashMap, hashSet, hashSet2);
                // Reads the table's real layout from the file; any difference in columns,
                // nullability, key order or index makes the equality fail.
                TableInfo found = TableInfo.read(db, "credentials");
                if (expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // A false result makes the open fail, and this message shows both layouts so the
                // mismatch can be found.
                return new RoomOpenHelper.ValidationResult(false, "credentials(com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        }, "9f44d492de7415235a70593a1f1a0f48");
        // The RoomOpenHelper becomes the SQLite callback, so create, upgrade and open events from
        // the file reach the delegate above.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(openHelper).build());
    }

    @Override
    public CredentialDAO getDao() {
        CredentialDAO CredentialDAO;
        if (this._credentialDAO != null) {
            return this._credentialDAO;
        }
        synchronized (this) {
            if (this._credentialDAO == null) {
                this._credentialDAO = new CredentialDAO_Impl(this);
            }
            CredentialDAO = this._credentialDAO;
        }
        return CredentialDAO;
    }
}
