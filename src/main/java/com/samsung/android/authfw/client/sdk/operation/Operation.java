package com.samsung.android.authfw.client.sdk.operation;

/**
 * A UAF client request built by {@link Operations}: set up with the setters, then sent with
 * execute().
 */
public interface Operation {
    /**
     * Sends the request to the UAF client; false when it could not be sent.
     */
    boolean execute();

    Operation setOrigin(String origin);

    Operation setRequestCode(int requestCode);
}
