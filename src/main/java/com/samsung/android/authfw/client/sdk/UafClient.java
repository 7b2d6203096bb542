/*
 * Exposes one static entry point for UAF registration, authentication, deregistration,
 * policy-check and discovery requests. Almost every method forwards its arguments unchanged to
 * UafClientOperation or to a builder from Operations. Overloads differ in two ways: whether the
 * result goes to an Activity through onActivityResult or to a ResponseCallback, and which of
 * extraInfo, a server challenge or the parameter maps are supplied; missing options are passed on
 * as null. A static initializer gives UafClientOperation a fixed spec string when the class is
 * initialized. The class can also probe installed packages to pick a service flow and can start
 * the framework service early in the background.
 */
package com.samsung.android.authfw.client.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.samsung.android.authfw.client.common.Log;
import com.samsung.android.authfw.client.sdk.operation.Operations;
import com.samsung.android.authfw.client.sdk.operation.ResponseCallback;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every member is static, so callers use the class directly and never create instances.
 */
public class UafClient {

    public static final String OP_REG = "Reg";
    public static final String OP_AUTH = "Auth";
    public static final String OP_DEREG = "Dereg";

    public static final String FINGERPRINT = "Fingerprint";
    public static final String FACEPRINT = "Faceprint";
    public static final String IRIS = "Iris";
    /**
     * Joins the fingerprint and iris names with a vertical bar into a single string.
     */
    public static final String FINGERPRINT_OR_IRIS = "Fingerprint|Iris";
    public static final String NONE = "None";

    private final static String TAG = UafClient.class.getSimpleName();
    /**
     * Package of the newer framework; isServiceFeatureEnabled treats its presence alone as enough,
     * and the preload component belongs to it.
     */
    private static final String sAuthFwPackageName = "com.samsung.android.authfw";
    private static final String sClientServiceName = ".client.OxygenUafService";
    /**
     * Older client package. It is consulted only when the framework package is not found, and it
     * counts only if it declares a service named this package plus sOldClientServiceName.
     */
    private static final String sOldClientPackageName = "com.sec.android.fido.uaf.client";
    private static final String sOldClientServiceName = ".OxygenUafService";
    /**
     * The class name here equals sAuthFwPackageName followed by sClientServiceName. preload sets
     * this explicit component, so its intent reaches this one service rather than being resolved
     * by action and type.
     */
    private static ComponentName sClientServiceComponentName =
        new ComponentName(sAuthFwPackageName, "com.samsung.android.authfw.client.OxygenUafService");

    /**
     * The registration and authentication setters call the same setUafRequestEx with the same
     * arguments. The kind of operation is therefore carried by the request string itself, not by
     * which wrapper is chosen.
     */
    public static boolean setRegistrationRequestEx(String uafRequest, Context context) {
        return UafClientOperation.setUafRequestEx(uafRequest, context);
    }

    /**
     * A null wrapper is rejected with false before getUafRequest would be called on it; the String
     * overload above makes no such check.
     */
    public static boolean setRegistrationRequestEx(ReturnUafRequest returnUafRequest, Context context) {
        if(returnUafRequest == null) {
            Log.e(TAG, "returnUafRequest is null");
            return false;
        }
        return UafClientOperation.setUafRequestEx(returnUafRequest.getUafRequest(), context);
    }

    public static boolean setAuthenticationRequestEx(String uafRequest, Context context) {
        return UafClientOperation.setUafRequestEx(uafRequest, context);
    }

    public static boolean setAuthenticationRequestEx(ReturnUafRequest returnUafRequest, Context context) {
        if(returnUafRequest == null) {
            Log.e(TAG, "returnUafRequest is null");
            return false;
        }
        return UafClientOperation.setUafRequestEx(returnUafRequest.getUafRequest(), context);
    }


    /**
     * Callback-based JSON variant, whose result goes to the ResponseCallback rather than to an
     * Activity. The registration and authentication forms make the same call.
     */
    public static boolean processRegistrationRequestWithJson(Context context, int requestCode, String uafRegRequestJson, ResponseCallback callback, String extraInfo) {
        return UafClientOperation.processUafRequestWithJson(
                context, requestCode, uafRegRequestJson, callback, extraInfo);
    }

    public static boolean processAuthenticationRequestWithJson(Context context, int requestCode, String uafAuthRequestJson, ResponseCallback callback, String extraInfo) {
        return UafClientOperation.processUafRequestWithJson(
                context, requestCode, uafAuthRequestJson, callback, extraInfo);
    }


    /**
     * Activity-based JSON variant with no callback; the caller's activity receives the result for
     * the given requestCode.
     */
    public static boolean processRegistrationRequestWithJson(Activity activity,
            int requestCode,
            String uafRegRequestJson,
            String extraInfo) {
        return UafClientOperation.processUafRequestWithJson(
                activity, requestCode, uafRegRequestJson, extraInfo);
    }

    public static boolean processAuthenticationRequestWithJson(Activity activity,
            int requestCode,
            String uafAuthRequestJson,
            String extraInfo) {
        return UafClientOperation.processUafRequestWithJson(
                activity, requestCode, uafAuthRequestJson, extraInfo);
    }


    public static boolean processRegistrationRequest(Activity activity, int requestCode, String uafRegRequest) {
        // The cast selects the overload whose fourth parameter is a String extraInfo. A bare null
        // would match both that overload and the Context overload taking a ResponseCallback, and
        // the compiler would reject the call as ambiguous.
        return processRegistrationRequest(activity, requestCode, uafRegRequest, (String)null);
    }

    public static boolean processAuthenticationRequest(Activity activity, int requestCode, String uafAuthRequest) {
        return processAuthenticationRequest(activity, requestCode, uafAuthRequest, (String)null);
    }

    public static boolean processDeregistrationRequest(Activity activity, int requestCode, String uafDeregRequest) {
        return processDeregistrationRequest(activity, requestCode, uafDeregRequest, (String)null);
    }

    /**
     * A caller holding an Activity binds to this overload rather than the Context one below,
     * because Activity is the more specific type.
     */
    public static ServerResponse getServerResponse(String requestJsonStr, Intent data, String operation, Activity activity) {
        return UafClientOperation.getServerResponse(requestJsonStr, data, operation, activity);
    }

    public static ServerResponse getServerResponse(String requestJsonStr, Intent data, String operation, Context context) {
        return UafClientOperation.getServerResponse(requestJsonStr, data, operation, context);
    }

    public static byte[] generateChallenge(Context context, ReturnUafRequest returnUafRequest) {
        return generateChallenge(context, returnUafRequest, false);
    }

    /**
     * A null context or null request yields null instead of a challenge, so callers must check the
     * returned array. The two-argument overload passes false for optimized.
     */
    public static byte[] generateChallenge(Context context, ReturnUafRequest returnUafRequest, boolean optimized) {
        if(context == null) {
            Log.w(TAG, "context is null");
            return null;
        }

        if(returnUafRequest == null) {
            Log.w(TAG, "UafRequest is null");
            return null;
        }
        return UafClientOperation.getChallenge(context, returnUafRequest, optimized);
    }

    /**
     * Unlike generateChallenge, this makes no null checks; both arguments reach UafClientOperation
     * as given.
     */
    public static byte[] getServerChallenge(Context context, ReturnUafRequest returnUafRequest) {
        return UafClientOperation.getServerChallenge(context, returnUafRequest);
    }


    /**
     * The four-argument Activity forms share one processUafRequest call; registration,
     * authentication and deregistration differ only by method name.
     */
    public static boolean processRegistrationRequest(Activity activity, int requestCode, String uafRegRequest, String extraInfo) {
        return UafClientOperation.processUafRequest(activity, requestCode, uafRegRequest, extraInfo);
    }

    public static boolean processAuthenticationRequest(Activity activity, int requestCode, String uafAuthRequest, String extraInfo) {
        return UafClientOperation.processUafRequest(activity, requestCode, uafAuthRequest, extraInfo);
    }

    public static boolean processDeregistrationRequest(Activity activity, int requestCode, String uafDeregRequest, String extraInfo) {
        return UafClientOperation.processUafRequest(activity, requestCode, uafDeregRequest, extraInfo);
    }

    /**
     * Ex overloads fill any missing option with null: extraInfo is the fifth and the server
     * challenge the sixth argument of processUafRequestEx.
     */
    public static boolean processRegistrationRequestEx(Context context, int requestCode, String uafRegRequest, ResponseCallback callback) {
        return UafClientOperation.processUafRequestEx(context, requestCode, uafRegRequest, callback, null, null);
    }

    public static boolean processAuthenticationRequestEx(Context context, int requestCode, String uafAuthRequest, ResponseCallback callback) {
        return UafClientOperation.processUafRequestEx(context, requestCode, uafAuthRequest, callback, null, null);
    }

    public static boolean processRegistrationRequestEx(Context context, int requestCode, String uafRegRequest, ResponseCallback callback, String extraInfo) {
        return UafClientOperation.processUafRequestEx(context, requestCode, uafRegRequest, callback, extraInfo, null);
    }

    public static boolean processAuthenticationRequestEx(Context context, int requestCode, String uafAuthRequest, ResponseCallback callback, String extraInfo) {
        return UafClientOperation.processUafRequestEx(context, requestCode, uafAuthRequest, callback, extraInfo, null);
    }

    public static boolean processRegistrationRequestEx(Context context, int requestCode, String uafRegRequest, ResponseCallback callback, byte[] serverChallenge) {
        return UafClientOperation.processUafRequestEx(context, requestCode, uafRegRequest, callback, null, serverChallenge);
    }

    public static boolean processAuthenticationRequestEx(Context context, int requestCode, String uafAuthRequest, ResponseCallback callback, byte[] serverChallenge) {
        return UafClientOperation.processUafRequestEx(context, requestCode, uafAuthRequest, callback, null, serverChallenge);
    }

    public static boolean processRegistrationRequestEx(Context context, int requestCode, String uafRegRequest, ResponseCallback callback, String extraInfo, byte[] serverChallenge) {
        return UafClientOperation.processUafRequestEx(context, requestCode, uafRegRequest, callback, extraInfo, serverChallenge);
    }

    public static boolean processAuthenticationRequestEx(Context context, int requestCode, String uafAuthRequest, ResponseCallback callback, String extraInfo, byte[] serverChallenge) {
        return UafClientOperation.processUafRequestEx(context, requestCode, uafAuthRequest, callback, extraInfo, serverChallenge);
    }

    /**
     * Non-Ex callback path through processUafRequest, which takes no server challenge. extraInfo
     * stays null unless the five-argument forms below are used.
     */
    public static boolean processAuthenticationRequest(Context context, int requestCode, String uafAuthRequest, ResponseCallback callback) {
        return UafClientOperation.processUafRequest(context, requestCode, uafAuthRequest, callback,null);
    }

    public static boolean processRegistrationRequest(Context context, int requestCode, String uafRegRequest, ResponseCallback callback) {
        return UafClientOperation.processUafRequest(context, requestCode, uafRegRequest, callback,null);
    }

    public static boolean processDeregistrationRequest(Context context, int requestCode, String uafDeregRequest, ResponseCallback callback) {
        return UafClientOperation.processUafRequest(context, requestCode, uafDeregRequest, callback,null);
    }

    public static boolean processAuthenticationRequest(Context context, int requestCode, String uafAuthRequest, ResponseCallback callback, String extraInfo) {
        return UafClientOperation.processUafRequest(context, requestCode, uafAuthRequest, callback,extraInfo);
    }

    public static boolean processRegistrationRequest(Context context, int requestCode, String uafRegRequest, ResponseCallback callback, String extraInfo) {
        return UafClientOperation.processUafRequest(context, requestCode, uafRegRequest, callback,extraInfo);
    }

    public static boolean processDeregistrationRequest(Context context, int requestCode, String uafDeregRequest, ResponseCallback callback, String extraInfo) {
        return UafClientOperation.processUafRequest(context, requestCode, uafDeregRequest, callback,extraInfo);
    }

    /**
     * Passes the metadata criteria, ASM request options, extended criteria, extra info and
     * challenge straight through. The authentication and registration forms make identical calls.
     */
    public static boolean processAuthenticationRequestwithParameter(Context context,
        int requestCode, String uafRequest, Map<String, String> uafMetaCriteria, Map<String, String> asmRequestOptions,
        ResponseCallback callback, String extraInfo, byte[] serverChallenge, Map<String, String> ExtendedMetaCriteria) {
    return UafClientOperation.processUafRequestWithParameter(context,
                                                  requestCode, uafRequest, uafMetaCriteria, asmRequestOptions, callback,
                                                  extraInfo,serverChallenge,ExtendedMetaCriteria);
    }

    public static boolean processRegistrationRequestwithParameter(Context context, 
        int requestCode, String uafRequest, Map<String, String> uafMetaCriteria, Map<String, String> asmRequestOptions,
        ResponseCallback callback, String extraInfo, byte[] serverChallenge, Map<String, String> ExtendedMetaCriteria) {
    return UafClientOperation.processUafRequestWithParameter(context,
                                                  requestCode, uafRequest, uafMetaCriteria, asmRequestOptions, callback,
                                                  extraInfo,serverChallenge,ExtendedMetaCriteria);
    }
    
    /**
     * Activity Ex overloads forward null for whichever of extraInfo and serverChallenge is not
     * given, so all of them end in the same five-argument processUafRequestEx.
     */
    public static boolean processRegistrationRequestEx(Activity activity, int requestCode, String uafRegRequest, byte[] serverChallenge) {
        return UafClientOperation.processUafRequestEx(activity, requestCode, uafRegRequest, null, serverChallenge);
    }

    public static boolean processAuthenticationRequestEx(Activity activity, int requestCode, String uafAuthRequest, byte[] serverChallenge) {
        return UafClientOperation.processUafRequestEx(activity, requestCode, uafAuthRequest, null, serverChallenge);
    }

    public static boolean processRegistrationRequestEx(Activity activity, int requestCode, String uafRegRequest, String extraInfo) {
        return UafClientOperation.processUafRequestEx(activity, requestCode, uafRegRequest, extraInfo, null);
    }

    public static boolean processAuthenticationRequestEx(Activity activity, int requestCode, String uafAuthRequest, String extraInfo) {
        return UafClientOperation.processUafRequestEx(activity, requestCode, uafAuthRequest, extraInfo, null);
    }

    /**
     * The method processRegistrationRequestEx() processes an UAF registration request.
     *
     * @param activity - The activity that initiates the UAF registration request and receives the result.
     * @param requestCode - If >= 0, this code is returned in onActivityResult() when the activity exits.
     *                      If < 0 then no result is delivered back.
     * @param uafRegRequest - String of a single Registration Request object in UAFMessage.
     * @param extraInfo     - Additional parameter string.
     * @param serverChallenge - Server challenge value.
     *
     * @return <code>true</code> if the processing is successful, <code>false</code> otherwise.
     */
    public static boolean processRegistrationRequestEx(Activity activity, int requestCode, String uafRegRequest,
            String extraInfo, byte[] serverChallenge) {
        return UafClientOperation.processUafRequestEx(activity, requestCode, uafRegRequest, extraInfo, serverChallenge);
    }

    /**
     * The method processAuthenticationRequestEx() processes an UAF authentication request.
     *
     * @param activity - The activity that initiates the UAF authentication request and receives the result.
     * @param requestCode - If >= 0, this code is returned in onActivityResult() when the activity exits.
     *                      If < 0 then no result is delivered back.
     * @param uafAuthRequest - String of a single Authentication Request object in UAFMessage.
     * @param extraInfo     - Additional parameter string.
     * @param serverChallenge - Server challenge value.
     *
     * @return <code>true</code> if the processing is successful, <code>false</code> otherwise.
     */
    public static boolean processAuthenticationRequestEx(Activity activity, int requestCode, String uafAuthRequest,
            String extraInfo, byte[] serverChallenge) {
        return UafClientOperation.processUafRequestEx(activity, requestCode, uafAuthRequest, extraInfo, serverChallenge);
    }

    public static boolean processRegistrationRequestEx(Activity activity, int requestCode, String uafRegRequest) {
        return UafClientOperation.processUafRequestEx(activity, requestCode, uafRegRequest, null,null);
    }

    public static boolean processAuthenticationRequestEx(Activity activity, int requestCode, String uafAuthRequest) {
        return UafClientOperation.processUafRequestEx(activity, requestCode, uafAuthRequest, null, null);
    }

    /**
     * The method checkPolicy() determines whether the UAF server's policy can be satisfied by ASMs.
     *
     * @param activity - The activity that initiates that the UAF authentication request and receives the result.
     * @param requestCode - If >= 0, this code is returned in onActivityResult() when the activity exits.
     *                      If < 0 then no result is delivered back.
     * @param uafMessage - String of a single object in UAFMessage.
     *
     * @return <code>true</code> if the processing is successful, <code>false</code> otherwise.
     */
    public static boolean checkPolicy(Activity activity, int requestCode, String uafMessage) {
        // The activity is checked first, so a null activity never reaches parsing or the operation
        // builder.
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return false;
        }

        UafMessage uafMessageObject;
        try {
            // A parse failure of either caught kind returns false; any other exception thrown by
            // fromJson propagates to the caller.
            uafMessageObject = UafMessage.fromJson(uafMessage);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            Log.w(TAG, "UafMessage.fromJson(" + uafMessage + ") is failed", exception);
            return false;
        }

        // Builds the policy-check operation, applies requestCode, and returns whatever execute
        // reports.
        return Operations.newCheckPolicy(activity, uafMessageObject)
                .setRequestCode(requestCode)
                .execute();
    }

    public static boolean discover(Activity activity, int requestCode) {
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return false;
        }

        return Operations.newDiscover(activity)
                .setRequestCode(requestCode)
                .execute();
    }

    /**
     * Only the callback is checked here; the context is passed to newDiscover as given.
     */
    public static boolean discover(Context context, int requestCode, ResponseCallback callback) {
        if (callback == null) {
            Log.w(TAG, "ResponseCallback is null");
            return false;
        }

        return Operations.newDiscover(context, callback)
                .setRequestCode(requestCode)
                .execute();
    }

    /**
     * Returns 255 both for null data and when the errorCode extra is absent. A stored short is
     * widened to int, so a stored -1 comes back as -1, not 65535.
     */
    public static int getErrorCode(Intent data) {
        if (data == null) {
            Log.w(TAG, "data is null");
            return (short)0xFF;
        }

        return data.getShortExtra("errorCode", (short)0xFF);
    }

    /**
     * Logs at verbose level and delegates without checking channelId or psosInfoJson.
     */
    public static String getUafRequestJson(String channelId, String psosInfoJson) {
        Log.v(TAG, "getUafRequestJson");
        return UafClientOperation.getUafRequestJson(channelId, psosInfoJson);
    }

    public static String getUafResponseJson(String channelId, Intent data, String psosInfoJson) {
        Log.v(TAG, "getUafResponseJson");
        return UafClientOperation.getUafResponseJson(channelId, data, psosInfoJson);
    }

    /**
     * Picks the service flow. It returns true when the framework package is installed; otherwise
     * true only if the older client package declares its service; otherwise false, which means the
     * client activity flow is used.
     */
    public static boolean isServiceFeatureEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean newFlow = false;

        if (pm == null) {
            Log.e(TAG, "PackagerManager is null");
            return newFlow;
        }

        PackageInfo packageInfo = null;
        try {
            // A failed lookup is logged and leaves packageInfo null, which sends control to the
            // older-package check instead of throwing.
            packageInfo = pm.getPackageInfo(sAuthFwPackageName, PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException - " + e.getMessage());
        }

        // On this branch the presence of the package alone decides; the service list fetched with
        // GET_SERVICES is not inspected.
        if (packageInfo != null) {
                Log.i(TAG, "Use AuthenticateFramework service");
                return true;
        } else {
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = pm.getPackageInfo(sOldClientPackageName, PackageManager.GET_SERVICES);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Client Package NameNotFoundException - " + e.getMessage());
            }

            if (pkgInfo == null) {
                Log.i(TAG, "Use fido client activity");
            } else {
                ServiceInfo[] services = pkgInfo.services;
                // The null check on services covers packages that declare no services. The loop
                // does not stop at a match, but any match leaves newFlow true.
                for (int i = 0; services != null && i < services.length; ++i) {
                    // Compares the full class name, which is the older package name followed by
                    // sOldClientServiceName.
                    if (services[i].name.equals(sOldClientPackageName + sOldClientServiceName)) {
                        Log.i(TAG, "Client Service info : " + pkgInfo.services[i].name);
                        newFlow = true;
                    }
                }
                Log.i(TAG, "Client Service - " + newFlow);
            }
        }

        return newFlow;
    }

    public static void preload(final Context context) {
        // A single-thread executor moves startService off the caller's thread. preload therefore
        // returns at once, and the caller never learns whether the service started.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
                    intent.setType("application/fido.uaf_client+json");
                    // An explicit component makes the intent go to the framework service, whatever
                    // other components also handle this action and type.
                    intent.setComponent(sClientServiceComponentName);

                    // The UAFIntentType extra tells the service this is a preload request rather
                    // than a UAF operation.
                    intent.putExtra("UAFIntentType", "preload");
                    context.startService(intent);
                    Log.i(TAG, "preload operation is invoked");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG, "preload operation is skipped");
                }
            }
        } );
    }

    /**
     * The plain and Ex forms differ only in that the Ex form also passes a Context on to
     * UafClientOperation.
     */
    public static ReturnUafRequest getReturnUafRequest(String channelId, String psosInfoJson) {
        return UafClientOperation.getReturnUafRequest(channelId, psosInfoJson);
    }

    public static ReturnUafRequest getReturnUafRequestEx(String channelId, Context context, String psosInfoJson) {
        return UafClientOperation.getReturnUafRequestEx(channelId, context, psosInfoJson);
    }

    /**
     * Returns a fixed spec string that only the static initializer below uses.
     */
    private static String getPrivilegedSpec() {
        return  "PRIVILEGED_SPEC_1";
    }

    static {
        // Runs once at class initialization, so UafClientOperation holds this spec before any
        // method of this class forwards a request to it.
        UafClientOperation.setPrivilegedSpec(getPrivilegedSpec());
    }

}
