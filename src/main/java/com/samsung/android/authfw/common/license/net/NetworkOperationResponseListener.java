/*
 * Callback for license requests: an integer error code or the raw body.
 */
package com.samsung.android.authfw.common.license.net;

public interface NetworkOperationResponseListener {

    void onError(int errorCode);

    void onResult(String response);
}
