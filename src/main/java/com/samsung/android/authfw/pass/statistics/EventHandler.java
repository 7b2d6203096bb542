/*
 * Runs messages on a background looper by looking up a callback for each message code. A caller
 * builds a map from code to Consumer and passes it with a looper to create(), then posts messages.
 * handleMessage runs the matching consumer on that looper's thread.
 */
package com.samsung.android.authfw.pass.statistics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public class EventHandler extends Handler {

    private static final String TAG = EventHandler.class.getSimpleName();
    private final Map<Integer, Consumer<Message>> operationMap;

    private EventHandler(Looper looper, Map<Integer, Consumer<Message>> operationMap) {
        super(looper);
        // Throws IllegalArgumentException if given the main looper, so the mapped consumers only
        // run off the main thread.
        Preconditions.checkArgument(looper != Looper.getMainLooper(), "main looper is not allowed");
        this.operationMap = operationMap;
    }

    public static EventHandler create(Looper looper, Map<Integer, Consumer<Message>> operationMap) {
        return new EventHandler(looper, operationMap);
    }

    @Override
    public void handleMessage(Message msg) {
        PSLog.v(TAG, "handleMessage : " + msg.what);
        try {
            // An unmapped code is turned into an exception, so it takes the same logged path as a
            // consumer that fails.
            if (!operationMap.containsKey(msg.what)) {
                throw new UnsupportedOperationException();
            }
            Objects.requireNonNull(operationMap.get(msg.what)).accept(msg);
        } catch (RuntimeException e) {
            PSLog.w(TAG, "handleMessage failed: " + msg.what + ", " + e.getMessage());
        }
    }
}
