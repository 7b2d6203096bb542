package com.samsung.android.authfw.client.sdk;

/**
 * The SDK's view of the server's answer (transport.ServerResponse) to a UAF response.
 */
public class ServerResponse {
    private final com.sec.android.fido.uaf.message.transport.ServerResponse mServerResponse;

    public ServerResponse(com.sec.android.fido.uaf.message.transport.ServerResponse serverResponse) {
        mServerResponse = serverResponse;
    }

    public int getStatusCode() {
        return mServerResponse.getStatusCode();
    }

    public String getPostData() {
        return mServerResponse.getPostData();
    }

    @Override
    public String toString() {
        return String.valueOf(mServerResponse);
    }
}
