/*
 * Holds a server reply listing channels and their allowed apps, together with a result code, a
 * message and paging info. fromJson and Builder.build both run validate. It requires a non-empty
 * result code and message and a non-null page, and leaves both lists unchecked. The lists are
 * stored and returned as the same objects that were passed in, so a caller's later changes show
 * through the getters.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.List;

public class ChannelWhiteListResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    /**
     * May be null, since validate does not check either list. Items in it are not run through
     * their own validate here either.
     */
    private final List<ChannelAppInfo> channelAppInfoList;
    private final PagingInfo page;
    private final List<Channel> channelList;

    private ChannelWhiteListResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.channelAppInfoList = builder.channelAppInfoList;
        this.page = builder.page;
        this.channelList = builder.channelList;
    }

    public static ChannelWhiteListResponse fromJson(String json) {
        ChannelWhiteListResponse res;
        try {
            // Gson failures are rethrown as IllegalArgumentException. validate runs after the try
            // and is not wrapped.
            res = GsonHelper.fromJson(json, ChannelWhiteListResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        res.validate();
        return res;
    }

    /**
     * The channelInfo argument becomes channelAppInfoList. Note that page comes before channelList
     * in the argument order.
     */
    public static Builder newBuilder(String resultCode, String resultMessage, List<ChannelAppInfo> channelInfo, PagingInfo page, List<Channel> channelList) {
        return new Builder(resultCode, resultMessage, channelInfo, page, channelList);
    }

    public List<ChannelAppInfo> getChannelAppInfoList() {
        return this.channelAppInfoList;
    }

    /**
     * Returns channelList, the list of Channel records, not the ChannelAppInfo list.
     */
    public List<Channel> getChannelInfoList() {
        return this.channelList;
    }

    public PagingInfo getPageInfo() {
        return this.page;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    @Override
    public void validate() {
        Checks.checkArgument("resultCode is invalid", !TextUtils.isEmpty(this.resultCode));
        Checks.checkArgument("resultMessage is invalid", !TextUtils.isEmpty(this.resultMessage));
        // Paging info is required even when both lists are empty or absent.
        Checks.checkArgument("page is invalid", this.page != null);
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    public static final class Builder implements Message.Builder {
        private final List<ChannelAppInfo> channelAppInfoList;
        private final List<Channel> channelList;
        private final PagingInfo page;
        private final String resultCode;
        private final String resultMessage;

        public Builder(String resultCode, String resultMessage, List<ChannelAppInfo> channelAppInfoList, PagingInfo page, List<Channel> channelList) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.channelAppInfoList = channelAppInfoList;
            this.page = page;
            this.channelList = channelList;
        }

        @Override
        public ChannelWhiteListResponse build() {
            // Validates on build, so a missing result code, message or page fails here rather than
            // in the Builder constructor.
            ChannelWhiteListResponse res = new ChannelWhiteListResponse(this);
            res.validate();
            return res;
        }
    }
}
