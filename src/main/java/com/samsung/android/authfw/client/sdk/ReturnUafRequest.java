package com.samsung.android.authfw.client.sdk;

/**
 * The SDK's view of a server's ReturnUAFRequest (transport.ReturnUafRequest) handed to the UAF
 * client. A request that did not parse holds no message; its getters then throw
 * NullPointerException.
 */
public class ReturnUafRequest {
    private final com.sec.android.fido.uaf.message.transport.ReturnUafRequest mReturnUafRequest;

    public ReturnUafRequest(com.sec.android.fido.uaf.message.transport.ReturnUafRequest returnUafRequest) {
        mReturnUafRequest = returnUafRequest;
    }

    public int getStatusCode() {
        return mReturnUafRequest.getStatusCode();
    }

    public String getUafRequest() {
        return mReturnUafRequest.getUafRequest();
    }

    public String getOperation() {
        return mReturnUafRequest.getOperation();
    }

    @Override
    public String toString() {
        return String.valueOf(mReturnUafRequest);
    }
}
