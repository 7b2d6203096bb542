/*
 * Handles one UAF request received over the binder interface. process() checks the caller, then
 * starts and binds the local OxygenService, and OxygenServiceConnection runs the request on a
 * worker thread with this processor as the messenger. Operations call back through the
 * OxygenMessenger methods. showAuthenticatorSelector and activity-hosted ASM requests park their
 * callbacks in static maps keyed by the callback's hashCode and launch the helper activity, while
 * service-hosted ASMs are bound through AsmUafServiceConnection and answer via
 * AsmUafServiceCallbackListener. The outcome reaches the caller's UafResponseListener either as
 * sendProtocolResponse's result intent or as sendErrorCode's error intent.
 */
package com.samsung.android.authfw.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.authfw.client.asm.operation.AsmOperation;
import com.samsung.android.authfw.client.common.message.ErrorCode;
import com.samsung.android.authfw.client.common.message.UafIntentType;
import com.samsung.android.authfw.client.operation.ClientOperation;
import com.samsung.android.authfw.client.operation.OperationArgs;
import com.samsung.android.authfw.client.ui.AuthenticatorInfoMessage;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.fidoalliance.aidl.UafOperationStub;
import org.fidoalliance.aidl.UafOperation;
import org.fidoalliance.aidl.UafResponseListenerStub;
import org.fidoalliance.aidl.UafResponseListener;

class OxygenUafOperationProcessor implements OxygenMessenger {
    private static final String TAG = OxygenUafOperationProcessor.class.getSimpleName();
    /**
     * Shared by every processor instance and thread. Entries are put under the callback's hashCode
     * before the helper activity is launched and are removed again by getClientOperation, so each
     * entry is handed out at most once.
     */
    private static ConcurrentHashMap<Integer, ClientOperation> mClientOperationMap = new ConcurrentHashMap<>();
    /**
     * Same scheme as the client map, for ASM requests that run through the helper activity.
     */
    private static ConcurrentHashMap<Integer, AsmOperation> mAsmOperationMap = new ConcurrentHashMap<>();
    private final OxygenUafService mOxygenUafService;
    private final Intent mUafRequest;
    private final String mCallingPackageName;
    private final UafResponseListener mUafResponseListener;
    /**
     * Set in process() only after startService succeeds; sendProtocolResponse unbinds it once a
     * result is ready.
     */
    private ServiceConnection mOxygenServiceConnection = null;

    /**
     * The calling package is resolved here in the constructor, so when the processor is built
     * inside a binder call, Binder.getCallingUid still reflects the remote caller.
     */
    public OxygenUafOperationProcessor(OxygenUafService oxygenUafService, Intent uafRequest, UafResponseListener uafResponseListener) {
        CSLog.v(TAG, "OxygenUafOperationProcessor(" + hashCode() + ") is created");
        mOxygenUafService = oxygenUafService;
        mUafRequest = uafRequest;
        mUafResponseListener = uafResponseListener;
        mCallingPackageName = getCallingPackageName();
    }

    /**
     * Used for preloading with no request or listener. process(), sendProtocolResponse and
     * sendErrorCode then stop at their null checks and send nothing back.
     */
    public OxygenUafOperationProcessor(OxygenUafService oxygenUafService) {
        this(oxygenUafService, null, null);
    }

    /**
     * Entry point for a bound request. A null request or listener is only logged, because there is
     * no listener to report to. An empty caller name, a failed start or a failed bind yields
     * UNKNOWN. Otherwise the work continues asynchronously in
     * OxygenServiceConnection.onServiceConnected.
     */
    public void process() {
        CSLog.i(TAG, "[1][1]");
        CSLog.v(TAG, "OxygenUafOperationProcessor(" + hashCode() + ") is process");
        try {
            android.support.v4.media.session.Checks.checkArgument("uafRequest is null", mUafRequest != null);
            android.support.v4.media.session.Checks.checkArgument("mUafResponseListener is null", mUafResponseListener != null);
        } catch (Exception e) {
            CSLog.w(TAG, "Exception : " + e.getMessage());
            return;
        }

        CSLog.v(TAG, "UafRequest : " + mUafRequest.getStringExtra("message"));
        // getCallingPackageName returns an empty string for a caller on the shared system uid that
        // fails the signature check, so such a caller stops here. TextUtils.isEmpty also covers a
        // null name from getNameForUid.
        if (TextUtils.isEmpty(mCallingPackageName)) {
            CSLog.e(TAG, "Caller application Package Name is EMPTY");
            sendErrorCode(ErrorCode.UNKNOWN);
            return;
        }

        try {
            // A null ComponentName from startService means the service could not be found; in that
            // case binding is never attempted.
            Intent serviceIntent = new Intent(mOxygenUafService, OxygenService.class);
            if (!startOxygenService(serviceIntent)) {
                CSLog.e(TAG, "Failed to startService(" + serviceIntent + ")");
                sendErrorCode(ErrorCode.UNKNOWN);
                return;
            }

            mOxygenServiceConnection = new OxygenServiceConnection(this);
            bindService(serviceIntent, mOxygenServiceConnection);
        } catch (SecurityException secEx) {
            CSLog.e(TAG, "Message: " + secEx.getMessage());
            sendErrorCode(ErrorCode.UNKNOWN);
        }
    }

    private boolean startOxygenService(Intent oxygenIntent) {
        return (mOxygenUafService.startService(oxygenIntent) != null);
    }

    /**
     * Called on every error path, so a failed request does not leave the started OxygenService
     * running; a false return only means it was not running.
     */
    private void stopOxygenService() {
        try {
            if (!mOxygenUafService.stopService(new Intent(mOxygenUafService, OxygenService.class))) {
                CSLog.w(TAG, "Failed to force stop Oxygen Service");
            }
        } catch (SecurityException secEx) {
            CSLog.e(TAG, "Message: " + secEx.getMessage());
        }
    }

    /**
     * On bind failure the UAF caller gets UNKNOWN and the started service is stopped. The same
     * helper binds ASM services, so an ASM bind failure is also reported through sendErrorCode.
     */
    private void bindService(Intent oxygenIntent, ServiceConnection oxygenServiceConnection) {
        CSLog.v(TAG, "OxygenUafOperationProcessor(" + hashCode() + ") bind with " + oxygenIntent.getComponent().getClassName()
                + "(" + oxygenServiceConnection.hashCode() + ")");
        if (!mOxygenUafService.bindService(oxygenIntent, oxygenServiceConnection, Context.BIND_AUTO_CREATE)) {
            CSLog.e(TAG, "Failed to bindService(" + oxygenIntent + ", " + oxygenServiceConnection + ", Context.BIND_AUTO_CREATE)");
            sendErrorCode(ErrorCode.UNKNOWN);
            stopOxygenService();
        }
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not registered, for
     * example one already unbound, so that case is only logged.
     */
    private void unbindService(ServiceConnection serviceConnection) {
        CSLog.v(TAG, "OxygenUafOperationProcessor(" + hashCode() + ") unbind with (" + serviceConnection.hashCode() + ")");
        try {
            mOxygenUafService.unbindService(serviceConnection);
        } catch (IllegalArgumentException illegalArgEx) {
            CSLog.e(TAG, "Unbind Service failed : " + illegalArgEx.getMessage());
        }
    }

    /**
     * Serializes each authenticator to JSON for the helper activity in mode 0. The activity
     * receives the callback's hashCode as keyValue and uses it to fetch the callback through
     * getClientOperation. The map entry is stored before startActivity so that it exists when the
     * activity looks it up.
     */
    @Override
    public void showAuthenticatorSelector(ArrayList<AuthenticatorInfoMessage> authInfos, ClientOperation callback) {
        CSLog.v(TAG, "Enter showAuthenticatorSelector(" + authInfos + ", " + callback + ")");

        android.support.v4.media.session.Checks.checkArgument("authInfos should never be null", authInfos != null);
        android.support.v4.media.session.Checks.checkArgument("callback should never be null", callback != null);

        ArrayList<String> authenticatorInfoList = new ArrayList<>();
        for (AuthenticatorInfoMessage authenticatorInfo : authInfos) {
            authenticatorInfoList.add(authenticatorInfo.toJson());
        }

        Intent intent = new Intent(mOxygenUafService, OxygenUafServiceHelperActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("activity", 0);
        intent.putStringArrayListExtra("AuthenticatorInfoList", authenticatorInfoList);
        intent.putExtra("keyValue", callback.hashCode());

        CSLog.d(TAG, "ClientOperationMap put : " + callback.hashCode());
        setClientOperation(callback.hashCode(), callback);
        mOxygenUafService.startActivity(intent);
    }

    /**
     * Looks the component up as both an Activity and a Service. When only an activity resolves,
     * the request goes through the helper activity in mode 1, with the callback stored in the
     * static ASM map. When a service resolves, the service path is taken even if an activity with
     * the same name also exists.
     */
    @Override
    public void sendAsmRequest(String request, ComponentName componentName, AsmOperation callback) {
        android.support.v4.media.session.Checks.checkArgument("request should never be null", request != null);
        android.support.v4.media.session.Checks.checkArgument("componentName should never be null", componentName != null);
        android.support.v4.media.session.Checks.checkArgument("callback should never be null", callback != null);
        CSLog.v(TAG, "Enter sendAsmRequest in OxygenUafService(" + request + ", " + componentName + ", " + callback + ")");

        ActivityInfo activityInfo = null;
        ServiceInfo serviceInfo = null;

        try {
            activityInfo = mOxygenUafService.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            CSLog.v(TAG, componentName.getClassName() + " is not Activity");
        }

        try {
            serviceInfo = mOxygenUafService.getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            CSLog.v(TAG, componentName.getClassName() + " is not Service");
        }

        if (serviceInfo == null && activityInfo == null) {
            CSLog.e(TAG, "[" + componentName.getPackageName() + "][" + componentName.getClassName() + "] has wrong value");
            callback.processResponse(null);
        }

        if (serviceInfo == null) {
            CSLog.v(TAG, "Client Service Connected with Asm Activity");
            CSLog.d(TAG, "AsmOperationMap put : " + callback.hashCode());
            setAsmOperation(callback.hashCode(), callback);

            Intent intent = new Intent(mOxygenUafService, OxygenUafServiceHelperActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("activity", 1);
            intent.putExtra("request", request);
            intent.putExtra("packageName", componentName.getPackageName());
            intent.putExtra("className", componentName.getClassName());
            intent.putExtra("keyValue", callback.hashCode());
            mOxygenUafService.startActivity(intent);

        } else {
            CSLog.v(TAG, "Client Service Connected with Asm Service");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // The bind intent carries the action UafOperation.class.getName() and the UAF ASM MIME type,
            // with the request JSON in "message".
            intent.setAction(UafOperation.class.getName());
            intent.setType("application/fido.uaf_asm+json");
            intent.putExtra("message", request);
            // The connection holds the callback directly, so a service-hosted ASM answers through
            // AsmUafServiceCallbackListener rather than through the static map.
            ServiceConnection serviceConnection = new AsmUafServiceConnection(this, intent, callback);

            CSLog.i(TAG, "[2][1]");
            bindService(intent, serviceConnection);
        }
    }

    @Override
    public void finishAsmActivity() {

    }

    /**
     * Builds the result intent that matches the request's UAFIntentType. For example, a DISCOVER
     * request gets UAFIntentType DISCOVER_RESULT with the response in discoveryData. Unknown types
     * are reported as PROTOCOL_ERROR instead.
     */
    @Override
    public void sendProtocolResponse(String response) {
        String uafIntentType;
        try {
            android.support.v4.media.session.Checks.checkArgument("uafRequest is null", mUafRequest != null);
            android.support.v4.media.session.Checks.checkArgument("mUafResponseListener is null", mUafResponseListener != null);
        } catch (Exception e) {
            CSLog.w(TAG, "Exception : " + e.getMessage());
            return;
        }

        uafIntentType = mUafRequest.getStringExtra("UAFIntentType");
        if (TextUtils.isEmpty(uafIntentType)) {
            CSLog.e(TAG, "uaf intent type is null");
            return;
        }

        Intent uafResponse = new Intent();
        switch (uafIntentType) {
            case "UAF_OPERATION":
                uafResponse.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
                if (response != null) {
                    uafResponse.putExtra("message", response);
                }
                break;
            case "DISCOVER":
                uafResponse.putExtra("UAFIntentType", "DISCOVER_RESULT");
                uafResponse.putExtra("discoveryData", response);
                break;
            case "UAF_OPERATION_COMPLETION_STATUS":
                break; // There are no UAF the intend type on result.
            case "CHECK_POLICY":
                uafResponse.putExtra("UAFIntentType", "CHECK_POLICY_RESULT");
                break;
            default:
                sendErrorCode(ErrorCode.PROTOCOL_ERROR);
                return;
        }

        // The original request's component is echoed back as componentName; without it nothing is
        // sent.
        if (mUafRequest.getComponent() == null) {
            CSLog.w(TAG, "It doesn't have destination component info");
            return;
        }

        try {
            uafResponse.putExtra("componentName", mUafRequest.getComponent().toString());
            uafResponse.putExtra("errorCode", ErrorCode.NO_ERROR);
            CSLog.i(TAG, "[1][3]");
            CSLog.v(TAG, "OxygenUafOperationProcessor(" + hashCode() + ") send result");
            // The Oxygen service is unbound before the listener is called, so the binding is
            // released before the result goes out.
            unbindService(mOxygenServiceConnection);
            mUafResponseListener.onResult(uafResponse);
        } catch (RemoteException remoteEx) {
            CSLog.e(TAG, "RemoteException[sendErrorCode()] : " + remoteEx.getMessage());
        }
    }

    /**
     * Stops the started OxygenService first, even when nothing can be reported. Codes that
     * ErrorCode does not contain become UNKNOWN. The result type comes from
     * UafIntentType.getResultOfType, and when that returns null the intent carries no
     * UAFIntentType.
     */
    @Override
    public void sendErrorCode(short errorCode) {
        CSLog.v(TAG, "sendErrorCode(" + errorCode + ") in Service");
        stopOxygenService();

        try {
            android.support.v4.media.session.Checks.checkArgument("uafRequest is null", mUafRequest != null);
            android.support.v4.media.session.Checks.checkArgument("mUafResponseListener is null", mUafResponseListener != null);
        } catch (Exception e) {
            CSLog.w(TAG, "Exception : " + e.getMessage());
            return;
        }

        String uafIntentType = mUafRequest.getStringExtra("UAFIntentType");
        if (TextUtils.isEmpty(uafIntentType)) {
            CSLog.e(TAG, "uaf intent type is null");
            return;
        }

        if (!ErrorCode.contains(errorCode)) {
            errorCode = ErrorCode.UNKNOWN;
        }

        Intent uafResponse = new Intent();
        String intentType = UafIntentType.getResultOfType(uafIntentType);
        if (intentType != null) {
            uafResponse.putExtra("UAFIntentType", intentType);
        }

        if (mUafRequest.getComponent() == null) {
            CSLog.w(TAG, "It doesn't have destination component info");
            return;
        }

        try {
            uafResponse.putExtra("componentName", mUafRequest.getComponent().toString());
            uafResponse.putExtra("errorCode", errorCode);
            mUafResponseListener.onResult(uafResponse);
        } catch (RemoteException remoteEx) {
            CSLog.e(TAG, "RemoteException[sendErrorCode()] : " + remoteEx.getMessage());
        }
    }

    /**
     * Uses this package's own name when the call comes from the same uid; otherwise it uses the
     * name PackageManager gives for the calling uid. A caller that resolves to the shared system
     * user name is accepted only if its signature matches the system uid, and is then reported
     * under this package's name. Otherwise UNKNOWN is sent and an empty string is returned, which
     * process() rejects.
     */
    private String getCallingPackageName() {
        String packageName;
        if (android.os.Process.myUid() == Binder.getCallingUid()) {
            packageName = mOxygenUafService.getPackageName();
        } else {
            packageName = mOxygenUafService.getPackageManager().getNameForUid(Binder.getCallingUid());
        }

        if ("android.uid.system:1000".equals(packageName)) {
            if (mOxygenUafService.getPackageManager().checkSignatures(android.os.Process.SYSTEM_UID, Binder.getCallingUid()) == PackageManager.SIGNATURE_MATCH) {
                packageName = mOxygenUafService.getPackageName(); // If caller is a system app, Oxygen informs itself to authenticators.
            } else {
                CSLog.e(TAG, "Caller application Package is not allowed");
                sendErrorCode(ErrorCode.UNKNOWN);
                packageName = "";
            }
        }

        return packageName;
    }

    /**
     * put replaces any operation already stored under the same key and returns it.
     */
    public static AsmOperation setAsmOperation(int key, AsmOperation operation) {
        return mAsmOperationMap.put(key, operation);
    }

    /**
     * Despite the name this removes the entry, so a second lookup with the same key returns null.
     */
    public static AsmOperation getAsmOperation(int key) {
        return mAsmOperationMap.remove(key);
    }

    public static ClientOperation setClientOperation(int key, ClientOperation operation) {
        return mClientOperationMap.put(key, operation);
    }

    /**
     * Also removes, matching getAsmOperation.
     */
    public static ClientOperation getClientOperation(int key) {
        return mClientOperationMap.remove(key);
    }

    /**
     * These static accessors give the nested connection classes access to the processor's private
     * request, caller name and unbind helper.
     */
    public static Intent getUafRequest(OxygenUafOperationProcessor oxygenUafOperationProcessor) {
        return oxygenUafOperationProcessor.mUafRequest;
    }

    public static String getCallingPackage(OxygenUafOperationProcessor oxygenUafOperationProcessor) {
        return oxygenUafOperationProcessor.getCallingPackageName();
    }

    public static void unbindOxygenService(OxygenUafOperationProcessor oxygenUafOperationProcessor, ServiceConnection serviceConnection) {
        oxygenUafOperationProcessor.unbindService(serviceConnection);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Receives the OxygenService binder and runs the request. The request and caller name are
     * captured when process() creates this connection.
     */
    public static final class OxygenServiceConnection implements ServiceConnection {
        private final OxygenUafOperationProcessor mOxygenUafOperationProcessor;
        private final Intent mUafRequest;
        private final String mCallingPackageName;
        private OxygenService mOxygenService;

        private OxygenServiceConnection(OxygenUafOperationProcessor oxygenUafOperationProcessor) {
            mOxygenUafOperationProcessor = oxygenUafOperationProcessor;
            mUafRequest = OxygenUafOperationProcessor.getUafRequest(oxygenUafOperationProcessor);
            mCallingPackageName = OxygenUafOperationProcessor.getCallingPackage(oxygenUafOperationProcessor);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the binder of an OxygenService in this process; a null service is
            // reported as UNKNOWN.
            mOxygenService = ((OxygenService.OxygenBinder) service).getService();
            if (mOxygenService == null) {
                mOxygenUafOperationProcessor.sendErrorCode(ErrorCode.UNKNOWN);
                CSLog.e(TAG, "failed to bind OxygenService");
                return;
            }
            runService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mOxygenService = null;
            mOxygenUafOperationProcessor.sendErrorCode(ErrorCode.UNKNOWN);
        }

        /**
         * Collects the request extras into OperationArgs, with responseCode defaulting to 1200
         * when absent. It then runs OxygenService.execute on a new single-thread executor, so the
         * binding callback returns right away.
         */
        public void runService() {
            CSLog.i(TAG, "[1][2]");
            final String uafRequestType;
            final OperationArgs args = new OperationArgs(
                    mOxygenService.getApplicationContext(),
                    mOxygenUafOperationProcessor,
                    mUafRequest.getStringExtra("message"),
                    mUafRequest.getStringExtra("origin"),
                    mUafRequest.getStringExtra("channelBindings"),
                    mUafRequest.getShortExtra("responseCode", (short) 1200),
                    mCallingPackageName);

            uafRequestType = mUafRequest.getStringExtra("UAFIntentType");
            if (TextUtils.isEmpty(uafRequestType)) {
                CSLog.w(TAG, "uafIntentType is null");
                mOxygenUafOperationProcessor.sendErrorCode(ErrorCode.PROTOCOL_ERROR);
                return;
            }

            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // A normal return ends here; any exception falls through to the UNKNOWN error
                    // below.
                    try {
                        mOxygenService.execute(uafRequestType, args);
                        return;
                    } catch (IllegalArgumentException illegalArgEx) {
                        CSLog.e(TAG, "Invalid OperationArgs: " + args + ", Message: " + illegalArgEx.getMessage());
                    } catch (Exception unexpectedEx) {
                        CSLog.e(TAG, ((unexpectedEx.getMessage() != null) ? unexpectedEx.getMessage() : CSLog.getStackTraceString(unexpectedEx)));
                    }
                    mOxygenUafOperationProcessor.sendErrorCode(ErrorCode.UNKNOWN);
                }
            });
        }
    }

    /**
     * Binds one ASM service and hands it the request intent, along with a listener that forwards
     * the result to the AsmOperation.
     */
    public static final class AsmUafServiceConnection implements ServiceConnection {
        private final OxygenUafOperationProcessor mOxygenUafOperationProcessor;
        private final Intent mAsmUafRequest;
        private final AsmOperation mAsmOperation;
        private UafOperation mUafOperation = null;

        private AsmUafServiceConnection(OxygenUafOperationProcessor oxygenUafOperationProcessor, Intent asmUafRequest, AsmOperation asmOperation) {
            mOxygenUafOperationProcessor = oxygenUafOperationProcessor;
            mAsmUafRequest = asmUafRequest;
            mAsmOperation = asmOperation;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CSLog.v(TAG, "Asm UAF Service is connected");
            try {
                mUafOperation = UafOperationStub.asInterface(service);
                UafResponseListenerStub callback = new AsmUafServiceCallbackListener(mOxygenUafOperationProcessor, this, mAsmOperation);
                if (mUafOperation != null) {
                    mUafOperation.process(mAsmUafRequest, callback);
                } else {
                    throw new NullPointerException("mUafOperation is null when connecting asm service");
                }
            } catch (NullPointerException | RemoteException remote) {
                CSLog.e(TAG, "AsmUafServiceConnection.onServiceConnected() occurred RemoteException : " + remote.getMessage());
                unbindOxygenService(mOxygenUafOperationProcessor, this);
                mAsmOperation.processResponse(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CSLog.v(TAG, "Asm UAF Service is disconnected");
            // A disconnect also completes the operation with a null response.
            mUafOperation = null;
            mAsmOperation.processResponse(null);
        }
    }

    public static final class AsmUafServiceCallbackListener extends UafResponseListenerStub {
        private final OxygenUafOperationProcessor mOxygenUafOperationProcessor;
        private final ServiceConnection mServiceConnection;
        private final AsmOperation mAsmOperation;

        private AsmUafServiceCallbackListener(OxygenUafOperationProcessor oxygenUafOperationProcessor, ServiceConnection serviceConnection, AsmOperation asmOperation) {
            mOxygenUafOperationProcessor = oxygenUafOperationProcessor;
            mServiceConnection = serviceConnection;
            mAsmOperation = asmOperation;
        }

        /**
         * Takes the message extra, or null when the result intent is null, passes it to the ASM
         * operation, and then unbinds this ASM connection.
         */
        @Override
        public void onResult(Intent asmResult) throws RemoteException {
            CSLog.i(TAG, "[2][3]");
            String response = null;

            if (asmResult != null) {
                response = asmResult.getStringExtra("message");
            }

            mAsmOperation.processResponse(response);

            try {
                if (mServiceConnection == null) {
                    CSLog.v(TAG, "AsmServiceConnection(" + hashCode() + ") in AsmUafServiceConnectionMap is null");
                } else {
                    unbindOxygenService(mOxygenUafOperationProcessor, mServiceConnection);
                }
            } catch (IllegalArgumentException IlArEx) {
                CSLog.e(TAG, "ASM response Listener : " + IlArEx.getMessage());
            }
        }
    }
}
