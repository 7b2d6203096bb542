/*
 * Fetches secret values for a session. The session id goes in the "seid" query parameter on top of
 * the common params, and the headers carry the app's own id, version name and certificate hash.
 * SecretValuesResponse parses the JSON answer and requires a non-empty result code and message,
 * reporting any failure as IllegalArgumentException.
 */
package com.samsung.android.authfw.pass.net.samsungpass;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;
import com.samsung.android.authfw.pass.PassInjection;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.Collections;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link NetworkOperation} wrapper for Get Secrets values.
 */
public class GetSecretValues extends SamsungPassNetworkOperation {
	private static final String TAG = GetSecretValues.class.getSimpleName();

	/**
	 * Ends with a slash, so the built URL reads getCommonUri() + "/p/v2/secrets/?" + the encoded
	 * params.
	 */
	private static final String API_RESOURCE = "/p/v2/secrets/";

	private static final String QUERY_SESSION_ID = "seid";

	private final String mSessionId;

	/**
	 * Creates {@link GetSecretValues} instance.
	 *
	 * @param sessionId
	 *         - secret values session id, sent as the {@code "seid"} query parameter.
	 * @param listener
	 *         - response listener
	 */
	public GetSecretValues(String sessionId, NetworkOperationResponseListener listener) {
		super(listener);
		mSessionId = sessionId;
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
		// A copy of the common headers, so the puts below override same-named entries; callers get
		// a read-only map.
		HashMap<String, String> headers = new HashMap<>(getCommonHeaders());
		headers.put("x-spass-appId", "YOUR_SPASS_APP_ID");
		headers.put("x-spass-appVer", PassInjection.getVersionName());
		headers.put("x-spass-appCertHash",
		            PackageVerifier.getAppCertificationHash(PassInjection.getAppContext().getPackageName()));

		return Collections.unmodifiableMap(headers);
	}

	@Override
	public Map<String, String> getParams() {
		// Copies the common params and adds "seid", replacing any common value under that key; the
		// id is put even when it is null.
		HashMap<String, String> params = new HashMap<>(getCommonParams());
		params.put(QUERY_SESSION_ID, mSessionId);
		return Collections.unmodifiableMap(params);
	}

	@Override
	public String getUri(Map<String, String> params) {
		return getCommonUri() + API_RESOURCE + "?" + NetworkStringUtil.encodeParameters(params, "UTF-8").trim();
	}

	public static final class SecretValuesResponse {
		private String resultCode;
		private String resultMessage;
		private Map<String, String> secrets;

		public static SecretValuesResponse fromJson(String jsonResponse) {
			SecretValuesResponse result;
			try {
				result = (SecretValuesResponse) GsonHelper.fromJson(jsonResponse, (Type) SecretValuesResponse.class);
				// A null result is turned into NullPointerException so the catch wraps it as
				// IllegalArgumentException like any other parse error.
				if (result == null)
					throw new NullPointerException("response is null");
				result.validate();
			} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
				throw new IllegalArgumentException(e);
			}
			return result;
		}

		/**
		 * Checks only the code and message, so secrets may be null and callers of getSecrets()
		 * must handle that. The IllegalArgumentException from a failed check leaves fromJson
		 * unwrapped.
		 */
		private void validate() {
			Preconditions.checkArgument(!TextUtils.isEmpty(resultCode), "resultCode is invalid");
			Preconditions.checkArgument(!TextUtils.isEmpty(resultMessage), "resultMessage is invalid");
		}

		public String getResultCode() {
			return resultCode;
		}

		public String getResultMessage() {
			return resultMessage;
		}

		public Map<String, String> getSecrets() {
			return secrets;
		}
	}
}
