/*
 * Fetches one page of a partner app list, picking the white list or the channel list path through
 * PartnerInfoType. The query carries the common params plus the type's timestamp key, a fixed page
 * size of 50 and the page number. The headers are the inherited ones, since getHeaders is not
 * overridden.
 */
package com.samsung.android.authfw.pass.net.samsungpass;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;

import java.util.Collections;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link NetworkOperation} wrapper for Get whitelist.
 */
class GetWhiteListNetworkOperation extends SamsungPassNetworkOperation {
	private final String TAG = GetWhiteListNetworkOperation.class.getSimpleName();

	private static final String WHITE_LIST_API_RESOURCE = "/p/v2/whitelist/apps";
	private static final String CHANNEL_LIST_API_RESOURCE = "/p/v2/whitelist/channel/apps";

	/**
	 * Page size sent as "count" with every request, for both list types.
	 */
	private static final int MAX_LIST_COUNTS = 50;

	private final PartnerInfoType mPartnerInfoType;
	private final int mPage;
	private final long mTimeStamp;

	/**
	 * Defines Get Partner Info Type Key
	 */
	public enum PartnerInfoType {
		/**
		 * Pairs each list with its API path and the name of its timestamp query parameter.
		 */
		WHITE_LIST(WHITE_LIST_API_RESOURCE, "lastWhiteListTimestamp"),
		CHANNEL_LIST(CHANNEL_LIST_API_RESOURCE, "lastTimestamp");

		private final String url;
		private final String param;

		PartnerInfoType(String url, String param) {
			this.url = url;
			this.param = param;
		}

		private String getApiResource() {
			return this.url;
		}

		private String getParam() {
			return this.param;
		}

		/**
		 * Static lookups over the private getters; a null type throws NullPointerException.
		 */
		public static String apiResourceOf(PartnerInfoType partnerInfoType) {
			return partnerInfoType.getApiResource();
		}

		public static String paramOf(PartnerInfoType partnerInfoType) {
			return partnerInfoType.getParam();
		}
	}

	/**
	 * Creates GetWhiteListNetworkOperation instance.
	 *
	 * @param partnerInfoType
	 *         - Partner Info type.
	 * @param page
	 *         - Page number.
	 * @param timestamp
	 *         - Timestamp sent as the type's timestamp parameter.
	 * @param listener
	 *         - response listener
	 */
	public GetWhiteListNetworkOperation(PartnerInfoType partnerInfoType, int page, long timestamp,
	                                    NetworkOperationResponseListener listener) {
		super(listener);

		mPartnerInfoType = partnerInfoType;
		mPage = page;
		mTimeStamp = timestamp;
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
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>(getCommonParams());

		// Example: WHITE_LIST with page 2 and timestamp 1000 adds lastWhiteListTimestamp=1000,
		// count=50 and page=2 to a copy of the common params, overwriting any common keys with
		// those names.
		params.put(PartnerInfoType.paramOf(mPartnerInfoType), String.valueOf(mTimeStamp));
		params.put("count", String.valueOf(MAX_LIST_COUNTS));
		params.put("page", String.valueOf(mPage));

		return Collections.unmodifiableMap(params);
	}

	@Override
	public String getUri(Map<String, String> params) {
		// The path comes from the type, so the two list kinds differ only in path and timestamp
		// key.
		return getCommonUri() + PartnerInfoType.apiResourceOf(mPartnerInfoType)
				+ "?" + NetworkStringUtil.encodeParameters(params, "UTF-8").trim();
	}
}
