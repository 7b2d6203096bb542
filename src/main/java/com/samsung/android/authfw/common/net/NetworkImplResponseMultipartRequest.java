/*
 * Sends a Volley multipart/form-data request and turns its reply into a NetworkImplResponse
 * holding status code, decoded body text and headers. Callers configure it through the Builder,
 * whose build() is the only path to the private constructor.
 */
package com.samsung.android.authfw.common.net;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.samsung.android.authfw.common.CommonLog;

import java.io.UnsupportedEncodingException;

/**
 * A {@code com.android.volley.Request} for multipart/form-data.
 */
public class NetworkImplResponseMultipartRequest extends MultipartRequest<NetworkImplResponse> {
    private static final String TAG = "NetworkImplResponseMultipartRequest";

    private NetworkImplResponseMultipartRequest(final Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected Optional<NetworkImplResponse> getDataResponse(final NetworkResponse networkResponse) {
        final String data;

        try {
            // The charset comes from the Content-Type header, falling back to UTF-8 when none is
            // given; a null body makes the String constructor throw NullPointerException, which
            // the catch handles.
            data = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
        } catch (UnsupportedEncodingException | NullPointerException exception) {
            CommonLog.e(TAG, "parseNetworkResponse failed");
            // A body that cannot be decoded yields Optional.absent() instead of a response.
            return Optional.absent();
        }

        // Status code and headers pass through from the Volley response unchanged.
        return Optional.of(new NetworkImplResponse(networkResponse.statusCode, Strings.nullToEmpty(data), networkResponse.headers));
    }

    public static final class Builder extends MultipartRequest.Builder<NetworkImplResponse, NetworkImplResponseMultipartRequest, Builder> {
        @Override
        public NetworkImplResponseMultipartRequest build() {
            return new NetworkImplResponseMultipartRequest(this);
        }

        @Override
        protected Builder thisObject() {
            return this;
        }
    }
}
