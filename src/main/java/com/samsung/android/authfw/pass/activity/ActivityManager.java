/*
 * Launches helper activities for enrollment, unlock, update, CI collection, account sign-in and
 * DSV input, and routes each activity's result back to the caller. Before a launch, a callback is
 * stored in one of two concurrent maps under its hashCode. That key travels in the intent as an
 * extra named after the target activity class, and the activity later calls the package-private
 * getters, which remove the entry. Callbacks either wrap an integer result as ResultDataArgs JSON
 * for a d listener, pass it to an AccountListener, or, for DSV, write three byte payloads to files
 * handed over as descriptors.
 */
package com.samsung.android.authfw.pass.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.bi.BiHelper;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.pass.Account.AccountListener;
import com.samsung.android.authfw.pass.Helper.SettingStorageHelper;
import com.samsung.android.authfw.pass.Operation.dsv.InitDSV;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.c.b;
import com.samsung.android.c.d;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityManager {
    private static final String BIOMETRIC_TYPE = "biometricType";
    private static final String PASS_ENROLL_ACTION = "com.samsung.android.samsungpass.ACTION_ENROLL";
    private static final String TAG = ActivityManager.class.getSimpleName();
    /**
     * Each entry lives from registration until the matching get call removes it.
     */
    private ConcurrentHashMap<Integer, PassActivityResult> mActivityResultMap = new ConcurrentHashMap();
    private ConcurrentHashMap<Integer, DSVInputViewActivityResult> mDSVInputViewActivityResultMap = new ConcurrentHashMap();

    /**
     * JVM class initialization runs once, so exactly one ActivityManager is created, on the first
     * access to INSTANCE.
     */
    private static class StartPassManagerHolder {
        private static final ActivityManager INSTANCE = new ActivityManager();
    }

    /**
     * Sends the result to the d listener as ResultDataArgs JSON with the stored operation code; a
     * RemoteException from the listener is logged and dropped.
     */
    private class SamsungPassUnlockActivityCallback implements PassActivityResult {
        private final d mListener;
        private final int mOperationCode;

        private SamsungPassUnlockActivityCallback(int operationCode, d listener) {
            this.mOperationCode = operationCode;
            this.mListener = listener;
        }

        public void onFinished(int i) {
            String json = ResultDataArgs.newBuilder(this.mOperationCode, i).build().toJson();
            try {
                this.mListener.a(json);
            } catch (RemoteException e) {
                PSLog.e(ActivityManager.TAG, "RemoteException - " + e.getMessage());
            }
        }
    }

    /**
     * Reports the same way as the unlock callback; it is used for the account-activity path that
     * startActivity reaches with code 4.
     */
    private static class SAPartnerActivityCallback implements PassActivityResult {
        private final d mAppListener;
        private final int mOperationCode;

        private SAPartnerActivityCallback(int operationCode, d listener) {
            this.mOperationCode = operationCode;
            this.mAppListener = listener;
        }

        public void onFinished(int i) {
            String json = ResultDataArgs.newBuilder(this.mOperationCode, i).build().toJson();
            try {
                this.mAppListener.a(json);
            } catch (RemoteException e) {
                PSLog.e(ActivityManager.TAG, "RemoteException - " + e.getMessage());
            }
        }
    }

    /**
     * Passes the raw result code to AccountListener.onComplete without converting it to JSON.
     */
    private static class SARetryActivityCallback implements PassActivityResult {
        private final AccountListener mListener;

        private SARetryActivityCallback(AccountListener accountListener) {
            this.mListener = accountListener;
        }

        public void onFinished(int i) {
            this.mListener.onComplete(i);
        }
    }

    /**
     * Delivers DSV results to a b listener as three payload lengths, each paired with a file
     * descriptor.
     */
    private class DSVInputViewActivityResultCallback implements DSVInputViewActivityResult {
        private final b mAppDSVListener;

        private DSVInputViewActivityResultCallback(b listener) {
            this.mAppDSVListener = listener;
        }

        public void onFinished(int executionResult, byte[] result, byte[] attXml, byte[] usgnr) {
            // Any nonzero result counts as a failure: the listener gets that code with zero
            // lengths and null descriptors, and no files are written.
            if (executionResult != 0) {
                try {
                    this.mAppDSVListener.a(executionResult, 0, null, 0, null, 0, null);
                } catch (RemoteException e) {
                    PSLog.e(ActivityManager.TAG, "RemoteException - " + e.getMessage());
                }
                return;
            }
            Context appContext = AuthFwApp.getAppContext();
            // Fixed names under getFilesDir; the three files are deleted after the listener call.
            File resultFile = new File(appContext.getFilesDir(), "file1");
            ParcelFileDescriptor resultDescriptor = null;
            File attXmlFile = new File(appContext.getFilesDir(), "file2");
            ParcelFileDescriptor attXmlDescriptor = null;
            File usgnrFile = new File(appContext.getFilesDir(), "file3");
            ParcelFileDescriptor usgnrDescriptor = null;
            FileOutputStream resultStream = null;
            FileOutputStream attXmlStream = null;
            FileOutputStream usgnrStream = null;
            boolean written = true;
            // Each payload is written to a private file and passed to the listener as a file descriptor
            try {
                resultStream = new FileOutputStream(resultFile);
                // result, attXml and usgnr must not be null on the success path, because writing a
                // null array throws NullPointerException, which neither catch block handles.
                resultStream.write(result, 0, result.length);
                resultDescriptor = ParcelFileDescriptor.open(resultFile, 805306368);
                attXmlStream = new FileOutputStream(attXmlFile);
                attXmlStream.write(attXml, 0, attXml.length);
                attXmlDescriptor = ParcelFileDescriptor.open(attXmlFile, 805306368);
                usgnrStream = new FileOutputStream(usgnrFile);
                usgnrStream.write(usgnr, 0, usgnr.length);
                usgnrDescriptor = ParcelFileDescriptor.open(usgnrFile, 805306368);
            } catch (FileNotFoundException e) {
                PSLog.e(ActivityManager.TAG, "FileNotFoundException - " + e.getMessage());
                written = false;
            } catch (IOException e) {
                PSLog.e(ActivityManager.TAG, "IOException - " + e.getMessage());
                written = false;
            } finally {
                try {
                    if (resultStream != null) {
                        resultStream.close();
                    }
                    if (attXmlStream != null) {
                        attXmlStream.close();
                    }
                    if (usgnrStream != null) {
                        usgnrStream.close();
                    }
                } catch (IOException e) {
                    PSLog.e(ActivityManager.TAG, "IOException - " + e.getMessage());
                    written = false;
                }
            }
            // On any write or close failure the result becomes 255 and all payloads are dropped,
            // so the listener sees lengths of 0 and null descriptors.
            if (!written) {
                executionResult = 255;
                result = null;
                resultDescriptor = null;
                attXml = null;
                attXmlDescriptor = null;
                usgnr = null;
                usgnrDescriptor = null;
            }
            try {
                // Each length is the array size, or 0 when the array is null; for example, a
                // 40-byte result is reported as 40 along with its descriptor.
                this.mAppDSVListener.a(executionResult, result == null ? 0 : result.length, resultDescriptor,
                        attXml == null ? 0 : attXml.length, attXmlDescriptor,
                        usgnr == null ? 0 : usgnr.length, usgnrDescriptor);
            } catch (RemoteException e) {
                PSLog.e(ActivityManager.TAG, "RemoteException - " + e.getMessage());
            } finally {
                try {
                    if (resultDescriptor != null) {
                        resultDescriptor.close();
                    }
                    if (attXmlDescriptor != null) {
                        attXmlDescriptor.close();
                    }
                    if (usgnrDescriptor != null) {
                        usgnrDescriptor.close();
                    }
                    resultFile.delete();
                    attXmlFile.delete();
                    usgnrFile.delete();
                } catch (IOException e) {
                    PSLog.e(ActivityManager.TAG, "IOException - " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the single instance created by the holder class.
     */
    public static synchronized ActivityManager getInstance() {
        ActivityManager instance;
        synchronized (ActivityManager.class) {
            instance = StartPassManagerHolder.INSTANCE;
        }
        return instance;
    }

    private void setDSVInputViewActivityResultCallback(int i, DSVInputViewActivityResult dSVInputViewActivityResult) {
        this.mDSVInputViewActivityResultMap.put(Integer.valueOf(i), dSVInputViewActivityResult);
    }

    private void setPassActivityResultCallback(int i, PassActivityResult passActivityResult) {
        this.mActivityResultMap.put(Integer.valueOf(i), passActivityResult);
    }

    /**
     * Removes and returns the callback, or null if it was never registered or was already taken,
     * so each registration is handed out at most once.
     */
    DSVInputViewActivityResult getDSVInputViewActivityResultCallback(int i) {
        return this.mDSVInputViewActivityResultMap.remove(Integer.valueOf(i));
    }

    /**
     * Removes on read, like the DSV getter, so a second lookup with the same key returns null.
     */
    PassActivityResult getPassActivityResultCallback(int i) {
        return this.mActivityResultMap.remove(Integer.valueOf(i));
    }

    /**
     * Dispatches by operation code: 0 starts enrollment, 4 the account activity and 97 unlock. Any
     * other code, such as 5, is only logged, and the listener is never called.
     */
    public void startActivity(Context context, int operationCode, String biometricType, d listener) {
        switch (operationCode) {
            case 0:
                startSamsungPassActivityForEnroll(context, biometricType, listener);
                return;
            case 4:
                startSamsungAccountActivity(context, operationCode, listener);
                return;
            case 97:
                startSamsungPassUnlockActivity(context, listener);
                return;
            default:
                PSLog.e(TAG, "Not supported operation!");
                return;
        }
    }

    /**
     * A null listener only produces a log line. Otherwise the callback is registered before the
     * DSV check, so the same object serves both the early failure report and the activity's later
     * result.
     */
    public void startDSVInputViewActivity(Context context, int uid, b listener, String args, String partner) {
        if (listener == null) {
            PSLog.e(TAG, "Listener is null");
            return;
        }
        DSVInputViewActivityResultCallback dSVInputViewActivityResultCallback = new DSVInputViewActivityResultCallback(listener);
        setDSVInputViewActivityResultCallback(dSVInputViewActivityResultCallback.hashCode(), dSVInputViewActivityResultCallback);
        // A nonzero value from isDSVInitialized goes straight to the listener as a failure with
        // null payloads, and the activity is not started.
        int isDSVInitialized = new InitDSV(context, uid, args).isDSVInitialized();
        if (isDSVInitialized != 0) {
            dSVInputViewActivityResultCallback.onFinished(isDSVInitialized, null, null, null);
            return;
        }
        Intent intent = new Intent(context, DSVInputViewActivity.class);
        // The partner image is attached only when BiHelper finds one for the partner name.
        Bitmap partnerBi = BiHelper.getInstance().getPartnerBi(context, partner);
        if (partnerBi != null) {
            intent.putExtra("PARTNER_BI", partnerBi);
        }
        intent.setFlags(268435456);
        // DSVInputViewActivity reads this hashCode extra to fetch and remove its callback from the
        // DSV map.
        intent.putExtra(DSVInputViewActivity.class.getSimpleName(), dSVInputViewActivityResultCallback.hashCode());
        intent.putExtra("uid", uid);
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    /**
     * A null context or listener fails fast with IllegalArgumentException from Preconditions; the
     * result reaches the AccountListener as a raw code.
     */
    public void startSamsungAccountActivity(Context context, AccountListener accountListener) {
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(accountListener != null);
        SARetryActivityCallback sARetryActivityCallback = new SARetryActivityCallback(accountListener);
        setPassActivityResultCallback(sARetryActivityCallback.hashCode(), sARetryActivityCallback);
        Intent intent = new Intent(context, SamsungAccountHelperActivity.class);
        intent.setFlags(268435456);
        intent.putExtra(SamsungAccountHelperActivity.class.getSimpleName(), sARetryActivityCallback.hashCode());
        context.startActivity(intent);
    }

    /**
     * Reached through startActivity with code 4. A null listener is logged and nothing starts;
     * otherwise the operation code is carried into the JSON result.
     */
    private void startSamsungAccountActivity(Context context, int i, d listener) {
        if (listener == null) {
            PSLog.e(TAG, "Listener is null");
            return;
        }
        SAPartnerActivityCallback sAPartnerActivityCallback = new SAPartnerActivityCallback(i, listener);
        setPassActivityResultCallback(sAPartnerActivityCallback.hashCode(), sAPartnerActivityCallback);
        Intent intent = new Intent(context, SamsungAccountHelperActivity.class);
        intent.setFlags(268435456);
        intent.putExtra(SamsungAccountHelperActivity.class.getSimpleName(), sAPartnerActivityCallback.hashCode());
        context.startActivity(intent);
    }

    /**
     * When the find_my_mobile_lock setting is true, the unlock flow replaces enrollment and
     * reports with operation code 97.
     */
    private void startSamsungPassActivityForEnroll(Context context, String biometricType, d listener) {
        if (SettingStorageHelper.getBooleanSettings(context, "find_my_mobile_lock", false)) {
            PSLog.e(TAG, "FW is locked by fmm");
            startSamsungPassUnlockActivity(context, listener);
            return;
        }
        // A known biometric type that the device does not support throws IllegalArgumentException;
        // null or other strings skip the check and are passed on in the extra.
        if ("Fingerprint".equals(biometricType)) {
            if (!Feature.isSupportFingerprint()) {
                throw new IllegalArgumentException("Fingerprint is not supported");
            }
        } else if ("Iris".equals(biometricType)) {
            if (!Feature.isSupportIris()) {
                throw new IllegalArgumentException("Iris is not supported");
            }
        } else if ("Faceprint".equals(biometricType)) {
            if (!Feature.isSupportFace()) {
                throw new IllegalArgumentException("Faceprint is not supported");
            }
        }
        // Enrollment uses an implicit intent that names this package in its data URI. No callback
        // is registered, so the listener gets no result from this path.
        Intent intent = new Intent();
        intent.setFlags(268435456);
        intent.setAction(PASS_ENROLL_ACTION);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.putExtra(BIOMETRIC_TYPE, biometricType);
        PSLog.v(TAG, intent.toString());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PSLog.e(TAG, "Samsung Pass Application is not exist");
        }
    }

    private void startSamsungPassUnlockActivity(Context context, d listener) {
        // Always reports operation code 97, whether it was reached directly or through the
        // locked-enrollment path.
        SamsungPassUnlockActivityCallback samsungPassUnlockActivityCallback = new SamsungPassUnlockActivityCallback(97, listener);
        setPassActivityResultCallback(samsungPassUnlockActivityCallback.hashCode(), samsungPassUnlockActivityCallback);
        Intent intent = new Intent(context, SamsungPassHelperActivity.class);
        intent.setFlags(268435456);
        intent.putExtra("key_pass_action", "com.samsung.android.samsungpass.UNLOCK_SAMSUNGPASS");
        intent.putExtra(SamsungPassHelperActivity.class.getSimpleName(), samsungPassUnlockActivityCallback.hashCode());
        context.startActivity(intent);
    }

    /**
     * The caller's own callback is registered under its hashCode; a later registration with an
     * equal hashCode replaces the earlier one in the map.
     */
    public void startSamsungPassActivityForUpdate(Context context, PassActivityResult passActivityResult) {
        setPassActivityResultCallback(passActivityResult.hashCode(), passActivityResult);
        Intent intent = new Intent(context, SamsungPassHelperActivity.class);
        intent.setFlags(268435456);
        intent.putExtra("key_pass_action", "com.samsung.android.samsungpass.UPDATE_FW");
        intent.putExtra(SamsungPassHelperActivity.class.getSimpleName(), passActivityResult.hashCode());
        context.startActivity(intent);
    }

    /**
     * appId and both certificates travel as string extras for the helper activity.
     */
    public void startSamsungPassActivityForCollectCI(Context context, String appId, String serverCert, String serviceRootCert, PassActivityResult passActivityResult) {
        setPassActivityResultCallback(passActivityResult.hashCode(), passActivityResult);
        Intent intent = new Intent(context, SamsungPassHelperActivity.class);
        intent.setFlags(268435456);
        intent.putExtra("key_pass_action", "com.samsung.android.samsungpass.ACTION_COLLECT_CI");
        intent.putExtra(SamsungPassHelperActivity.class.getSimpleName(), passActivityResult.hashCode());
        intent.putExtra("appId", appId);
        intent.putExtra("server_cert", serverCert);
        intent.putExtra("service_root_cert", serviceRootCert);
        context.startActivity(intent);
    }

    /**
     * The same unlock launch as the private variant, but with a callback supplied by the caller,
     * so no ResultDataArgs wrapping happens here.
     */
    public void startSamsungPassUnlockActivity(Context context, PassActivityResult passActivityResult) {
        setPassActivityResultCallback(passActivityResult.hashCode(), passActivityResult);
        Intent intent = new Intent(context, SamsungPassHelperActivity.class);
        intent.setFlags(268435456);
        intent.putExtra("key_pass_action", "com.samsung.android.samsungpass.UNLOCK_SAMSUNGPASS");
        intent.putExtra(SamsungPassHelperActivity.class.getSimpleName(), passActivityResult.hashCode());
        context.startActivity(intent);
    }
}
