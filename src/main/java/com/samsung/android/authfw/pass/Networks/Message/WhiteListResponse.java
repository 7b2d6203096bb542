/*
 * Immutable response message carrying a result code, a result message, a hasMore flag and a list
 * of WhiteListAppInfo entries. It is created through newBuilder(...).build() or parsed by
 * fromJson(), and both paths call validate(), which throws IllegalArgumentException when the code,
 * message or list is null. toString() prints the list, which in turn relies on each entry's own
 * toString().
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.List;

public class WhiteListResponse implements Message {

    private final String resultCode;
    private final String resultMessage;
    private final boolean hasMore;
    /**
     * Holds the very list given to the builder; neither the builder nor the constructor copies it,
     * so later changes to that list show through getAppInfoList().
     */
    private final List<WhiteListAppInfo> appInfoList;

    WhiteListResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.hasMore = builder.hasMore;
        this.appInfoList = builder.appInfoList;
    }

    public static WhiteListResponse fromJson(String json) {
        WhiteListResponse object;
        try {
            // Any of the four caught parsing failures becomes IllegalArgumentException, the same
            // type validate() throws.
            object = GsonHelper.fromJson(json, WhiteListResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // The object comes from JSON rather than from build(), so the null checks are applied
        // here.
        object.validate();
        return object;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, boolean hasMore, List<WhiteListAppInfo> appInfoList) {
        return new Builder(resultCode, resultMessage, hasMore, appInfoList);
    }

    public List<WhiteListAppInfo> getAppInfoList() {
        return appInfoList;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "WhiteListResponse{" +
                "resultCode = " + resultCode +
                ", resultMessage = " + resultMessage +
                ", hasMore = " + hasMore +
                ", appInfoList = " + appInfoList +
                '}';
    }

    @Override
    public void validate() {
        if (resultCode == null) {
            throw new IllegalArgumentException("resultCode is null");
        } else if (resultMessage == null) {
            throw new IllegalArgumentException("resultMessage is null");
        } else if (appInfoList == null) {
            throw new IllegalArgumentException("appInfoList is null");
        }
    }

    public static final class Builder implements Message.Builder {
        String resultCode;
        String resultMessage;
        boolean hasMore;
        List<WhiteListAppInfo> appInfoList;

        public Builder(String resultCode, String resultMessage, boolean hasMore, List<WhiteListAppInfo> appInfoList) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.hasMore = hasMore;
            this.appInfoList = appInfoList;
        }

        /**
         * Returns Message, so callers cast to WhiteListResponse; it throws rather than returning
         * an instance that fails validate().
         */
        @Override
        public Message build() {
            WhiteListResponse whiteListResponse = new WhiteListResponse(this);
            whiteListResponse.validate();
            return whiteListResponse;
        }
    }
}
