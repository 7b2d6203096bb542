/*
 * Acts as a short-lived bridge activity that launches either the in-app authenticator selector or
 * an external ASM activity, then passes that activity's result to the pending operation and
 * closes. onCreate reads the mode and key value from its launching intent, builds the target
 * intent and starts it for result, using keyValue as the request code. onActivityResult gets that
 * request code back and hands it to sendResult as the lookup key. Based on mOperation, which
 * onCreate set, sendResult fetches the ClientOperation or AsmOperation from
 * OxygenUafOperationProcessor and delivers the selected index or response string on a background
 * thread.
 */
package com.samsung.android.authfw.client;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.samsung.android.authfw.client.asm.operation.AsmOperation;
import com.samsung.android.authfw.client.operation.ClientOperation;
import com.samsung.android.authfw.client.ui.AuthenticatorSelector;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class OxygenUafServiceHelperActivity extends AuthFwPortraitBaseActivity {

    /**
     * Single log tag for every message here, also exposed through getTag.
     */
    private static final String OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG =
            OxygenUafServiceHelperActivity.class.getSimpleName();

    /**
     * Used both as the launched intent's action and as the action queried in isAsmActivity, so the
     * two always agree.
     */
    private static final String sIntentFidoOperation = "org.fidoalliance.intent.FIDO_OPERATION";
    /**
     * Extra key holding the operation code; if it is missing, -1 is read and control falls to the
     * default branch.
     */
    public static final String MODE = "activity";
    /**
     * Operation codes read from the MODE extra; the same value picks the branch in onCreate and
     * again in sendResult.
     */
    public final static int AUTHENTICATION_SELECTOR = 0;
    public final static int ASM_ACTIVITY_SUPPORT = 1;

    /**
     * Extra key for the int that becomes the request code and the operation lookup key.
     */
    public static final String KEY_VALUE = "keyValue";
	
    public static final String PKG_NAME = "packageName";
    public static final String CLASS_NAME = "className";
    public static final String REQUEST = "request";
    /**
     * Written only in onCreate and read in sendResult, so it must be set before any result is
     * handled.
     */
    private int mOperation;

    public static String getTag() {
        return OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG;
    }

    /**
     * Builds a log dump with one "  +--key: value" line per non-null extra, e.g. extras
     * {message="abc"} give "  +--message: abc\n". No extras give an empty string, and any
     * exception replaces the whole dump with a failure text.
     */
    private String getExtrasString(Intent intent) {
        StringBuilder builder = new StringBuilder();

        if (intent == null) {
            return "null intent";
        }
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String string : extras.keySet()) {
                    Object object = extras.get(string);
                    if (object != null) {
                        String value = object.toString();
                        builder.append("  +--"+string+": "+value+"\n");
                    }
                }
            }
        } catch (Exception ex) {
            CSLog.e(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "Message: " + ex.getMessage());
            builder = new StringBuilder("Intend dump failure");
        }
        return builder.toString();
    }

    /**
     * Checks that the named activity declares the FIDO operation intent filter for the ASM type.
     */
    private boolean isAsmActivity(String action, String type, String packageName, String className) {
        // The query is narrowed by action, MIME type and package; the loop below then requires the
        // exact class name, since one package may expose several matching activities.
        Intent query = new Intent(action);
        query.setType(type);
        query.setPackage(packageName);
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(query, 0);
        if (infos == null) {
            return false;
        }
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null
                    && packageName.equals(info.activityInfo.packageName)
                    && className.equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the result of the started activity to the pending operation and finishes.
     */
    private void sendResult(final int keyValue, final Intent data){
        // Each branch hands its work to a new single-thread executor, so the operation callback
        // runs off the main thread. finish() runs straight after dispatch and does not wait for
        // the runnable.
        switch(mOperation){
            case AUTHENTICATION_SELECTOR: // AuthenticationSelector
            {
                CSLog.v(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "AUTHENTICATION_SELECTOR");
                Executors.newSingleThreadExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // With no data or extras, the lookup is still made with keyValue, as
                            // the "remove" log describes, but no callback is invoked.
                            if (data == null || data.getExtras() == null) {
                                CSLog.w(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG,
                                        "The argument(data or data.getExtras()) is null.");
                                CSLog.d(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG,
                                        "ClientOperationMap remove : " + keyValue);
                                OxygenUafOperationProcessor.getClientOperation(keyValue);
                                return;
                            }
                            // The extra must be an Integer or absent; absent passes null on, and
                            // another type throws ClassCastException, which is caught and logged
                            // below.
                            Integer selectedIndex =
                                    (Integer) data.getExtras().get("AuthenticatorInfoSelectedIndex");
                            CSLog.d(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG,
                                    "ClientOperationMap remove : " + keyValue);
                            ClientOperation clientOperation =
                                    OxygenUafOperationProcessor.getClientOperation(keyValue);

                            if( clientOperation == null ) {
                                CSLog.e(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "Client Operation Callback is null.");
                                return;
                            }

                            clientOperation.processSelectedAuthenticators(selectedIndex);
                        } catch (Exception e) {
                            // Falls back to the full stack trace when the exception carries no
                            // message.
                            String exceptionStackTrace =
                                    e.getMessage() != null ?
                                    e.getMessage() :
                                    CSLog.getStackTraceString(e);
                            CSLog.e(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, exceptionStackTrace);
                        }
                    }
                });
                break;
            }
            case ASM_ACTIVITY_SUPPORT: // AsmOperation
            {
                CSLog.v(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "ASM_ACTIVITY_SUPPORT");
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        CSLog.i(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "[2][3]");

                        /* retrieve ASM Response (data) */
                        String response =
                                data == null ?
                                        null :
                                        data.getStringExtra("message");
                        /* retrieve & clear internal stored data */
                        CSLog.d(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG,
                                "AsmOperationMap remove : " + keyValue);
                        // Unlike the selector branch, a null response (no data or no "message"
                        // extra) is still passed to processResponse rather than dropped.
                        AsmOperation asmOperation = OxygenUafOperationProcessor.getAsmOperation(keyValue);

                        if(asmOperation == null) {
                            CSLog.e(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "ASM Operation callback is null");
                            return;
                        }

                        asmOperation.processResponse(response);

                    }
                });
                break;
            }
            default: {
                CSLog.w(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG,
                        "Activity Helper Operation Code is wrong");
                break;
            }
        }

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        // resultCode is only logged; the outcome is carried by data alone.
        super.onActivityResult(requestCode, resultCode, data);
        CSLog.v(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG,
                "Enter onActivityResult("
                        + "[" + requestCode + "]" + ", "
                        + resultCode + ", "
                        + getExtrasString(data)
                        + ")");
        // requestCode is the keyValue given to startActivityForResult, so it serves as the key
        // that finds the pending operation.
        sendResult(requestCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without a KEY_VALUE extra, this activity instance's hashCode() becomes the key.
        int keyValue = intent.getIntExtra(KEY_VALUE, hashCode());

        mOperation = intent.getIntExtra(MODE, -1);

        Intent tempIntent = new Intent();
        String packageName;
        String className;
        String request;

        switch(mOperation) {
            case AUTHENTICATION_SELECTOR: {
                // Explicit class inside this app, so no filter lookup is needed for this mode.
                tempIntent.setClass(this.getApplicationContext(), AuthenticatorSelector.class);
                ArrayList<String> AuthListInfo =
                        intent.getStringArrayListExtra("AuthenticatorInfoList");
                // Returns without starting anything or calling finish().
                if (AuthListInfo == null) {
                    CSLog.w(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG,
                            "AuthenticatorInfoMessage list is null");
                    return;
                }
                tempIntent.putStringArrayListExtra("AuthenticatorInfoList", AuthListInfo);
                CSLog.v(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG,
                        "sendAuthSelectorRequest(intent : " + getExtrasString(tempIntent)
                                + ", Key Value : [" + keyValue + "]" + ")");
                break;
            }
            case ASM_ACTIVITY_SUPPORT: {
                // Action, explicit component and MIME type are all set; the component decides
                // which activity runs.
                tempIntent.setAction(sIntentFidoOperation);

                packageName = intent.getStringExtra(PKG_NAME);
                if (packageName == null) {
                    CSLog.w(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "package name is null");
                    return;
                }
                className = intent.getStringExtra(CLASS_NAME);
                if (className == null) {
                    CSLog.w(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "class name is null");
                    return;
                }
                tempIntent.setComponent( new ComponentName(packageName, className) );

                tempIntent.setType("application/fido.uaf_asm+json");

                // Checks before launch that the named component declares the FIDO filter for this
                // type; if not, a null result goes to the ASM operation and the activity finishes.
                if (!isAsmActivity(sIntentFidoOperation, "application/fido.uaf_asm+json",
                        packageName, className)) {
                    CSLog.w(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "Cannot Find ASMs to request");
                    sendResult(keyValue, null);
                    return;
                }

                // The request extra is checked only after the component check, so a missing
                // request with an invalid component still reports a null result.
                request = intent.getStringExtra(REQUEST);
                if (request == null){
                    CSLog.w(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "request message is null");
                    return;
                }
                tempIntent.putExtra("message", request);
                CSLog.v(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG,
                        "sendAsmRequest"
                                + "(intent : " + getExtrasString(tempIntent) + ""
                                + ", Key Value : " + "[" + keyValue + "]" + ")");
                CSLog.i(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "[2][1]");
                break;
            }
            default: {
                CSLog.w(OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "Activity Helper Operation Code is wrong");
                return;
            }
        }

        try{
            // Android calls onActivityResult only for a request code >= 0, so the result reaches
            // sendResult only when keyValue is non-negative.
            startActivityForResult( tempIntent, keyValue );
        }catch(ActivityNotFoundException e){
            CSLog.w( OXYGEN_UAF_SERVICE_HELPER_ACTIVITY_TAG, "Cannot Find ASMs to request");
            sendResult(keyValue, null);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
