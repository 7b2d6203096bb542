/*
 * Builds a request to the channel-app whitelist resource that asks for one page of 50 entries
 * newer than a given timestamp. The constructor copies the timestamp, page and background flag
 * from WhiteListNetworkOperationArgs into final fields. getParams turns the timestamp and page
 * into query parameters, and getUri appends the encoded parameters to the common base URI.
 * Background requests use the SERVICE account type and all others use ALL.
 */
package com.samsung.android.authfw.pass.net;

import android.content.Context;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;
import com.samsung.android.authfw.pass.Account.SamsungAccountManager;

import java.util.HashMap;
import java.util.Map;

public class ChannelNetworkOperation extends PassNetworkOperation {
    private final String TAG = ChannelNetworkOperation.class.getSimpleName();

    private static final String API_RESOURCE = "/p/v2/whitelist/channel/apps";
    private static final int MAX_LIST_COUNTS = 50;
    private final long mTimeStamp;
    private final Integer mPage;
    private final boolean mIsBackground;

    /**
     * Any args object that is not WhiteListNetworkOperationArgs is rejected with
     * IllegalArgumentException, and the ClassCastException is kept as its cause.
     */
    ChannelNetworkOperation(Context context, NetworkOperationResponseListener responseListener, Object args) {
        super(context, responseListener);

        try {
            WhiteListNetworkOperationArgs whiteListNetworkOperationArgs = (WhiteListNetworkOperationArgs) args;
            mTimeStamp = whiteListNetworkOperationArgs.getTimeStamp();
            mPage = whiteListNetworkOperationArgs.getPage();
            mIsBackground = whiteListNetworkOperationArgs.isBackground();
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("Needs WhiteListNetworkOperationArgs", ex);
        }
    }

    /**
     * The result is the base URI, then the resource path, then '?', then the params encoded as
     * UTF-8 and trimmed.
     */
    @Override
    protected String getUri(Map<String, String> params) {
        return getCommonUri(getContext()) + API_RESOURCE + "?"
                + NetworkStringUtil.encodeParameters(params, "UTF-8").trim();
    }

    /**
     * Method code 0, the same code ExistenceCiNetworkOperation uses; FidoNetworkOperation uses 1.
     */
    @Override
    protected int getMethod() {
        return 0;
    }

    
    protected SamsungAccountManager.Type getSamsungAccountType() {
        return mIsBackground ? SamsungAccountManager.Type.SERVICE : SamsungAccountManager.Type.ALL;
    }

    /**
     * Copies the common params so the source map is not changed, then adds or overwrites three
     * keys. For example, timestamp 12345 and page 2 give lastTimestamp "12345", count "50" and
     * page "2". The returned map is immutable.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap(getCommonParams());
        params.put("lastTimestamp", String.valueOf(mTimeStamp));
        params.put("count", String.valueOf(MAX_LIST_COUNTS));
        params.put("page", String.valueOf(mPage));
        return ImmutableMap.copyOf(params);
    }

    @Override
    String getTag() {
        return TAG;
    }
}
