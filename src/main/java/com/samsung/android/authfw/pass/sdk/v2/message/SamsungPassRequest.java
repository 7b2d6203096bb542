/*
 * Models a pass operation request: a validated operation code, an operation string and
 * relying-party info, plus a random request code drawn for each instance. Instances come either
 * from newBuilder(...).build() or from fromJson, and both paths end in validate, so a returned
 * object has passed its checks. The static PASS_OPERATION_LIST holds the six accepted operation
 * codes and is also read by SamsungPassResponse.validate. toJson and toString both serialize
 * through GsonHelper.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Random;

public class SamsungPassRequest implements Message {
    public static final String KEY_SAMSUNG_PASS_REQUEST = "key_samsung_pass_request";

    /**
     * Seeded with the current time in milliseconds and drawn with bound Integer.MAX_VALUE, so the
     * value lies in 0 to 2147483646 and is never negative.
     */
    private final int requestCode = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);

    @Operation
    private final String operationCode;

    private final String operation;

    private final RpInfo rpInfo;

    /**
     * Filled once in the static block below, before any instance can be validated; its contains()
     * decides which operation codes validate accepts.
     */
    static ArrayList<String> PASS_OPERATION_LIST = new ArrayList<>();
    static {
        PASS_OPERATION_LIST.add(Operation.OPERATION_AUTHENTICATION);
        PASS_OPERATION_LIST.add(Operation.OPERATION_AUTHENTICATION_SIGN);
        PASS_OPERATION_LIST.add(Operation.OPERATION_CERTIFICATE);
        PASS_OPERATION_LIST.add(Operation.OPERATION_CERTIFICATE_P7SIGN);
        PASS_OPERATION_LIST.add(Operation.OPERATION_CERTIFICATE_P7VERIFY);
        PASS_OPERATION_LIST.add(Operation.OPERATION_SIMPLE_LOG_IN);
    }

    public static final class Builder implements Message.Builder {
        private String operationCode, operation;
        private RpInfo rpInfo;

        private Builder(String operationCode, String operation, RpInfo rpInfo) {
            this.operationCode = operationCode;
            this.operation = operation;
            this.rpInfo = rpInfo;
        }

        @Override
        public SamsungPassRequest build() {
            // Validation runs after construction, so bad arguments make build throw
            // IllegalArgumentException instead of returning an instance.
            final SamsungPassRequest samsungPassRequest = new SamsungPassRequest(this);
            samsungPassRequest.validate();
            return samsungPassRequest;
        }
    }

    public static SamsungPassRequest fromJson(String dataPack) {
        SamsungPassRequest ret;
        try {
            ret = GsonHelper.fromJson(dataPack, SamsungPassRequest.class);
        } catch (JsonSyntaxException
                | NullPointerException
                | ClassCastException
                | JsonIOException e) {
            // Parse failures are rethrown as IllegalArgumentException, the same type validate
            // throws, so callers handle malformed and invalid input alike.
            throw new IllegalArgumentException(e);
        }
        ret.validate();
        return ret;
    }

    public static Builder newBuilder(@Operation String operationCode, String operation, RpInfo rpInfo) {
        return new Builder(operationCode, operation, rpInfo);
    }

    private SamsungPassRequest(Builder builder) {
        this.operationCode = builder.operationCode;
        this.operation = builder.operation;
        this.rpInfo = builder.rpInfo;
    }

    public String getOperation() {
        return operation;
    }

    @Operation
    public String getOperationCode() {
        return operationCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public RpInfo getRpInfo() {
        return rpInfo;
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
        // Example: "operation_certificate" passes; null or "" fails isEmpty; "operation_x" is not
        // in the list and fails with the message "OperationCode is invalid [operation_x]". rpInfo
        // is not checked here and may be null.
        Preconditions.checkArgument(!TextUtils.isEmpty(operationCode) && PASS_OPERATION_LIST.contains(operationCode), "OperationCode is invalid [" + operationCode + "]");
        Preconditions.checkArgument(!TextUtils.isEmpty(operation), "operation is invalid");
    }

    public @interface Operation{
        String OPERATION_AUTHENTICATION = "operation_authentication";
        String OPERATION_AUTHENTICATION_SIGN = "operation_authentication_sign";
        String OPERATION_CERTIFICATE = "operation_certificate";
        String OPERATION_CERTIFICATE_P7SIGN = "operation_certificate_p7sign";
        String OPERATION_CERTIFICATE_P7VERIFY = "operation_certificate_p7verify";
        String OPERATION_SIMPLE_LOG_IN = "operation_simple_log_in";
    }
}
