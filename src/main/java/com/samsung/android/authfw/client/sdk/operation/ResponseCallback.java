package com.samsung.android.authfw.client.sdk.operation;

import android.content.Intent;

/**
 * Receives the UAF client's answer to a request, with the request code it was sent under.
 */
public interface ResponseCallback {

    void onReceived(Intent result, int requestCode);
}
