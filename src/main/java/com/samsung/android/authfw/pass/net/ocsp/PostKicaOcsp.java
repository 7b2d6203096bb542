package com.samsung.android.authfw.pass.net.ocsp;

import android.text.TextUtils;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;

/**
 * {@link NetworkOperation} wrapper for the KICA OCSP request.
 */
class PostKicaOcsp extends OcspNetworkOperation{
	private static final String TAG = PostKicaOcsp.class.getSimpleName();

	private final String mUri;
	private final String mBody;

	/**
	 * Creates PostKicaOcsp instance.
	 *
	 * @param uri
	 *         - HTTP request url
	 * @param body
	 *         - HTTP request body
	 * @param listener
	 *         - response listener
	 */
	public PostKicaOcsp(String uri, String body, NetworkOperationResponseListener listener) {
		super(listener);

		// These checks run after super(listener), so the base class has already created its
		// network impl even when the uri or body turns out to be empty.
		Checks.checkArgument("uri is invalid : " + uri, !TextUtils.isEmpty(uri));
		Checks.checkArgument("body is invalid : " + uri, !TextUtils.isEmpty(body));

		mUri = uri;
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
	public String getUri() {
		return mUri;
	}

	@Override
	public String getBody() {
		return mBody;
	}
}
