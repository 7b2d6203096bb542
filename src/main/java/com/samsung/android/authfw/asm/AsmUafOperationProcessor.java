/*
 * Runs one UAF request from a caller against AsmService and returns the answer to the caller's
 * UafResponseListener. process() checks its inputs, then starts and binds AsmService. Once
 * connected, AsmServiceConnection calls AsmService.execute on a worker thread with the request
 * string, the calling package and a Handler on the main looper. Results and errors both reach that
 * ServiceHandler as messages, and it passes either the ASMResponse string or null to sendResult.
 * sendResult unbinds the connection and hands the listener an Intent whose "message" extra holds
 * the JSON.
 */
package com.samsung.android.authfw.asm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;

import com.samsung.android.authfw.asm.service.AsmService;
import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.common.utils.Feature;
import com.sec.android.fido.uaf.message.asm.AsmResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.fidoalliance.aidl.UafResponseListener;

class AsmUafOperationProcessor {

    /**
     * Service Handler
     */
    public static final class ServiceHandler extends Handler {

        /**
         * The processor whose sendResult receives every message this handler handles; one handler
         * serves one processor.
         */
        private final AsmUafOperationProcessor mAsmUafOperationProcessor;

        /**
         * The looper passed in is the AsmUafService main looper, so messages sent from the worker
         * thread or from binder callbacks are handled there one at a time.
         */
        public ServiceHandler(final AsmUafOperationProcessor asmUafOperationProcessor,
                final Looper looper) {

            super(looper);
            this.mAsmUafOperationProcessor = asmUafOperationProcessor;
        }

        /**
         * For example, a message with what 0 and a bundle holding "ASMResponse" is forwarded as
         * is, while the what 1 posted by sendErrorMessage leaves resultMessage null, so sendResult
         * builds a fallback response.
         */
        @Override
        public void handleMessage(final Message msg) {

            AsmLog.v(TAG,
                    "AsmUafOperationProcessor("
                            + mAsmUafOperationProcessor.hashCode()
                            + ") is handleMessage: " + msg.what);

            // Stays null unless the success case supplies a string; sendResult turns null into a
            // failure response.
            String resultMessage = null;

            // getData creates an empty bundle when the message carries none, so this is not null
            // even for error messages.
            final BaseBundle data = msg.getData();

            // 0 carries the ASM response; any other value is a failure
            switch (msg.what) {
                case 0:
                    resultMessage = data.getString("ASMResponse");
                    break;

                default:
                    break;
            }

            // Called for every message, so each message this handler receives ends in one unbind
            // and one listener callback.
            sendResultFor(mAsmUafOperationProcessor, resultMessage);
        }
    }

    /**
     * Asm Service Connection
     */
    public static final class AsmServiceConnection implements ServiceConnection {

        /**
         * Gives the callbacks access to the request, handler and calling package of the operation
         * that created this connection.
         */
        private final AsmUafOperationProcessor mAsmUafOperationProcessor;
        /**
         * Set in onServiceConnected and cleared in onServiceDisconnected; runService reads it from
         * the worker thread.
         */
        private AsmService mAsmService = null;

        /**
         * Private, so only the enclosing processor's process() creates it, once per operation.
         */
        private AsmServiceConnection(final AsmUafOperationProcessor asmUafOperationProcessor) {

            this.mAsmUafOperationProcessor = asmUafOperationProcessor;
        }

        /**
         * Moves AsmService.execute off the thread that delivered onServiceConnected, and turns any
         * failure inside it into an error message on the handler.
         */
        private void runService() {

            AsmLog.v(TAG, "Enter runService()");

            // Each call creates a new single-thread executor that runs the one task below.
            final ExecutorService executorService = Executors.newSingleThreadExecutor();

            final Runnable target = new Runnable() {

                @Override
                public void run() {

                    AsmLog.v(TAG, "runService");

                    try {
                        // The request, caller package and handler were all fixed in the
                        // processor's constructor; execute is expected to report back through the
                        // handler with a what 0 message.
                        mAsmService.execute(
                                getAsmUafService(
                                        mAsmUafOperationProcessor
                                ).getApplicationContext(),
                                getUafRequestString(
                                        mAsmUafOperationProcessor
                                ),
                                getServiceHandler(
                                        mAsmUafOperationProcessor
                                ), getCallingPackage(
                                        mAsmUafOperationProcessor
                                )
                        );

                    } catch (IllegalArgumentException e) {

                        // Logs IllegalArgumentException with its stack trace; the later catches
                        // only log a short tag before sending the error.
                        AsmLog.i(TAG, "[1][E0]");
                        AsmLog.i(TAG, AsmLog.getStackTraceString(e));
                        sendErrorFor(mAsmUafOperationProcessor);

                    } catch (Exception e) {

                        AsmLog.e(TAG, "execute failed");
                        sendErrorFor(mAsmUafOperationProcessor);

                    } catch (NoClassDefFoundError e) {

                        AsmLog.e(TAG, "NCDFE");
                        sendErrorFor(mAsmUafOperationProcessor);
                    }
                }
            };
            // Returns at once; the outcome arrives later as a message on the service handler.
            executorService.execute(target);
        }

        /**
         * Runs after process() has bound with BIND_AUTO_CREATE.
         */
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {

            AsmLog.v(TAG, "Enter onServiceConnected(" + name + ", " + service + ")");

            // The cast requires a local AsmService.AsmServiceBinder in this process; any other
            // binder type throws ClassCastException here.
            mAsmService = ((AsmService.AsmServiceBinder) service).getService();

            // A null service from the binder is reported to the caller as a failure instead of
            // running the request.
            if (mAsmService != null) {
                runService();

            } else {
                CSLog.e(TAG, "AsmService is null");
                sendErrorFor(mAsmUafOperationProcessor);
            }
        }

        /**
         * Called when the service process goes away while bound.
         */
        @Override
        public void onServiceDisconnected(final ComponentName name) {

            AsmLog.w(TAG, "AsmService Disconnected");

            // Drops the reference so runService no longer sees a service that has gone away.
            mAsmService = null;
            sendErrorFor(mAsmUafOperationProcessor);
        }
    }

    private static final String TAG = "AsmUafOperationProcessor";

    /**
     * Extra key used both to read the request from the command Intent and to write the response
     * Intent.
     */
    private static final String MESSAGE = "message";

    /**
     * Context used to start, bind and unbind AsmService and to look up the calling package.
     */
    private final AsmUafService mAsmUafService;

    /**
     * Fixed at construction from the binder calling UID.
     */
    private final String mCallingPackageName;

    /**
     * Raw request taken from the command Intent's "message" extra; null if that extra is absent,
     * which process() rejects.
     */
    private final String mUafRequestString;
    /**
     * Receives exactly one onResult per call to sendResult.
     */
    private final UafResponseListener mUafResponseListener;
    /**
     * Bound to the main looper so that results and errors from any thread are handled there one at
     * a time.
     */
    private final Handler mServiceHandler;
    /**
     * Stays null until process() has started the service; sendResult unbinds whatever value it
     * holds then.
     */
    private ServiceConnection mAsmServiceConnection;

    /**
     * Must be built while still inside the incoming binder call, because getCallingPackageName
     * reads Binder.getCallingUid.
     */
    public AsmUafOperationProcessor(final AsmUafService asmUafService,
            final Intent commandIntent,
            final UafResponseListener uafResponseListener) {

        super();

        AsmLog.v(TAG, "AsmUafOperationProcessor(" + hashCode() + ") is created");

        this.mAsmUafService = asmUafService;
        // Created before the other fields so that sendErrorMessage can be used from process()
        // onward.
        this.mServiceHandler = new ServiceHandler(this, asmUafService.getMainLooper());
        // Depends on mAsmUafService, which is assigned on the line above.
        this.mCallingPackageName = getCallingPackageName();
        this.mUafRequestString = commandIntent.getStringExtra(MESSAGE);
        this.mUafResponseListener = uafResponseListener;
    }

    /**
     * A call from this same process resolves to the service's own package name; any other caller
     * is looked up through PackageManager by UID. When the legacy caller id feature is on, the
     * fixed framework package name is returned in place of either.
     */
    private String getCallingPackageName() {

        final String packageName;
        final int callingUid = Binder.getCallingUid();

        if (Process.myUid() == callingUid) {
            packageName = mAsmUafService.getPackageName();
        } else {
            packageName = mAsmUafService.getPackageManager().getNameForUid(callingUid);
        }

        return Feature.isSupportLegacyCallerId() ? "com.samsung.android.authfw" : packageName;
    }

    private void sendErrorMessage() {

        final Message msg = mServiceHandler.obtainMessage();
        // what 1 is not the success code 0, so handleMessage passes null to sendResult.
        msg.what = 1;

        mServiceHandler.sendMessage(msg);
    }

    /**
     * Runs on the main looper through ServiceHandler, for success and failure alike.
     */
    private void sendResult(String resultMessage) {

        if (resultMessage == null) {
            AsmLog.i(TAG, "[1][2][1]");

            // Failure fallback: a serialized AsmResponse whose status code is 1, so the caller
            // still gets valid JSON.
            resultMessage = AsmResponse.newBuilder((short) 1).build().toJson();
        }

        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // that case is caught and logged so the response is still delivered.
            mAsmUafService.unbindService(mAsmServiceConnection);

        } catch (final IllegalArgumentException e) {

            AsmLog.e(TAG, "Unbind Service - " + e.getMessage());
            e.printStackTrace();
        }

        AsmLog.d(TAG, "Returning AsmResponse : " + resultMessage);

        // The response goes back in a new Intent under the same "message" key the request used.
        final Intent outInt = new Intent();
        outInt.putExtra(MESSAGE, resultMessage);

        try {
            // A RemoteException, for example because the caller's process has died, is only
            // logged.
            mUafResponseListener.onResult(outInt);
        } catch (final RemoteException e) {
            AsmLog.w(TAG, "Send Response Fail");
        }
    }

    /**
     * Sets up the asynchronous operation and returns; the answer reaches the listener later
     * through the service handler.
     */
    public void process() throws RemoteException {

        AsmLog.i(TAG, "[1][1]");

        try {
            // A failed check throws, is logged, and makes process return without starting
            // AsmService.
            android.support.v4.media.session.Checks.checkArgument("mUafRequestString is null", mUafRequestString != null);
            android.support.v4.media.session.Checks.checkArgument("mUafResponseListener is null", mUafResponseListener != null);
        } catch (final Exception e) {
            AsmLog.e(TAG, "Exception : " + e.getMessage());
            return;
        }

        AsmLog.d(TAG, "Getting inAsmRequest : " + mUafRequestString);

        final Intent in = new Intent(mAsmUafService, AsmService.class);

        try {
            // startService returns null when the service cannot be found; only a non-null result
            // leads on to binding.
            if (mAsmUafService.startService(in) != null) {

                // Created only on this path, so mAsmServiceConnection stays null when startService
                // fails.
                mAsmServiceConnection = new AsmServiceConnection(this);

                // A false return means no connection will be made, so an error is posted at once.
                if (!mAsmUafService.bindService(in, mAsmServiceConnection, Context.BIND_AUTO_CREATE)) {
                    AsmLog.e(TAG, "Failed to bindService");
                    sendErrorMessage();
                }

            } else {
                AsmLog.e(TAG, "Failed to StartService");
                sendErrorMessage();
            }

        } catch (SecurityException e) {
            // Refusal to start or bind is reported to the listener as a failure response.
            AsmLog.e(TAG, "SecurityException occurred");
            sendErrorMessage();
        }
    }

    /**
     * These static helpers let the nested classes reach this instance's fields and send methods
     * through a passed-in processor.
     */
    private static AsmUafService getAsmUafService(
            final AsmUafOperationProcessor asmUafOperationProcessor) {

        return asmUafOperationProcessor.mAsmUafService;
    }

    private static String getCallingPackage(
            final AsmUafOperationProcessor asmUafOperationProcessor) {

        return asmUafOperationProcessor.mCallingPackageName;
    }

    private static Handler getServiceHandler(
            final AsmUafOperationProcessor asmUafOperationProcessor) {

        return asmUafOperationProcessor.mServiceHandler;
    }

    private static String getUafRequestString(
            final AsmUafOperationProcessor asmUafOperationProcessor) {

        return asmUafOperationProcessor.mUafRequestString;
    }

    private static void sendErrorFor(final AsmUafOperationProcessor asmUafOperationProcessor) {

        asmUafOperationProcessor.sendErrorMessage();
    }

    private static void sendResultFor(final AsmUafOperationProcessor asmUafOperationProcessor,
            final String resultMessage) {

        asmUafOperationProcessor.sendResult(resultMessage);
    }
}
