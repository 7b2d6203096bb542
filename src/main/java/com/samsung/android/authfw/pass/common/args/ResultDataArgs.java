/*
 * Carries the result of an operation: two required integer codes plus five optional strings.
 * newBuilder takes the two codes, and setters fill the strings; build() then creates an immutable
 * object. fromJson parses the same shape from text. validate() checks nothing, so any codes,
 * including 0, and any null strings are accepted. toJson leaves out null strings, while toString
 * prints every field.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class ResultDataArgs implements Arguments {

    /**
     * These two codes are fixed at newBuilder time; the Builder has no setter for them.
     */
    private final int operationCode;
    private final int errorCode;
    private final String authenticateResult;
    private final String saDataSecretKey;
    private final String additionalData;
    private final String simpleLoginAuthToken;
    private final String callbackUrlResponse;

    private ResultDataArgs(Builder builder) {
        this.operationCode = Builder.getOperationCode(builder);
        this.errorCode = Builder.getErrorCode(builder);
        this.authenticateResult = Builder.getAuthenticateResult(builder);
        this.saDataSecretKey = Builder.getSaDataSecretKey(builder);
        this.additionalData = Builder.getAdditionalData(builder);
        this.simpleLoginAuthToken = Builder.getSimpleLoginAuthToken(builder);
        this.callbackUrlResponse = Builder.getCallbackUrlResponse(builder);
    }

    /**
     * Gson sets the final fields directly and skips the builder. Missing int keys become 0 and
     * missing string keys stay null.
     */
    public static ResultDataArgs fromJson(String json) {
        ResultDataArgs data;
        try {
            data = JsonHelper.fromJson(json, ResultDataArgs.class);
        } catch (JsonSyntaxException e) {
            // Parse and null failures are wrapped as IllegalArgumentException with the cause kept,
            // matching the other argument classes.
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        data.validate();

        return data;
    }

    /**
     * Both codes must be given up front. All string fields begin as null until their setters are
     * called.
     */
    public static Builder newBuilder(int operationCode, int errorCode) {
        return new Builder(operationCode, errorCode);
    }

    public String getAdditionalData() {
        return this.additionalData;
    }

    public String getAuthenticateResult() {
        return this.authenticateResult;
    }

    public String getCallbackUrlResponse() {
        return this.callbackUrlResponse;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getOperationCode() {
        return this.operationCode;
    }

    public String getSaDataSecretKey() {
        return this.saDataSecretKey;
    }

    public String getSimpleLoginAuthToken() {
        return this.simpleLoginAuthToken;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // Prints every field, with unset ones as the word null, and lists additionalData last even
        // though it is declared before the others. Example: codes 1 and 0 with nothing else set
        // give operationCode = 1, errorCode = 0 followed by five null values.
        return "ResultDataArgs{" +
                "operationCode = " + this.operationCode + ", " +
                "errorCode = " + this.errorCode + ", " +
                "authenticateResult = " + this.authenticateResult + ", " +
                "saDataSecretKey = " + this.saDataSecretKey + ", " +
                "simpleLoginAuthToken = " + this.simpleLoginAuthToken + ", " +
                "callbackUrlResponse = " + this.callbackUrlResponse + ", " +
                "additionalData = " + this.additionalData + "}";
    }

    /**
     * Left empty, so build() and fromJson accept every combination of values.
     */
    @Override
    public void validate() {
    }

    /**
     * The setters return this so calls can be chained. A builder can be reused, and each build()
     * takes a copy of its values at that moment.
     */
    public static final class Builder implements Arguments.Builder {

        private int operationCode;
        private int errorCode;
        private String authenticateResult;
        private String saDataSecretKey;
        private String simpleLoginAuthToken;
        private String callbackUrlResponse;
        private String additionalData;

        private Builder(int operationCode, int errorCode) {
            this.operationCode = operationCode;
            this.errorCode = errorCode;
            // These null assignments match Java's default values; they only make the starting
            // state explicit.
            this.authenticateResult = null;
            this.saDataSecretKey = null;
            this.simpleLoginAuthToken = null;
            this.callbackUrlResponse = null;
            this.additionalData = null;
        }

        static String getAdditionalData(Builder builder) {
            return builder.additionalData;
        }

        static String getAuthenticateResult(Builder builder) {
            return builder.authenticateResult;
        }

        static String getCallbackUrlResponse(Builder builder) {
            return builder.callbackUrlResponse;
        }

        static int getErrorCode(Builder builder) {
            return builder.errorCode;
        }

        static int getOperationCode(Builder builder) {
            return builder.operationCode;
        }

        static String getSaDataSecretKey(Builder builder) {
            return builder.saDataSecretKey;
        }

        static String getSimpleLoginAuthToken(Builder builder) {
            return builder.simpleLoginAuthToken;
        }

        @Override
        public ResultDataArgs build() {
            ResultDataArgs data = new ResultDataArgs(this);
            data.validate();
            return data;
        }

        /**
         * Passing null clears a value that was set earlier, because the setter does no checking.
         */
        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }

        public Builder setAuthenticateResult(String authenticateResult) {
            this.authenticateResult = authenticateResult;
            return this;
        }

        public Builder setCallbackUrlResponse(String callbackUrlResponse) {
            this.callbackUrlResponse = callbackUrlResponse;
            return this;
        }

        public Builder setSaDataSecretKey(String saDataSecretKey) {
            this.saDataSecretKey = saDataSecretKey;
            return this;
        }

        public Builder setSimpleLoginAuthToken(String simpleLoginAuthToken) {
            this.simpleLoginAuthToken = simpleLoginAuthToken;
            return this;
        }
    }
}
