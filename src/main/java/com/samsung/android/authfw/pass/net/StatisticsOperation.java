/*
 * Sends authentication history, passed in as a ready-made string body, to the history resource of
 * the pass server. Headers extend the inherited common headers with the pass app ID, the installed
 * pass app's version and its certificate hash. The query string is the encoded common params that
 * the caller hands to getUri.
 */
package com.samsung.android.authfw.pass.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;
import com.samsung.android.authfw.pass.Account.SamsungAccountManager;
import com.samsung.android.authfw.pass.permission.PackageVerifier;

import java.util.HashMap;
import java.util.Map;

class StatisticsOperation extends PassNetworkOperation {
    private static final String API_RESOURCE = "/p/v2/auth/history";
    private static final String SPASS_PKG_NAME = "com.samsung.android.samsungpass";
    private static final String SPASS_APP_ID = "YOUR_SPASS_APP_ID";
    private final String TAG = StatisticsOperation.class.getSimpleName();
    private final String mBody;

    StatisticsOperation(Context context, NetworkOperationResponseListener responseListener, Object arguments) {
        super(context, responseListener);
        // arguments must be a String, or this cast throws ClassCastException; the string is sent
        // unchanged as the body.
        mBody = (String) arguments;
    }

    protected int getMethod() {
        return 1;
    }

    protected String getUri(Map<String, String> commonParams) {
        return getCommonUri(getContext()) + API_RESOURCE + "?" + NetworkStringUtil.encodeParameters(commonParams, "UTF-8").trim();
    }

    protected String getBody() {
        return mBody;
    }

    String getTag() {
        return TAG;
    }

    /**
     * Builds a new map on each call: common headers first, then the three pass headers, so a
     * common header with the same name is overwritten. The result is copied into an ImmutableMap.
     */
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.putAll(this.getCommonHeaders());
        headers.put("x-spass-appId", "YOUR_SPASS_APP_ID");
        String packageVersion = this.getCurrentSamsungPassAppVersion();
        headers.put("x-spass-appVer", packageVersion);
        String appCertHash = PackageVerifier.getAppCertificationHash(SPASS_PKG_NAME);
        headers.put("x-spass-appCertHash", appCertHash);
        return ImmutableMap.copyOf(headers);
    }

    private String getCurrentSamsungPassAppVersion() {
        // Stays null when the pass package is not installed. The lookup goes through the
        // application context rather than getContext().
        String version = null;
        try {
            PackageManager manager = AuthFwApp.getAppContext().getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(SPASS_PKG_NAME.trim(), 128);
            version = packageInfo.versionName;
            PSLog.d(TAG, "getCurrentSamsungPassAppVersion(" + packageInfo.versionName + ")");
        } catch (PackageManager.NameNotFoundException e) {
            PSLog.e(TAG, "Samsung Pass package doesn't exist.");
        }
        return version;
    }

    
    protected SamsungAccountManager.Type getSamsungAccountType() {
        return SamsungAccountManager.Type.SERVICE;
    }
}
