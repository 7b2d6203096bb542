/*
 * Implements the credential DAO over a Room database with plain SQL. Inserts and counter updates
 * are wrapped in Callables passed to Single.fromCallable and run inside a transaction, so nothing
 * touches the database until subscription and a thrown error rolls the write back. Reads bind
 * their pooled query when the method is called, then map every cursor row into a
 * PublicKeyCredentialSource once subscribed. The static accessors let the anonymous Callables
 * reach the private fields. The insert adapter and the update statement are built once in the
 * constructor and reused by every call.
 */
package com.samsung.android.authfw.fido2.ext.storage.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;



import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

public final class CredentialDAO_Impl implements CredentialDAO {
    /**
     * Owns the connection and the transactions; every statement below is created against it.
     */
    private final RoomDatabase __db;
    /**
     * Holds the INSERT statement; its bind method maps an entity's nine properties onto the
     * placeholders.
     */
    private final EntityInsertionAdapter<PublicKeyCredentialSource> __insertionAdapterOfPublicKeyCredentialSource;
    /**
     * Pooled UPDATE statement; each acquire must be paired with a release so the statement can be
     * reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateCounter;

    /**
     * The inner Callables use these static accessors to reach the private fields.
     */
    public static RoomDatabase getDb(CredentialDAO_Impl credentialDAO_Impl) {
        return credentialDAO_Impl.__db;
    }

    public static EntityInsertionAdapter getInsertionAdapterOfPublicKeyCredentialSource(
            CredentialDAO_Impl credentialDAO_Impl) {
        return credentialDAO_Impl.__insertionAdapterOfPublicKeyCredentialSource;
    }

    public static SharedSQLiteStatement getPreparedStmtOfUpdateCounter(CredentialDAO_Impl credentialDAO_Impl) {
        return credentialDAO_Impl.__preparedStmtOfUpdateCounter;
    }

    public CredentialDAO_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfPublicKeyCredentialSource = new EntityInsertionAdapter<PublicKeyCredentialSource>(
                roomDatabase) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a row that clashes with an existing one on a unique or
                // primary key replaces it instead of failing.
                return "INSERT OR REPLACE INTO `credentials` (`credentialId`,`keyHandle`,`rpId`,`userHandle`,`displayName`,`icon`,`name`,`signCounter`,`type`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement,
                PublicKeyCredentialSource publicKeyCredentialSource) {
                // Placeholders 1 to 9 follow the column list of the query, and each nullable
                // property binds SQL NULL when absent.
                if (publicKeyCredentialSource.getCredentialId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindBlob(1, publicKeyCredentialSource.getCredentialId());
                }
                if (publicKeyCredentialSource.getKeyHandle() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindBlob(2, publicKeyCredentialSource.getKeyHandle());
                }
                if (publicKeyCredentialSource.getRpId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, publicKeyCredentialSource.getRpId());
                }
                if (publicKeyCredentialSource.getUserHandle() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindBlob(4, publicKeyCredentialSource.getUserHandle());
                }
                if (publicKeyCredentialSource.getDisplayName() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, publicKeyCredentialSource.getDisplayName());
                }
                if (publicKeyCredentialSource.getIcon() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, publicKeyCredentialSource.getIcon());
                }
                if (publicKeyCredentialSource.getName() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, publicKeyCredentialSource.getName());
                }
                // signCounter is bound without a null check, so the column always gets a number.
                supportSQLiteStatement.bindLong(8, publicKeyCredentialSource.getSignCounter());
                if (publicKeyCredentialSource.getType() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, publicKeyCredentialSource.getType());
                }
            }
        };
        this.__preparedStmtOfUpdateCounter = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Matches on rpId and userHandle, not on credentialId, so every credential stored
                // for that pair gets the same counter value.
                return "UPDATE credentials SET signCounter = ? WHERE rpId = ? AND userHandle = ?";
            }
        };
    }

    @Override
    public Single<Long> insertCredential(final PublicKeyCredentialSource credential) {
        final Callable<Long> callable = new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                CredentialDAO_Impl.getDb(CredentialDAO_Impl.this).beginTransaction();
                try {
                    // insertAndReturnId returns the SQLite row ID of the written row.
                    long insertAndReturnId = CredentialDAO_Impl.getInsertionAdapterOfPublicKeyCredentialSource(CredentialDAO_Impl.this).insertAndReturnId(credential);
                    // Marking success before endTransaction commits the write; if the insert
                    // throws, endTransaction runs without it and the write is rolled back.
                    CredentialDAO_Impl.getDb(CredentialDAO_Impl.this).setTransactionSuccessful();
                    return insertAndReturnId;
                } finally {
                    CredentialDAO_Impl.getDb(CredentialDAO_Impl.this).endTransaction();
                }
            }
        };
        // Each subscription runs the callable again, so subscribing twice inserts twice.
        return Single.fromCallable(callable);
    }

    @Override
    public Single<Integer> updateCounter(final String rpId, final byte[] userHandle, final long signCounter) {
        final Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Takes the shared statement; the values are bound before the transaction starts.
                SupportSQLiteStatement supportSQLiteStatement = CredentialDAO_Impl.getPreparedStmtOfUpdateCounter(CredentialDAO_Impl.this).acquire();
                // Placeholder 1 is the new counter, and placeholders 2 and 3 are the WHERE values.
                supportSQLiteStatement.bindLong(1, signCounter);
                String rpIdValue = rpId;
                // A null rpId binds NULL, and rpId = NULL is never true in SQL, so the update then
                // changes no rows.
                if (rpIdValue == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, rpIdValue);
                }
                byte[] userHandleValue = userHandle;
                if (userHandleValue == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindBlob(3, userHandleValue);
                }
                CredentialDAO_Impl.getDb(CredentialDAO_Impl.this).beginTransaction();
                try {
                    // executeUpdateDelete gives the number of rows changed; 0 means no credential
                    // matched, and that is not treated as an error.
                    Integer valueOf = Integer.valueOf(supportSQLiteStatement.executeUpdateDelete());
                    CredentialDAO_Impl.getDb(CredentialDAO_Impl.this).setTransactionSuccessful();
                    return valueOf;
                } finally {
                    CredentialDAO_Impl.getDb(CredentialDAO_Impl.this).endTransaction();
                    // Releasing in finally returns the statement to its pool even when the update
                    // fails, so later calls can acquire it.
                    CredentialDAO_Impl.getPreparedStmtOfUpdateCounter(CredentialDAO_Impl.this).release(supportSQLiteStatement);
                }
            }
        };
        return Single.fromCallable(callable);
    }

    @Override
    public Maybe<List<PublicKeyCredentialSource>> getCredentials(byte[] credentialId) {
        // The query is taken from Room's pool and bound now, when the method is called, not when
        // the Maybe is subscribed.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM credentials WHERE credentialId = ?", 1);
        if (credentialId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindBlob(1, credentialId);
        }
        // Maybe.fromCallable emits success with the list, even an empty one; only a null return
        // would complete empty.
        return Maybe.fromCallable(new Callable<List<PublicKeyCredentialSource>>() {
            @Override
            public List<PublicKeyCredentialSource> call() throws Exception {
                // The null second argument means no cancellation signal is passed to the query.
                Cursor query = CredentialDAO_Impl.getDb(CredentialDAO_Impl.this).query(acquire, null);
                try {
                    // Columns are looked up by name, so the column order of SELECT * does not
                    // matter; a missing column throws.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "credentialId");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "keyHandle");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "rpId");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "userHandle");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "displayName");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "icon");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "name");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "signCounter");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "type");
                    // The list is presized to the row count; an empty result skips the loop and
                    // returns an empty list.
                    ArrayList<PublicKeyCredentialSource> arrayList = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        // The constructor takes the first eight columns, and type is set
                        // afterwards through its setter.
                        PublicKeyCredentialSource publicKeyCredentialSource = new PublicKeyCredentialSource(query.getBlob(columnIndexOrThrow), query.getBlob(columnIndexOrThrow2), query.getString(columnIndexOrThrow3), query.getBlob(columnIndexOrThrow4), query.getString(columnIndexOrThrow5), query.getString(columnIndexOrThrow6), query.getString(columnIndexOrThrow7), query.getLong(columnIndexOrThrow8));
                        publicKeyCredentialSource.setType(query.getString(columnIndexOrThrow9));
                        arrayList.add(publicKeyCredentialSource);
                    }
                    return arrayList;
                } finally {
                    // Closing in finally frees the cursor even when mapping a row throws.
                    query.close();
                }
            }

            @Override
            public void finalize() {
                // The pooled query goes back to the pool only when the garbage collector finalizes
                // this callable, so it stays bound for repeated subscriptions until then.
                acquire.release();
            }
        });
    }

    @Override
    public Maybe<List<PublicKeyCredentialSource>> getCredentials() {
        // There are no placeholders, so the query is acquired with zero arguments and returns
        // every stored credential.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM credentials", 0);
        return Maybe.fromCallable(new Callable<List<PublicKeyCredentialSource>>() {
            @Override
            public List<PublicKeyCredentialSource> call() throws Exception {
                Cursor query = CredentialDAO_Impl.getDb(CredentialDAO_Impl.this).query(acquire, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "credentialId");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "keyHandle");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "rpId");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "userHandle");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "displayName");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "icon");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "name");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "signCounter");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "type");
                    ArrayList<PublicKeyCredentialSource> arrayList = new ArrayList<>(query.getCount());
                    // Uses the same row mapping as the lookup by credentialId.
                    while (query.moveToNext()) {
                        PublicKeyCredentialSource publicKeyCredentialSource = new PublicKeyCredentialSource(query.getBlob(columnIndexOrThrow), query.getBlob(columnIndexOrThrow2), query.getString(columnIndexOrThrow3), query.getBlob(columnIndexOrThrow4), query.getString(columnIndexOrThrow5), query.getString(columnIndexOrThrow6), query.getString(columnIndexOrThrow7), query.getLong(columnIndexOrThrow8));
                        publicKeyCredentialSource.setType(query.getString(columnIndexOrThrow9));
                        arrayList.add(publicKeyCredentialSource);
                    }
                    return arrayList;
                } finally {
                    query.close();
                }
            }

            @Override
            public void finalize() {
                // As in the lookup by credentialId, the query is released only when this callable
                // is finalized.
                acquire.release();
            }
        });
    }
}
