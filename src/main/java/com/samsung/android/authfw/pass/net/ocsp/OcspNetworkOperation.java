/*
 * Sends an OCSP request by reading the method, URI, headers, params, body and content type from
 * the subclass hooks and passing them in one call to a NetworkImpl, with the body encoded as UTF-8
 * bytes. The answer comes back through the inner NetworkOperationResponse, which hands the
 * response data to the listener's onResult or reports onError(255). Subclasses must supply the
 * tag, method, URI and body. Headers and params default to new empty maps, and the content type
 * defaults to JSON in UTF-8.
 */
package com.samsung.android.authfw.pass.net.ocsp;

import android.text.TextUtils;

import com.samsung.android.authfw.common.net.NetworkImpl;
import com.samsung.android.authfw.common.net.NetworkImplResponse;
import com.samsung.android.authfw.common.net.NetworkImplResponseListener;
import com.samsung.android.authfw.common.net.NetworkImpls;
import com.samsung.android.authfw.common.net.NetworkOperation;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.logger.PSLog;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract implementation of {@link NetworkOperation} for OCSP service.
 */
abstract class OcspNetworkOperation implements NetworkOperation {

	private final NetworkOperationResponseListener mNetworkOperationResponseListener;

	/**
	 * Created once for each operation as the instance is built, so PassInjection must already hold
	 * the app context when a subclass constructor runs.
	 */
	private final NetworkImpl mNetworkImpl = NetworkImpls.createOperationImpl(PassInjection.getAppContext(), 0);

	/**
	 * Creates OcspNetworkOperation instance.
	 *
	 * @param listener
	 *         - response listener
	 */
	public OcspNetworkOperation(NetworkOperationResponseListener listener) {
		mNetworkOperationResponseListener = listener;
	}

	abstract public String getTag();

	public String getBodyContentsType() {
		return "application/json" + ";charset=" + "UTF-8";
	}

	public Map<String, String> getHeaders() {
		return new HashMap<>();
	}

	abstract public int getMethod();

	public Map<String, String> getParams() {
		return new HashMap<>();
	}

	abstract public String getUri();

	abstract public String getBody();

	@Override
	public void sendRequest() {
		// Each hook is read at send time. A null body throws NullPointerException here before
		// anything is sent, and each request gets its own response wrapper.
		mNetworkImpl.sendRequest(getMethod(),
		                         getUri(),
		                         getHeaders(),
		                         getParams(),
		                         getBody().getBytes(Charset.forName("UTF-8")),
		                         getBodyContentsType(),
		                         new NetworkOperationResponse(mNetworkOperationResponseListener));
	}

	/**
	 * Implementation of {@link NetworkImplResponseListener} for {@link OcspNetworkOperation}.
	 */
	public class NetworkOperationResponse implements NetworkImplResponseListener {
		private final NetworkOperationResponseListener mNetworkOperationResponseListener;

		/**
		 * Private, so only sendRequest creates it; the inner class also uses the outer getTag()
		 * for logging.
		 */
		private NetworkOperationResponse(NetworkOperationResponseListener listener) {
			mNetworkOperationResponseListener = listener;
		}

		@Override
		public void onResponse(NetworkImplResponse response) {
			PSLog.v(getTag(), response.toString());
			mNetworkOperationResponseListener.onResult(response.getData());
		}

		@Override
		public void onErrorResponse(int netLibStatusCode, NetworkImplResponse response) {
			String data;
			// A null response or empty data skips logging and goes straight to onError(255). The
			// assignment inside the condition keeps the data for the logging below.
			if (response == null || TextUtils.isEmpty((data = response.getData()))) {
				mNetworkOperationResponseListener.onError(255);
				return;
			}

			// With non-empty data the message is logged under this operation's tag and the
			// listener then gets onError(255).
			try {
				String errorMsg = "Network Error - " + data;
				PSLog.e(getTag(), errorMsg);
				mNetworkOperationResponseListener.onError(255);
			} catch (IllegalArgumentException | IllegalStateException e) {
				PSLog.v(getTag(), "Not expected response");
				mNetworkOperationResponseListener.onError(255);
			}
		}
	}
}
