/*
 * Models the server's reply to a simple log-in transaction request: a result code and message, a
 * seId, an expireSec value and a senttime value. Instances come from Builder, which boxes int and
 * long arguments, or from fromJson, which parses through GsonHelper's Gson. validate runs on both
 * paths.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

@SuppressWarnings("unused")
public class SimpleLogInTransactionResponse implements Message {
    private final String  resultCode;
    private final String  resultMessage;
    private final String  seId;
    private final Integer expireSec;
    private final Long    senttime;

    private SimpleLogInTransactionResponse(Builder builder) {
        this.resultCode     = builder.resultCode;
        this.resultMessage  = builder.resultMessage;
        this.seId           = builder.seId;
        this.expireSec      = builder.expireSec;
        this.senttime       = builder.senttime;
    }

    /**
     * The four parse exceptions are rethrown as IllegalArgumentException. A JSON reply lacking
     * expireSec or senttime leaves them null and then fails validate.
     */
    public static SimpleLogInTransactionResponse fromJson(String json) {
        final SimpleLogInTransactionResponse result;
        try {
            result = GsonHelper.getGson().fromJson(json, SimpleLogInTransactionResponse.class);
        } catch (final JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        result.validate();
        return result;
    }

    public static Builder newBuilder(final String resultCode, final String resultMessage, final String seId, final int expireSec, final long senttime) {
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
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "SimpleLogInTransactionResponse{" +
                "resultCode = " + resultCode +
                ", resultMessage = " + resultMessage +
                ", seId = " + seId +
                ", expireSec = " + expireSec +
                ", senttime = " + senttime +
                "}";
    }

    /**
     * Every check uses checkArgument, so the first failed field throws IllegalArgumentException
     * with its message.
     */
    @Override
    public void validate() {
        Preconditions.checkArgument(resultCode != null && resultCode.length() > 0, "resultCode is invalid");
        Preconditions.checkArgument(resultMessage != null && resultMessage.length() > 0, "resultMessage is invalid");
        // seId must be exactly 36 characters long; a 35- or 37-character value fails just as null
        // does.
        Preconditions.checkArgument(seId != null && 36 == seId.length(), "seId is invalid");
        // For built objects this check and the next always pass, since the boxed primitives from
        // Builder cannot be null; they matter only for parsed JSON. No range is checked, so zero
        // or negative numbers are accepted.
        Preconditions.checkArgument(expireSec != null, "expireSec is invalid");
        Preconditions.checkArgument(senttime != null, "senttime is invalid");
    }

    public static final class Builder implements Message.Builder {
        private final String  resultCode;
        private final String  resultMessage;
        private final String  seId;
        private final Integer expireSec;
        private final Long    senttime;

        /**
         * expireSec and senttime arrive as primitives and are autoboxed into the Integer and Long
         * fields.
         */
        public Builder(String resultCode, String resultMessage, String seId, int expireSec, long senttime) {
            this.resultCode     = resultCode;
            this.resultMessage  = resultMessage;
            this.seId           = seId;
            this.expireSec      = expireSec;
            this.senttime       = senttime;
        }

        /**
         * build validates before returning, so a builder with a wrong-length seId or empty result
         * strings throws instead of producing a response.
         */
        @Override
        public Message build() {
            final SimpleLogInTransactionResponse response = new SimpleLogInTransactionResponse(this);
            response.validate();
            return response;
        }
    }
}
