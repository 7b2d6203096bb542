/*
 * Carries a login transaction response: a result code, a result message, an seId, an expiry in
 * seconds and a sent time. fromJson parses text with the shared Gson instance and then validates
 * it. newBuilder and Builder.build assemble an instance from values and validate it. validate
 * requires non-empty strings, an seId of exactly 36 characters, and non-null expiry and sent time.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class SimpleLogInTransactionResponse implements Message {

    private final String resultCode;
    private final String resultMessage;
    private final String seId;
    /**
     * Both numbers are boxed, so a parsed message missing either holds null and validate rejects
     * it. The builder takes primitives, so built messages always carry values.
     */
    private final Integer expireSec;
    private final Long senttime;

    private SimpleLogInTransactionResponse(Builder builder) {
        this.resultCode         = builder.resultCode;
        this.resultMessage      = builder.resultMessage;
        this.seId               = builder.seId;
        this.expireSec          = builder.expireSec;
        this.senttime           = builder.senttime;
    }

    public static SimpleLogInTransactionResponse fromJson(String json){
        SimpleLogInTransactionResponse message = null;
        try {
            // Parse failures of the caught kinds become IllegalArgumentException with the cause
            // attached.
            message = GsonHelper.getGson().fromJson(json, SimpleLogInTransactionResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        message.validate();

        return message;
    }

    /**
     * Create a builder for response
     * @param resultCode     : String
     * @param resultMessage  : String
     * @param seId           : String
     * @param expireSec      : Integer
     * @return {@link Builder} instance.
     */
    public static Builder newBuilder(String    resultCode, String    resultMessage,
                                     String seId, int expireSec, long senttime) {

        // Only stores the values; checks run when build is called.
        return new Builder(resultCode, resultMessage, seId, expireSec, senttime);
    }

    public Integer getExpireSec() {
        return expireSec;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getSeId() {
        return seId;
    }

    public Long getSenttime() {
        return senttime;
    }

    @Override
    public String toJson() {
        // Serializes all five fields through GsonHelper.toJson.
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder("SimpleLogInTransactionResponse{");
        strBuilder.append("resultCode = " + resultCode).append(",").append(" ");
        strBuilder.append("resultMessage = " + resultMessage).append(",").append(" ");
        strBuilder.append("seId = " + seId).append(",").append(" ");
        strBuilder.append("expireSec = " + expireSec).append(",").append(" ");
        strBuilder.append("senttime = " + senttime);
        strBuilder.append("}");
        return strBuilder.toString();
    }

    @Override
    public void validate() {
        Preconditions.checkArgument(this.resultCode != null && this.resultCode.length() > 0,
                "resultCode is invalid");
        Preconditions.checkArgument(this.resultMessage != null && this.resultMessage.length() > 0,
                "resultMessage is invalid");
        // The length must be exactly 36. A 35- or 37-character value fails, and so does null.
        Preconditions.checkArgument(this.seId != null && 36 == this.seId.length(),
                "seId is invalid");
        // Only presence is checked, so zero or a negative value passes.
        Preconditions.checkArgument(this.expireSec != null,
                "expireSec is invalid");
        // Only presence is checked; any long value passes.
        Preconditions.checkArgument(this.senttime != null,
                "senttime is invalid");
    }

    public static final class Builder implements Message.Builder {

        private final String resultCode;
        private final String resultMessage;
        private final String seId;
        private final Integer expireSec;
        private final Long senttime;

        public Builder(String resultCode, String resultMessage, String seId, int expireSec, long senttime) {

            this.resultCode     = resultCode;
            this.resultMessage  = resultMessage;
            this.seId           = seId;
            this.expireSec      = expireSec;
            this.senttime       = senttime;
        }

        @Override
        public Message build() {
            SimpleLogInTransactionResponse message = new SimpleLogInTransactionResponse(this);
            // Validation runs on the finished object, so bad builder input throws here as
            // IllegalArgumentException.
            message.validate();
            return message;
        }
    }
}
