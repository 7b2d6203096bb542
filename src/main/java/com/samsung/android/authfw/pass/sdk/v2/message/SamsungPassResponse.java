/*
 * Models the reply to a pass operation: a request code, an operation code and a result string.
 * Like the request, it is built through newBuilder(...).build() or fromJson, each ending in
 * validate, and it serializes with GsonHelper.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class SamsungPassResponse implements Message{
    public static final String KEY_SAMSUNG_PASS_RESPONSE = "key_samsung_pass_response";

    /**
     * Taken as given from the builder or the JSON; unlike SamsungPassRequest it is not generated
     * here, and validate places no range on it.
     */
    private final int requestCode;

    private final String operationCode;

    private final String result;

    public static final class Builder implements Message.Builder {
        private final String operationCode, result;
        private final int requestCode;

        private Builder(int requestCode, String operationCode, String result) {
            this.requestCode = requestCode;
            this.operationCode = operationCode;
            this.result = result;
        }

        @Override
        public SamsungPassResponse build() {
            // The instance is validated before it leaves build, so no unchecked response is
            // returned.
            final SamsungPassResponse SamsungPassResponse = new SamsungPassResponse(this);
            SamsungPassResponse.validate();
            return SamsungPassResponse;
        }
    }

    public static SamsungPassResponse fromJson(String dataPack) {
        SamsungPassResponse ret;
        try {
            // Gson and cast errors become IllegalArgumentException, matching what validate throws
            // for bad fields.
            ret = GsonHelper.fromJson(dataPack, SamsungPassResponse.class);
        } catch (JsonSyntaxException
                | NullPointerException
                | ClassCastException
                | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        ret.validate();
        return ret;
    }

    public static Builder newBuilder(int requestCode, String operationCode, String result) {
        return new Builder(requestCode, operationCode, result);
    }

    private SamsungPassResponse(Builder builder) {
        this.requestCode = builder.requestCode;
        this.operationCode = builder.operationCode;
        this.result = builder.result;
    }

    public String getOperationCode() {
        return operationCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // Reuses the request's operation list, so a response is only accepted for one of the same
        // six operation codes.
        Preconditions.checkArgument(!TextUtils.isEmpty(operationCode) && SamsungPassRequest.PASS_OPERATION_LIST.contains(operationCode), "OperationCode is invalid [" + operationCode + "]");
        // Only null is rejected; an empty result string passes.
        Preconditions.checkArgument(result != null, "result is null");
    }
}
