package com.samsung.android.authfw.fido2.ext.storage.database;

import util.KeyUtil;

import android.content.Context;
import android.database.Cursor;

import androidx.room.g_2;
import androidx.room.k_2;
import androidx.room.l_2;
import androidx.room.m_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import s0.b_2;
import s0.d_2;
import s0.e_2;

import u0.a_2;
import u0.c_2;

public final class CredentialDatabase_Impl extends CredentialDatabase {
    private volatile CredentialDAO _credentialDAO;

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        // Database work here blocks on disk, so it must not run on the main thread.
        u0.a_2 database = super.getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            // Rows are deleted inside a transaction so the clear either fully applies or leaves
            // the table unchanged.
            database.execSQL("DELETE FROM `credentials`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs after endTransaction so the checkpoint sees the committed delete. A FULL
            // checkpoint copies the write-ahead log back into the main file before VACUUM rebuilds
            // it.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction. If the caller still holds an outer one,
            // compaction is skipped rather than failing the clear.
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    public g_2 createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // Only the `credentials` table is tracked; both maps are empty, so no views or shadow
        // tables are involved.
        return new g_2(this, hashMap, hashMap2, "credentials");
    }

    @Override
    public c_2 createOpenHelper(androidx.room.a_2 configuration) {
        m_2 openHelper = new m_2(configuration, new k_2(2) {
            @Override
            public void createAllTables(a_2 db) {
                // The composite primary key allows at most one row per (rpId, userHandle) pair, so
                // a second credential for the same user on the same relying party conflicts with
                // the first. This statement must stay in step with the expected columns in
                // onValidateSchema.
                db.execSQL("CREATE TABLE IF NOT EXISTS `credentials` (`credentialId` BLOB NOT NULL, `keyHandle` BLOB NOT NULL, `rpId` TEXT NOT NULL, `userHandle` BLOB NOT NULL, `displayName` TEXT NOT NULL, `icon` TEXT, `name` TEXT NOT NULL, `signCounter` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`rpId`, `userHandle`))");
                // Non-unique index, so duplicate credentialIds are allowed. Validation expects it
                // with unique set to false.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_credentials_credentialId` ON `credentials` (`credentialId`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps rerunning this from adding a second row for the same id.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9f44d492de7415235a70593a1f1a0f48')");
            }

            public void dropAllTables(a_2 db) {
                db.execSQL("DROP TABLE IF EXISTS `credentials`");
                if (CredentialDatabase_Impl.this.mCallbacks != null) {
                    int size = CredentialDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        KeyUtil.checkCallback(CredentialDatabase_Impl.this.mCallbacks.get(i));
                        throw null;
                    }
                }
            }

            @Override
            public void onCreate(a_2 db) {
                if (CredentialDatabase_Impl.this.mCallbacks != null) {
                    int size = CredentialDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        KeyUtil.checkCallback(CredentialDatabase_Impl.this.mCallbacks.get(i));
                        throw null;
                    }
                }
            }

            @Override
            public void onOpen(a_2 db) {
                CredentialDatabase_Impl.this.mDatabase = db;
                CredentialDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (CredentialDatabase_Impl.this.mCallbacks != null) {
                    int size = CredentialDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        KeyUtil.checkCallback(CredentialDatabase_Impl.this.mCallbacks.get(i));
                        throw null;
                    }
                }
            }

            @Override
            public void onPostMigrate(a_2 db) {
            }

            @Override
            public void onPreMigrate(a_2 db) {
                ArrayList arrayList = new ArrayList();
                // Trigger names are collected and the cursor is closed before any DROP runs. This
                // avoids changing sqlite_master while it is still being read.
                Cursor query = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (query.moveToNext()) {
                        arrayList.add(query.getString(0));
                    }
                } finally {
                    query.close();
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    // Only triggers with this prefix are dropped; every other trigger survives
                    // migration.
                    if (str.startsWith("room_fts_content_sync_")) {
                        db.execSQL("DROP TRIGGER IF EXISTS " + str);
                    }
                }
            }

            @Override
            public l_2 onValidateSchema(a_2 db) {
                // The expected schema must match the CREATE TABLE above column for column. The
                // first argument is the primary key position (rpId 1, userHandle 2, others 0),
                // which is compared with the "pk" value read below.
                HashMap hashMap = new HashMap(9);
                hashMap.put("credentialId", new s0.a_2(0, 1, "credentialId", "BLOB", null, true));
                hashMap.put("keyHandle", new s0.a_2(0, 1, "keyHandle", "BLOB", null, true));
                hashMap.put("rpId", new s0.a_2(1, 1, "rpId", "TEXT", null, true));
                hashMap.put("userHandle", new s0.a_2(2, 1, "userHandle", "BLOB", null, true));
                hashMap.put("displayName", new s0.a_2(0, 1, "displayName", "TEXT", null, true));
                hashMap.put("icon", new s0.a_2(0, 1, "icon", "TEXT", null, false));
                hashMap.put("name", new s0.a_2(0, 1, "name", "TEXT", null, true));
                hashMap.put("signCounter", new s0.a_2(0, 1, "signCounter", "INTEGER", null, true));
                hashMap.put("type", new s0.a_2(0, 1, "type", "TEXT", null, true));
                // No foreign keys are expected, so any foreign key found on the table makes
                // validation fail.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(1);
                hashSet2.add(new d_2("index_credentials_credentialId", false, Arrays.asList("credentialId")));
                e_2 expected = new e_2(hashMap, hashSet, hashSet2);

                // A missing table yields no rows, which leaves foundColumns empty and fails the
                // comparison.
                Cursor columnCursor = db.query("PRAGMA table_info(`credentials`)");
                HashMap foundColumns = new HashMap();
                try {
                    if (columnCursor.getColumnCount() > 0) {
                        int nameColumn = columnCursor.getColumnIndex("name");
                        int typeColumn = columnCursor.getColumnIndex("type");
                        int notNullColumn = columnCursor.getColumnIndex("notnull");
                        int primaryKeyColumn = columnCursor.getColumnIndex("pk");
                        int defaultValueColumn = columnCursor.getColumnIndex("dflt_value");
                        while (columnCursor.moveToNext()) {
                            String name = columnCursor.getString(nameColumn);
                            String type = columnCursor.getString(typeColumn);
                            boolean notNull = columnCursor.getInt(notNullColumn) != 0;
                            int primaryKeyPosition = columnCursor.getInt(primaryKeyColumn);
                            String defaultValue = columnCursor.getString(defaultValueColumn);
                            foundColumns.put(name, new s0.a_2(primaryKeyPosition, 2, name, type, defaultValue, notNull));
                        }
                    }
                } finally {
                    columnCursor.close();
                }

                HashSet foundForeignKeys = new HashSet();
                Cursor foreignKeyCursor = db.query("PRAGMA foreign_key_list(`credentials`)");
                try {
                    int idColumn = foreignKeyCursor.getColumnIndex("id");
                    int seqColumn = foreignKeyCursor.getColumnIndex("seq");
                    int tableColumn = foreignKeyCursor.getColumnIndex("table");
                    int onDeleteColumn = foreignKeyCursor.getColumnIndex("on_delete");
                    int onUpdateColumn = foreignKeyCursor.getColumnIndex("on_update");
                    ArrayList references = e_2.a(foreignKeyCursor);
                    int count = foreignKeyCursor.getCount();
                    for (int position = 0; position < count; position++) {
                        foreignKeyCursor.moveToPosition(position);
                        // A composite foreign key spans several rows sharing one id. Only its seq
                        // 0 row builds the entry, and the columns are gathered from all references
                        // with that id.
                        if (foreignKeyCursor.getInt(seqColumn) == 0) {
                            int id = foreignKeyCursor.getInt(idColumn);
                            ArrayList columns = new ArrayList();
                            ArrayList referenceColumns = new ArrayList();
                            for (s0.c_2 reference : (ArrayList<s0.c_2>) references) {
                                if (reference.a == id) {
                                    columns.add(reference.c);
                                    referenceColumns.add(reference.d);
                                }
                            }
                            foundForeignKeys.add(new b_2(foreignKeyCursor.getString(tableColumn),
                                    foreignKeyCursor.getString(onDeleteColumn),
                                    foreignKeyCursor.getString(onUpdateColumn), columns, referenceColumns));
                        }
                    }
                } finally {
                    foreignKeyCursor.close();
                }

                // Stays null when the index list cannot be read completely.
                HashSet foundIndices = null;
                Cursor indexCursor = db.query("PRAGMA index_list(`credentials`)");
                try {
                    int nameColumn = indexCursor.getColumnIndex("name");
                    int originColumn = indexCursor.getColumnIndex("origin");
                    int uniqueColumn = indexCursor.getColumnIndex("unique");
                    if (nameColumn != -1 && originColumn != -1 && uniqueColumn != -1) {
                        foundIndices = new HashSet();
                        while (indexCursor.moveToNext()) {
                            // Only indices from CREATE INDEX (origin "c") are compared. Automatic
                            // indices backing the primary key are skipped, so they never count as
                            // unexpected.
                            if (!"c".equals(indexCursor.getString(originColumn))) {
                                continue;
                            }
                            d_2 index = e_2.b(db, indexCursor.getString(nameColumn),
                                    indexCursor.getInt(uniqueColumn) == 1);
                            if (index == null) {
                                foundIndices = null;
                                break;
                            }
                            foundIndices.add(index);
                        }
                    }
                } finally {
                    indexCursor.close();
                }

                e_2 found = new e_2(foundColumns, foundForeignKeys, foundIndices);
                if (expected.equals(found)) {
                    return new l_2(true, null);
                }
                // The mismatch message carries both schemas so the differing column or index can
                // be seen.
                return new l_2(false, "credentials(com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        });
        Context context = configuration.b;
        if (context != null) {
            // A null context is rejected here, before any helper is created.
            return configuration.a.create(new u0.b_2(context, configuration.c, openHelper));
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override
    public CredentialDAO getDao() {
        CredentialDAO CredentialDAO;
        // Double-checked locking on the volatile field builds at most one CredentialDAO_Impl per
        // database. Later calls skip the lock.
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
