/*
 * Activity that preloads key IDs for certain authenticators and relays ASM requests to external
 * ASM activities. onCreate accepts only a fresh launch whose UAFIntentType extra is "preload". It
 * then runs WorkerThread on a single-thread executor, which starts AuthenticatorManager with this
 * activity, calls loadKeyIds for each matching authenticator, and finishes the activity. Requests
 * reach sendAsmRequest, which launches the ASM for a result with request code 0 and stores the
 * operation. onActivityResult passes the returned "message" extra to that stored operation's
 * processResponse.
 */
package com.samsung.android.authfw.client.asm;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.OxygenMessenger;
import com.samsung.android.authfw.client.asm.operation.AsmOperation;
import com.samsung.android.authfw.client.common.message.Authenticator;
import com.samsung.android.authfw.client.operation.ClientOperation;
import com.samsung.android.authfw.client.ui.AuthenticatorInfoMessage;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;

public class OxygenHelperActivity extends AuthFwPortraitBaseActivity implements OxygenMessenger {
    private static final String TAG = "OxygenHelperActivity";
    public static final String ACTION = "preload";
    private final int sOxygenActivityRequestAsm = 0;
    private final String sIntentFidoOperation = "org.fidoalliance.intent.FIDO_OPERATION";
    private String mUafIntentType = null;
    /**
     * The operation waiting for the current ASM result. It is set in sendAsmRequest and read in
     * onActivityResult. Only one is held, so a new request replaces the callback of an earlier one
     * that has not yet returned.
     */
    private AsmOperation mAsmOperationCallback = null;

    public static String getTag() {
        return TAG;
    }

    /**
     * Dumps each non-null extra as an indented "  +--key: value" line for logging. For example,
     * extras {message="{}"} give "  +--message: {}\n". An Intent with no extras gives an empty
     * string.
     */
    private String getExtrasString(Intent intent) {
        StringBuilder stringBuilder = new StringBuilder();
        if (intent == null) {
            return "null intent";
        }
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String str : extras.keySet()) {
                    Object obj = extras.get(str);
                    if (obj != null) {
                        String value = obj.toString();
                        stringBuilder.append("  +--");
                        stringBuilder.append(str);
                        stringBuilder.append(": ");
                        stringBuilder.append(value);
                        stringBuilder.append("\n");
                    }
                }
            }
        } catch (Exception e) {
            CSLog.e(TAG, "Message: " + e.getMessage());
            // Any failure while reading the extras discards the partial dump and returns a fixed
            // marker instead.
            stringBuilder = new StringBuilder("Intent dump failure");
        }
        return stringBuilder.toString();
    }

    @Override
    public void finishAsmActivity() {
        CSLog.v(TAG, "finishAsmActivity()");
        // Closes the ASM activity launched by sendAsmRequest, which always uses request code 0.
        // UafAsmOperation.execute() calls this when its wait times out.
        finishActivity(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String str = TAG;
        CSLog.v(str, "Enter onActivityResult(" + requestCode + ", " + resultCode + ", " + getExtrasString(data) + ")");
        // Only request code 0 is ever used, so any other code is reported as error 255 and the
        // callback is left alone.
        if (requestCode != 0) {
            CSLog.e(str, "Unexpected request code: " + requestCode);
            sendErrorCode((short) 255);
        } else {
            // A missing result Intent yields a null message, which is still passed to the
            // operation so that a waiting caller is released.
            String stringExtra = data == null ? null : data.getStringExtra("message");
            try {
                if (this.mAsmOperationCallback == null) {
                    CSLog.w(str, "mAsmOperationCallback is null.");
                    sendErrorCode((short) 255);
                    return;
                } else {
                    this.mAsmOperationCallback.processResponse(stringExtra);
                }
            } catch (Exception e) {
                // Failures inside processResponse are logged and turned into error 255 rather than
                // thrown to the framework.
                CSLog.e(TAG, e.getMessage() != null ? e.getMessage() : CSLog.getStackTraceString(e));
                sendErrorCode((short) 255);
            }
        }
        CSLog.v(TAG, "Exit onActivityResult");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String str = TAG;
        CSLog.v(str, "Enter onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system recreated this activity. The preload is not
        // restarted; error 3 is reported and the activity closes.
        if (savedInstanceState != null) {
            CSLog.d(str, "OxygenHelperActivity is finished. because it is resumed.");
            sendErrorCode((short) 3);
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            CSLog.w(str, "getIntent() returned null");
            sendErrorCode((short) 6);
            finish();
            return;
        }
        // Only the "preload" type is handled. A missing or different type yields error 6 and the
        // activity finishes.
        this.mUafIntentType = intent.getStringExtra("UAFIntentType");
        if (this.mUafIntentType == null) {
            sendErrorCode((short) 6);
            finish();
            return;
        } else if (this.mUafIntentType.equals(ACTION)) {
            // Preloading runs off the main thread because an operation's execute() blocks on a
            // latch. That latch is released from onActivityResult, which runs on the main thread.
            Executors.newSingleThreadExecutor().execute(new WorkerThread(this));
        } else {
            sendErrorCode((short) 6);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        CSLog.v(TAG, "Enter onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        CSLog.v(TAG, "Enter onPause()");
        super.onPause();
    }

    @Override
    public void onStart() {
        CSLog.v(TAG, "Enter onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        CSLog.v(TAG, "Enter onStop()");
        super.onStop();
    }

    @Override
    public void sendAsmRequest(String request, ComponentName componentName, AsmOperation asmOperation) {
        String tag = TAG;
        CSLog.v(tag, "Enter sendAsmRequest(" + request + ", " + componentName + ", " + asmOperation + ")");
        Checks.checkArgument("request should never be null", request != null);
        Checks.checkArgument("componentName should never be null", componentName != null);
        Checks.checkArgument("callback should never be null", asmOperation != null);
        // The callback is stored before the launch so that both onActivityResult and the catch
        // below can deliver a response to it.
        this.mAsmOperationCallback = asmOperation;
        Intent intent = new Intent();
        // The explicit component, the FIDO action and the UAF ASM MIME type address the chosen
        // ASM. The JSON request travels in the "message" extra, the same key read back in
        // onActivityResult.
        intent.setAction("org.fidoalliance.intent.FIDO_OPERATION");
        intent.setComponent(componentName);
        intent.setType("application/fido.uaf_asm+json");
        intent.putExtra("message", request);
        CSLog.v(tag, "sendAsmRequest(intent : " + getExtrasString(intent) + ", requestCode : 0)");
        try {
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            CSLog.w(TAG, "Cannot Find ASMs to request");
            // When no activity matches, the operation receives a null response at once. A caller
            // blocked in execute() is then released instead of waiting out its timeout.
            this.mAsmOperationCallback.processResponse(null);
        }
    }

    @Override
    public void sendErrorCode(short s) {
        // Only logs the code. Values used in this class are 3 for a recreated activity, 6 for a
        // bad launch intent and 255 for other failures.
        CSLog.v(TAG, "sendErrorCode(" + s + ")");
    }

    @Override
    public void sendProtocolResponse(String str) {
        CSLog.v(TAG, "Enter sendProtocolResponse(response)");
    }

    @Override
    public void showAuthenticatorSelector(ArrayList<AuthenticatorInfoMessage> arrayList, ClientOperation clientOperation) {
        CSLog.v(TAG, "Enter showAuthenticatorSelector(" + arrayList + ", " + clientOperation + ")");
    }

    /**
     * Holds the activity weakly so that the queued task does not keep a finished activity alive.
     */
    public static final class WorkerThread implements Runnable {
        private final WeakReference<OxygenHelperActivity> mActivity;

        public WorkerThread(OxygenHelperActivity oxygenHelperActivity) {
            this.mActivity = new WeakReference<>(oxygenHelperActivity);
        }

        @Override
        public void run() {
            try {
                if (this.mActivity.get() == null) {
                    CSLog.e(OxygenHelperActivity.getTag(), "run : mActivity.get is null");
                    return;
                }
                AuthenticatorManager startedInstance = AuthenticatorManager.getStartedInstance(this.mActivity.get().getApplicationContext(), this.mActivity.get());
                for (Authenticator authenticator : startedInstance.getAvailableAuthenticators()) {
                    if (authenticator != null) {
                        // Key IDs are loaded only for authenticators whose AAID is non-null and,
                        // upper-cased with the US locale, starts with "53EC#". The fixed locale
                        // keeps the check independent of the device language, so "53ec#0001"
                        // matches.
                        if (authenticator.getAaid() != null && authenticator.getAaid().toUpperCase(Locale.US).startsWith("53EC#")) {
                            startedInstance.loadKeyIds(authenticator.getAaid(), this.mActivity.get());
                        }
                    }
                }
                // On success the activity finishes without reporting any code.
                this.mActivity.get().finish();
                return;
            } catch (IllegalArgumentException e) {
                CSLog.e(OxygenHelperActivity.getTag(), "IllegalArgumentException occurred");
            } catch (Exception e) {
                CSLog.e(OxygenHelperActivity.getTag(), "Exception occurred");
            }
            // After any exception the activity, if still reachable, reports error 255 and closes.
            if (this.mActivity.get() != null) {
                this.mActivity.get().sendErrorCode((short) 255);
                this.mActivity.get().finish();
            }
        }
    }
}
