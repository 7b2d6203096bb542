/*
 * Packages a UAF message and its channel bindings as a UAF_OPERATION for AbstractOperation to run.
 * Only the context constructor takes a response callback.
 */
package com.samsung.android.authfw.client.sdk.operation;

import android.app.Activity;
import android.content.Context;

import com.sec.android.fido.uaf.message.protocol.UafMessage;

class ProcessUafOperation extends AbstractOperation {
    private static final String TAG = ProcessUafOperation.class.getSimpleName();

    ProcessUafOperation(Activity activity, UafMessage message, String channelBindings) {
        super(activity, "UAF_OPERATION", message, channelBindings);
    }

    ProcessUafOperation(Context context, UafMessage message, String channelBindings, ResponseCallback cb) {
        super(context, "UAF_OPERATION", message, channelBindings);
        // Java requires the base constructor to run first, so the callback can only be set after
        // it; cb is passed on without a null check here.
        setResponseCallback(cb);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
