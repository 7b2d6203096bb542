/*
 * Runs face enrollment and identification by launching a helper activity, once a lazily obtained
 * face manager confirms support and enrollment. Each public method except cancelIdentify first
 * calls initialize. On a thread with a looper, initialize gets the manager directly; otherwise it
 * posts that work to the main thread and polls until it lands or two seconds pass, so in that case
 * the manager field and flag are written on one thread and read on another. Outcomes arrive
 * through the handler registered with AsmManager; the int result only says started (0), failed (1)
 * or face unsupported (4).
 */
package com.samsung.android.authfw.asm.authenticator.op.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorDeviceOperation;
import com.samsung.android.authfw.asm.authenticator.ui.FaceHelperActivity;
import com.samsung.android.authfw.asm.config.Feature;
import com.samsung.android.authfw.common.AsmLog;
import com.samsung.android.bio.face.SemBioFaceManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FaceDeviceOperation implements AuthenticatorDeviceOperation {
    private static final String TAG = FaceDeviceOperation.class.getSimpleName();

    private Context mContext;
    private SemBioFaceManager mSemBioFaceManager;
    private boolean mIsInitialized;

    /**
     * Monitor for the timed waits in waitForFaceManager; the checks on the shared fields are made
     * while holding it.
     */
    private static final Object sWaitLock = new Object();
    private static final int MAX_TIME_TO_WAIT_FOR_SDK_STARTUP_MS = 2 * 1000;

    public FaceDeviceOperation(Context context) {
        mContext = context;
    }

    /**
     * Sets mIsInitialized only after getInstance returns. A NoSuchMethodError leaves it false, so
     * the next call through initialize tries again.
     */
    private boolean doInitialize() {
        boolean result = true;
        AsmLog.d(TAG, "doInitialize");
        try {
            mSemBioFaceManager = SemBioFaceManager.getInstance(mContext);
        } catch (NoSuchMethodError e) {
            AsmLog.w(TAG, "Not support face");
            return false;
        }
        mIsInitialized = true;
        return result;
    }

    /**
     * Once initialized, returns true without further work. Without a looper, the return value of
     * the posted doInitialize is dropped and only the polled fields count. A device without face
     * support therefore costs about two seconds of waiting on every call from such a thread.
     */
    private boolean initialize() {
        boolean result = true;
        AsmLog.d(TAG, "initialize");

        if (!mIsInitialized) {
            // Without a looper in this thread, acquire SemBioFaceManager on the main thread and wait for it.
            if (Looper.myLooper() == null) {
                AsmLog.v(TAG, "Looper is NOT available in the current thread");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        doInitialize();
                    }
                });
                result = waitForFaceManager();
            } else {
                AsmLog.v(TAG, "Looper is available in the current thread");
                result = doInitialize();
            }
        }
        return result;
    }

    /**
     * Polls in timed waits of 100 ms, giving about 20 rechecks before the 2000 ms deadline; an
     * interrupt simply leads to the next check.
     */
    private boolean waitForFaceManager() {
        long giveUpAt = SystemClock.elapsedRealtime() + MAX_TIME_TO_WAIT_FOR_SDK_STARTUP_MS;

        while (true) {
            synchronized (sWaitLock) {
                if (mSemBioFaceManager != null && mIsInitialized) {
                    return true;
                } else if (SystemClock.elapsedRealtime() < giveUpAt) {
                    try {
                        AsmLog.v(TAG, "try to timed wait");
                        sWaitLock.wait(100);
                    } catch (InterruptedException e) {
                        // keep polling until the deadline
                    }
                } else {
                    AsmLog.e(TAG, "waitForFaceManager : timeout");
                    return false;
                }
            }
        }
    }

    /**
     * Initialization must succeed before the static feature flag is consulted, so a missing face
     * manager reports false even where the flag is set.
     */
    @Override
    public boolean isFeatureEnabled(Context context) {
        boolean result = true;

        if (!initialize()) {
            return false;
        }

        result = Feature.isSupportFace();
        return result;
    }

    @Override
    public boolean isEnrolled(Context context) {
        AsmLog.d(TAG, "isEnrolled");
        boolean result = true;

        if (!initialize()) {
            return false;
        }

        result = mSemBioFaceManager.hasEnrolledFaces();
        return result;
    }

    /**
     * Returns 1 both when initialization fails and when a face is already enrolled, so callers
     * cannot tell these apart; 4 means the feature flag is off, and 0 means the activity was
     * started with opcode 9.
     */
    @Override
    public int enroll(Context context, Handler handler) {
        AsmLog.d(TAG, "enroll");
        int result;
        if (initialize()) {
            if (Feature.isSupportFace()) {
                if (mSemBioFaceManager.hasEnrolledFaces()) {
                    AsmLog.v(TAG, "Face was already enrolled");
                    result = 1;
                } else {
                    // Register ActivityResult Handler
                    AsmManager.getInstance().registerAcitivityResultHandler(handler);
                    Intent intent = new Intent(context, FaceHelperActivity.class);
                    intent.putExtra("OPCODE", (short) 9);
                    intent.putExtra("hashcode", handler.hashCode());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // flag set for task related activity.
                    context.startActivity(intent);
                    result = 0;
                }
            } else {
                AsmLog.v(TAG, "Face Feature is not enabled.");
                result = 4;
            }
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * The third argument is packed into the request after 76 bytes of header and name, so it must
     * be non-null and at most 32 bytes to fit the fixed 108-byte buffer. A null handler is logged
     * at once but still passes through the checks before 1 is returned.
     */
    @Override
    public int identify(Context context, Handler handler, byte[] aaid) {
        AsmLog.d(TAG, "identify");

        int result = 1;

        if (handler == null) {
            AsmLog.d(TAG, "handler is null");
        }

        if (!initialize()) {
            AsmLog.e(TAG, "not initialized");
            result = 1;
        } else if (!Feature.isSupportFace()) {
            AsmLog.v(TAG, "Face Feature is not enabled.");
            result = 4;
        } else if (!mSemBioFaceManager.hasEnrolledFaces()) {
            AsmLog.v(TAG, "There are no enrolled faces.");
            result = 1;
        } else if (handler == null) {
            result = 1;
        } else {

            byte[] authSvrInfo = "authnr".getBytes();
            byte[] appName = new byte[64];
            System.arraycopy(authSvrInfo, 0, appName, 0, authSvrInfo.length); // copy name into the 64-byte name field

            byte[] request = new byte[108];
            ByteBuffer buf = ByteBuffer.wrap(request);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            // Little-endian layout: 21249 at 0, a length at 2, 21250 at 4, the name length 64 at
            // 6, the name at 8, a short 1 at 72, the argument length at 74, and the argument from
            // 76. With a 32-byte argument the length is 2 + 2 + 64 + 2 + 2 + 32 = 104, which is
            // the 108 bytes minus the first four.
            buf.putShort(0, (short) 21249);
            buf.putShort(2, (short) (2 + 2 + appName.length + 2 + 2 + aaid.length));
            buf.putShort(4, (short) 21250);
            buf.putShort(6, (short) appName.length);
            System.arraycopy(appName, 0, request, 8, appName.length);
            buf.putShort(8 + appName.length, (short) 1);
            buf.putShort(8 + appName.length + 2, (short) aaid.length);
            System.arraycopy(aaid, 0, request, 8 + appName.length + 4, aaid.length);

            AsmManager.getInstance().registerAcitivityResultHandler(handler);
            Intent intent = new Intent(context, FaceHelperActivity.class);
            intent.putExtra("OPCODE", (short) 10);
            intent.putExtra("hashcode", handler.hashCode());
            intent.putExtra("REQUEST", request);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // flag set for task related activity.
            context.startActivity(intent);
            result = 0;
        }

        return result;
    }

    /**
     * Launches the helper with opcode 11 without initializing or checking whether an identify is
     * in progress, and always returns 0.
     */
    @Override
    public int cancelIdentify(Context context) {
        AsmLog.d(TAG, "cancel identify");
        Intent intent = new Intent(context, FaceHelperActivity.class);
        intent.putExtra("OPCODE", (short) 11);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // flag set for task related activity.
        context.startActivity(intent);

        return 0;
    }
}
