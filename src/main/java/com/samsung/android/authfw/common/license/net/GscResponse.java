/*
 * Model of the get-server-certificate reply, holding a result code, message, server certificate
 * and service root certificate. Instances come either from fromJson, parsing a response body, or
 * from newBuilder(...).build(). Both paths end in validate, so any object handed out has all four
 * fields non-empty, and failures surface as IllegalArgumentException.
 */
package com.samsung.android.authfw.common.license.net;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

/**
 * Model of Response of Get Server Certificate
 */

public class GscResponse implements Message {
    /**
     * Response Code
     */
    private final String resultCode;
    /**
     * Response Message<br>
     * Detail description of Result Code
     */
    private final String resultMessage;
    /**
     * Server Certificate
     */
    private final String serverCert;
    /**
     * Server Root Certificate
     */
    private final String serviceRootCert;

    /**
     * Only the Builder reaches this constructor; it copies the four values without checking them.
     */
    private GscResponse(final Builder builder) {
        resultCode = builder.resultCode;
        resultMessage = builder.resultMessage;
        serverCert = builder.serverCert;
        serviceRootCert = builder.serviceRootCert;
    }

    public static GscResponse fromJson(final String json) {
        GscResponse response;
        try {
            // Gson fills the fields by reflection rather than through this constructor, so a field
            // missing from the JSON stays null until validate rejects it.
            response = GsonHelper.getGson().fromJson(json, GscResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Malformed JSON and the other listed parser errors are rewrapped so callers need to
            // catch only IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        // Gson yields null for empty input, so fromJson("") ends here with "json is empty" instead
        // of a NullPointerException inside validate.
        Preconditions.checkArgument(response != null, "json is empty");
        response.validate();
        return response;
    }

    public static Builder newBuilder(final String resultCode,
                                     final String resultMessage,
                                     final String serverCert,
                                     final String serviceRootCert) {
        return new Builder(resultCode, resultMessage, serverCert, serviceRootCert);
    }

    /**
     * Getter for Response Code
     *
     * @return the Response Code
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * Getter for Response Message
     *
     * @return the Response Message
     */
    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Getter for Server Certificate
     *
     * @return the Server Certificate
     */
    public String getServerCert() {
        return serverCert;
    }

    /**
     * Getter for Server Root Certificate
     *
     * @return the Server Root Certificate
     */
    public String getServiceRootCert() {
        return serviceRootCert;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Prints the full JSON, including both certificates.
        return toJson();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() {
        // TextUtils.isEmpty is true for null and for "", so each field must hold at least one
        // character. The first failing check throws and the rest are skipped.
        Preconditions.checkArgument(!TextUtils.isEmpty(resultCode), "resultCode is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(resultMessage), "resultMessage is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(serverCert), "serverCert is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(serviceRootCert), "serviceRootCert is invalid");
    }

    public static final class Builder implements Message.Builder {
        private final String resultCode;
        private final String resultMessage;
        private final String serverCert;
        private final String serviceRootCert;

        private Builder(final String resultCode,
                        final String resultMessage,
                        final String serverCert,
                        final String serviceRootCert) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.serverCert = serverCert;
            this.serviceRootCert = serviceRootCert;
        }

        @Override
        public GscResponse build() {
            final GscResponse response = new GscResponse(this);
            // Building a response with an empty serverCert, for example, fails here with
            // "serverCert is invalid" rather than yielding an object.
            response.validate();
            return response;
        }
    }
}
