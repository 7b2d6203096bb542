/*
 * Holds the URI, header map and body of a network request and moves them to and from JSON through
 * the shared Gson helper. Instances come either from fromJson, which parses and then validates, or
 * from Builder.build, which copies the builder's fields and then validates. On both paths a null
 * or empty URI, or a null body or header map, ends in IllegalArgumentException.
 */
package com.samsung.android.authfw.pass.net;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.Map;

public class OcspNetworkOperationArgs implements Message {
    private final String uri;

    private final Map<String, String> headers;

    private final String body;

    /**
     * Assigns the builder's references directly, so the header map held here is the builder's own
     * map object.
     */
    public OcspNetworkOperationArgs(Builder builder) {
        this.uri = builder.uri;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    /**
     * Gson parse failures, and NullPointerException or ClassCastException raised while parsing,
     * are all rethrown as IllegalArgumentException wrapping the cause, so callers handle a single
     * exception type.
     */
    public static OcspNetworkOperationArgs fromJson(String json) {
        Object object = null;
        try {
            object = GsonHelper.getGson().fromJson(json, OcspNetworkOperationArgs.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        ((OcspNetworkOperationArgs) object).validate();
        return (OcspNetworkOperationArgs) object;
    }

    public String getBody() {
        return this.body;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public String getUri() {
        return this.uri;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // Only the URI must be non-empty; an empty body string and an empty header map both pass.
        com.google.common.base.Preconditions.checkArgument((this.uri != null) && (!this.uri.isEmpty()), "body is invalid.");
        com.google.common.base.Preconditions.checkArgument(this.body != null, "body is invalid.");
        com.google.common.base.Preconditions.checkArgument(this.headers != null, "body is invalid.");

    }

    public static final class Builder implements Message.Builder {
        private final String uri;

        private final Map<String, String> headers;

        private final String body;

        private Builder(String uri, Map<String, String> headers,
            String body) {
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        /**
         * @return {@link OcspNetworkOperationArgs}
         */
        @Override
        public OcspNetworkOperationArgs build() {
            // Validating here means build never hands out an instance that fails validate.
            OcspNetworkOperationArgs gcmRequest = new OcspNetworkOperationArgs(this);
            gcmRequest.validate();
            return gcmRequest;
        }

    }
}
