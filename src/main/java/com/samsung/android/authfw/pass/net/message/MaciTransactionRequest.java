/*
 * Builds and parses a transaction request holding a service event id, a transaction code, an
 * encrypted session key, a useCI flag and an optional attachment. Instances come from fromJson or
 * Builder.build, and both run validate. It requires non-empty svcEventId and sessionKeyEnc and a
 * non-null useCI. The attachment is set on the builder through setAttachment before build, and
 * toString prints every field, including sessionKeyEnc.
 */
package com.samsung.android.authfw.pass.net.message;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class MaciTransactionRequest implements Message {
    private final String svcEventId;
    /**
     * Boxed. The builder always fills it, but validate never checks it, so a request parsed from
     * JSON may carry null here.
     */
    private final Integer txCode;
    private final String sessionKeyEnc;
    private final Boolean useCI;
    private final String attachment;

    private MaciTransactionRequest(Builder builder) {
        this.svcEventId = builder.svcEventId;
        this.txCode = builder.txCode;
        this.sessionKeyEnc = builder.sessionKeyEnc;
        this.useCI = builder.useCI;
        this.attachment = builder.attachment;
    }

    public static MaciTransactionRequest fromJson(String str) {
        MaciTransactionRequest maciTransactionRequest;
        try {
            // Gson failures become IllegalArgumentException. validate runs after the try, so its
            // failures are not wrapped.
            maciTransactionRequest = GsonHelper.fromJson(str, MaciTransactionRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        maciTransactionRequest.validate();
        return maciTransactionRequest;
    }

    /**
     * Takes primitives, so the builder path always yields non-null txCode and useCI. The
     * attachment is added afterwards through setAttachment.
     */
    public static Builder newBuilder(String svcEventId, int txCode, String sessionKeyEnc, boolean useCI) {
        return new Builder(svcEventId, txCode, sessionKeyEnc, useCI);
    }

    public String getAttachment() {
        return this.attachment;
    }

    public String getSessionKeyEnc() {
        return this.sessionKeyEnc;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    public Integer getTxCode() {
        return this.txCode;
    }

    public Boolean getUseCI() {
        return this.useCI;
    }

    @Override
    public void validate() {
        // The length is checked by hand: null and "" fail, while " " passes.
        String str = this.svcEventId;
        boolean valid = str != null && str.length() > 0;
        Checks.checkArgument("svcEventId is invalid", valid);
        str = this.sessionKeyEnc;
        valid = str != null && str.length() > 0;
        Checks.checkArgument("sessionKeyEnc is invalid", valid);
        // Only null fails, so a parsed request with useCI set to false is valid.
        boolean check = this.useCI != null;
        Checks.checkArgument("useCI is invalid", check);
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("MaciTransactionRequest{svcEventId = ");
        stringBuilder.append(this.svcEventId);
        stringBuilder.append(", txCode = ");
        stringBuilder.append(this.txCode);
        stringBuilder.append(", sessionKeyEnc = ");
        stringBuilder.append(this.sessionKeyEnc);
        stringBuilder.append(", useCI = ");
        stringBuilder.append(this.useCI);
        stringBuilder.append(", attachment = ");
        // The attachment, which may be null, is handed with "}" to KeyUtil.finish, whose result is
        // returned.
        return KeyUtil.finish(stringBuilder, this.attachment, "}");
    }

    public static final class Builder implements Message.Builder {
        /**
         * The only non-final builder field, since setAttachment may change it before build.
         */
        private String attachment;
        private final String sessionKeyEnc;
        private final String svcEventId;
        private final Integer txCode;
        private final Boolean useCI;

        public Builder(String svcEventId, int txCode, String sessionKeyEnc, boolean useCI) {
            this.svcEventId = svcEventId;
            this.txCode = Integer.valueOf(txCode);
            this.sessionKeyEnc = sessionKeyEnc;
            this.useCI = Boolean.valueOf(useCI);
            // Defaults to null, so a request built without calling setAttachment has no
            // attachment.
            this.attachment = null;
        }

        /**
         * Returns Message, so callers cast to MaciTransactionRequest. The constructor copies the
         * attachment into a final field, so calling setAttachment after build does not reach an
         * already built request.
         */
        @Override
        public Message build() {
            MaciTransactionRequest maciTransactionRequest = new MaciTransactionRequest(this);
            maciTransactionRequest.validate();
            return maciTransactionRequest;
        }

        /**
         * Returns this so calls chain, e.g. newBuilder("e1", 3, "k",
         * true).setAttachment("a").build() gives a request with attachment "a".
         */
        public Builder setAttachment(String attachment) {
            this.attachment = attachment;
            return this;
        }
    }
}
