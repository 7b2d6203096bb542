/*
 * Immutable JSON reply that returns a status code together with an optional request string,
 * operation name and lifetime in milliseconds. The status code is the one mandatory field:
 * newBuilder takes it up front, and validate requires it to be present and known to UafStatusCode.
 * Both the builder and fromJson finish by calling validate, so an object obtained either way has
 * passed its checks.
 */
package com.sec.android.fido.uaf.message.transport;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.protocol.Operation;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class ReturnUafRequest implements Message {
    /**
     * Boxed types let a parsed message report a missing status code or lifetime as null, which
     * validate then checks.
     */
    private final Integer statusCode;
    private final String uafRequest;
    private final String op;
    private final Long lifetimeMillis;

    public static final class Builder implements Message.Builder {
        public Integer mStatusCode;
        private String mUafRequest;
        private String mOperation;
        private Long mLifetimeMillis;

        private Builder(int statusCode) {
            mStatusCode = statusCode;
            mUafRequest = null;
            mOperation = null;
            mLifetimeMillis = null;
        }

        @Override
        public ReturnUafRequest build() {
            ReturnUafRequest msg = new ReturnUafRequest(this);
            msg.validate();
            return msg;
        }

        public Builder setLifetimeMillis(Long lifetimeMillis) {
            mLifetimeMillis = lifetimeMillis;
            return this;
        }

        public Builder setOperation(String operation) {
            mOperation = operation;
            return this;
        }

        public Builder setUafRequest(String uafRequest) {
            mUafRequest = uafRequest;
            return this;
        }
    }

    private ReturnUafRequest(Builder builder) {
        statusCode = builder.mStatusCode;
        uafRequest = builder.mUafRequest;
        op = builder.mOperation;
        lifetimeMillis = builder.mLifetimeMillis;
    }

    public static ReturnUafRequest fromJson(String json) {
        ReturnUafRequest msg;
        try {
            // Gson bypasses the builder and can leave statusCode null when the JSON omits it;
            // validate below catches that before getStatusCode would unbox it.
            msg = GsonHelper.getGson().fromJson(json, ReturnUafRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Checks.checkArgument("gson.fromJson() return NULL", msg!=null);

        msg.validate();
        return msg;
    }

    public static Builder newBuilder(int statusCode) {
        return new Builder(statusCode);
    }

    public Long getLifetimeMillis() {
        return lifetimeMillis;
    }

    public String getOperation() {
        return op;
    }

    /**
     * validate rejects a null statusCode, so objects from build or fromJson have a value to unbox
     * here.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public String getUafRequest() {
        return uafRequest;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "ReturnUafRequest{" +
                "statusCode=" + UafStatusCode.stringValueOf(statusCode) +
                ", uafRequest='" + uafRequest + '\'' +
                ", op='" + op + '\'' +
                ", lifetimeMillis=" + lifetimeMillis +
                '}';
    }

    @Override
    public void validate() {
        Checks.checkArgument(statusCode != null,"statusCode is NULL");
        Checks.checkArgument(UafStatusCode.contains(statusCode), "statusCode is invalid("+statusCode+").");

        if(uafRequest != null) {
            Checks.checkArgument(!uafRequest.isEmpty(), "uafRequest is EMPTY");
        }

        if(op != null) {
            Checks.checkArgument(Operation.contains(op), "op is invalid("+op+")");
        }

        // Zero passes and only negatives fail: a lifetimeMillis of 0 is accepted and -1 is
        // rejected, while a null lifetime is not checked at all.
        if(lifetimeMillis != null) {
            Checks.checkArgument(lifetimeMillis >= 0,"lifetimeMillis is invalid("+lifetimeMillis+").");
        }
    }
}
