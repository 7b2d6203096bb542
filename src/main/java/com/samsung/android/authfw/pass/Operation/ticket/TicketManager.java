/*
 * Process-wide singleton that starts ticket operations. The instance is created lazily by the
 * holder class the first time getInstance runs. executeOperation has TicketOperations build an
 * operation using one shared cached thread pool, then calls start() on it. Being synchronized,
 * creation and start() are serialized across callers.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.pass.PassCallback;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TicketManager {

    private static final String TAG = TicketManager.class.getSimpleName();

    private final ExecutorService mThreadPool;
    private final HashMap<Integer, SessionData> mSessions;

    private TicketManager() {
        // A cached pool creates threads on demand and reuses idle ones, and every operation
        // receives this same pool.
        mThreadPool = Executors.newCachedThreadPool();
        mSessions = new HashMap<>();
    }

    public static TicketManager getInstance() {
        return TicketManagerHolder.INSTANCE;
    }

    /**
     * IllegalArgumentException and UnsupportedOperationException from createOperation propagate to
     * the caller, and in that case nothing is started.
     */
    public synchronized void executeOperation(final Context context, int callingUid, int opCode, PassCallback listener,
            String psra) {
        PSLog.i(TAG, "to");

        TicketOperation op = TicketOperations.createOperation(context, mThreadPool, callingUid, opCode, listener, psra);
        op.start();
    }

    private static class TicketManagerHolder {
        private static final TicketManager INSTANCE = new TicketManager();
        private TicketManagerHolder() {}
    }

}
