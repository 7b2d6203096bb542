/*
 * Callback pair that reports either a result string or an int error code.
 */
package com.samsung.android.authfw.common.net;

public interface NetworkOperationResponseListenerV2 {
    void onResult(String result);
    void onError(int error);
}
