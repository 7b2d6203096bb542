/*
 * Android service that hands out two binder objects by intent action and, below VANILLA_ICE_CREAM,
 * also registers a PassPartnerOperation directly with the system ServiceManager under a per-user
 * name. onBind returns the injected PassOperation for the IPassOperation action and a lazily
 * created permission checker for the IPassChecker action. Any other action, or a null intent, gets
 * null. The checker accepts a package whose name is on a hard-coded list and whose certificate
 * hash matches the stored value, and otherwise defers to PassCheckerImpl. onCreate also asks
 * TaUpdateManager to update.
 */
package com.samsung.android.authfw.pass;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.samsung.android.authfw.common.appupdate.TaUpdateManager;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.pass.PassCheckerStub;
import com.samsung.android.pass.PassServiceStub;

import dagger.hilt.android.AndroidEntryPoint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

@AndroidEntryPoint(Service.class)
public class PassService extends Hilt_PassService {
    private static final String TAG = PassService.class.getSimpleName();
    private static final String sPassServiceInterface = "com.samsung.android.pass.IPassService";

    /**
     * Maps a package name to the expected result of PackageVerifier.getAppCertificationHash for
     * that package; read by PassPermissionCheckerImpl through getWhiteListHardCodedAppList.
     * ConcurrentHashMap rejects null keys and values.
     */
    private static ConcurrentHashMap<String, String> mWhiteListHardCodedAppList = new ConcurrentHashMap<>();

    static {
        mWhiteListHardCodedAppList.put("com.sds.mysinglesquare", "cnlXdGkrQVpGVUJLK1RDNWlvQ25OdjhCRkJMSVNqdXFnc2JPQWJ1eHBKWQ");
        mWhiteListHardCodedAppList.put("com.sds.mms.ui", "UVNST1U3aXlMUnVJT1QrLzFIcVNNZURiWTRFbEdadFpwSHI2YnJyYVhLUQ");
    }

    private PassPermissionCheckerImpl mPassPermissionCheckerImpl;
    private PassServiceStub mPassPartnerOperation;
    /**
     * Static, so a single lock guards lazy creation of the checker and the partner object across
     * all PassService instances.
     */
    private static final Object mServiceOperationMapLock = new Object();

    @Inject
    public PassOperation mPassOperation;

    public static ConcurrentHashMap getWhiteListHardCodedAppList() {
        return mWhiteListHardCodedAppList;
    }

    @Override
    public IBinder onBind(Intent intent) {
        PSLog.i(TAG, "onBind()");

        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.samsung.android.authfw.pass.IPassOperation":
                    PSLog.i(TAG, "onBind:PassOperation");
                    return mPassOperation;
                case "com.samsung.android.pass.IPassChecker":
                    // The lock keeps two concurrent binds from creating two checkers, so every
                    // IPassChecker bind returns the same instance.
                    synchronized (mServiceOperationMapLock) {
                        if (mPassPermissionCheckerImpl == null) {
                            mPassPermissionCheckerImpl = new PassPermissionCheckerImpl();
                        }
                    }
                    PSLog.i(TAG, "onBind:PassPermissionChecker");
                    return mPassPermissionCheckerImpl;
            }
        }
        // The IPassService action is not handled here; that interface is reachable only through
        // the ServiceManager registration in onCreate.
        return null;
    }

    @Override
    public void onCreate() {
        PSLog.i(TAG, "onCreate()");
        super.onCreate();

        // Only on API levels below VANILLA_ICE_CREAM is the partner binder created and published;
        // on later levels mPassPartnerOperation stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            synchronized (mServiceOperationMapLock) {
                if (mPassPartnerOperation == null) {
                    mPassPartnerOperation = new PassPartnerOperation(getApplicationContext());
                }
            }

            try {
                // ServiceManager.addService is a hidden platform API, so it is looked up by
                // reflection; each failure below is only logged, and onCreate continues to the
                // trustapp update.
                Method add = Class.forName("android.os.ServiceManager").getMethod("addService", String.class, IBinder.class);

                // Android gives each user a block of 100000 uids, so integer division yields the
                // user id. For example, uid 1010123 gives 10 and the name becomes the descriptor
                // with "_10" appended, while user 0 keeps the plain descriptor.
                int userId = Process.myUid() / 100000;
                PSLog.i(TAG, "personaId : " + userId);
                String serviceName = sPassServiceInterface;
                if (userId != 0) {
                    serviceName += "_" + userId;
                }

                PSLog.d(TAG, "[Service Name]" + serviceName);
                // The target is null because addService is static; any exception thrown by
                // addService itself arrives wrapped in InvocationTargetException.
                add.invoke(null, serviceName, mPassPartnerOperation);

            } catch (ClassNotFoundException e) {
                PSLog.e(TAG, "class not found");
            } catch (NoSuchMethodException e) {
                PSLog.e(TAG, "method not found");
            } catch (IllegalAccessException e) {
                PSLog.e(TAG, "illegal access exception");
            } catch (IllegalArgumentException e) {
                PSLog.e(TAG, "illegal argument exception");
            } catch (InvocationTargetException e) {
                PSLog.e(TAG, "InvocationTargetException");
            }
        }

        /* update trustapp */
        TaUpdateManager taUpdateManager = TaUpdateManager.getInstance();
        // getInstance may return null, in which case the update is skipped.
        if(taUpdateManager != null) {
            taUpdateManager.update(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PSLog.d(TAG, "onDestroy()");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PSLog.i(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    public static class PassPermissionCheckerImpl extends PassCheckerStub {
        private String TAG = PassPermissionCheckerImpl.class.getSimpleName();

        /**
         * The private constructor means only onBind creates instances; attachInterface ties the
         * instance to the IPassChecker descriptor for in-process lookups.
         */
        private PassPermissionCheckerImpl(){
            attachInterface(this, "com.samsung.android.pass.IPassChecker");
        }

        @Override
        public String hasPermission(String packageName) throws RemoteException {
            // Computed for every package, and it is this hash that gets returned when the
            // hard-coded list check passes.
            String appSignatureHash = PackageVerifier.getAppCertificationHash(packageName);

            // Passes only when the package is listed and its current certificate hash equals the
            // stored string; the stored values are non-null, so a null hash never matches.
            if (getWhiteListHardCodedAppList().containsKey(packageName) &&
                    Objects.equals(getWhiteListHardCodedAppList().get(packageName), appSignatureHash)) {
                PSLog.d(TAG, "white list hard coding");
                return appSignatureHash;
            }

            // Off the hard-coded list, the package passes only the stored and verified app checks.
            return new PassCheckerImpl().hasPermission(packageName);
        }
    }

}
