/*
 * Parses the error body the license server sends with a failed request, keeping only a result code
 * and message. LicenseNetworkOperation reads it in its error callback through fromJson and uses
 * just the result code. Any parse or validation failure surfaces as IllegalArgumentException,
 * which that callback catches.
 */
package com.samsung.android.authfw.common.license.net;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

class ErrorResponse implements Message {
    /**
     * Response Code
     * <pre>
     * ["PSS1N1001", "PSS1N1002", "PSS1N2001", "PSS1N2002", "PSS1N3001", "PSS1N3002",
     * "PSS2N6008", "PSS2N6009", "PSS3N4001", "PSS3N4003", "PSS4N8001", "PSS5N9001",
     * "PSS5N9002", "PSS5N9003"]
     * </pre>
     */
    private final String resultCode;

    /**
     * Response Message<br>
     * Detail description of Result Code
     */
    private final String resultMessage;

    public static final class Builder implements Message.Builder {
        private String resultCode;
        private String resultMessage;

        public Builder(final String resultCode, final String resultMessage) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
        }

        @Override
        public Message build() {
            final ErrorResponse response = new ErrorResponse(this);
            response.validate();
            return response;
        }
    }

    private ErrorResponse(final Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
    }

    public static ErrorResponse fromJson(final String json) {
        ErrorResponse response;
        try {
            // Gson sets the final fields directly from the JSON, bypassing the Builder, so the
            // checks run again below.
            response = GsonHelper.getGson().fromJson(json, ErrorResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Gson returns null for empty input; this turns that case into the same exception type as
        // a syntax error.
        if (response == null) {
            throw new IllegalArgumentException("response is null");
        }
        response.validate();
        return response;
    }

    public static Builder newBuilder(final String resultCode, final String resultMessage) {
        return new Builder(resultCode, resultMessage);
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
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
        // Only null is rejected, so an empty code or message passes, unlike the stricter checks in
        // the other response models. A non-null code is what lets the String switch in
        // parseErrorResultCode run without a NullPointerException.
        Preconditions.checkArgument(resultCode != null, "resultCode is null");
        Preconditions.checkArgument(resultMessage != null, "resultMessage is null");
    }
}
