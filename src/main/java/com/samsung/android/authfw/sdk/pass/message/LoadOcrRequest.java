/*
 * Carries a list of byte-array commands, ocrBypassCmdList, as a message. The list is set through
 * the Builder, whose constructor is public here and also reachable through newBuilder. Both
 * build() and fromJson validate the message before returning it.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.List;

public class LoadOcrRequest implements Message {

    private final List<byte[]> ocrBypassCmdList;

    private LoadOcrRequest(Builder builder) {
        ocrBypassCmdList = builder.ocrBypassCmdList;
    }

    public static LoadOcrRequest.Builder newBuilder(List<byte[]> ocrBypassCmdList) {
        return new Builder(ocrBypassCmdList);
    }

    public List<byte[]> getOcrBypassCmdList() {
        return ocrBypassCmdList;
    }

    /**
     * Only the list itself is checked: it must be non-null with at least one element. Its elements
     * are not examined, so a list holding an empty array passes.
     */
    @Override
    public void validate() {
        ParcelHelper.checkArgument("ocrBypassCmdList is invalid", (null != ocrBypassCmdList) && (0 < ocrBypassCmdList.size()));
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * Unlike the other messages, validate() runs inside the try block here, so a
     * NullPointerException it raises is also wrapped in IllegalArgumentException.
     */
    public static LoadOcrRequest fromJson(String json) {
        try {
            LoadOcrRequest message = com.samsung.android.authfw.sdk.pass.message.GsonHelper.fromJson(json, LoadOcrRequest.class);
            message.validate();
            return message;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    public static final class Builder implements Message.Builder {
        private final List<byte[]> ocrBypassCmdList;

        public Builder(List<byte[]> ocrBypassCmdList) {
            this.ocrBypassCmdList = ocrBypassCmdList;
        }

        @Override
        public LoadOcrRequest build() {
            LoadOcrRequest message = new LoadOcrRequest(this);
            message.validate();
            return message;
        }
    }
}
