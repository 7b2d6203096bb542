package com.samsung.android.authfw.pass.net.samsungpass;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;

import java.util.Collections;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link NetworkOperation} wrapper for CI Existence.
 */
class GetCiExistenceOperation extends SamsungPassNetworkOperation {
	private final String TAG = GetCiExistenceOperation.class.getSimpleName();

	private static final String API_RESOURCE = "/p/v2/ci/status";

	private final String mAppId;
	private final String mAppVersion;
	private final String mAppCertHash;

	/**
	 * Creates GetCiExistenceOperation instance.
	 *
	 * @param appId
	 *         - value of the {@code "x-spass-appId"} header.
	 * @param appVersion
	 *         - value of the {@code "x-spass-appVer"} header.
	 * @param appCertHash
	 *         - value of the {@code "x-spass-appCertHash"} header.
	 * @param listener
	 *         - response listener
	 */
	public GetCiExistenceOperation(String appId, String appVersion,String appCertHash,
	                               NetworkOperationResponseListener listener) {
		super(listener);

		mAppId = appId;
		mAppVersion = appVersion;
		mAppCertHash = appCertHash;
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public Map<String, String> getHeaders() {
		// Starts from a copy of the common headers. The three x-spass values are put afterwards,
		// so they replace any common header with the same key.
		HashMap<String, String> headers = new HashMap<>(getCommonHeaders());
		headers.put("x-spass-appId", mAppId);
		headers.put("x-spass-appVer", mAppVersion);
		headers.put("x-spass-appCertHash", mAppCertHash);

		return Collections.unmodifiableMap(headers);
	}

	@Override
	public String getUri(Map<String, String> params) {
		// getParams() is not overridden here, so the query holds whatever the base class supplies.
		// The encoded query is trimmed before it is appended after "?".
		return getCommonUri() + API_RESOURCE + "?" + NetworkStringUtil.encodeParameters(params, "UTF-8").trim();
	}

}
