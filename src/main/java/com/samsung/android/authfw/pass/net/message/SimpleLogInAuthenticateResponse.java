package com.samsung.android.authfw.pass.net.message;

import com.b.a.a.h;
import com.b.b.m;
import com.b.b.u;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

@SuppressWarnings("unused")
public class SimpleLogInAuthenticateResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    private final String authTokenEnc;

    private SimpleLogInAuthenticateResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.authTokenEnc = builder.authTokenEnc;
    }

    public static SimpleLogInAuthenticateResponse fromJson(String json) {
        final SimpleLogInAuthenticateResponse result;
        try {
            result = GsonHelper.getGson().a(json, SimpleLogInAuthenticateResponse.class);
        } catch (final u | NullPointerException | ClassCastException | m e) {
            throw new IllegalArgumentException(e);
        }

        result.validate();
        return result;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, String authTokenEnc) {
        return new Builder(resultCode, resultMessage, authTokenEnc);
    }

    public String getAuthTokenEnc() {
        return authTokenEnc;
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
        return "SimpleLogInAuthenticateResponse{" +
                "resultCode = " + resultCode +
                ", resultMessage = " + resultMessage +
                ", authTokenEnc = " + authTokenEnc +
                "}";
    }

    @Override
    public void validate() {
        h.a(resultCode != null && resultCode.length() > 0, "resultCode is invalid");
        h.a(resultMessage != null && resultMessage.length() > 0, "resultMessage is null");
        h.a(authTokenEnc != null && authTokenEnc.length() > 0, "authTokenEnc is null");
    }

    public static final class Builder implements Message.Builder {
        private final String resultCode;
        private final String resultMessage;
        private final String authTokenEnc;

        public Builder(String resultCode, String resultMessage, String authTokenEnc) {
            this.resultCode         = resultCode;
            this.resultMessage      = resultMessage;
            this.authTokenEnc       = authTokenEnc;
        }

        @Override
        public Message build() {
            final SimpleLogInAuthenticateResponse response = new SimpleLogInAuthenticateResponse(this);
            response.validate();
            return response;
        }
    }
}
