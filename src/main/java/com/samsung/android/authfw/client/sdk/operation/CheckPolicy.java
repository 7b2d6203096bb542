/*
 * Wraps a UAF message as a CHECK_POLICY operation tied to an activity; AbstractOperation does the
 * work, and only the log tag is added here.
 */
package com.samsung.android.authfw.client.sdk.operation;

import android.app.Activity;

import com.sec.android.fido.uaf.message.protocol.UafMessage;

class CheckPolicy extends AbstractOperation {
    private static final String TAG = CheckPolicy.class.getSimpleName();

    CheckPolicy(Activity activity, UafMessage message) {
        super(activity, "CHECK_POLICY", message);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
