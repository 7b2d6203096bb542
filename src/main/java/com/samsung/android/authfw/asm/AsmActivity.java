/*
 * Takes an ASM request string from the launching intent, hands it to AsmService and returns a JSON
 * AsmResponse to the caller. onCreate starts and binds the service. Once the binding connects,
 * runService passes the request, the caller's package name and an ActivityHandler to the service
 * on a worker thread. The reply comes back as a message to that handler on the main looper, which
 * finishes the activity through sendResult. onActivityResult relays results for request codes 1
 * and 2 to handlers registered in AsmManager, and each failure path ends in sendResult with a
 * default response.
 */
package com.samsung.android.authfw.asm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.asm.authenticator.ui.TcActivityOut;
import com.samsung.android.authfw.asm.authenticator.ui.UcActivityOut;
import com.samsung.android.authfw.asm.service.AsmService;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;
import com.samsung.android.authfw.common.utils.Feature;
import com.sec.android.fido.uaf.message.asm.AsmResponse;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsmActivity extends AuthFwPortraitBaseActivity {
    private static final String TAG = "AsmActivity";
    /**
     * Set when the binding connects and cleared on disconnect; runService reads it from its worker
     * thread.
     */
    private AsmService mAsmService = null;
    /**
     * onDestroy unbinds only when this is set.
     */
    private ServiceConnection mConnection = null;
    /**
     * Created in onCreate on the main looper and handed to the service, so the service's reply is
     * handled on the UI thread.
     */
    private Handler mResultHandler = null;
    /**
     * Intent extra key used both for the incoming request and for the outgoing response.
     */
    private final static String MESSAGE = "message";

    /**
     * Holds the activity weakly, so a pending reply does not keep a destroyed activity reachable;
     * a reply arriving after the activity is gone is only logged.
     */
    public static final class ActivityHandler extends Handler {
        private final WeakReference<AsmActivity> mActivity;

        public ActivityHandler(AsmActivity activity, Looper looper) {
            super(looper);
            mActivity = new WeakReference<AsmActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                AsmLog.e(TAG, "handleMessage : mActivity.get is null");
                return;
            }
            // The service's reply travels in the message data under "ASMResponse"; a missing key
            // yields null, which sendResult swaps for the default response.
            String responseMessage = msg.getData().getString("ASMResponse");
            mActivity.get().sendResult(RESULT_OK, responseMessage);
        }
    }

    private ServiceConnection newServiceConnection() {
        return new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AsmLog.v(TAG, "Enter onServiceConnected(" + name + ", " + service + ")");

                // The binder is the local AsmServiceBinder, which gives direct access to the
                // service object.
                AsmService.AsmServiceBinder binder = (AsmService.AsmServiceBinder)service;

                mAsmService = binder.getService();
                if (mAsmService != null) {
                    // The request is sent only once the connection exists, since runService calls
                    // through mAsmService.
                    runService();
                } else {
                    sendResult(RESULT_OK, null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                AsmLog.v(TAG, "Enter onServiceDisconnected(" + name + ")");

                // Losing the service ends the request with the default response.
                mAsmService = null;
                sendResult(RESULT_OK, null);
            }
        };
    }

    private void processTcResult(int requestCode, int resultCode, Intent data) {
        // Only a non-canceled result for request code 1 is relayed; a canceled one finishes with
        // the default response.
        if (requestCode == 1 && resultCode != RESULT_CANCELED) {
            TcActivityOut out = TcActivityOut.fromJson(data.getStringExtra("EXTRA_ACTIVITY_OUT"));
            int handlerHashcode = out.getHandlerHashcode();
            short statusCode = out.getStatusCode();

            // The JSON carries the hash code under which the waiting handler was registered in
            // AsmManager; if nothing is registered under it, the request ends with the default
            // response.
            Handler activityResultHandler = AsmManager.getInstance().getAcitivityResultHandler(handlerHashcode);

            if (activityResultHandler == null) {
                sendResult(RESULT_OK, null);
                return;
            }

            // Removing the entry before sending means each registration is reached once; the
            // status code travels as the message's what field, and the activity is not finished on
            // this path.
            AsmManager.getInstance().unregisterAcitivityResultHandler(handlerHashcode);
            activityResultHandler.sendEmptyMessage(statusCode);
        } else {
            sendResult(RESULT_OK, null);
        }
    }

    private void processUcResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode != RESULT_CANCELED) {
            UcActivityOut out = UcActivityOut.fromJson(data.getStringExtra("EXTRA_ACTIVITY_OUT"));
            int handlerHashcode = out.getHandlerHashcode();
            short statusCode = out.getStatusCode();
            String resultName = out.getResultName();

            Handler activityResultHandler = AsmManager.getInstance().getAcitivityResultHandler(handlerHashcode);

            if (activityResultHandler == null) {
                sendResult(RESULT_OK, null);
                return;
            }

            AsmManager.getInstance().unregisterAcitivityResultHandler(handlerHashcode);

            // Unlike the request-code-1 path, the message also carries the result name in obj,
            // with the status code in what.
            Message msg = activityResultHandler.obtainMessage();
            msg.what = statusCode;
            msg.obj = resultName;
            activityResultHandler.sendMessage(msg);
        } else {
            sendResult(RESULT_OK, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AsmLog.v(TAG, "onActivityResult");

        // Request code 1 is read as TcActivityOut and code 2 as UcActivityOut; any other code ends
        // the request with the default response.
        switch (requestCode) {
            case 1:
                processTcResult(requestCode, resultCode, data);
                break;
            case 2:
                processUcResult(requestCode, resultCode, data);
                break;
            default:
                AsmLog.e(TAG, "Not supported requestCode" + requestCode);
                sendResult(RESULT_OK, null);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AsmLog.v(TAG, "onCreate");
        AsmLog.i(TAG, "[1][1]");

        super.onCreate(savedInstanceState);

        // A recreated activity is not resumed: it returns the default response at once.
        if (savedInstanceState != null) {
            AsmLog.e(TAG, "restore is not supported");
            sendResult(RESULT_OK, null);
            return;
        }

        Intent intent = getIntent();

        if (intent == null) {
            AsmLog.e(TAG, "intent is null");
            sendResult(RESULT_OK, null);
            return;
        }

        AsmLog.d(TAG, "Getting AsmRequest : " + intent.getStringExtra(MESSAGE));
        // The handler must exist before binding, because runService passes it to the service.
        mResultHandler = new ActivityHandler(this, getMainLooper());

        try {
            final Intent serviceIntent = new Intent(this, AsmService.class);

            // startService returns null when no such service exists.
            if (startService(serviceIntent) == null) {
                AsmLog.e(TAG, "Failed to startService");
                sendResult(RESULT_OK, null);
                return;
            }

            mConnection = newServiceConnection();
            // If binding fails, the service just started is stopped again before the default
            // response is returned.
            if (!bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE)) {
                AsmLog.e(TAG, "Failed to bindService");
                stopAsmService();
                sendResult(RESULT_OK, null);
                return;
            }
        } catch (SecurityException e) {
            AsmLog.e(TAG, "SecurityException occurred");
            sendResult(RESULT_OK, null);
            return;
        }
    }

    private void runService() {
        AsmLog.v(TAG, "Enter runService()");

        // The call into the service runs off the main thread on a new single-thread executor made
        // for this request.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                String message = null;

                try {
                    message = getIntent().getStringExtra(MESSAGE);
                    String packageName = getCallingPackage();

                    // With the legacy caller id feature on, the real caller is replaced by a fixed
                    // package name before it reaches the service.
                    if (Feature.isSupportLegacyCallerId()) {
                        packageName = "com.samsung.android.authfw";
                    }

                    // On success the method returns without finishing; the activity waits for the
                    // reply on mResultHandler.
                    mAsmService.execute(getApplicationContext(), message, mResultHandler, packageName);
                    return;
                } catch (IllegalArgumentException iae) {
                    AsmLog.i(TAG, "[1][E0]");
                } catch (Exception e) {
                    AsmLog.e(TAG, "execute failed");
                }

                // Reached only after an exception: an IllegalArgumentException and any other
                // failure both give the default response.
                sendResult(RESULT_OK, null);
            }
        });
    }

    @Override
    public void onDestroy() {
        AsmLog.v(TAG, "onDestroy");
        AsmLog.i(TAG, "[1][3]");

        // Clearing the field afterwards prevents a second unbind.
        if (mConnection != null) {
            unbindService(mConnection);
            mConnection = null;
        }

        super.onDestroy();
    }

    private void sendResult(int resultCode, String asmResponseMessage) {
        // A null response becomes a freshly built AsmResponse with status code 1, serialized to
        // JSON, so the caller always receives a message.
        if (asmResponseMessage == null) {
            AsmLog.i(TAG, "[1][2][1]");
            asmResponseMessage = AsmResponse.newBuilder((short) 1)
                                             .build()
                                             .toJson();
        }

        AsmLog.d(TAG, "Returning AsmResponse : " + asmResponseMessage);

        Intent intent = new Intent();
        intent.putExtra(MESSAGE, asmResponseMessage);

        // The result code is RESULT_OK on every path, failures included; success or failure is
        // carried only inside the response JSON.
        setResult(resultCode, intent);

        finish();
    }

    private void stopAsmService() {
        try {
            // stopService returns false when the service was not running, which is only logged.
            boolean ret = stopService(new Intent(this, AsmService.class));

            if (!ret) {
                AsmLog.w(TAG, "Failed to force stop AsmService");
            }
        } catch(SecurityException e) {
            AsmLog.e(TAG, "SecurityException occurred");
        }
    }
}
