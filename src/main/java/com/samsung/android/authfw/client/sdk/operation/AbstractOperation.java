package com.samsung.android.authfw.client.sdk.operation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.samsung.android.authfw.client.common.Log;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import java.util.concurrent.ConcurrentHashMap;

import org.fidoalliance.aidl.UafOperation;
import org.fidoalliance.aidl.UafOperationStub;
import org.fidoalliance.aidl.UafResponseListener;
import org.fidoalliance.aidl.UafResponseListenerStub;

/**
 *
 * The abstract class of create the UAF request that required the
 * response. See {@link CheckPolicy} and {@link ProcessUafOperation}.
 *
 */
abstract class AbstractOperation implements Operation {
    /**
     * Each instance runs in one mode, fixed by its constructor: Activity constructors set
     * mActivity, Context constructors set mContext, and only that field is non-null.
     */
    private Activity mActivity;
    private Intent mIntent;
    private ResponseCallback mResponseCallback = null;
    private int mRequestCode;
    private static final String ACTIVITY_INTENT_ACTION_NAME = "org.fidoalliance.intent.FIDO_OPERATION";
    private static final String CLIENT_ACTIVITY_CLASS_NAME = "com.samsung.android.authfw.client.OxygenActivity";
    private static final String OLD_CLIENT_ACTIVITY_CLASS_NAME = "com.sec.android.fido.uaf.client.OxygenActivity";
    private static final String sClientIntentType = "application/fido.uaf_client+json";
    private static final String sClientPackageName = "com.samsung.android.authfw";
    private static final String sOldClientPackageName = "com.sec.android.fido.uaf.client";
    private Context mContext = null;
    private boolean isService = false;
    /**
     * Pending service connections, keyed by the id of the thread that called startBindService. A
     * second bind from the same thread replaces the earlier entry.
     */
    private ConcurrentHashMap<Integer, ServiceConnection> mClientServiceConnectionList = new ConcurrentHashMap<Integer, ServiceConnection>();
    private static final String SERVICE_INTENT_ACTION_NAME = "org.fidoalliance.aidl.FIDO_OPERATION";
    private static final String CLIENT_SERVICE_CLASS_NAME = "com.samsung.android.authfw.client.OxygenUafService";
    private static final String OLD_CLIENT_SERVICE_CLASS_NAME = "com.sec.android.fido.uaf.client.OxygenUafService";
    /**
     * Once set by startActivity in service mode, this is never cleared. Later results and
     * disconnects on this instance then skip the callback.
     */
    private boolean mResultOff = false;

    /**
    * Request UAF operation using activity
    *
    * @param activity
    *            Caller Activity for startActivityForResult.
    * @param action
    *            UAF operation Action
    */
    public AbstractOperation(Activity activity, String action) {
        isService = false;
        Log.v(getTag(), "Activity Mode");
        mActivity = activity;
        mIntent = new Intent();
        mIntent.setAction(ACTIVITY_INTENT_ACTION_NAME);
        mIntent.setType(sClientIntentType);
        // A null component, meaning neither client package is installed, leaves the intent
        // implicit, resolved by action and type. If nothing matches, the start methods catch
        // ActivityNotFoundException and return false.
        mIntent.setComponent(getComponentName(activity));
        mIntent.putExtra("UAFIntentType", action);
    }

    /**
    * Request UAF operation using activity
    *
    * @param activity
    *            Caller Activity for startActivityForResult.
    * @param action
    *            UAF operation Action
    * @param uafMessage
    *            UAF Request/Response Message as UafMessage.
    */
    public AbstractOperation(Activity activity, String action, UafMessage uafMessage) {
        this(activity, action);
        // uafMessage must be non-null, since toJson is called on it here.
        mIntent.putExtra("message", uafMessage.toJson());
    }

    /**
    * Request UAF operation using activity
    *
    * @param activity
    *            Caller Activity for startActivityForResult.
    * @param action
    *            UAF operation Action
    * @param uafMessage
    *            UAF Request/Response Message as UafMessage.
    * @param responseCode
    *            The response code passed to the client
    */
    public AbstractOperation(Activity activity, String action, UafMessage uafMessage, int responseCode) {
        this(activity, action, uafMessage);
        // The extra is stored as a short, so values outside -32768..32767 wrap; for example, 32768
        // becomes -32768.
        mIntent.putExtra("responseCode", (short) responseCode);
    }

    /**
    * Request UAF operation using activity
    *
    * @param activity
    *            Caller Activity for startActivityForResult.
    * @param action
    *            UAF operation Action
    * @param uafMessage
    *            UAF Request/Response Message as UafMessage.
    * @param channelBindings
    *            The TLS channelBindings
    */
    public AbstractOperation(Activity activity, String action, UafMessage uafMessage, String channelBindings) {
        this(activity, action, uafMessage);
        mIntent.putExtra("channelBindings", channelBindings);
    }

    /*
    * get component name of the client activity
    */
    private ComponentName getComponentName(Activity activity) {

        // Prefers the new client package and falls back to the old one. Returns null when neither
        // is installed or no PackageManager is available.
        PackageManager pm = activity.getPackageManager();
        if (pm == null) {
            Log.e(getTag(), "PackagerManager is null");
            return null;
        }

        PackageInfo pi = null;
        ComponentName componentName = null;
        try {
            // Only whether the package exists is used; the returned metadata is never read.
            pi = pm.getPackageInfo(sClientPackageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getTag(), "NameNotFoundException - " + e.getMessage());
            pi = null;
        }

        if (pi != null) {
            componentName = new ComponentName(sClientPackageName, CLIENT_ACTIVITY_CLASS_NAME);
            Log.i(getTag(), "Use AuthenticateFramework activity");
        } else {
            try {
                pi = pm.getPackageInfo(sOldClientPackageName,
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(getTag(), "NameNotFoundException - " + e.getMessage());
                pi = null;
            }
            if (pi != null) {
                componentName = new ComponentName(sOldClientPackageName,
                        OLD_CLIENT_ACTIVITY_CLASS_NAME);
                Log.i(getTag(), "Use Fido Client activity");
            }
        }
        return componentName;
    }

    /**
    * Request UAF operation using service
    *
    * @param context
    *            Caller context used to bind the client service.
    * @param action
    *            UAF operation Action
    */
    public AbstractOperation(Context context, String action) {
        isService = true;
        Log.v(getTag(), "Service Mode");
        mContext = context;
        mIntent = new Intent();
        mIntent.setAction(SERVICE_INTENT_ACTION_NAME);
        mIntent.setType(sClientIntentType);
        // As in activity mode, a null result leaves the service intent implicit.
        mIntent.setComponent(getComponentName(context));
        mIntent.putExtra("UAFIntentType", action);
    }

    /**
    * Request UAF operation using service
    *
    * @param context
    *            Caller context used to bind the client service.
    * @param action
    *            UAF operation Action
    * @param uafMessage
    *            UAF Request/Response Message as UafMessage.
    */
    public AbstractOperation(Context context, String action, UafMessage uafMessage) {
        this(context, action);
        mIntent.putExtra("message", uafMessage.toJson());
    }

    /**
    * Request UAF operation using service
    *
    * @param context
    *            Caller context used to bind the client service.
    * @param action
    *            UAF operation Action
    * @param uafMessage
    *            UAF Request/Response Message as UafMessage.
    * @param responseCode
    *            The response code passed to the client
    */
    public AbstractOperation(Context context, String action, UafMessage uafMessage, int responseCode) {
        this(context, action, uafMessage);
        mIntent.putExtra("responseCode", (short) responseCode);
    }

    /**
    * Request UAF operation using service
    *
    * @param context
    *            Caller context used to bind the client service.
    * @param action
    *            UAF operation Action
    * @param uafMessage
    *            UAF Request/Response Message as UafMessage.
    * @param channelBindings
    *            The TLS channelBindings
    */
    public AbstractOperation(Context context, String action, UafMessage uafMessage, String channelBindings) {
        this(context, action, uafMessage);
        mIntent.putExtra("channelBindings", channelBindings);
    }

    /*
    * get component name of the client service
    */
    private ComponentName getComponentName(Context context) {

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Log.e(getTag(), "PackagerManager is null");
            return null;
        }

        PackageInfo pi = null;
        ComponentName componentName = null;
        try {
            pi = pm.getPackageInfo(sClientPackageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getTag(), "NameNotFoundException - " + e.getMessage());
            pi = null;
        }

        if (pi != null) {
            componentName = new ComponentName(sClientPackageName, CLIENT_SERVICE_CLASS_NAME);
            Log.i(getTag(), "Use AuthenticateFramework service");
        } else {
            try {
                pi = pm.getPackageInfo(sOldClientPackageName,
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(getTag(), "NameNotFoundException - " + e.getMessage());
                pi = null;
            }
            if (pi != null) {
                componentName = new ComponentName(sOldClientPackageName,
                        OLD_CLIENT_SERVICE_CLASS_NAME);
                Log.i(getTag(), "Use Fido Client service");
            }
        }
        return componentName;
    }

    /*
    * create service connection
    */
    private ServiceConnection clientServiceConnection(final Intent intent,
            final UafResponseListener responseListener) {
        return new ServiceConnection() {
            // One connection is created per bind. Only onResult or a disconnect reaches the
            // callback, so a failed asInterface or process call sends no response.
            UafOperation uafOperation = null;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // The request is sent as soon as the binder arrives. The same intent object is
                    // passed, so extras set after execute but before connection are included.
                    uafOperation = UafOperationStub.asInterface(service);
                    if (uafOperation == null)
                        throw new NullPointerException("uafOperation is null when connecting client service");
                    uafOperation.process(intent, responseListener);
                } catch (NullPointerException | RemoteException e) {
                    Log.getStackTraceString(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                uafOperation = null;
                Log.v(getTag(), "onServiceDisconnected");
                // onServiceDisconnected will be called when client service is
                // abnormally terminated.
                if (!mResultOff) {
                    // Call sendResponse with NULL Intent because of response
                    // from service is failed
                    sendResponse(null);
                }
            }
        };
    }

    /*
    * create the listener to receive the response data from client
    */
    private UafResponseListener getClientResponseListener(final int Tid) {
        // onResult can arrive on a binder thread. sendResponse moves delivery to the main thread.
        return new UafResponseListenerStub() {

            @Override
            public void onResult(Intent intent) {
                Log.v(getTag(), "Receivce Client Response and Unbind Client");

                if (!mResultOff) {
                    sendResponse(intent);
                }

                try {
                    // Tid is the thread that called startBindService, not the thread delivering
                    // this result.
                    if(!mClientServiceConnectionList.containsKey(Tid)){
                        Log.v(getTag(),"Client Service Connection List do not has service connection in Thread["+Tid+"] ");
                    }
                    ServiceConnection mClientServiceConnection =
                            mClientServiceConnectionList.get(Tid);
                    Log.v(getTag(),"Unbind Client Service Connection in Thread["+Tid+"]");
                    // Unbinding happens before removal. If unbindService throws, the entry stays
                    // in the map.
                    mContext.unbindService(mClientServiceConnection);
                    mClientServiceConnectionList.remove(Tid);
                } catch (IllegalArgumentException e) {
                    Log.e(getTag(), "unbindService failed : " + e.getMessage());
                }
            }
        };
    }

    /*
     * send response to main thread
     */
    private void sendResponse(Intent intent) {

        final Intent result = intent;
        // Posting to the main looper makes onReceived run on the main thread whatever thread
        // produced the result. The callback field is read when the runnable runs, so it must be
        // set by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mResponseCallback.onReceived(result, mRequestCode);
            }
        });
    }

    /**
    * Implements Operation#execute().
    */
    public boolean execute() {
        // Activity mode returns the result through the caller activity's onActivityResult. Service
        // mode returns it through the ResponseCallback.
        if (!isService) {
            return startActivityForResult();
        } else {
            return startBindService();
        }
    }

    public abstract String getTag();

    public String getExtrasString(Intent intent) {
        // Returns "" for a null intent or an intent without extras, and skips null values. Any
        // exception while reading yields the fixed failure text instead of a partial dump.
        String extrasString = "";
        if (intent == null) {
            Log.v(getTag(), "intent is null");
            return extrasString;
        }
        StringBuilder sb = new StringBuilder();
        try {
            BaseBundle bundle = intent.getExtras();
            if (bundle == null) {
                return sb.toString();
            }
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                if (obj == null)
                    continue;
                sb.append(key);
                sb.append(": ");
                sb.append(obj.toString());
                sb.append("\n");
            }
            extrasString = sb.toString();
        } catch (Exception e) {
            Log.w(getTag(), "Message: " + e.getMessage());
            extrasString = "Intend dump failure";
        }
        return extrasString;
    }

    /**
    * Implements Operation#setOrigin(String).
    */
    public Operation setOrigin(String origin) {
        mIntent.putExtra("origin", origin);
        return this;
    }

    /**
    * Implements Operation#setRequestCode(int).
    */
    public Operation setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /**
    * Sets callback that will be invoked when receives response.
    * This method should be invoked before Operation#execute().
    *
    * @param callback
    *            Response Callback
    */
    public void setResponseCallback(ResponseCallback callback) {
        mResponseCallback = callback;
    }

    /**
    * Send Request to the UAF client Activity, or bind the UAF client
    * Service without delivering its response.
    */
    public boolean startActivity() {
        try {
            // Activity mode starts the client without a request code, so no result comes back.
            if (!isService) {
                Log.v(getTag(), "startActivity IntentData:\n"
                        + getExtrasString(mIntent));
                mActivity.startActivity(mIntent);
            } else {
                // Must be set before binding so that neither onResult nor a disconnect invokes the
                // callback.
                mResultOff = true;
                startBindService();
            }
            // Only the activity path can throw ActivityNotFoundException; the service path always
            // returns true.
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(getTag(), "There is no available FIDO client on this system.");
            return false;
        }
    }

    /**
    * Send Request to the UAF client Activity using startActivityForResult
    * with the request code set by {@link #setRequestCode(int)}.
    */
    public boolean startActivityForResult() {
        Log.v(getTag(), "startActivityForResult IntentData:\n"
                + getExtrasString(mIntent));
        try {
            // mRequestCode is 0 unless setRequestCode was called first.
            mActivity.startActivityForResult(mIntent, mRequestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(getTag(), "There is no available FIDO client on this system.");
            return false;
        }
    }

    /**
    * Send Request to the UAF client Service.
    *
    * <p>
    * The response from the UAF client is delivered to the callback set
    * with {@link #setResponseCallback(ResponseCallback)}.
    * </p>
    */
    public boolean startBindService() {
        Log.v(getTag(), "BindService IntentData:\n"
                + getExtrasString(mIntent));
        int connectionTid = android.os.Process.myTid();
        UafResponseListener responseListener =
                getClientResponseListener(connectionTid);
        ServiceConnection mClientServiceConnection =
                clientServiceConnection(mIntent,responseListener);

        // Registered before binding so the entry exists when the response listener later looks it
        // up by this thread id.
        mClientServiceConnectionList.put(connectionTid, mClientServiceConnection);
        if (!mContext.bindService(mIntent,
                mClientServiceConnection, Context.BIND_AUTO_CREATE)) {
            Log.i(getTag(), "Failed to bindService(" + mIntent + ", " + mClientServiceConnection
                    + ", Context.BIND_AUTO_CREATE" + ")");
            mClientServiceConnectionList.remove(connectionTid, mClientServiceConnection);
            return false;
        }
        // A failed bindService drops the pending entry and returns false.
        return true;
    }
}
