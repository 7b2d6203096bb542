/*
 * Holds one page of the allow-list reply: a result code and message, the app entries, a hasMore
 * flag and the paging information. It is built through the nested Builder, where setPage must be
 * called before build because validate requires a non-null page, or parsed from JSON. validate
 * checks only resultCode, resultMessage and page, not the list or its entries.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.List;

public class WhiteListResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    private final boolean hasMore;
    /**
     * Stored by reference as passed to the builder, not copied, and may be null since validate
     * does not check it.
     */
    private final List<WhiteListAppInfo> appInfoList;
    private final PagingInfo page;

    private WhiteListResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.hasMore = builder.hasMore;
        this.appInfoList = builder.appInfoList;
        this.page = builder.page;
    }

    public static WhiteListResponse fromJson(String json) {
        WhiteListResponse whiteListResponse;
        try {
            // Parse failures become IllegalArgumentException.
            whiteListResponse = GsonHelper.fromJson(json, WhiteListResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Unlike the other parsers here, a null parse result is returned to the caller instead of
        // being rejected, so callers must handle null.
        if (whiteListResponse != null) {
            whiteListResponse.validate();
        }
        return whiteListResponse;
    }

    /**
     * hasMore and the list are fixed at construction; page is the only field set afterwards,
     * through setPage.
     */
    public static Builder newBuilder(String resultCode, String resultMessage, boolean hasMore, List<WhiteListAppInfo> appInfoList) {
        return new Builder(resultCode, resultMessage, hasMore, appInfoList);
    }

    public List<WhiteListAppInfo> getAppInfoList() {
        return this.appInfoList;
    }

    public PagingInfo getPage() {
        return this.page;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public boolean hasMore() {
        return this.hasMore;
    }

    @Override // com.sec.android.fido.uaf.message.Message
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    public String toString() {
        return toJson();
    }

    @Override // com.sec.android.fido.uaf.message.Message
    public void validate() {
        Checks.checkArgument("resultCode is invalid", this.resultCode != null);
        Checks.checkArgument("resultMessage is invalid", this.resultMessage != null);
        Checks.checkArgument("page is invalid", this.page != null);
    }

    public static final class Builder implements Message.Builder {
        private final List<WhiteListAppInfo> appInfoList;
        private final boolean hasMore;
        /**
         * Null until setPage is called; leaving it null makes build fail validation.
         */
        private PagingInfo page;
        private final String resultCode;
        private final String resultMessage;

        public Builder(String resultCode, String resultMessage, boolean hasMore, List<WhiteListAppInfo> appInfoList) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.hasMore = hasMore;
            this.appInfoList = appInfoList;
            this.page = null;
        }

        @Override // com.sec.android.fido.uaf.message.Message.Builder
        public Message build() {
            WhiteListResponse whiteListResponse = new WhiteListResponse(this);
            whiteListResponse.validate();
            return whiteListResponse;
        }

        public Builder setPage(PagingInfo pagingInfo) {
            this.page = pagingInfo;
            return this;
        }
    }
}
