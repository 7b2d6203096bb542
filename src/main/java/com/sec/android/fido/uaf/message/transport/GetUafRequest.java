/*
 * Immutable JSON message carrying an optional operation name, a previous request and a context
 * string. Instances come either from the builder or from Gson parsing, and both paths end in
 * validate, so a returned object has passed the same checks. Every field may be null, and only
 * fields that are set get checked.
 */
package com.sec.android.fido.uaf.message.transport;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.protocol.Operation;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class GetUafRequest implements Message {
    private final String op;
    private final String previousRequest;
    private final String context;

    public static final class Builder implements Message.Builder{
        private String mOperation;
        private String mPreviousRequest;
        private String mContext;

        private Builder() {
            mOperation = null;
            mPreviousRequest = null;
            mContext = null;
        }

        @Override
        public GetUafRequest build() {
            // build validates right after construction, so a bad field shows up here and not later
            // when the message is serialized.
            GetUafRequest msg = new GetUafRequest(this);
            msg.validate();
            return msg;
        }

        public Builder setContext(String context) {
            mContext = context;
            return this;
        }

        public Builder setOperation(String operation) {
            mOperation = operation;
            return this;
        }

        public Builder setPreviousRequest(String previousRequest) {
            mPreviousRequest = previousRequest;
            return this;
        }
    }

    private GetUafRequest(Builder builder) {
        op = builder.mOperation;
        previousRequest = builder.mPreviousRequest;
        context = builder.mContext;
    }

    public static GetUafRequest fromJson(String json) {
        GetUafRequest msg;
        try {
            // Gson fills the final fields reflectively without using the builder, which is why
            // validate is repeated below; Gson parse failures and the listed runtime errors are
            // rethrown as IllegalArgumentException.
            msg = GsonHelper.fromJson(json, GetUafRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Gson returns null instead of throwing on empty input, so a null result is rejected here.
        Checks.checkArgument("gson.fromJson() return NULL", msg!=null);

        msg.validate();
        return msg;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getContext() {
        return context;
    }

    public String getOperation() {
        return op;
    }

    public String getPreviousRequest() {
        return previousRequest;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "GetUafRequest{" +
                "op='" + op + '\'' +
                ", previousRequest='" + previousRequest + '\'' +
                ", context='" + context + '\'' +
                '}';
    }

    @Override
    public void validate() {
        // Null means absent and is accepted. A set op must be a name Operation recognizes, and set
        // strings must be non-empty: a context of "" fails, while a null context passes.
        if (op != null) {
            Checks.checkArgument(Operation.contains(op), "op is NOT supported request");
        }

        if (previousRequest != null) {
            Checks.checkArgument(!previousRequest.isEmpty(), "previousRequest is EMPTY");
        }

        if (context != null) {
            Checks.checkArgument(!context.isEmpty(), "context is EMPTY");
        }
    }
}
