package com.samsung.android.authfw.pass.common.args;

import com.samsung.android.authfw.sdk.pass.message.Message;

/**
 * The pass arguments: messages that travel as JSON between the pass service and its callers.
 */
public interface Arguments extends Message {

    interface Builder<T extends Arguments> extends Message.Builder<T> {
    }
}
