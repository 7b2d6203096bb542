/*
 * Describes the request that fetches one page of whitelisted apps by supplying the method, query
 * parameters, tag, account type and URI to PassNetworkOperation. The constructor unpacks a
 * WhiteListNetworkOperationArgs. getParams merges the common parameters with the last timestamp, a
 * fixed count of 50 and an optional page. getUri appends those as an encoded query string to the
 * common base URI plus the whitelist resource path.
 */
package com.samsung.android.authfw.pass.net;

import android.content.Context;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;
import com.samsung.android.authfw.pass.Account.SamsungAccountManager;

import java.util.HashMap;
import java.util.Map;

class WhiteListNetworkOperation extends PassNetworkOperation {

  private final static String API_RESOURCE = "/p/v2/whitelist/apps";
  private final static int MAX_LIST_COUNTS = 50;
  private final String TAG = WhiteListNetworkOperation.class.getSimpleName();
  private final long mTimeStamp;
  private final Integer mPage;
  private final boolean mIsBackground;

  WhiteListNetworkOperation(
      Context context,
      NetworkOperationResponseListener listener,
      Object args) {
    super(context, listener);
    // An args object of any other type is rethrown as IllegalArgumentException. A null args passes
    // the cast and then fails with NullPointerException at getTimeStamp.
    try {
      WhiteListNetworkOperationArgs whiteListNetworkOperationArgs =
          (WhiteListNetworkOperationArgs) args;
      mTimeStamp = whiteListNetworkOperationArgs.getTimeStamp();
      mPage = whiteListNetworkOperationArgs.getPage();
      mIsBackground = whiteListNetworkOperationArgs.isBackground();
    } catch (ClassCastException e) {
      throw new IllegalArgumentException("Needs WhiteListNetworkOperationArgs", e);
    }
  }

  @Override protected int getMethod() {
    // 0 matches Volley's Request.Method.GET, so the parameters travel in the URI built by getUri.
    return 0;
  }

  @Override protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>(getCommonParams());
    params.put("lastWhiteListTimestamp", String.valueOf(mTimeStamp));
    params.put("count", String.valueOf(MAX_LIST_COUNTS));
    // The page entry is omitted when it is null. For example, page 2 adds page=2 next to count=50.
    if (mPage != null) {
      params.put("page", String.valueOf(mPage));
    }
    // The copy keeps callers from changing the map that getUri later encodes.
    return ImmutableMap.copyOf(params);
  }

   protected SamsungAccountManager.Type getSamsungAccountType() {
    // Background requests are limited to the SERVICE account type, while foreground ones accept
    // ALL.
    return mIsBackground ? SamsungAccountManager.Type.SERVICE : SamsungAccountManager.Type.ALL;
  }

  @Override String getTag() {
    return TAG;
  }

  @Override protected String getUri(Map<String, String> params) {
    String paramsString = NetworkStringUtil.encodeParameters(params, "UTF-8");
    // The encoded string is trimmed before it is appended after the question mark.
    return getCommonUri(getContext()) + API_RESOURCE + "?" + paramsString.trim();
  }
}
