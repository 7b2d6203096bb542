/*
 * Volley POST request whose body is a multipart/form-data payload assembled ahead of time by a
 * fluent Builder. Builder methods append text parts and file parts to an in-memory stream, each
 * opened by the shared boundary. The request constructor calls getContent(), which appends the
 * closing delimiter and takes the bytes. The request then returns those bytes, the builder's
 * header map and a content type naming the same boundary. Subclasses supply build(), thisObject()
 * and getDataResponse(), which turns the raw response into the result type; an absent value
 * becomes a Volley error.
 */
package com.samsung.android.authfw.common.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.Optional;
import com.samsung.android.authfw.common.CommonLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class MultipartRequest<T> extends Request<T> {

    private static final String TAG = "MultipartRequest";
    /**
     * Generated once when the class loads and shared by every request and builder in the process,
     * so the content type and the part delimiters always agree.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    private static final String CONTENT_TYPE_MULTIPART = "multipart/form-data;boundary=" + BOUNDARY;

    private byte[] mContent;
    private Response.Listener<T> mSuccessListener;
    private Map<String, String> mHeaders;

    protected MultipartRequest(Builder builder) {
        super(Method.POST, builder.url, builder.errorListener);
        this.mSuccessListener = builder.successListener;
        // getContent() appends the closing delimiter each time it runs, so the body is taken from
        // a builder once, here.
        this.mContent = builder.getContent();
        // The builder's own map is kept, not a copy, so headers added to the builder afterwards
        // also appear on this request.
        this.mHeaders = builder.headers;
        // Initial timeout of 60000 ms, one retry, and a backoff multiplier of 1.
        setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.MINUTES.toMillis(1), 1, 1f));
    }

    @Override
    protected void deliverResponse(T response) {
        // The listener is used without a null check, so the builder must be given a success
        // listener.
        mSuccessListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE_MULTIPART;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mContent;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // An absent Optional marks a body the subclass could not parse and is turned into an error
        // rather than a null success.
        Optional<T> dataResponse = getDataResponse(response);
        if (!dataResponse.isPresent()) {
            return Response.error(new VolleyError("Cannot parse response"));
        }

        return Response.success(dataResponse.get(), HttpHeaderParser.parseCacheHeaders(response));
    }

    protected abstract Optional<T> getDataResponse(NetworkResponse response);

    /**
     * B is the concrete builder type, so each setter can return it through thisObject() and calls
     * chain without casts.
     */
    public abstract static class Builder<T, CT extends MultipartRequest<T>, B extends Builder> {
        private static final String APOSTROPHE = "\"";
        private static final String TWO_HYPHENS = "--";
        private static final String LINE_END = "\r\n";
        private static final String CONTENT_DISPOSITION_TEXT = "Content-Disposition: form-data; name=\"";
        private static final String CONTENT_TYPE_TEXT = "Content-Type: text/plain; charset=UTF-8";
        private static final String CONTENT_DISPOSITION_DATA_START = "Content-Disposition: form-data; name=\"";
        private static final String CONTENT_DISPOSITION_DATA_END = "\"; filename=\"";
        /**
         * Upper bound of 1 MiB on the copy buffer used for file parts.
         */
        private static final int MAX_BUFFER_SIZE = 1024 * 1024;
        private String url;
        private Response.Listener<T> successListener;
        private Response.ErrorListener errorListener;
        private ByteArrayOutputStream byteArrayOutputStream;
        private DataOutputStream dataOutputStream;
        private Map<String, String> headers;

        public Builder() {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            headers = new HashMap<>();
        }

        public B setUrl(String url) {
            this.url = url;
            return thisObject();
        }

        public B setSuccessListener(Response.Listener<T> listener) {
            this.successListener = listener;
            return thisObject();
        }

        public B setErrorListener(Response.ErrorListener listener) {
            this.errorListener = listener;
            return thisObject();
        }

        public B addParameter(String key, String value) {
            // Null or empty values are skipped with a warning, so the part is left out of the body
            // entirely.
            if (TextUtils.isEmpty(value)) {
                CommonLog.w(TAG, "Cannot write " + key + " because of empty data");
                return thisObject();
            }

            try {
                // Resulting part: --boundary, a Content-Disposition line naming the key, a
                // text/plain UTF-8 line, a blank line, then the value, each ended by CRLF.
                // writeBytes keeps only the low byte of each char.
                dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
                dataOutputStream.writeBytes(CONTENT_DISPOSITION_TEXT + key + APOSTROPHE + LINE_END);
                dataOutputStream.writeBytes(CONTENT_TYPE_TEXT + LINE_END);
                dataOutputStream.writeBytes(LINE_END);
                dataOutputStream.writeBytes(value + LINE_END);
            } catch (IOException e) {
                // Write errors are logged rather than thrown, so chaining continues.
                CommonLog.e(TAG, "Cannot write " + key + " with value " + value + "from reason " + e.getMessage());
            }

            return thisObject();
        }

        public B addFile(String filename, byte[] data) {
            if (data == null || data.length == 0) {
                CommonLog.e(TAG, "Cannot write " + filename + " because of empty data");
                return thisObject();
            }
            try {
                dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
                // The filename serves as both the form field name and the filename attribute; no
                // Content-Type line is written for file parts.
                dataOutputStream.writeBytes(CONTENT_DISPOSITION_DATA_START + filename + CONTENT_DISPOSITION_DATA_END + filename + APOSTROPHE + LINE_END);
                dataOutputStream.writeBytes(LINE_END);
                writeAllFileData(data);
                dataOutputStream.writeBytes(LINE_END);

            } catch (IOException e) {
                CommonLog.e(TAG, "Cannot write " + filename + " from reason " + e.getMessage());
            }

            return thisObject();
        }

        public B addHeader(String name, String value) {
            headers.put(name, value);
            return thisObject();
        }

        public B addHeaders(Map<String, String> headers) {
            this.headers.putAll(headers);
            return thisObject();
        }

        public abstract CT build();

        protected abstract B thisObject();

        public byte[] getContent() {
            // Appends the closing delimiter before taking the bytes; parts written to the builder
            // afterwards would land after it.
            closeStream();
            return byteArrayOutputStream.toByteArray();
        }

        private void writeAllFileData(byte[] data) throws IOException {
            ByteArrayInputStream fileInputStream = new ByteArrayInputStream(data);

            // available() on a ByteArrayInputStream is the count of unread bytes, so the buffer is
            // sized to the data, capped at 1 MiB.
            int bytesAvailable = fileInputStream.available();
            int bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            // Example: 2.5 MiB of data is copied as 1 MiB, 1 MiB and 0.5 MiB; the next available()
            // is 0, so a read of length 0 returns 0 and the loop ends. Later sizes never exceed
            // the first, so the one buffer suffices.
            while (bytesRead > 0) {
                dataOutputStream.write(buffer, 0, bufferSize);

                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
        }

        private void closeStream() {
            try {
                // Writes --boundary-- and CRLF, the terminator of the multipart body; the stream
                // itself stays open.
                dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
            } catch (IOException e) {
                CommonLog.e(TAG, "Cannot close stream from reason " + e.getMessage());
            }
        }
    }
}
