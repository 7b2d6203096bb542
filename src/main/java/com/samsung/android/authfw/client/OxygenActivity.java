/*
 * Receives a FIDO UAF client request intent, hands it to OxygenService and turns each outcome into
 * an activity result. onCreate checks the intent, records its UAFIntentType, then starts and binds
 * the service. Once bound, runService builds OperationArgs from the intent extras and runs the
 * operation on a background thread. The operation calls back through the OxygenMessenger methods:
 * sendAsmRequest reaches an ASM either as an activity, answered in onActivityResult, or as a bound
 * UafOperation service, answered through a listener. showAuthenticatorSelector launches a picker
 * whose choice also returns in onActivityResult, and sendProtocolResponse and sendErrorCode each
 * set the result and finish the activity, ending the request.
 */
package com.samsung.android.authfw.client;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.authfw.client.asm.operation.AsmOperation;
import com.samsung.android.authfw.client.common.message.ErrorCode;
import com.samsung.android.authfw.client.common.message.UafIntentType;
import com.samsung.android.authfw.client.operation.ClientOperation;
import com.samsung.android.authfw.client.operation.OperationArgs;
import com.samsung.android.authfw.client.ui.AuthenticatorInfoMessage;
import com.samsung.android.authfw.client.ui.AuthenticatorSelector;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.fidoalliance.aidl.UafOperationStub;
import org.fidoalliance.aidl.UafOperation;
import org.fidoalliance.aidl.UafResponseListenerStub;
import org.fidoalliance.aidl.UafResponseListener;

public class OxygenActivity extends AuthFwPortraitBaseActivity implements OxygenMessenger {
    private static final String OXYGEN_ACTIVITY_TAG = OxygenActivity.class.getSimpleName();
    /**
     * Request code for launching an ASM activity; onActivityResult and finishAsmActivity both
     * match on it.
     */
    private final int sOxygenActivityRequestAsm = 0;
    /**
     * Request code for launching AuthenticatorSelector; its result is handled on a background
     * thread in onActivityResult.
     */
    private final int sOxygenActivityRequestAuthSelector = 1;
    /**
     * Action put on the request intent when the ASM turns out to be an activity rather than a
     * service.
     */
    private final String sIntentFidoOperation = "org.fidoalliance.intent.FIDO_OPERATION";
    /**
     * Set when the service binding connects and cleared on disconnect; runService calls execute on
     * it from a background thread.
     */
    private OxygenService mOxygenService = null;
    /**
     * Connection to OxygenService, created in onCreate and unbound in onDestroy.
     */
    private ServiceConnection mConnection = null;
    /**
     * Connection to an ASM bound as a service; the response listener unbinds it after a reply
     * arrives.
     */
    private ServiceConnection mAsmConnection = null;
    /**
     * Read from the launching intent's UAFIntentType extra; it selects the operation in the
     * service and the result type in sendProtocolResponse and sendErrorCode.
     */
    private String mUafIntentType = null;
    /**
     * Kept from showAuthenticatorSelector so the user's selection can be handed back to the same
     * operation.
     */
    private ClientOperation mClientOperationCallback = null;
    /**
     * Kept from the latest sendAsmRequest; a reply from an ASM activity in onActivityResult is
     * passed to it.
     */
    private AsmOperation mAsmOperationCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = null;

        CSLog.v(OXYGEN_ACTIVITY_TAG, "Enter onCreate(" + savedInstanceState + ")");
        CSLog.i(OXYGEN_ACTIVITY_TAG, "[1][1]");

        super.onCreate(savedInstanceState);

        // A non-null saved state means the activity is being recreated rather than freshly
        // launched, so the pending request is reported as cancelled by the user and the activity
        // finishes.
        if (savedInstanceState != null) {
            CSLog.d(OXYGEN_ACTIVITY_TAG, "Oxygen Activity is finished. because it is resumed.");

            sendErrorCode(ErrorCode.USER_CANCELLED);

            return;
        }

        intent = getIntent();
        if (intent == null) {
            CSLog.w(OXYGEN_ACTIVITY_TAG, "getIntent() returned null");

            sendErrorCode(ErrorCode.PROTOCOL_ERROR);

            return;

        } else if ((intent.getComponent() == null)) {
            // The component is required because both result paths copy it into the componentName
            // extra; without it no result could be addressed.
            CSLog.w(OXYGEN_ACTIVITY_TAG, "getIntent() returned null");

            sendErrorCode(ErrorCode.PROTOCOL_ERROR);

            return;

        } else {
            mUafIntentType = intent.getStringExtra("UAFIntentType");
            // A request with no UAFIntentType cannot be routed to any operation, so it is rejected
            // as a protocol error.
            if (mUafIntentType == null) {
                sendErrorCode(ErrorCode.PROTOCOL_ERROR);

                return;
            }

        }

        // The same explicit intent starts the service and then binds it, so the service runs as
        // started as well as bound; startService returning null means it could not be found.
        intent = new Intent(this, OxygenService.class);

        try {
            if (startService(intent) == null) {
                CSLog.e(OXYGEN_ACTIVITY_TAG, "Failed to startService(" + intent + ")");

                sendErrorCode(ErrorCode.UNKNOWN);

                return;
            }

            mConnection = newServiceConnection();
            // If binding fails the already started service is stopped, so it does not keep running
            // with no client.
            if (!bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                CSLog.e(OXYGEN_ACTIVITY_TAG,
                        "Failed to bindService(" + intent + ", " + mConnection + ", Context.BIND_AUTO_CREATE)");

                stopOxygenService();

                sendErrorCode(ErrorCode.UNKNOWN);

                return;

            }

        } catch (SecurityException ex) {
            CSLog.e(OXYGEN_ACTIVITY_TAG, "Message: " + ex.getMessage());

            sendErrorCode(ErrorCode.UNKNOWN);

            return;

        }
    }

    @Override
    public void onStart() {
        CSLog.v(OXYGEN_ACTIVITY_TAG, "Enter onStart()");
        super.onStart();
    }

    @Override
    public void onPause() {
        CSLog.v(OXYGEN_ACTIVITY_TAG, "Enter onPause()");

        super.onPause();
    }

    @Override
    public void onStop() {
        CSLog.v(OXYGEN_ACTIVITY_TAG, "Enter onStop()");

        super.onStop();
    }

    @Override
    public void onDestroy() {
        CSLog.v(OXYGEN_ACTIVITY_TAG, "Enter onDestroy()");
        CSLog.i(OXYGEN_ACTIVITY_TAG, "[1][3]");

        super.onDestroy();

        // mConnection is still null when onCreate returned early, so unbinding is only done for a
        // connection that was actually bound.
        if (mConnection != null) {
            unbindService(mConnection);
            mConnection = null;
        }
    }

    private ServiceConnection newServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                CSLog.v(OXYGEN_ACTIVITY_TAG, "Enter onServiceConnected(" + name + ", " + service + ")");
                // OxygenService.onBind returns its local OxygenBinder, so the binder can be cast
                // directly and the service object taken from it.
                OxygenService.OxygenBinder binder = (OxygenService.OxygenBinder) service;
                mOxygenService = binder.getService();
                if (mOxygenService != null) {
                    runService();
                } else {
                    sendErrorCode(ErrorCode.UNKNOWN);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Losing the service in the middle of a request fails the whole request with
                // UNKNOWN.
                CSLog.v(OXYGEN_ACTIVITY_TAG, "Enter onServiceDisconnected(" + name + ")");

                mOxygenService = null;

                sendErrorCode(ErrorCode.UNKNOWN);
            }
        };
    }

    private void runService() {
        CSLog.v(OXYGEN_ACTIVITY_TAG, "Enter runService()");

        Intent intent = null;
        Executor executor = null;

        intent = getIntent();

        // responseCode defaults to 1200 when the extra is absent; the caller package comes from
        // getCallingPackage, which is only set when this activity was started for a result.
        final OperationArgs args = new OperationArgs(this, this, intent.getStringExtra("message"),
                intent.getStringExtra("origin"),
                intent.getStringExtra("channelBindings"),
                intent.getShortExtra("responseCode", (short) 1200), getCallingPackage());

        // The operation runs off the main thread; a new single-thread executor is created for each
        // request.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // On success the operation itself reports back through this messenger, so
                    // nothing is sent here.
                    mOxygenService.execute(getUafIntentType(), args);

                    return;

                } catch (IllegalArgumentException ex) {
                    // An IllegalArgumentException is only logged here; control leaves the try and
                    // reaches the UNKNOWN error below.
                    CSLog.e(OXYGEN_ACTIVITY_TAG,
                            "Invalid OperationArgs: " + String.valueOf(args) + ", Message: " + ex.getMessage());

                } catch (Exception ex) {
                    CSLog.e(OXYGEN_ACTIVITY_TAG,
                            (ex.getMessage() != null) ? ex.getMessage() : CSLog.getStackTraceString(ex));

                    sendErrorCode(ErrorCode.UNKNOWN);

                    return;

                }

                // Reached only after an IllegalArgumentException, since both other paths return.
                sendErrorCode(ErrorCode.UNKNOWN);
            }
        });
    }

    /**
     * Stops the started OxygenService; stopService returning false means it was not running and is
     * only logged, and a SecurityException is logged and swallowed so callers still go on to
     * report their error.
     */
    private void stopOxygenService() {
        Intent intent = null;

        try {
            intent = new Intent(this, OxygenService.class);
            if (!stopService(intent)) {
                CSLog.w(OXYGEN_ACTIVITY_TAG, "Failed to force stop Oxygen Service");
            }

        } catch (SecurityException ign) {
            CSLog.e(OXYGEN_ACTIVITY_TAG, "Message: " + ign.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CSLog.v(OXYGEN_ACTIVITY_TAG,
                "Enter onActivityResult(" + requestCode + ", " + resultCode + ", " + getExtrasString(data) + ")");

        switch (requestCode) {
            case sOxygenActivityRequestAsm:
                // Response from ASM
                CSLog.i(OXYGEN_ACTIVITY_TAG, "[2][3]");
                // An ASM activity that was cancelled or failed may return no data; the callback
                // then receives a null message.
                String message = (data == null) ? null : data.getStringExtra("message");
                try {
                    if (mAsmOperationCallback == null) {
                        CSLog.w(OXYGEN_ACTIVITY_TAG, "mAsmOperationCallback is null.");
                        sendErrorCode(ErrorCode.UNKNOWN);
                        return;
                    }

                    // This reply is processed on the main thread, unlike the selector result
                    // below.
                    mAsmOperationCallback.processResponse(message);

                } catch (Exception ex) {
                    CSLog.e(OXYGEN_ACTIVITY_TAG,
                            (ex.getMessage() != null) ? ex.getMessage() : CSLog.getStackTraceString(ex));

                    sendErrorCode(ErrorCode.UNKNOWN);
                }

                break;

            case sOxygenActivityRequestAuthSelector:
                // data is copied to a final local so the background runnable can read it.
                final Intent _data = data;
                Executor executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (_data == null || _data.getExtras() == null) {
                                CSLog.w(OXYGEN_ACTIVITY_TAG, "The argument(data or data.getExtras()) is null.");
                                sendErrorCode(ErrorCode.UNKNOWN);
                                return;
                            }

                            // The selector returns the chosen index as an Integer; a missing key
                            // yields null, which is passed on unchanged.
                            Integer selectedIndexes = (Integer) _data.getExtras().get("AuthenticatorInfoSelectedIndex");
                            if (mClientOperationCallback == null) {
                                CSLog.w(OXYGEN_ACTIVITY_TAG, "mClientOperationCallback is null.");
                                sendErrorCode(ErrorCode.UNKNOWN);
                                return;
                            }
                            mClientOperationCallback.processSelectedAuthenticators(selectedIndexes);
                        } catch (Exception ex) {
                            CSLog.e(OXYGEN_ACTIVITY_TAG,
                                    (ex.getMessage() != null) ? ex.getMessage() : CSLog.getStackTraceString(ex));

                            sendErrorCode(ErrorCode.UNKNOWN);
                        }
                    }
                });
                break;

            default:
                // Any other request code was not issued by this activity, so the service is
                // stopped and the request fails.
                CSLog.e(OXYGEN_ACTIVITY_TAG, "Unexpected request code: " + requestCode);
                stopOxygenService();

                sendErrorCode(ErrorCode.UNKNOWN);

        }

        CSLog.v(OXYGEN_ACTIVITY_TAG, "Exit onActivityResult");
    }

    /**
     * Builds a multi-line dump of an intent's extras for logging, one "+--key: value" line per
     * non-null value; a null intent gives "null intent", and any exception while reading replaces
     * the whole dump with a failure text.
     */
    private String getExtrasString(Intent intent) {
        StringBuilder result = new StringBuilder();

        if (intent == null) {
            return "null intent";
        }

        try {
            Bundle extras = intent.getExtras();
            String key = null;
            Object value = null;
            String valueString = null;

            if (extras != null) {
                for (String t : extras.keySet()) {
                    key = t;

                    value = extras.get(key);
                    if (value != null) {
                        valueString = value.toString();
                        result.append("  +--").append(key).append(": ").append(valueString).append("\n");
                    }
                }
            }

        } catch (Exception ex) {
            CSLog.e(OXYGEN_ACTIVITY_TAG, "Message: " + ex.getMessage());
            result = new StringBuilder("Intend dump failure");
        }

        return result.toString();
    }

    // org.fidoalliance.intent.FIDO_OPERATION Intent
    private String getUafIntentType() {
        return mUafIntentType;
    }

    /**
     * Maps the request type to its result type: UAF_OPERATION becomes UAF_OPERATION_RESULT with
     * the message attached when present, CHECK_POLICY becomes CHECK_POLICY_RESULT, and DISCOVER
     * becomes DISCOVER_RESULT with discoveryData. UAF_OPERATION_COMPLETION_STATUS sets no type
     * extra, and unknown types are answered with PROTOCOL_ERROR instead.
     */
    @Override
    public void sendProtocolResponse(String message) {

        CSLog.v(OXYGEN_ACTIVITY_TAG, "Enter sendProtocolResponse(response)");

        Intent intent = new Intent();

        // UAFIntentType: (mandatory).
        switch (getUafIntentType()) {
            case "UAF_OPERATION":
                intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
                if (message != null) {
                    // message: JSON encoded UAF message (optional if sendErrorCode is set)
                    intent.putExtra("message", message);
                }
                break;

            case "CHECK_POLICY":
                intent.putExtra("UAFIntentType", "CHECK_POLICY_RESULT");
                break;

            case "UAF_OPERATION_COMPLETION_STATUS":
                // Do nothing.
                break;

            case "DISCOVER":
                intent.putExtra("UAFIntentType", "DISCOVER_RESULT");
                // discoveryData: JSON encoded DiscoveryData or EmptyObject (mandatory).
                intent.putExtra("discoveryData", message);
                break;

            default:
                sendErrorCode(ErrorCode.PROTOCOL_ERROR);
                return;
        }

        // Success is sent as RESULT_OK with errorCode NO_ERROR; without a component no result is
        // set, so the caller sees the default cancelled result, yet the activity still finishes.
        if (this.getIntent().getComponent() != null) {
            // componentName: (mandatory) the caller componentName obtained from the intent filter.
            intent.putExtra("componentName", this.getIntent().getComponent().toString());
            // errorCode: (mandatory) zero for success
            intent.putExtra("errorCode", ErrorCode.NO_ERROR);
            CSLog.i(OXYGEN_ACTIVITY_TAG, "[1][2]");
            setResult(RESULT_OK, intent);
        } else {
            CSLog.w("AuthFwPortraitBaseActivity", "It doesn't have destination component info");
        }
        finish();
    }

    /**
     * Stores the operation, converts each AuthenticatorInfoMessage to JSON and launches
     * AuthenticatorSelector with that list; the choice comes back in onActivityResult under the
     * selector request code.
     */
    @Override
    public void showAuthenticatorSelector(ArrayList<AuthenticatorInfoMessage> authInfos, ClientOperation operation) {
        CSLog.v(OXYGEN_ACTIVITY_TAG, "Enter showAuthenticatorSelector(" + authInfos + ", " + operation + ")");

        android.support.v4.media.session.Checks.checkArgument("authInfos should never be null",
                authInfos != null);
        android.support.v4.media.session.Checks.checkArgument("callback should never be null",
                operation != null);

        mClientOperationCallback = operation;

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AuthenticatorSelector.class);

        ArrayList<String> jsonAuthInfos = new ArrayList<String>();
        for (AuthenticatorInfoMessage authInfo : authInfos) {
            jsonAuthInfos.add(authInfo.toJson());
        }
        intent.putStringArrayListExtra("AuthenticatorInfoList", jsonAuthInfos);

        startActivityForResult(intent, sOxygenActivityRequestAuthSelector);
    }

    /**
     * Codes unknown to ErrorCode are reported as UNKNOWN. The result type comes from
     * UafIntentType.getResultOfType and is left out when the request type is null or has no
     * mapping.
     */
    @Override
    public void sendErrorCode(short errorCode) {
        CSLog.v(OXYGEN_ACTIVITY_TAG, "sendErrorCode(" + errorCode + ")");

        if (!ErrorCode.contains(errorCode)) {
            errorCode = ErrorCode.UNKNOWN;
        }

        Intent intent = new Intent();

        // UAFIntentType: (mandatory).
        if (getUafIntentType() != null) {
            String uafIntentTypeResult = UafIntentType.getResultOfType(getUafIntentType());
            if (uafIntentTypeResult != null) {
                intent.putExtra("UAFIntentType", uafIntentTypeResult);
            }
        }

        if (this.getIntent().getComponent() != null) {
            // componentName: (mandatory) the caller componentName obtained from the intent filter.
            intent.putExtra("componentName", this.getIntent().getComponent().toString());
            // errorCode: (mandatory) zero for success
            intent.putExtra("errorCode", errorCode);
            CSLog.i(OXYGEN_ACTIVITY_TAG, "[1][2]");
            // Errors are always sent with RESULT_CANCELED and the code in errorCode; finish runs
            // whether or not a result was set.
            setResult(RESULT_CANCELED, intent);
        } else {
            CSLog.w("AuthFwPortraitBaseActivity", "It doesn't have destination component info");
        }
        finish();
    }

    /**
     * Probes the package manager to learn whether componentName is an activity or a service. A
     * component that is not an activity is bound with the UafOperation action and replies through
     * a listener, while an activity is launched for result with the FIDO operation action and
     * replies in onActivityResult. Failures to reach the ASM are reported to the callback as a
     * null response.
     */
    @Override
    public void sendAsmRequest(String message, ComponentName componentName, AsmOperation operation) {
        CSLog.v(OXYGEN_ACTIVITY_TAG,
                "Enter sendAsmRequest(" + message + ", " + componentName + ", " + operation + ")");

        android.support.v4.media.session.Checks.checkArgument("request should never be null",
                message != null);
        android.support.v4.media.session.Checks.checkArgument("componentName should never be null",
                componentName != null);
        android.support.v4.media.session.Checks.checkArgument("callback should never be null",
                operation != null);
        mAsmOperationCallback = operation;
        Intent intent = new Intent();
        ActivityInfo checkCompActivity = null;
        ServiceInfo checkCompService = null;

        intent.setComponent(componentName);
        intent.setType("application/fido.uaf_asm+json");
        intent.putExtra("message", message);

        try {
            // These GET_META_DATA lookups only find out which kind of component the name refers
            // to; NameNotFoundException just means it is not that kind.
            checkCompActivity = getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignore) {
            CSLog.v(OXYGEN_ACTIVITY_TAG, componentName.getClassName() + " is not Activity");

        }

        try {
            checkCompService = getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignore) {
            CSLog.v(OXYGEN_ACTIVITY_TAG, componentName.getClassName() + " is not Service");

        }

        // When neither lookup finds the component, the callback is given a null response.
        if (checkCompService == null && checkCompActivity == null) {
            CSLog.e(OXYGEN_ACTIVITY_TAG,
                    "[" + componentName.getPackageName() + "][" + componentName.getClassName() + "] has wrong value");
            mAsmOperationCallback.processResponse(null);
        }

        // This is the service path: it binds with the UafOperation action, and the reply comes
        // through the listener. A bind failure is reported to the callback as a null response.
        if (checkCompActivity == null) {
            intent.setAction(UafOperation.class.getName());

            // The listener is created for this operation and unbinds mAsmConnection once it
            // delivers a reply.
            mAsmConnection = asmUafServiceConnection(intent, getAsmResponseListener(operation), operation);

            CSLog.i(OXYGEN_ACTIVITY_TAG, "[2][1]");
            if (!bindService(intent, mAsmConnection, Context.BIND_AUTO_CREATE)) {
                CSLog.e(OXYGEN_ACTIVITY_TAG, "Failed to bindService(" + intent + ", " + mAsmConnection
                        + ", Context.BIND_AUTO_CREATE)");
                mAsmOperationCallback.processResponse(null);
            }

            return;
        }

        intent.setAction(sIntentFidoOperation);

        CSLog.v(OXYGEN_ACTIVITY_TAG, "sendAsmRequest(intent : " + getExtrasString(intent) + ", requestCode : "
                + sOxygenActivityRequestAsm + ")");

        try {
            CSLog.i(OXYGEN_ACTIVITY_TAG, "[2][1]");
            // The reply arrives in onActivityResult under the ASM request code; if no activity
            // resolves the intent, the callback gets a null response.
            startActivityForResult(intent, sOxygenActivityRequestAsm);

        } catch (ActivityNotFoundException ignore) {
            CSLog.w(OXYGEN_ACTIVITY_TAG, "Cannot Find ASMs to request");
            mAsmOperationCallback.processResponse(null);
        }
    }

    /**
     * Closes the ASM activity launched under the ASM request code, if it is still running.
     */
    @Override
    public void finishAsmActivity() {
        CSLog.v(OXYGEN_ACTIVITY_TAG, "finishAsmActivity()");
        finishActivity(sOxygenActivityRequestAsm);
    }

    /**
     * Builds the connection for an ASM service: on connect it wraps the binder as UafOperation and
     * calls process with the request intent and listener. A null interface or a RemoteException
     * unbinds and reports a null response, and a disconnect also reports null, so a lost service
     * reaches the callback.
     */
    private ServiceConnection asmUafServiceConnection(final Intent intent,
                                                      final UafResponseListener responseListener,
                                                      final AsmOperation callback) {
        return new ServiceConnection() {
            UafOperation uafOperation = null;

            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                CSLog.v(OXYGEN_ACTIVITY_TAG, "Asm UAF Service is connected");

                try {
                    uafOperation = UafOperationStub.asInterface(iBinder);
                    if (uafOperation == null) {
                        // Thrown on purpose so a null interface shares the NullPointerException
                        // handler below.
                        throw new NullPointerException("uafOperation is null when connecting client service");
                    }

                    uafOperation.process(intent, responseListener);
                } catch (NullPointerException ignore) {
                    CSLog.e(OXYGEN_ACTIVITY_TAG, CSLog.getStackTraceString(ignore));
                    unbindService(this);
                    callback.processResponse(null);
                } catch (RemoteException rex) {
                    CSLog.e(OXYGEN_ACTIVITY_TAG, CSLog.getStackTraceString(rex));
                    unbindService(this);
                    callback.processResponse(null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                CSLog.v(OXYGEN_ACTIVITY_TAG, "Asm UAF Service is disconnected");

                uafOperation = null;
                callback.processResponse(null);
            }
        };
    }

    /**
     * Runs when the ASM service replies: it forwards the message extra, or null when there is no
     * intent, to the callback, then unbinds mAsmConnection; an IllegalArgumentException from
     * unbinding a connection no longer bound is logged and ignored.
     */
    private UafResponseListener getAsmResponseListener(final AsmOperation callback) {
        return new UafResponseListenerStub() {

            @Override
            public void onResult(Intent intent) throws RemoteException {
                CSLog.i(OXYGEN_ACTIVITY_TAG, "[2][3]");
                String message = (intent == null) ? null : intent.getStringExtra("message");
                callback.processResponse(message);
                try {
                    unbindService(mAsmConnection);
                } catch (IllegalArgumentException ex) {
                    CSLog.e(OXYGEN_ACTIVITY_TAG, "ASM response Listener : " + ex.getMessage());
                }
            }
        };
    }
}
