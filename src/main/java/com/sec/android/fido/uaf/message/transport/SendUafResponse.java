/*
 * Immutable JSON message carrying a response string and an optional context. The response is
 * required: newBuilder takes it as its only argument, and validate, which both build and fromJson
 * run, rejects it when null or empty. The context may be left out, but when present it must not be
 * empty.
 */
package com.sec.android.fido.uaf.message.transport;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class SendUafResponse implements Message {
    private final String uafResponse;
    private final String context;

    public static final class Builder implements Message.Builder{
        private String uafResponse;
        private String context;

        /**
         * context starts null, so a message built without setContext still passes validate.
         */
        private Builder(String uafResponse) {
            this.uafResponse = uafResponse;
            context = null;
        }

        @Override
        public SendUafResponse build() {
            SendUafResponse msg = new SendUafResponse(this);
            msg.validate();
            return msg;
        }

        public Builder setContext(String context) {
            this.context = context;
            return this;
        }
    }

    private SendUafResponse(Builder builder) {
        uafResponse = builder.uafResponse;
        context = builder.context;
    }

    public static SendUafResponse fromJson(String json) {
        SendUafResponse msg;
        try {
            // Gson fills the final fields directly and skips the builder's required argument, so
            // for parsed input only validate below enforces the required response.
            msg = GsonHelper.getGson().fromJson(json, SendUafResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Checks.checkArgument("gson.fromJson() return NULL", msg!=null);

        msg.validate();
        return msg;
    }

    public static Builder newBuilder(String uafResponse) {
        return new Builder(uafResponse);
    }

    public String getContext() {
        return context;
    }

    public String getUafResponse() {
        return uafResponse;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "SendUafResponse{" +
                "uafResponse='" + uafResponse + '\'' +
                ", context='" + context + '\'' +
                '}';
    }

    @Override
    public void validate() {
        // The null check runs first so that a missing response is reported as such, instead of
        // failing with NullPointerException inside isEmpty on the next line.
        Checks.checkArgument(uafResponse != null, "uafResponse is NULL");
        Checks.checkArgument(!uafResponse.isEmpty(), "uafResponse is EMPTY");

        if(context != null) {
            Checks.checkArgument(!context.isEmpty(), "context is EMPTY");
        }
    }
}
