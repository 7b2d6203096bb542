package com.samsung.android.authfw.common.net;

/**
 * Defines common callback methods for network operation.
 */

public interface NetworkOperationResponseListener {
    /**
     * Called when the operation completes with a result.
     *
     * @param fidoResponse the result of the operation.
     */
    void onResult(String fidoResponse);

    /**
     * Called when the operation fails.
     */
    void onError(int error);
}
