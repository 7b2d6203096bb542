/*
 * Requests the user's key-encryption public key certificate from the account API server. It sends
 * the login ID and the device serial number as query parameters, along with the base class's
 * common headers.
 */
package com.samsung.android.authfw.pass.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;
import com.samsung.android.authfw.pass.Account.utils.AccountStorageUtil;

import java.util.HashMap;
import java.util.Map;

class SAPubKeyNetworkOperation extends SANetworkOperation {
    private static final String TAG = SAPubKeyNetworkOperation.class.getSimpleName();
    private static final String mApi = "/v2/profile/user/keyencryptionkey/publickeycertificate";
    private static final String PARAM_LOGIN_ID = "loginID";
    private static final String PARAM_DEVICE_SN = "deviceSerialNumberText";
    private final String mUri;
    private final String mLoginId;

    SAPubKeyNetworkOperation(Context context, NetworkOperationResponseListener responseListener) {
        super(context, responseListener);
        this.mUri = AccountStorageUtil.getApiServerUrl();
        this.mLoginId = AccountStorageUtil.getSaLogId();
    }

    String getTag() {
        return TAG;
    }

    protected int getMethod() {
        return 0;
    }

    protected String getUri() {
        return "https://" + this.mUri + mApi + "?" + NetworkStringUtil.encodeParameters(this.getParams(), "UTF-8").trim();
    }

    @SuppressLint("HardwareIds")
    protected Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(PARAM_LOGIN_ID, this.mLoginId);
        if (Build.VERSION.SDK_INT >= 26) {
            hashMap.put(PARAM_DEVICE_SN, Build.getSerial());
        } else {
            hashMap.put(PARAM_DEVICE_SN, Build.SERIAL);
        }
        return ImmutableMap.copyOf(hashMap);
    }
}
