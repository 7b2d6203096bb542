package com.samsung.android.authfw.pass.Networks.Message;

import com.sec.android.fido.uaf.message.Message;

import java.util.List;

/**
 * The list is stored as given, not copied. Later changes by the caller show through getAppInfoList
 * on the built response.
 */
public final class WhiteListResponse$Builder implements Message.Builder {
    String resultCode;
    String resultMessage;
    boolean hasMore;
    List<WhiteListAppInfo> appInfoList;

    public WhiteListResponse$Builder(String resultCode, String resultMessage, boolean hasMore, List<WhiteListAppInfo> appInfoList) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.hasMore = hasMore;
        this.appInfoList = appInfoList;
    }

    @Override
    public Message build() {
        // build returns Message, so callers cast to WhiteListResponse.
        WhiteListResponse whiteListResponse = new WhiteListResponse(this);
        whiteListResponse.validate();
        return whiteListResponse;
    }
}
