/*
 * Carries a response code and a UAF message as a UAF_OPERATION_COMPLETION_STATUS operation, built
 * from either an activity or a plain context, and runs it through startActivity.
 */
package com.samsung.android.authfw.client.sdk.operation;

import android.app.Activity;
import android.content.Context;

import com.sec.android.fido.uaf.message.protocol.UafMessage;

class NotifyUafResult extends AbstractOperation {
    private static final String TAG = NotifyUafResult.class.getSimpleName();

    NotifyUafResult(Activity activity, int responseCode, UafMessage message) {
        super(activity, "UAF_OPERATION_COMPLETION_STATUS", message, responseCode);
    }

    /**
     * Same operation name and arguments as the activity constructor, for callers that hold only a
     * Context.
     */
    NotifyUafResult(Context context, int responseCode, UafMessage message) {
        super(context, "UAF_OPERATION_COMPLETION_STATUS", message, responseCode);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean execute() {
        return startActivity();
    }
}
