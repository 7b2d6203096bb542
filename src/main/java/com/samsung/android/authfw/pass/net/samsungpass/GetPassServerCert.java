/*
 * Requests the pass server certificate with no body, sending the app's own id, version name and
 * certificate hash as headers on top of the common ones. ServerCertResponse then parses the JSON
 * answer and checks that its result code and message are present. Any parse or check failure
 * becomes an IllegalArgumentException.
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
 * {@link NetworkOperation} wrapper for get pass server certificate.
 */
public class GetPassServerCert extends SamsungPassNetworkOperation {
	private static final String TAG = GetPassServerCert.class.getSimpleName();

	private static final String API_RESOURCE = "/p/v2/svrcert";

	/**
	 * Creates GetPassServerCert instance.
	 *
	 * @param listener
	 *         - response listener
	 */
	public GetPassServerCert(NetworkOperationResponseListener listener) {
		super(listener);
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
		// Starts from a copy of the common headers, so the three puts below replace any common
		// entry with the same key; the result is read-only.
		HashMap<String, String> headers = new HashMap<>(getCommonHeaders());
		headers.put("x-spass-appId", "YOUR_SPASS_APP_ID");
		headers.put("x-spass-appVer", PassInjection.getVersionName());
		headers.put("x-spass-appCertHash",
		            PackageVerifier.getAppCertificationHash(PassInjection.getAppContext().getPackageName()));

		return Collections.unmodifiableMap(headers);
	}

	@Override
	public String getUri(Map<String, String> params) {
		// The '?' is appended whatever the params encode to, giving getCommonUri() +
		// "/p/v2/svrcert?" followed by the trimmed encoding.
		return getCommonUri() + API_RESOURCE + "?" + NetworkStringUtil.encodeParameters(params, "UTF-8").trim();
	}

	public static final class ServerCertResponse {
		private String resultCode;
		private String resultMessage;
		private String serverCert;
		private String serviceRootCert;

		public static ServerCertResponse fromJson(String jsonResponse) {
			ServerCertResponse result;
			try {
				result = (ServerCertResponse) GsonHelper.fromJson(jsonResponse, (Type) ServerCertResponse.class);
				// A null parse result is turned into NullPointerException so it gets wrapped like
				// the other parse errors.
				if (result == null)
					throw new NullPointerException("response is null");
				result.validate();
			} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
				throw new IllegalArgumentException(e);
			}
			return result;
		}

		/**
		 * Only the result code and message must be non-empty, so serverCert and serviceRootCert
		 * may still be null. The IllegalArgumentException thrown here passes through fromJson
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

		public String getServerCert() {
			return serverCert;
		}

		public String getServiceRootCert() {
			return serviceRootCert;
		}
	}
}
