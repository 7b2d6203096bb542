/*
 * Carries a login transaction request: a service event id, a transaction code, an encrypted
 * session key, a flag for CI use and an optional attachment. The required values go into
 * newBuilder, and the attachment can only be added through Builder.setAttachment before build.
 * Both build and fromJson call validate. It checks the four required values and leaves the
 * attachment unchecked, so the attachment may be null.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.Networks.TransactionCode;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class SimpleLogInTransactionRequest implements Message {

    private final String svcEventId;
    private final Integer txCode;
    private final String sessionKeyEnc;
    /**
     * Boxed so that a parsed message missing this flag holds null and fails validate. Built
     * messages always carry a value because the builder takes a primitive boolean.
     */
    private final Boolean useCI;
    private final String attachment;

    private SimpleLogInTransactionRequest(Builder builder) {
        this.svcEventId     = builder.svcEventId;
        this.txCode         = builder.txCode;
        this.sessionKeyEnc  = builder.sessionKeyEnc;

        this.useCI          = builder.useCI;
        this.attachment     = builder.attachment;

    }

    public static SimpleLogInTransactionRequest fromJson(String json) {
        SimpleLogInTransactionRequest message;
        try {
            // Parse failures of the caught kinds are rethrown as IllegalArgumentException with the
            // cause attached.
            message = GsonHelper.fromJson(json, SimpleLogInTransactionRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        message.validate();

        return message;
    }

    /**
     * Create a builder for request
     * @param svcEventId    : String
     * @param txCode        : Integer
     * @param sessionKeyEnc : String
     * @return {@link Builder} instance.
     */
    public static Builder newBuilder(String svcEventId, int txCode, String sessionKeyEnc, boolean isUseCI) {

        // The attachment is not a parameter here. To include one, chain setAttachment on the
        // returned builder before build.
        return new Builder(svcEventId, txCode, sessionKeyEnc, isUseCI);
    }

    public String getAttachment() {
        return attachment;
    }

    public String getSessionKeyEnc() {
        return sessionKeyEnc;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    public Integer getTxCode() {
        return txCode;
    }

    public Boolean getUseCI(){
        return useCI;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder("SimpleLogInTransactionRequest{");
        strBuilder.append("svcEventId = " + svcEventId).append(",").append(" ");
        strBuilder.append("txCode = " + txCode).append(",").append(" ");
        strBuilder.append("sessionKeyEnc = " + sessionKeyEnc).append(",").append(" ");
        strBuilder.append("useCI = " + useCI).append(",").append(" ");
        // The attachment is printed even when it was never set, and then appears as "attachment =
        // null".
        strBuilder.append("attachment = " + attachment);
        strBuilder.append("}");
        return strBuilder.toString();
    }

    @Override
    public void validate() {
        // Only non-empty is required; no length cap applies.
        Preconditions.checkArgument(svcEventId != null && svcEventId.length() > 0,
                "svcEventId is invalid");
        // The code must be a key of the TransactionCode table, and contains also rejects null. For
        // example, 142 passes, 143 fails, and -1 passes because TRANSACTION_NONE is in the table.
        Preconditions.checkArgument(TransactionCode.contains(txCode),
                "txCode is invalid");
        Preconditions.checkArgument(sessionKeyEnc != null && sessionKeyEnc.length() > 0,
                "sessionKeyEnc is invalid");
        Preconditions.checkArgument(useCI != null,
                "useCI is invalid");
    }

    public static final class Builder implements Message.Builder {

        private final String svcEventId;
        private final Integer txCode;
        private final String sessionKeyEnc;
        private final Boolean useCI;
        /**
         * Not final, unlike the required fields, because setAttachment may change it after
         * construction.
         */
        private String attachment;

        public Builder(String svcEventId, int txCode, String sessionKeyEnc, boolean isUseCI) {
            this.svcEventId     = svcEventId;
            this.txCode         = txCode;
            this.sessionKeyEnc  = sessionKeyEnc;

            this.useCI         = isUseCI;
            // optional
            this.attachment     = null;
        }

        @Override
        public Message build() {
            SimpleLogInTransactionRequest message = new SimpleLogInTransactionRequest(this);
            message.validate();
            return message;
        }

        /**
         * Returns this for chaining. A later call replaces an earlier value, and null is accepted.
         */
        public Builder setAttachment(String attachment) {
            this.attachment = attachment;
            return this;
        }
    }
}
