/*
 * Base class for certificate operations. It holds a request code and a listener, runs the
 * subclass's run on a background thread through execute, and reports results through the listener.
 * The two sendResult forms differ in their extra data. The plain form sends null. The other wraps
 * the string in AdditionalResult JSON, as a subject DN for result 0 or as an error message for
 * result 64.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.samsung.android.authfw.pass.logger.PSLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Operation implements Runnable {
    protected static final String TAG = "Operation";
    private final ICertificateListener mPassListener;
    private final int mRequestCode;

    public Operation(int requestCode, ICertificateListener certificateListener) {
        mRequestCode = requestCode;
        mPassListener = certificateListener;
    }

    public abstract int getOpCode();
    public abstract String getTag();

    /**
     * Each call creates a new single-thread executor and returns at once. run and the listener
     * callback then happen on that executor's thread.
     */
    public synchronized void execute() {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(this);
    }

    public void showError(String errMsg, int errCode) {
        PSLog.e(getTag(), errMsg);
        sendResult(errCode);
    }

    public void sendResult(int res) {
        PSLog.v(getTag(), "sendResult");
        // With no listener, the result is logged and dropped.
        if (mPassListener == null) {
            PSLog.e(getTag(), "listener is null");
            return;
        }

        mPassListener.onFinished(mRequestCode, res, null);
    }

    public void sendResult(int res, String additionalData) {
        PSLog.v(getTag(), "sendResult with additionalData");
        if (mPassListener == null) {
            PSLog.e(getTag(), "listener is null");
            return;
        }
        AdditionalResult additionalResult;

        if (res == 0) {
            additionalResult = AdditionalResult.newBuilder().setSubjectDn(additionalData).build();
        } else if (res == 64) {
            additionalResult = AdditionalResult.newBuilder().setErrorMessage(additionalData).build();
        } else {
            // Any other result code sends null extra data. For example, 69 reaches the listener
            // with null even when a string was given.
            additionalResult = null;
        }

        String additionalResultJson = (additionalResult != null) ? additionalResult.toJson() : null;
        mPassListener.onFinished(mRequestCode, res, additionalResultJson);
    }
}
