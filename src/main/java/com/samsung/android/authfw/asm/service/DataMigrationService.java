/*
 * Copies stored authenticator records and a token from an older package into this app, then
 * switches itself off. A start request posts a connect message to a private handler thread. That
 * step checks that the old package offers the migration service and shares this app's signing
 * certificate, then binds to it. The binding callback stores the remote interface and posts the
 * migrate message, so the remote reads and record inserts run on the handler thread. Migration, a
 * failed lookup and a failed signature check all end in requestDisable, which asks the old package
 * to disable itself, disables this receiver and service, unbinds and stops.
 */
package com.samsung.android.authfw.asm.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.authfw.asm.receiver.DataMigrationReceiver;
import com.samsung.android.authfw.asm.storage.AsmDbStorage;
import com.samsung.android.authfw.asm.storage.AsmStorageParcel;
import com.samsung.android.authfw.common.AsmLog;
import com.sec.android.fido.uaf.asm.service.IDataMigration;

import java.util.ArrayList;
import java.util.List;

public class DataMigrationService extends Service {

    private final static String TAG = DataMigrationService.class.getSimpleName();
    private static final String OLD_PACKAGE_NAME = "com.sec.android.fido.uaf.asm";
    /**
     * Action the old package's service must answer to. The intent also carries setPackage, so only
     * that package can resolve it.
     */
    private static final String MIGRATE_ACTION = OLD_PACKAGE_NAME + ".DATA_MIGRATION";

    private static final int MSG_CONNECT_OLD_PACKAGE = 100;
    private static final int MSG_GET_DATA_FROM_OLD_PACKAGE = 200;

    private HandlerThread mHandlerThread = null;
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    /**
     * True only after bindService succeeded. It is cleared in unbindService so the connection is
     * released at most once.
     */
    boolean mIsBound = false;

    private IDataMigration mService;
    /**
     * Created with the instance, so the same connection object is passed to both bindService and
     * unbindService.
     */
    private ServiceConnection mConnection = getConnection();

    /**
     * Runs on the handler thread's looper, so connect and migrate steps are handled one at a time
     * in posting order. Unknown codes fall back to the default Handler behaviour.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_OLD_PACKAGE:
                    connectService();
                    break;
                case MSG_GET_DATA_FROM_OLD_PACKAGE:
                    migrateFromOldPackage();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void connectService() {
        Intent intent = new Intent(MIGRATE_ACTION);
        intent.setPackage(OLD_PACKAGE_NAME);

        // resolveService returns null when no component in the old package handles the action.
        // This covers both an absent package and one without that service.
        ResolveInfo service = getPackageManager().resolveService(intent, 0);
        if (service == null) {
            AsmLog.i(TAG, "Can't find old package");
            requestDisable();
        } else {
            int signResult = getPackageManager().checkSignatures(getPackageName(), OLD_PACKAGE_NAME);
            // checkSignatures returns SIGNATURE_MATCH (zero) on a match and negative codes for a
            // mismatch or an unknown package, so any value below it refuses to bind.
            if (signResult < PackageManager.SIGNATURE_MATCH) {
                AsmLog.i(TAG, "Package signature is not matched");
                requestDisable();
            } else {
                // This only requests the connection. The migrate step is posted later from
                // onServiceConnected.
                mIsBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Not use

        return null;
    }

    @Override
    public void onCreate() {
        AsmLog.v(TAG, "onCreate");
        super.onCreate();
        mHandlerThread = new HandlerThread("MigrateService");
        mHandlerThread.start();
        mServiceLooper = mHandlerThread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent skips the connect request. START_REDELIVER_INTENT asks the system to
        // restart the service with the last intent if the process dies before stopSelf, so
        // migration is tried again.
        if (intent != null) {
            AsmLog.i(TAG, "Start Migration");
            mServiceHandler.sendEmptyMessage(MSG_CONNECT_OLD_PACKAGE);
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        AsmLog.v(TAG, "onDestroy");
        if (mServiceHandler != null) {
            AsmLog.v(TAG, "mServiceLooper quit");
            // Ending the looper stops the handler thread from taking further messages.
            mServiceLooper.quit();
        }

        if (mHandlerThread != null) {
            AsmLog.v(TAG, "mHandlerThread quit");
            mHandlerThread.quit();
        }

        // Releases the binding if the service is destroyed while still connected.
        unbindService();
        super.onDestroy();
    }

    private void disableMyComponent() {
        AsmLog.i(TAG, "disableMyComponent");
        ComponentName migration = new ComponentName(this, DataMigrationReceiver.class);
        ComponentName migrationService = new ComponentName(this, DataMigrationService.class);
        PackageManager packageManager = getPackageManager();

        // Disabling both the receiver and the service keeps later broadcasts from starting
        // migration again. DONT_KILL_APP keeps the running process alive while the state changes.
        packageManager.setComponentEnabledSetting(migration, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(migrationService, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void requestDisableOldPackage() {
        AsmLog.i(TAG, "disableOldPackageService");

        // There is no connection when the old package was not found or failed the signature check,
        // so there is nothing to ask.
        if (mService == null) {
            return;
        }

        try {
            mService.disablePackage();
        } catch (RemoteException e) {
            AsmLog.e(TAG, "Exception - " + e.getMessage());
        }
    }

    /**
     * The disable request travels over the binding, so it must run before unbindService. stopSelf
     * comes last so the service ends only after cleanup.
     */
    private void requestDisable() {
        requestDisableOldPackage();
        disableMyComponent();
        unbindService();
        stopSelf();
    }

    private String readAsmToken() {
        String token = null;

        if (mService == null) {
            AsmLog.e(TAG, "read Database failed : Service is not connected");
            return token;
        }

        try {
            // Returns null when there is no connection or the remote call fails, and setAsmToken
            // treats null as nothing to store.
            token = mService.getASMToken();
        } catch (RemoteException e) {
            AsmLog.e(TAG, "read Database failed : " + e.getMessage());
            return token;
        }
        return token;
    }

    private List<String> readDatabase() {
        List<String> database = new ArrayList<String>();

        if (mService == null) {
            AsmLog.e(TAG, "read Database failed : Service is not connected");
            return database;
        }

        try {
            database = mService.getDatabase();
        } catch (RemoteException e) {
            AsmLog.e(TAG, "read Database failed : " + e.getMessage());
            // A remote failure yields an empty list, so the migration loop inserts nothing.
            database.clear();
            return database;
        }
        return database;
    }

    private boolean setAsmToken(String token) {
        boolean status = false;

        if (token == null) {
            AsmLog.e(TAG, "AsmToken is null");
        } else {
            AsmLog.v(TAG, "AsmToken is received");
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                    "ASM", Context.MODE_PRIVATE);

            // The default "0" marks that no token is stored. An existing token is never
            // overwritten, and status stays false in that case.
            String asmToken = sharedPreferences.getString("AsmToken", "0");
            if (asmToken.equals("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("AsmToken", token);
                status = editor.commit();
            }
        }

        return status;
    }

    /**
     * Each call writes one parsed record through a new AsmDbStorage. It locks the service
     * instance, the same lock unbindService uses.
     */
    public synchronized boolean insert(final AsmStorageParcel data) {
        boolean status = false;
        AsmDbStorage insert = new AsmDbStorage();
        status = insert.insert(getApplicationContext(), data);
        return status;
    }

    private void migrateFromOldPackage() {

        List<String> momo = readDatabase();

        for (String ptr : momo) {
            AsmLog.v(TAG, "[Str]" + ptr);
            // Each entry is a JSON string that AsmStorageParcel turns back into a storage record.
            AsmStorageParcel parcel = AsmStorageParcel.fromJson(ptr);
            insert(parcel);
        }
        // Runs after all records are inserted. requestDisable follows whatever the insert and
        // token steps return.
        setAsmToken(readAsmToken());

        requestDisable();
    }

    private ServiceConnection getConnection() {

        return new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName arg0, IBinder ibinder) {
                AsmLog.i(TAG, "Migrate Service is Connected");
                // Callbacks arrive on the main thread, and posting the migrate message hands the
                // remote calls to the handler thread.
                mService = IDataMigration.Stub.asInterface(ibinder);
                mServiceHandler.sendEmptyMessage(MSG_GET_DATA_FROM_OLD_PACKAGE);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // With the interface cleared, the read methods return null or an empty list and
                // unbindService does nothing.
                mService = null;
            }
        };
    }

    private synchronized void unbindService() {
        // Requires both a successful bind and a live connection. It is synchronized because it is
        // reached from the handler thread through requestDisable and from the main thread through
        // onDestroy.
        if (mIsBound && mService != null) {
            AsmLog.v(TAG, "unbindService");
            unbindService(mConnection);
            mIsBound = false;
        }
    }
}
