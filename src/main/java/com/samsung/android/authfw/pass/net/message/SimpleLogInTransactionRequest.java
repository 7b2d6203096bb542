/*
 * Models a simple log-in transaction request: a service event id, a transaction code, a session
 * key string, a useCI flag and an optional attachment. Builder fills the first four in its
 * constructor and the attachment through setAttachment. fromJson parses with GsonHelper, and both
 * routes end in validate.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

@SuppressWarnings("unused")
public class SimpleLogInTransactionRequest implements Message {

    private final String  svcEventId;
    private final Integer txCode;
    private final String  sessionKeyEnc;
    private final Boolean useCI;
    private final String  attachment;

    private SimpleLogInTransactionRequest(Builder builder) {
        this.svcEventId         = builder.svcEventId;
        this.txCode             = builder.txCode;
        this.sessionKeyEnc      = builder.sessionKeyEnc;
        this.useCI              = builder.useCI;
        this.attachment         = builder.attachment;
    }

    /**
     * Parse exceptions become IllegalArgumentException, then validate runs. Fields missing from
     * the JSON stay null, so a missing useCI fails while a missing txCode or attachment passes.
     */
    public static SimpleLogInTransactionRequest fromJson(String json) {
        final SimpleLogInTransactionRequest result;
        try {
            result = GsonHelper.fromJson(json, SimpleLogInTransactionRequest.class);
        } catch (final JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        result.validate();
        return result;
    }

    public static Builder newBuilder(String svcEventId, int txCode, String sessionKeyEnc, boolean useCI) {
        return new Builder(svcEventId, txCode, sessionKeyEnc, useCI);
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

    public Boolean getUseCI() {
        return useCI;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "SimpleLogInTransactionRequest{" +
                "svcEventId = " + svcEventId +
                ", txCode = " + txCode +
                ", sessionKeyEnc = " + sessionKeyEnc +
                ", useCI = " + useCI +
                ", attachment = " + attachment +
                "}";
    }

    /**
     * Only svcEventId, sessionKeyEnc and useCI are checked; txCode and attachment are accepted
     * with any value, including null. useCI can be null only when the object comes from JSON,
     * because Builder boxes a primitive boolean.
     */
    @Override
    public void validate() {
        Preconditions.checkArgument(svcEventId != null && svcEventId.length() > 0, "svcEventId is invalid");
        Preconditions.checkArgument(sessionKeyEnc != null && sessionKeyEnc.length() > 0, "sessionKeyEnc is invalid");
        Preconditions.checkArgument(useCI != null, "useCI is invalid");
    }

    public static final class Builder implements Message.Builder {
        private final String  svcEventId;
        private final Integer txCode;
        private final String  sessionKeyEnc;
        private final Boolean useCI;
        /**
         * The only non-final builder field, left null unless setAttachment is called before build.
         */
        private       String  attachment;


        public Builder(String svcEventId, int txCode, String sessionKeyEnc, boolean useCI) {
            this.svcEventId    = svcEventId;
            this.txCode        = txCode;
            this.sessionKeyEnc = sessionKeyEnc;
            this.useCI         = useCI;
            this.attachment = null;
        }

        /**
         * validate runs on each build, so the same builder can be built again after setAttachment
         * and each result is checked separately.
         */
        @Override
        public Message build() {
            final SimpleLogInTransactionRequest request = new SimpleLogInTransactionRequest(this);
            request.validate();
            return request;
        }

        /**
         * Returns this so the call can be chained between newBuilder and build; passing null
         * clears a previously set attachment.
         */
        public Builder setAttachment(String attachment) {
            this.attachment = attachment;
            return this;
        }
    }
}
