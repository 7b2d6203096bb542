/*
 * Carries a result code and message, plus a token and a sequence number, for a response. An
 * instance is built through Builder or parsed by fromJson, and both paths end in validate.
 * validate insists only on a non-empty result code and message, so every returned object has those
 * two. The token and sequence number pass through unchecked and may be null.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class TidResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    private final String aTidToken;
    private final Integer idvSeqNo;

    public static final class Builder implements Message.Builder {
        private final String aTidToken;
        private final Integer idvSeqNo;
        private final String resultCode;
        private final String resultMessage;

        public Builder(String resultCode, String resultMessage, String svcTID, String aTidToken, Integer idvSeqNo) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.aTidToken = aTidToken;
            this.idvSeqNo = idvSeqNo;
        }

        @Override
        public Message build() {
            // Building validates at once, so an empty resultCode or resultMessage makes build()
            // throw IllegalArgumentException.
            TidResponse response = new TidResponse(this);
            response.validate();
            return response;
        }
    }

    private TidResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.aTidToken = builder.aTidToken;
        this.idvSeqNo = builder.idvSeqNo;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, String svcTID, String aTidToken, Integer idvSeqNo) {
        return new Builder(resultCode, resultMessage, svcTID, aTidToken, idvSeqNo);
    }

    public static TidResponse fromJson(String json) {
        TidResponse response;
        try {
            // Gson fills the final fields by reflection and bypasses the private constructor, so
            // only the null check and validate below guard the parsed object.
            response = GsonHelper.getGson().fromJson(json, TidResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Gson returns null instead of throwing when the input contains no JSON value. This turns
        // that case into the same IllegalArgumentException as other bad input.
        if (response == null) {
            throw new IllegalArgumentException("response is empty");
        }
        response.validate();
        return response;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    /**
     * Returns the aTidToken field, which validate never checks, so the result can be null.
     */
    public String getArchTidToken() {
        return this.aTidToken;
    }

    public Integer getIdvSeqNo() {
        return this.idvSeqNo;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "TidResponse{resultCode = " + this.resultCode + ", resultMessage = " + this.resultMessage + ", aTidToken = " + this.aTidToken + ", idvSeqNo = " + this.idvSeqNo + '}';
    }

    @Override
    public void validate() {
        boolean resultMessageValid = true;
        // resultCode must be non-null and at least one character long; otherwise Guava throws
        // IllegalArgumentException with this message.
        com.google.common.base.Preconditions.checkArgument((this.resultCode == null || this.resultCode.length() <= 0) ? false : true, "resultCode is invalid");
        if (this.resultMessage == null || this.resultMessage.length() <= 0) {
            resultMessageValid = false;
        }
        // An empty resultMessage fails here as well, even though the message text mentions only
        // null.
        com.google.common.base.Preconditions.checkArgument(resultMessageValid, "resultMessage is null");
    }
}
