/*
 * Holds a server reply made of a result code and a result message, created either by parsing JSON
 * through GsonHelper or through the Builder. Both paths end in validate, so any instance handed
 * out has neither field empty; toJson and toString write it back with the shared Gson.
 */
package com.samsung.android.authfw.pass.statistics;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.util.TextUtil;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public final class StatisticsResponse implements Message {
    private final String resultCode;

    private final String resultMessage;

    private StatisticsResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
    }

    /**
     * Gson parse failures, including null-pointer and cast errors, are rewrapped as
     * IllegalArgumentException, the same type checkArgument throws in validate, so callers catch
     * one type for both malformed and incomplete input.
     */
    public static StatisticsResponse fromJson(String str) {
        StatisticsResponse object;
        try {
            object = GsonHelper.fromJson(str, StatisticsResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        object.validate();
        return object;
    }

    public static Builder newBuilder(String resultCode, String resultMessage) {
        return new Builder(resultCode, resultMessage);
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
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
        // The XOR with true negates the emptiness test, so each check passes only for a non-empty
        // field and otherwise throws IllegalArgumentException with the given message.
        Preconditions.checkArgument(TextUtil.isEmpty(this.resultCode) ^ true, "resultCode is empty");
        Preconditions.checkArgument(TextUtil.isEmpty(this.resultMessage) ^ true, "resultMessage is empty");
    }

    /**
     * Holds both values unchecked until build, which constructs and then validates, so empty
     * values are rejected at build time rather than when the builder is created.
     */
    public static final class Builder implements Message.Builder {
        private final String resultCode;
        private final String resultMessage;

        public Builder(String resultCode, String resultMessage) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
        }

        @Override
        public StatisticsResponse build() {
            StatisticsResponse object = new StatisticsResponse(this);
            object.validate();
            return object;
        }
    }
}
