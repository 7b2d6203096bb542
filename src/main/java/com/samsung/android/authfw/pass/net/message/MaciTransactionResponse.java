/*
 * Holds a server reply with a result code and message, an seId, an expiry in seconds and a send
 * time. Instances come from the Builder, whose build() runs validate before returning, or from
 * fromJson, which parses with the shared Gson and then validates. Either way validate runs before
 * the object is handed out. Fields are final and have no setters, so an object does not change
 * after creation, and toJson writes it back through GsonHelper.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class MaciTransactionResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    private final String seId;
    /**
     * Boxed so that a value missing from parsed JSON stays null and validate can reject it.
     */
    private final Integer expireSec;
    private final Long senttime;

    public static final class Builder implements Message.Builder {
        private final String resultCode;
        private final String resultMessage;
        private final Integer expireSec;
        private final Long senttime;
        private final String seId;
        public Builder(String resultCode, String resultMessage, String seId, int expireSec, long senttime) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.seId = seId;
            // Boxing the primitive arguments means Builder-made objects always pass the expireSec
            // and senttime null checks.
            this.expireSec = Integer.valueOf(expireSec);
            this.senttime = Long.valueOf(senttime);
        }

        @Override
        public Message build() {
            MaciTransactionResponse ret = new MaciTransactionResponse(this);
            ret.validate();
            return ret;
        }
    }

    private MaciTransactionResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.seId = builder.seId;
        this.expireSec = builder.expireSec;
        this.senttime = builder.senttime;
    }

    public static MaciTransactionResponse fromJson(String jsonStr) {
        MaciTransactionResponse ret;
        try {
            ret = GsonHelper.getGson().fromJson(jsonStr, MaciTransactionResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            // Parse failures become IllegalArgumentException. validate runs after the try, so
            // anything it raises is not wrapped.
            throw new IllegalArgumentException(ex);
        }
        // Gson returns null instead of throwing for empty input such as an empty string, so that
        // case is reported separately here.
        if (ret == null) {
            throw new IllegalArgumentException("json is empty");
        }
        // Runs only after both the parse and the null check have succeeded.
        ret.validate();
        return ret;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, String seId, int expireSec, long senttime) {
        return new Builder(resultCode, resultMessage, seId, expireSec, senttime);
    }

    public Integer getExpireSec() {
        return this.expireSec;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public String getSeId() {
        return this.seId;
    }

    public Long getSenttime() {
        return this.senttime;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MaciTransactionResponse{");
        sb.append("resultCode = " + this.resultCode);
        sb.append(", resultMessage = " + this.resultMessage);
        sb.append(", seId = " + this.seId);
        sb.append(", expireSec = " + this.expireSec);
        sb.append(", senttime = " + this.senttime);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void validate() {
        // Rejects both null and empty strings; the ternary is the same as resultCode != null &&
        // resultCode.length() > 0.
        Checks.checkArgument("resultCode is invalid", (this.resultCode == null || this.resultCode.length() <= 0) ? false : true);
        Checks.checkArgument("resultMessage is invalid", (this.resultMessage == null || this.resultMessage.length() <= 0) ? false : true);
        // seId must be exactly 36 characters long, so null, a 35-character id and a 37-character
        // id are all rejected.
        Checks.checkArgument("seId is invalid", this.seId != null && 36 == this.seId.length());
        Checks.checkArgument("expireSec is invalid", this.expireSec != null);
        // senttime holds a long value; only its presence is checked, not its range.
        Checks.checkArgument("senttime is invalid", this.senttime != null);
    }
}
