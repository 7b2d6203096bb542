/*
 * Holds a status reply as four immutable fields: result code, result message, tid hash and
 * sequence number. Objects come either from JSON through fromJson or from values through
 * newBuilder and Builder.build, and both paths run validate before returning. toJson writes the
 * same fields back out through the shared GsonHelper setup.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class IdvStatusResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    private final String tidHash;
    private final Integer idvSeqNo;

    private IdvStatusResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.tidHash = builder.tidHash;
        this.idvSeqNo = builder.idvSeqNo;
    }

    /**
     * Gson syntax and I/O errors, and null-pointer or cast failures during parsing, are wrapped in
     * IllegalArgumentException. validate then throws the same exception type for a bad result code
     * or message.
     */
    public static IdvStatusResponse fromJson(String jsonStr) {
        IdvStatusResponse msg;
        try {
            msg = GsonHelper.getGson().fromJson(jsonStr, IdvStatusResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        msg.validate();
        return msg;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, String tidHash, Integer idvSeqNo) {
        return new Builder(resultCode, resultMessage, tidHash, idvSeqNo);
    }

    public Integer getIdvSeqNo() {
        return this.idvSeqNo;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public String getTidHash() {
        return this.tidHash;
    }

    public String toJson() {
        return GsonHelper.toJson(this);
    }

    public String toString() {
        return "IdvStatusResponse {resultCode = " + this.resultCode + ", resultMessage = " + this.resultMessage + ", tidHash = " + this.tidHash + ", idvSeqNo = " + this.idvSeqNo + "}";
    }

    /**
     * Only resultCode and resultMessage are required, and both must be non-null and non-empty;
     * tidHash and idvSeqNo may stay null. For example, a resultCode of "" fails the first check
     * with "resultCode is invalid".
     */
    public void validate() {
        com.google.common.base.Preconditions.checkArgument(this.resultCode != null && this.resultCode.length() > 0, "resultCode is invalid");
        com.google.common.base.Preconditions.checkArgument(this.resultMessage != null && this.resultMessage.length() > 0, "resultMessage is null");
    }

    public static final class Builder implements Message.Builder {
        private final Integer idvSeqNo;
        private final String resultCode;
        private final String resultMessage;
        private final String tidHash;

        public Builder(String resultCode, String resultMessage, String tidHash, Integer idvSeqNo) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.tidHash = tidHash;
            this.idvSeqNo = idvSeqNo;
        }

        /**
         * Calling validate here means a builder given an empty or null result code or message
         * throws IllegalArgumentException instead of returning an incomplete message.
         */
        public Message build() {
            IdvStatusResponse msg = new IdvStatusResponse(this);
            msg.validate();
            return msg;
        }
    }
}
