/*
 * Sends an encrypted message and an encrypted secret key to the account API server as an XML body.
 * The constructor takes the two values from an SAEncKeyNetworkOperationArgs and reads the login ID
 * and server host from AccountStorageUtil. The overridden getters then supply the URI, method
 * code, content type and body to the SANetworkOperation base.
 */
package com.samsung.android.authfw.pass.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.XmlParser;
import com.samsung.android.authfw.pass.Account.utils.AccountStorageUtil;

import java.util.HashMap;
import java.util.Map;

class SAEncKeyNetworkOperation extends SANetworkOperation {
    private static final String TAG = SAEncKeyNetworkOperation.class.getSimpleName();
    /**
     * Path appended after the stored server host in getUri.
     */
    private final static String mApi = "/v2/profile/user/keyencryptionkey";

    private static final String BODY_NODE_LIST_NAME = "keyEncryptionKeyRequestVO";
    private static final String BODY_NODE_LOGIN_ID = "loginID";
    private static final String BODY_NODE_DEVICE_SN = "deviceSerialNumberText";
    private static final String BODY_NODE_ENC_MSG = "encryptedMessage";
    private static final String BODY_NODE_ENC_SEC_KEY = "encryptedSecertKey";
    private static final String BODY_CONTENTS_TYPE = "text/xml; charset=UTF-8";

    // parameters
    private final String mLoginId;
    private final String mUri;
    private final String encryptedMessage;
    private final String encryptedSecretKey;

    @Override
    String getTag() {
        return TAG;
    }

    SAEncKeyNetworkOperation(
            Context context,
            NetworkOperationResponseListener l,
            Object args) {
        super(context, l);

        SAEncKeyNetworkOperationArgs opArgs;
        try {
            // Any argument of another type fails this cast and surfaces as
            // IllegalArgumentException; a null argument passes the cast and first fails when its
            // getters are called below.
            opArgs = (SAEncKeyNetworkOperationArgs) args;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Needs SAEncKeyNetworkOperationArgs", e);
        }

        // Login ID and server URL are read once here, so later changes in the account storage do not
        // reach this instance.
        this.mLoginId = AccountStorageUtil.getSaLogId();
        this.mUri = AccountStorageUtil.getApiServerUrl();
        this.encryptedMessage = opArgs.getEncryptedMessage();
        this.encryptedSecretKey = opArgs.getEncryptedSecretKey();
    }

    @Override
    protected String getUri() {
        return "https://" + mUri + mApi;
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    @Override
    protected String getBodyContentsType() {
        return BODY_CONTENTS_TYPE;
    }

    @SuppressLint("HardwareIds")
    @Override
    protected String getBody() {
        // Four child nodes go under the keyEncryptionKeyRequestVO root; HashMap keeps no insertion
        // order, so any node ordering comes from XmlParser.
        Map<String, String> nodeItems = new HashMap<>();
        nodeItems.put(BODY_NODE_LOGIN_ID, mLoginId);
        // Devices on API 26 (O) and later read the serial through Build.getSerial, while older
        // ones fall back to the deprecated Build.SERIAL field; the SuppressLint above covers both
        // hardware-identifier reads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nodeItems.put(BODY_NODE_DEVICE_SN, Build.getSerial());
        else
            //noinspection deprecation
            nodeItems.put(BODY_NODE_DEVICE_SN, Build.SERIAL);
        nodeItems.put(BODY_NODE_ENC_MSG, encryptedMessage);
        nodeItems.put(BODY_NODE_ENC_SEC_KEY, encryptedSecretKey);
        String ret = XmlParser.makeXmlStr(BODY_NODE_LIST_NAME, nodeItems);
        // A null result from XmlParser is logged and replaced by an empty string, so getBody never
        // returns null.
        if (ret == null) {
            PSLog.e(TAG, "XmlParser.makeXmlStr(nodeListName, nodeItems) is null");
            ret = "";
        }
        return ret;
    }

}
