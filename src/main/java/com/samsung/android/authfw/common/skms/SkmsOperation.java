/*
 * Runs TSM operations on the eSE through a bound SKMS agent service, as a process-wide singleton.
 * executeTsmOperation first passes an eligibility check and fetches the SE identifier, each sent
 * through execute and cached in static fields on success, then sends the TSM command itself.
 * execute gets the agent from getServiceInstance and submits either synchronously or with the stub
 * callback, which forwards jobFinished to the caller's Callback and then releases the latch
 * execute waits on.
 */
package com.samsung.android.authfw.common.skms;

import android.os.SystemClock;
import android.util.Log;

import com.google.common.base.Strings;

import com.quavotix.android.agent.AgentProxy;
import com.quavotix.android.agent.CallbackStub;
import com.quavotix.android.agent.SKMSData;
import com.quavotix.android.agent.SkmsAgent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SkmsOperation {

    private static final String TAG = SkmsOperation.class.getSimpleName();

    private static SkmsOperation sInstance = null;
    /**
     * Seconds execute waits for jobFinished after a callback submission before giving up and
     * returning null.
     */
    private static final int TIMEOUT = 10;
    private com.quavotix.android.agent.Callback mSkmsCallback = null;
    /**
     * Set by execute before submitting and cleared by releaseLatch, so a late or repeated
     * jobFinished counts nothing down.
     */
    private CountDownLatch callbackLatch = null;
    private static final Object mWaitLock = new Object();
    private SkmsServiceConnection mSkmsServiceConnection = new SkmsServiceConnection();
    /**
     * sEligibility stays true once a check succeeds, and sCplc keeps the first non-empty
     * identifier, so later operations skip those agent round trips.
     */
    private static boolean sEligibility = false;
    private static String sCplc = null;
    /**
     * Set only when a caller passes a callback and kept afterwards, so jobFinished forwards to
     * whichever was set last.
     */
    private Callback mOperationCallback = null;

    /**
     * Count of leading identifier characters sent as the description field; the identifier must be
     * at least this long or substring throws.
     */
    private static final int FCID_LENGTH = 36;

    public static synchronized SkmsOperation getInstance() {
        if (sInstance == null) {
            sInstance = new SkmsOperation();
        }
        return sInstance;
    }

    private SkmsOperation() {
        mSkmsCallback = new CallbackStub() {
            {
                this.attachInterface(this, "com.quavotix.android.agent.ICallback");
            }

            @Override
            public void jobFinished(int i, String s, String e, String v) {
                if (mOperationCallback != null) {
                    mOperationCallback.operationFinished(i, s, e, v);
                }
                // Releasing after forwarding means execute returns only after the caller's
                // callback has run.
                releaseLatch();
            }
        };
    }

    private boolean eligibilityCheck() {
        Log.d(TAG, "eligibility check");

        // Only success is cached, so a failed check is retried on the next call.
        if (sEligibility == true) {
            return true;
        }

        SKMSData skmsData = new SKMSData();

        skmsData.type = SkmsCommand.ELIGIBILITY_CHECK.getValue();

        String eligibilityResult = execute(skmsData, false);

        if (!Strings.isNullOrEmpty(eligibilityResult)) {
            // Only the exact SUCCEED code counts; any other known or unknown code is treated as
            // ineligible.
            if (SkmsErrorCode.SUCCEED == SkmsErrorCode.toCommand(eligibilityResult)) {
                sEligibility = true;
                return true;
            } else {
                Log.e(TAG, "eligibility fail" + SkmsErrorCode.toCommand(eligibilityResult));
                sEligibility = false;
                return false;
            }
        } else {
            Log.e(TAG, "eligibilityCheck fail");
            sEligibility = false;
            return false;
        }
    }

    private String execute(SKMSData skmsData, boolean isNeedCallback) {

        Log.d(TAG, "execute. serviceId:" + skmsData.label);

        String scpRet = null;

        SkmsAgent expSkpm = getServiceInstance();
        if (expSkpm == null) {
            Log.e(TAG, "skpm service initialize fail");
        } else {
            try {
                Log.d(TAG, "skmsData.mCmd:0x" + Integer.toHexString(skmsData.type) + " "
                        + "(" + SkmsCommand.toCommand(skmsData.type) + ")");
                Log.d(TAG, "skmsData.mServiceId:" + skmsData.label);
                Log.d(TAG, "skmsData.mFCId:" + skmsData.description);
                Log.d(TAG, "isNeedCallback:" + isNeedCallback);

                if (isNeedCallback == false) {
                    Log.d(TAG,"=== jobExecutorManager");
                    scpRet = ((AgentProxy) expSkpm).submitData(skmsData);
                } else {
                    Log.d(TAG,"=== jobExecutorManagerCb");

                    // The latch is published before submitting, so a jobFinished that arrives
                    // before await still counts it down.
                    CountDownLatch latch = new CountDownLatch(1);
                    callbackLatch = latch;
                    if (((AgentProxy) expSkpm).submitWithCallback(skmsData, mSkmsCallback)) {
                        // An accepted submission reports SUCCEED here; the job's own result
                        // reaches the caller only through the Callback.
                        scpRet = SkmsErrorCode.SUCCEED.getValue();
                    } else {
                        return null;
                    }

                    // On timeout this returns null, which executeTsmOperation turns into
                    // SKMS_ERROR even though the job may still finish later.
                    if (!latch.await(TIMEOUT, TimeUnit.SECONDS)) {
                        Log.e(TAG, "skpm process fail.");
                        return null;
                    }
                }
                Log.d(TAG, "skms result: " + scpRet);

            } catch (Exception e) {
                Log.d(TAG, "something happened when checking CPLC");
                Log.e(TAG, "exception : " + e);
                return null;
            }
        }
        return scpRet;
    }

    private String getCPLC() {
        Log.d(TAG, "getCPLC");

        if (!Strings.isNullOrEmpty(sCplc)) {
            return sCplc;
        }

        SKMSData skmsData = new SKMSData();

        skmsData.type = SkmsCommand.GET_SE_IDENTIFIER.getValue();

        String cplcResult = execute(skmsData, false);

        if (!Strings.isNullOrEmpty(cplcResult)) {
            sCplc = cplcResult;
            return cplcResult;
        } else {
            Log.e(TAG, "getCplc fail");
        }
        return null;
    }

    /**
     * Synchronized to serialize binding and waiting across callers; returns a connected agent at
     * once, otherwise binds, waits, and may still return null once the wait runs out.
     */
    private synchronized SkmsAgent getServiceInstance() {
        SkmsAgent skpm = mSkmsServiceConnection.getSkmsAgent();

        if (skpm != null) {
            return skpm;
        }

        mSkmsServiceConnection.bindService();

        waitForService();

        return mSkmsServiceConnection.getSkmsAgent();
    }

    private void releaseLatch() {
        if (callbackLatch != null) {
            callbackLatch.countDown();
            callbackLatch = null;
        }
    }

    /**
     * Rechecks under mWaitLock at least every 100 ms until an agent appears or 3.5 seconds of
     * elapsed realtime pass; interruptions are ignored and the loop simply rechecks.
     */
    private void waitForService() {
        //try waiting for 3.5 secs
        long deadline = SystemClock.elapsedRealtime() + 3500;
        while (true) {
            synchronized (mWaitLock) {
                if (mSkmsServiceConnection.getSkmsAgent() != null) {
                    return; //success
                }
                if (SystemClock.elapsedRealtime() >= deadline) {
                    Log.e(TAG, "waitForService : timeout");
                    return;
                }
                try {
                    Log.v(TAG, "try to timed wait");
                    mWaitLock.wait(100);
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
    }

    /**
     * Returns null when the eSE is ineligible or no identifier is available, and SKMS_ERROR when
     * execute yields nothing. Otherwise it returns the constant for the result string, which is
     * null for an unknown string, or SUCCEED after jobFinished in callback mode.
     */
    public SkmsErrorCode executeTsmOperation(String serviceId, boolean useDa, String[] tag, Callback callback) {
        Log.d(TAG, "executeTsmOperation. serviceId:" + serviceId);

        if (!eligibilityCheck()) {
            Log.e(TAG, "can not use eSE");
            return null;
        }

        String cplc = getCPLC();

        if (Strings.isNullOrEmpty(cplc)) {
            Log.e(TAG, "cplc is null");
            return null;
        }

        Log.v(TAG, "CPLC:" + cplc);

        SKMSData skmsData = new SKMSData();

        if (useDa) {
            skmsData.type = SkmsCommand.SEI_TSM_OPERATION_DA.getValue();
        } else {
            skmsData.type = SkmsCommand.SEI_TSM_OPERATION.getValue();
        }
        if (tag != null) {
            System.arraycopy(tag, 0, skmsData.tags, 0, tag.length);
        }
        skmsData.label = serviceId;
        skmsData.description = cplc.substring(0, FCID_LENGTH);

        boolean needCallback = false;
        // A non-null callback switches execute to the callback path and is kept for jobFinished.
        if (callback != null) {
            needCallback = true;
            mOperationCallback = callback;
        }

        String execResult = execute(skmsData, needCallback);

        if (!Strings.isNullOrEmpty(execResult)) {
            return SkmsErrorCode.toCommand(execResult);
        } else {
            Log.e(TAG, "execute fail");
            return SkmsErrorCode.SKMS_ERROR;
        }
    }

    public interface Callback {
        void operationFinished(int operationId, String serviceId, String errorCode, String errorMsg);
    }
}
