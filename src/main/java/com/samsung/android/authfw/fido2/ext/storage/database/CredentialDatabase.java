/*
 * Builds and caches one SQLCipher-backed Room database for credentials and hands out its DAO.
 * getInstance reads a 256-byte random password from encrypted preferences, creating and storing it
 * on the first run. It passes a copy to SupportFactory, builds the database, caches both the
 * database and its DAO in static fields, then zeroes the password. All of this runs once under a
 * class lock; later calls return the cached DAO.
 */
package com.samsung.android.authfw.fido2.ext.storage.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.samsung.android.authfw.fido2.ext.storage.preference.Fido2Preference;

import crypto.CipherHelper;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

import net.sqlcipher.database.SupportFactory;

import app.channel.SecurePrefs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Application Database for the registered credentials.
 */
public abstract class CredentialDatabase extends RoomDatabase {
    /**
     * Password length in bytes, not bits.
     */
    private static final int DB_PASS_SIZE = 256;
    /**
     * Cached DAO, null until the first getInstance call succeeds; every caller shares it.
     */
    private static CredentialDAO dbInstance = null;
    private static CredentialDatabase db = null;
    /**
     * Room uses this name as the database file name on disk.
     */
    private static final String databaseName = "CredentialDatabase";

    public abstract CredentialDAO getDao();

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Closes the cached database if one has been built.
         */
        private final void close() throws IOException {
            RoomDatabase database = db;
            if (database != null) {
                database.close();
            }
        }

        private final byte[] createAndStoreDbPassword(Fido2Preference fido2Preference) {
            byte[] password = new byte[DB_PASS_SIZE];
            new SecureRandom().nextBytes(password);
            // The password is stored before it is returned so later runs read the same one; a new
            // password would not open a database already keyed with this one.
            fido2Preference.setByteArray("key_credential_database_pass", password);
            return password;
        }

        private final byte[] getDbPassword(Context context) {
            Fido2Preference fido2Preference =
                    new Fido2Preference(new SecurePrefs(context, new CipherHelper()));
            if (fido2Preference.contains("key_credential_database_pass")) {
                byte[] byteArray = fido2Preference.getByteArray(
                        "key_credential_database_pass", null);
                // A present key with no readable value throws instead of creating a new password,
                // which would not match the one the existing database was keyed with.
                if (byteArray == null) {
                    throw new IllegalStateException("Invalid pass found".toString());
                }
                return byteArray;
            }
            return createAndStoreDbPassword(fido2Preference);
        }

        public final CredentialDAO getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // The class lock makes the null check and the build atomic, so concurrent first calls
            // create only one database.
            synchronized (CredentialDatabase.class) {
            if (dbInstance == null) {
                byte[] dbPassword = getDbPassword(context);
                // The factory gets its own copy because dbPassword is overwritten with zeros once
                // the build is done.
                byte[] copyOf = Arrays.copyOf(dbPassword, dbPassword.length);
                Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(this, size)");
                SupportFactory supportFactory = new SupportFactory(copyOf);
                // No migrations are registered. The I/O executor serves as both the query and the
                // transaction executor, and the journal is write-ahead logging unless the device
                // is low on RAM. The builder loads the generated CredentialDatabase_Impl.
                CredentialDatabase.db = Room.databaseBuilder(context, CredentialDatabase.class,
                        CredentialDatabase.databaseName).openHelperFactory(supportFactory).build();
                CredentialDatabase credentialDatabase2 = CredentialDatabase.db;
                // Only the context of the first call is used; later contexts are ignored once the
                // DAO is cached.
                CredentialDatabase.dbInstance =
                        credentialDatabase2 != null ? credentialDatabase2.getDao() : null;
                Arrays.fill(dbPassword, 0, dbPassword.length, (byte) 0);
            }
            }
            CredentialDAO credentialDAO = CredentialDatabase.dbInstance;
            // Throws if the DAO was never set, rather than returning null.
            Intrinsics.checkNotNull(credentialDAO);
            return credentialDAO;
        }
    }

    public static final Companion Companion = new Companion(null);
}
