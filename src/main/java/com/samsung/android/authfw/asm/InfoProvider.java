/*
 * Serves a content provider that answers only queries on its bare authority URI, from a
 * single-table SQLite database that is built and seeded once. The first query creates the database
 * helper and opens the database. That open runs the helper's onCreate, which creates the table and
 * inserts one row only when a reflected system configuration value matches a specific vendor
 * string. The row holds a model name, a fingerprint-support flag and fixed protocol and vendor
 * values. Insert, update and delete change nothing, and getType returns the authority string for a
 * matching URI.
 */
package com.samsung.android.authfw.asm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;

import com.samsung.android.authfw.common.AsmLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InfoProvider extends ContentProvider {

    private static final String TAG = "AuthService-IP";
    static final String sDatabaseName = "mydb"; // db name
    static final String sTableName = "names"; // table name
    static final int sDatabaseVersion = 1; // db ver
    /**
     * Every column except id is NOT NULL, so an inserted row must supply all five named values.
     */
    static final String sCreateDbTableCommand = " CREATE TABLE " + sTableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, model TEXT NOT NULL, fingerprint INTEGER NOT NULL, protocalType INTEGER NOT NULL, protocalVersion INTEGER NOT NULL, vendor INTEGER NOT NULL);";

    private static final String sDbContentModel = "model";
    private static final String sDbContentFingerprint = "fingerprint";
    private static final String sDbContentProtocalType = "protocalType";
    private static final String sDbContentProtocalVersion = "protocalVersion";
    private static final String sDbContentVendor = "vendor";

    private static final String sProviderName = "authentication.information";
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int sUriCode = 1;
    
    /**
     * Reassigned on every query from the helper, which query creates lazily on its first call.
     */
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    
    static {
        // A null path registers only the bare authority, so any URI with a path segment fails to
        // match and is rejected.
        sUriMatcher.addURI(sProviderName, null, sUriCode);
    }
    
    private static class DatabaseHelper extends SQLiteOpenHelper {
        
        Context mContext = null;

        DatabaseHelper(Context context) {
            super(context, sDatabaseName, null, sDatabaseVersion);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AsmLog.i(TAG, "cp create");
            db.execSQL(sCreateDbTableCommand);

            // Both flags start at 0, so any failure in the reflective lookups below leaves no row
            // inserted.
            int alipayFlag = 0;
            int shipFlag = 0;

            try {
                Class<?> systemFeatureClass = null;
                // The first class name is tried quietly; if it is absent, the second is loaded,
                // and a failure there goes to the outer catch.
                try {
                    systemFeatureClass = Class.forName("com.samsung.android.feature.SemCscFeature");
                } catch (ClassNotFoundException e) {
                    AsmLog.v(TAG, "ClassNotFoundException");
                }

                if(systemFeatureClass == null) {
                    systemFeatureClass = Class.forName("com.sec.android.app.CscFeature");
                }
                Method singleton_method = systemFeatureClass.getMethod("getInstance");
                Object cscObject = singleton_method.invoke(systemFeatureClass);
                Method string_method = cscObject.getClass().getMethod("getString", String.class);
                // A null result makes equals throw NullPointerException, which is caught below,
                // and alipayFlag stays 0.
                String vendorType = (String) string_method.invoke(cscObject, "CscFeature_Fido_ConfigPaymentVendor");
                AsmLog.d(TAG, "csc:" + vendorType);
                if(vendorType.equals("Alipay")) {
                    alipayFlag = 1;
                }

                // This lookup runs after the vendor check, so an exception in the vendor step
                // skips it and shipFlag stays 0.
                Class<?> debugClass = Class.forName("android.os.Debug");
                Method ship_method = debugClass.getMethod("isProductShip");
                Object shipObject = ship_method.invoke(null);
                shipFlag = (Integer)shipObject;
                AsmLog.d(TAG, "ship:" + shipFlag);
            } catch (ClassNotFoundException e) {
                AsmLog.e(TAG, "class not found");
            } catch (NoSuchMethodException e) {
                AsmLog.e(TAG, "method not found");
            } catch (IllegalAccessException e) {
                AsmLog.e(TAG, "illegal access exception");
            } catch (IllegalArgumentException e) {
                AsmLog.e(TAG, "illegal argument exception");
            } catch (InvocationTargetException e) {
                AsmLog.e(TAG, "InvocationTargetException");
            } catch (NullPointerException e) {
                AsmLog.e(TAG, "null pointer exception");
            }

            if(alipayFlag == 1) {
                AsmLog.i(TAG, "a support");

                // Kept as the model name unless shipFlag is exactly 1.
                String modelName = "EXAMPLE-DEVICE";
                if(shipFlag == 1) {
                    String commercialModelFull = Build.MODEL;
                    String commercialModel = "";
                    // For example, Build.MODEL "SM-G960F" becomes "G960F" and then
                    // "EXAMPLE-G960F", while a model already starting with "EXAMPLE-" is used
                    // unchanged.
                    if(commercialModelFull.substring(0, 3).equals("SM-")) {
                        commercialModel = commercialModelFull.substring(3, commercialModelFull.length());
                    } else {
                        commercialModel = commercialModelFull;
                    }
                    if((commercialModel.length() >= 8) && (commercialModel.substring(0, 8).equals("EXAMPLE-"))) {
                        modelName = commercialModel;
                    } else {
                        modelName = "EXAMPLE-" + commercialModel;
                    }
                }
                AsmLog.d(TAG, "final modelName:" + modelName);
    
                ContentValues values = new ContentValues();
                values.put(sDbContentModel, modelName);
                // Stores 1 when the fingerprint system feature is declared and 0 otherwise.
                boolean hasFeature = mContext.getPackageManager().hasSystemFeature("com.sec.feature.fingerprint_manager_service");
                int feature = hasFeature ? 1 : 0;
                values.put(sDbContentFingerprint, feature);
                // These are fixed values put as strings; the columns' INTEGER affinity makes
                // SQLite store them as integers.
                values.put(sDbContentProtocalType, "2");
                values.put(sDbContentProtocalVersion, "2");
                values.put(sDbContentVendor, "1");
    
                // insert returns -1 on failure, which is only logged, so the table stays empty.
                long ret = db.insert(sTableName, "", values);
                if(ret < 0) {
                    AsmLog.e(sTableName, "insert error");	
                }
            }
            
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards the existing row and reruns the full seeding logic.
            db.execSQL("DROP TABLE IF EXISTS "+sTableName);
            onCreate(db);
        }
    }
    
    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is created on the first query instead.
        return false;
    }
    
    @Override
    public int delete(Uri uri, String arg0, String[] arg1) {
        // Deletion is not supported and always reports zero rows affected.
        return 0;
    }
    
    @Override
    public String getType(Uri uri) {
        if(sUriMatcher.match(uri) != sUriCode) {
            AsmLog.e(TAG, "uri fail");
            return null;
        }
            
        // Returns the authority name itself as the type string.
        return sProviderName;
    }
    
    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        // Insertion is not supported; nothing is written and null is returned.
        return null;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String arg2, String[] arg3,
            String sortOrder) {
        Cursor c = null;
        AsmLog.d(TAG, "query");
        if(sUriMatcher.match(uri) != sUriCode) {
            AsmLog.e(TAG, "uri fail");
            return null;
        }
        
        Context context = getContext();
        // getReadableDatabase on a new helper runs DatabaseHelper.onCreate the first time the
        // database file is created.
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(context);
        }
        
        mDb = mDbHelper.getReadableDatabase();
        if(mDb == null) {
            AsmLog.e(TAG, "db open fail");
            return null;
        }
        // Selection and its arguments are passed through as given, while grouping, having and the
        // caller's sortOrder are not applied.
        c = mDb.query(sTableName, projection, arg2, arg3, null, null, null);
        // Registers the request URI so that observers of it are notified when the cursor's data is
        // reported as changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
    
    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        // Updates are not supported and always report zero rows changed.
        return 0;
    }

}
