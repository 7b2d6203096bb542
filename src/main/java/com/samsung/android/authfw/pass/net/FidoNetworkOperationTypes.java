/*
 * Maps each FIDO operation to the resource path that FidoNetworkOperation appends to the common
 * base URI.
 */
package com.samsung.android.authfw.pass.net;

public enum FidoNetworkOperationTypes {
    REQUEST("/p/v2/auth/uaf/request"),
    RESPONSE("/p/v2/auth/uaf/response");

    private final String uri;

    FidoNetworkOperationTypes(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
