package com.samsung.android.authfw.pass.net.ocsp;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;

/**
 * {@link NetworkOperation} wrapper for OCSP service.
 */
public class OcspNetworkOperations {
	/**
	 * Creates a {@link PostKicaOcsp} instance and sends its request.
	 *
	 * @param uri
	 *         - {@link PostKicaOcsp#getUri()}
	 * @param body
	 *         - {@link PostKicaOcsp#getBody()}
	 * @param listener
	 *         - {@link PostKicaOcsp}'s response listener
	 */
	public static void postKicaOcsp(String uri, String body, NetworkOperationResponseListener listener) {
		// Each call builds and sends a new operation, so nothing is shared between requests and
		// the listener is tied to this one request.
		PostKicaOcsp postKicaOcsp = new PostKicaOcsp(uri, body, listener);
		postKicaOcsp.sendRequest();
	}
}
