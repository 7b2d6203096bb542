/*
 * Base for access-control operations that process their events on a dedicated background
 * HandlerThread. The constructor starts that thread, asks the subclass for a Handler bound to its
 * looper through createHandler, and then calls setOperationTimeout. Both overrides therefore run
 * before the subclass constructor body and its field initializers. The int constants form the
 * OperationErrorCode set.
 */
package com.samsung.android.authfw.common.onpremise.acl;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

abstract class OnPremiseAccessControlOperation implements AccessControlOperation {

    static final int NO_ERROR = 0;
    static final int ERROR_UNKNOWN = 1;
    static final int ERROR_NETWORK_CERT = 2;
    static final int ERROR_NETWORK_ACL = 4;
    static final int ERROR_TA_UNKNOWN = 5;
    static final int ERROR_TA_ACCESS_DENIED = 6;
    static final int ERROR_ACL_ACCESS_DENIED = 7;

    private final Context mContext;
    private final Handler mEventHandler;
    private final HandlerThread mEventHandlerThread;

    public OnPremiseAccessControlOperation(Context context) {
        mContext = context;

        mEventHandlerThread = new HandlerThread("TicketHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        mEventHandlerThread.start();

        mEventHandler = createHandler(mEventHandlerThread.getLooper());

        // Called last, so a subclass can already use getEventHandler when it schedules its
        // timeout.
        setOperationTimeout();
    }

    abstract public Handler createHandler(Looper looper);

    public final Context getContext() {
        return mContext;
    }

    public final Handler getEventHandler() {
        return mEventHandler;
    }

    public final HandlerThread getEventHandlerThread() {
        return mEventHandlerThread;
    }

    abstract public String getTag();

    abstract public void setOperationTimeout();

    @IntDef({NO_ERROR, ERROR_UNKNOWN, ERROR_NETWORK_CERT, ERROR_NETWORK_ACL,
            ERROR_TA_UNKNOWN, ERROR_TA_ACCESS_DENIED, ERROR_ACL_ACCESS_DENIED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationErrorCode {
    }
}
