/*
 * Sends base64 certificates, encrypted values, a match flag and encrypted images, together with a
 * token, as one JSON body to a callback URL supplied by the caller. All values are fixed at
 * construction. sendRequest builds the body and sends it through a NetworkImpl with no custom
 * headers or params. TidCallbackResponse then relays the outcome to a
 * NetworkOperationResponseListenerV2.
 */
package com.samsung.android.authfw.pass.net;

import android.text.TextUtils;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkImpl;
import com.samsung.android.authfw.common.net.NetworkImplResponse;
import com.samsung.android.authfw.common.net.NetworkImplResponseListener;
import com.samsung.android.authfw.common.net.NetworkImpls;
import com.samsung.android.authfw.common.net.NetworkOperation;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListenerV2;
import com.samsung.android.authfw.pass.common.args.JsonHelper;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class TidCallbackNetworkOperation implements NetworkOperation {
    private static final String TAG = TidCallbackNetworkOperation.class.getSimpleName();
    private final String mBaseCallbackUrl;
    private final String mSpTidToken;
    private final String mBase64DrkCert;
    private final String mBase64ServiceCert;
    private final String mBase64EncSek;
    private final String mBase64EncPi;
    private final String mBase64EncDocInfo;
    private final String mBase64EncScramblingKey;
    private final String mPiMatched;
    /**
     * Extra body entries copied in after the fixed keys. The map must be non-null, and a key equal
     * to a fixed key, such as ePI, replaces that value.
     */
    private final Map<String, String> mEncryptedImages;
    private final NetworkOperationResponseListenerV2 mNetworkOperationResponseListener;
    private final NetworkImpl mNetworkImpl;

    /**
     * The argument order differs from the body order: the scrambling key, images and match flag
     * come before the doc info, so positional callers must follow this signature.
     */
    public TidCallbackNetworkOperation(String baseCallbackUrl, String spTidToken, String base64DrkCert, String base64ServiceCert, String base64EncSek, String base64EncPi, String base64EncScramblingKey, Map<String, String> encryptedImages, String piMatched, String base64EncDocInfo, NetworkOperationResponseListenerV2 networkOperationResponseListener) {
        this.mBaseCallbackUrl = baseCallbackUrl;
        this.mSpTidToken = spTidToken;
        this.mBase64DrkCert = base64DrkCert;
        this.mBase64ServiceCert = base64ServiceCert;
        this.mBase64EncSek = base64EncSek;
        this.mBase64EncPi = base64EncPi;
        this.mBase64EncScramblingKey = base64EncScramblingKey;
        this.mEncryptedImages = encryptedImages;
        this.mPiMatched = piMatched;
        this.mBase64EncDocInfo = base64EncDocInfo;
        this.mNetworkOperationResponseListener = networkOperationResponseListener;
        // Built from the application context, since the constructor takes no Context.
        this.mNetworkImpl = NetworkImpls.createOperationImpl(AuthFwApp.getAppContext(), 0);
    }

    public void sendRequest() {
        // One empty map serves as both headers and params, so no custom headers or params are
        // sent.
        HashMap<String, String> nullMap = new HashMap<>();
        this.mNetworkImpl.sendRequest(1, this.mBaseCallbackUrl, nullMap, nullMap, this.getBody(), "application/json;charset=UTF-8", new TidCallbackResponse());
    }

    private byte[] getBody() {
        // Produces a flat JSON object whose keys are the fixed names below plus each image key;
        // HashMap fixes no key order, so the JSON field order is not fixed either.
        Map<String, String> callbackBodyMap = new HashMap<>();
        callbackBodyMap.put("spTidToken", this.mSpTidToken);
        callbackBodyMap.put("drkCert", this.mBase64DrkCert);
        callbackBodyMap.put("fwTidCert", this.mBase64ServiceCert);
        callbackBodyMap.put("eSEK", this.mBase64EncSek);
        callbackBodyMap.put("ePI", this.mBase64EncPi);
        callbackBodyMap.put("piMatched", this.mPiMatched);
        callbackBodyMap.put("eDocInfo", this.mBase64EncDocInfo);
        callbackBodyMap.put("eScramblingKey", this.mBase64EncScramblingKey);
        callbackBodyMap.putAll(this.mEncryptedImages);
        String body = JsonHelper.getGson().toJson(callbackBodyMap);
        // The body holds the token and keys, so only its size is logged
        PSLog.d(TidCallbackNetworkOperation.TAG, "body length : " + body.length());
        return body.getBytes(Charset.forName("UTF-8"));
    }

    private final class TidCallbackResponse implements NetworkImplResponseListener {
        public void onResponse(NetworkImplResponse networkImplResponse) {
            PSLog.v(TidCallbackNetworkOperation.TAG, "onResponse : statusCode : " + networkImplResponse.getStatusCode());
            // On success the raw response data is passed through unchanged; the status code is
            // only logged.
            TidCallbackNetworkOperation.this.mNetworkOperationResponseListener.onResult(networkImplResponse.getData());
        }

        /**
         * The listener receives the status code from the response. With a null response a
         * warning is logged and the listener receives errorCode.
         */
        public void onErrorResponse(int errorCode, NetworkImplResponse networkImplResponse) {
            PSLog.e(TidCallbackNetworkOperation.TAG, "NetworkErrorCode " + errorCode);
            PSLog.d(TidCallbackNetworkOperation.TAG, "CallbackUrl was " + TidCallbackNetworkOperation.this.mBaseCallbackUrl);
            if (networkImplResponse == null) {
                PSLog.w(TidCallbackNetworkOperation.TAG, "response is null");
                TidCallbackNetworkOperation.this.mNetworkOperationResponseListener.onError(errorCode);
            } else {
                // The listener is notified before the error body is read and logged, so a listener
                // that throws skips that logging.
                TidCallbackNetworkOperation.this.mNetworkOperationResponseListener.onError(networkImplResponse.getStatusCode());
                String errorResponse = networkImplResponse.getData();
                if (TextUtils.isEmpty(errorResponse)) {
                    PSLog.w(TidCallbackNetworkOperation.TAG, "errorResponse is null");
                } else {
                    PSLog.e(TidCallbackNetworkOperation.TAG, "errorResponse is " + errorResponse);
                }
            }
        }
    }
}
