package com.samsung.android.authfw.common.net;

/**
 * Defines common network operation.
 */

public interface NetworkOperation {
    /**
     * Sends a request to the target.
     */
    void sendRequest();
}
