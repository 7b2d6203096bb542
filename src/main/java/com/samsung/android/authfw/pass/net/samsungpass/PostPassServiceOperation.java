/*
 * Posts one of fourteen pass or ticket service calls, chosen by OperationType, which supplies both
 * the API path and the method code. The headers add a caller-supplied app id, version and
 * certificate hash to the common ones. The query adds an optional "seid" to the common params, and
 * the body is sent as given. Every type uses method code 1 except TICKET_CERT_FOR_ENCRYPT, which
 * uses 0.
 */
package com.samsung.android.authfw.pass.net.samsungpass;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;

import java.util.Collections;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link NetworkOperation} wrapper for pass service.
 */
class PostPassServiceOperation extends SamsungPassNetworkOperation {
	private final String TAG = PostPassServiceOperation.class.getSimpleName();

	/**
	 * Paths join group, version and action. For example, TICKET_BIND_URI is "/t" + "/v2" +
	 * "/ticket/bind" = "/t/v2/ticket/bind", while the svc, MCI and MBI paths and TRANSACTION_URI
	 * all sit under "/p/v2".
	 */
	private static final String API_GROUP_PASS = "/p";
	private static final String API_GROUP_TICKET = "/t";
	private static final String API_VERSION = "/v2";

	private static final String MBI_BIND_URI = API_GROUP_PASS + API_VERSION + "/auth/web/bind";
	private static final String MBI_AUTH_URI = API_GROUP_PASS + API_VERSION + "/auth/web/auth";
	private static final String MBI_UNBIND_URI = API_GROUP_PASS + API_VERSION + "/auth/web/unbind";
	private static final String MCI_TX_URI = API_GROUP_PASS + API_VERSION + "/auth/login/transaction";
	private static final String MCI_AUTH_URI = API_GROUP_PASS + API_VERSION + "/auth/login/auth";
	private static final String UNBIND_URI = API_GROUP_PASS + API_VERSION + "/auth/svc/unbind";
	private static final String AUTHENTICATION_URI = API_GROUP_PASS + API_VERSION + "/auth/svc/auth";
	private static final String BIND_URI = API_GROUP_PASS + API_VERSION + "/auth/svc/bind";
	private static final String TRANSACTION_URI = API_GROUP_PASS + API_VERSION + "/auth/transaction";

	private static final String TICKET_BIND_URI = API_GROUP_TICKET + API_VERSION + "/ticket/bind";
	private static final String TICKET_AUTH_URI = API_GROUP_TICKET + API_VERSION + "/ticket/auth";
	private static final String TICKET_UNBIND_URI = API_GROUP_TICKET + API_VERSION + "/ticket/unbind";
	private static final String TICKET_TRANSACTION_URI = API_GROUP_TICKET + API_VERSION + "/ticket/transaction";
	private static final String TICKET_CERT_FOR_ENCRYPT_URI = API_GROUP_TICKET + API_VERSION + "/certs/encrypt";

	/**
	 * Defines operation types.
	 */
	public enum OperationType {
		/**
		 * The path strings used here are compile-time constants, so the enum can use them without
		 * depending on class initialization order.
		 */
		TRANSACTION(TRANSACTION_URI, 1),
		BIND(BIND_URI, 1),
		AUTHENTICATION(AUTHENTICATION_URI, 1),
		UNBIND(UNBIND_URI, 1),
		TICKET_TRANSACTION(TICKET_TRANSACTION_URI, 1),
		TICKET_BIND(TICKET_BIND_URI, 1),
		TICKET_AUTH(TICKET_AUTH_URI, 1),
		TICKET_UNBIND(TICKET_UNBIND_URI, 1),
		/**
		 * The only entry with method code 0; it is still sent through this Post class.
		 */
		TICKET_CERT_FOR_ENCRYPT(TICKET_CERT_FOR_ENCRYPT_URI, 0),
		MCI_TRANSACTION(MCI_TX_URI, 1),
		MCI_AUTH(MCI_AUTH_URI, 1),
		MBI_BIND(MBI_BIND_URI, 1),
		MBI_AUTH(MBI_AUTH_URI, 1),
		MBI_UNBIND(MBI_UNBIND_URI, 1),;

		private final String url;
		private final int method;

		OperationType(String url, int method) {
			this.url = url;
			this.method = method;
		}

		public int getMethod() {
			return method;
		}

		public String getUrl() {
			return url;
		}
	}

	private final OperationType mOperationType;

	private final String mAppId;
	private final String mAppVersion;
	private final String mAppCertHash;

	/**
	 * Optional; null means the query carries no "seid" entry.
	 */
	private final String mSamsungEventId;
	private final String mBody;

	/**
	 * Creates PostPassServiceOperation instance.
	 *
	 * @param operationType
	 *         - {@link OperationType}
	 * @param appId
	 *         - value of the {@code "x-spass-appId"} header.
	 * @param appVersion
	 *         - value of the {@code "x-spass-appVer"} header.
	 * @param appCertHash
	 *         - value of the {@code "x-spass-appCertHash"} header.
	 * @param body
	 *         - PostPassServiceOperation request body.
	 * @param listener
	 *         - response listener
	 */
	public PostPassServiceOperation(OperationType operationType, String appId, String appVersion, String appCertHash,
	                                String body,
	                                NetworkOperationResponseListener listener) {
		// Delegates with a null event id, so getParams adds no "seid" for these calls.
		this(operationType, appId, appVersion, appCertHash, null, body, listener);
	}

	/**
	 * Creates PostPassServiceOperation instance.
	 *
	 * @param operationType
	 *         - {@link OperationType}
	 * @param appId
	 *         - value of the {@code "x-spass-appId"} header.
	 * @param appVersion
	 *         - value of the {@code "x-spass-appVer"} header.
	 * @param appCertHash
	 *         - value of the {@code "x-spass-appCertHash"} header.
	 * @param samsungEventId
	 *         - value of the {@code "seid"} query parameter; omitted when null.
	 * @param body
	 *         - PostPassServiceOperation request body.
	 * @param listener
	 *         - response listener
	 */
	public PostPassServiceOperation(OperationType operationType, String appId, String appVersion, String appCertHash,
	                                String samsungEventId, String body,
	                                NetworkOperationResponseListener listener) {
		super(listener);

		mOperationType = operationType;
		mAppId = appId;
		mAppVersion = appVersion;
		mAppCertHash = appCertHash;
		mSamsungEventId = samsungEventId;
		mBody = body;
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public int getMethod() {
		// The method code follows the operation type rather than being fixed for the class. A null
		// type throws NullPointerException here and in getUri.
		return mOperationType.getMethod();
	}

	@Override
	public Map<String, String> getHeaders() {
		// A copy of the common headers, so the caller's values replace any same-named entries; the
		// map handed out is read-only.
		HashMap<String, String> headers = new HashMap<>(getCommonHeaders());
		headers.put("x-spass-appId", mAppId);
		headers.put("x-spass-appVer", mAppVersion);
		headers.put("x-spass-appCertHash", mAppCertHash);
		return Collections.unmodifiableMap(headers);
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>(getCommonParams());
		// Only a non-null id is added, and it overrides any common "seid"; an empty string still
		// passes this check.
		if (null != mSamsungEventId) {
			params.put("seid", mSamsungEventId);
		}

		return Collections.unmodifiableMap(params);
	}

	@Override
	public String getUri(Map<String, String> params) {
		// Example: MCI_AUTH builds getCommonUri() + "/p/v2/auth/login/auth?" followed by the
		// trimmed encoded params.
		return getCommonUri() + mOperationType.getUrl() + "?"
				+ NetworkStringUtil.encodeParameters(params, "UTF-8").trim();
	}

	@Override
	public String getBody() {
		// Returned as stored, with no null or empty check here.
		return mBody;
	}
}
