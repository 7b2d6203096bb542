/*
 * Posts an autofill statistics body as given to "/stats/v1/auth/history" with method code 1. The
 * headers are the common ones plus a fixed app id, the app's version name and its certificate
 * hash.
 */
package com.samsung.android.authfw.pass.net.samsungpass;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.permission.PackageVerifier;

import java.util.Collections;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link NetworkOperation} wrapper for Post autofill statistics.
 */
class PostAutoFillStatisticsOperation extends SamsungPassNetworkOperation {
	private final String TAG = PostAutoFillStatisticsOperation.class.getSimpleName();

	private static final String API_RESOURCE = "/stats/v1/auth/history";

	private static final String SPASS_APP_ID = "YOUR_SPASS_APP_ID";

	private final String mBody;

	/**
	 * Creates PostAutoFillStatisticsOperation instance.
	 *
	 * @param body
	 *         - PostAutoFillStatistics request body.
	 * @param listener
	 *         - response listener
	 */
	public PostAutoFillStatisticsOperation(String body,
	                                       NetworkOperationResponseListener listener) {
		super(listener);

		// Stored without a null or empty check.
		mBody = body;
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	public Map<String, String> getHeaders() {
		// Copied from the common headers, so the three puts override same-named keys; the result
		// is read-only.
		HashMap<String, String> headers = new HashMap<>(getCommonHeaders());
		headers.put("x-spass-appId", SPASS_APP_ID);
		headers.put("x-spass-appVer", PassInjection.getVersionName());
		headers.put("x-spass-appCertHash",
		            PackageVerifier.getAppCertificationHash(PassInjection.getAppContext().getPackageName()));
		return Collections.unmodifiableMap(headers);
	}

	@Override
	public String getUri(Map<String, String> params) {
		// The query params come from the map passed in, since this class does not override
		// getParams; the '?' is appended regardless.
		return getCommonUri() + API_RESOURCE + "?" + NetworkStringUtil.encodeParameters(params, "UTF-8").trim();
	}

	@Override
	public String getBody() {
		return mBody;
	}
}
