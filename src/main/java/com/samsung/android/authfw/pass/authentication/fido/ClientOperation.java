/*
 * Base for UAF client operations. It holds the caller's app identity, event id and verification
 * type, builds the HTTP headers and request parameters that subclasses hand to UafClient, and
 * funnels results into one ClientOperationCallback. Each subclass starts its call in request() and
 * passes a FidoClientCallback bound to itself. That callback reads the error code from the
 * returned Intent and either forwards the Intent with result code 0 or reports an error with a
 * null Intent. sendError() is public so subclasses and the callback share one error path.
 */
package com.samsung.android.authfw.pass.authentication.fido;

import android.content.Intent;

import com.samsung.android.authfw.client.common.message.ErrorCode;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.client.sdk.operation.ResponseCallback;
import com.samsung.android.authfw.common.platform.SystemProperties;
import com.samsung.android.authfw.common.utils.DeviceUtil;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.tools.SettingHelper;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class ClientOperation {
    private static final String HTTP_ACCEPT_MEDIA_TYPE = "application/fido+uaf";
    private static final String HTTP_USER_AGENT_VALUE = "O2RPC/1.0";

    private final ClientOperationCallback mClientOperationCallback;
    private final String mAppHash;
    private final String mAppId;
    private final String mAppVersion;
    private final String mSamsungEventId;
    /**
     * Numeric verification type; it is turned into its string form through
     * AuthenticatorType.stringValueOf wherever UafClient or PassAuthenticatorManager need it.
     */
    private final int mVerificationType;

    public static class FidoClientCallback implements ResponseCallback {
        private final ClientOperation mClientOperation;
        private final String mVerificationType;

        public FidoClientCallback(ClientOperation operation) {
            this.mClientOperation = operation;
            // Computed once at construction, so the enable checks use the string for the type the
            // operation was created with.
            this.mVerificationType = AuthenticatorType.stringValueOf(ClientOperation.verificationTypeOf(this.mClientOperation));
        }

        public void onReceived(Intent result, int requestCode) {
            PSLog.v(this.mClientOperation.getTag(), "FidoClientCallback : onReceived(" + requestCode + ")");
            // Code 0 forwards the Intent as success. Code 5 switches off the matching
            // authenticator and reports 33. Any other code is logged and reported as 255.
            int errorCode = UafClient.getErrorCode(result);
            switch (errorCode) {
                case 0:
                    ClientOperation.forwardResult(this.mClientOperation, result);
                    break;
                case 5:
                    // The authenticator is disabled before reporting the error
                    PSLog.e(this.mClientOperation.getTag(), ErrorCode.stringValueOf(Short.valueOf((short) errorCode)));
                    // Only an authenticator that is still enabled gets switched off; an already
                    // disabled one is just logged. Either way the caller receives 33, for example:
                    // code 5 arrives for a disabled authenticator, "Not enabled authenticator" is
                    // logged, then sendError(33).
                    if (!PassAuthenticatorManager.getInstance().isEnabled(this.mVerificationType)) {
                        PSLog.e(this.mClientOperation.getTag(), "Not enabled authenticator : " + this.mVerificationType);
                    } else {
                        PassAuthenticatorManager.getInstance().enable(this.mVerificationType, false);
                    }
                    this.mClientOperation.sendError(33);
                    break;
                default:
                    PSLog.e(this.mClientOperation.getTag(), ErrorCode.stringValueOf(Short.valueOf((short) errorCode)));
                    this.mClientOperation.sendError(255);
                    break;
            }
        }
    }

    public interface ClientOperationCallback {
        void onResponse(int resultCode, Intent result);
    }

    public abstract String getTag();

    public int getVerificationType() {
        return this.mVerificationType;
    }

    /**
     * Static accessor that FidoClientCallback's constructor uses to read the private field.
     */
    public static int verificationTypeOf(ClientOperation operation) {
        return operation.mVerificationType;
    }

    public ClientOperation(String appId, String appVersion, String appHash, String seid, int verificationType, ClientOperationCallback operationCallback) {
        this.mAppId = appId;
        this.mAppVersion = appVersion;
        this.mAppHash = appHash;
        this.mSamsungEventId = seid;
        this.mVerificationType = verificationType;
        this.mClientOperationCallback = operationCallback;
    }

    /**
     * Success always reports result code 0 with the UAF Intent, while sendError passes a null
     * Intent, so consumers must check the code before using the Intent.
     */
    private void sendResult(Intent result) {
        this.mClientOperationCallback.onResponse(0, result);
    }

    public void sendError(int errorCode) {
        this.mClientOperationCallback.onResponse(errorCode, null);
    }

    /**
     * Settings, device and stored-account values are read fresh on each call. HashMap accepts null
     * values, but Guava's ImmutableMap.copyOf rejects them with a NullPointerException, so a null
     * from any source makes this method throw.
     */
    public Map<String, String> getFidoHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-spass-appId", this.mAppId);
        headers.put("x-spass-appVer", this.mAppVersion);
        headers.put("x-spass-appCertHash", this.mAppHash);
        headers.put("x-spass-fwVer", PassInjection.getVersionName());
        headers.put("x-spass-cc2", SettingHelper.getCountryCode());
        headers.put("x-spass-model", DeviceUtil.getModelName());
        headers.put("x-spass-usrId", SettingHelper.getSamsungPassUserId());
        headers.put("x-spass-dvcId", SettingHelper.getSamsungPassDeviceId());
        headers.put("x-sc-appId", "YOUR_SC_APP_ID");
        headers.put("x-spass-csc", SystemProperties.getSalesCode());
        headers.put("x-spass-sacc2", SamsungAccountManager.getInstance().getStoredSamsungAccount().getSacc2());
        headers.put("x-spass-pDid", DeviceUtil.getDeviceId());
        headers.put("x-spass-pDid2", DeviceUtil.getDeviceId2());
        headers.put("x-spass-lDid", DeviceUtil.getLogicalId());
        headers.put("x-spass-dt", DeviceUtil.getDeviceType());
        // Accept and User-Agent are fixed constants, identical for every operation.
        headers.put("Accept", HTTP_ACCEPT_MEDIA_TYPE);
        headers.put("User-Agent", HTTP_USER_AGENT_VALUE);
        return ImmutableMap.copyOf(headers);
    }

    /**
     * reqId is a new random UUID each time, so two calls on one operation give different ids. The
     * same null-value rule as in getFidoHeaders applies to the account values and the event id.
     */
    public Map<String, String> getFidoParams() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", SamsungAccountManager.getInstance().getStoredSamsungAccount().getAccessToken());
        params.put("uid", SamsungAccountManager.getInstance().getStoredSamsungAccount().getUserId());
        params.put("reqId", UUID.randomUUID().toString());
        params.put("seid", this.mSamsungEventId);
        return ImmutableMap.copyOf(params);
    }

    /**
     * Static bridge that lets FidoClientCallback reach the private sendResult.
     */
    public static void forwardResult(ClientOperation clientOperation, Intent result) {
        clientOperation.sendResult(result);
    }
}
