/*
 * Runs the FIDO UAF response step against the Samsung Pass server and reports the outcome to a
 * NetworkOperationResponseListener. request() turns the stored operation type and result Intent
 * into UAF response JSON with UafClient, then posts it through SamsungPassNetworkOperations with a
 * UafOperationListener built around this operation. parseResponse() takes the server's reply text,
 * converts it back with UafClient, and checks its status code. It then hands either the response's
 * post data to onResult or an error code to onError. The constructor's inputs come from
 * UafResponseArguments, whose Builder validates the string fields when build() runs.
 */
package com.samsung.android.authfw.pass.authentication.fido;

import android.content.Intent;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;

public class UafResponse extends UafOperation
{
    private static final String TAG = "UafResponse";

    /**
     * The only outlet for results. It gets post data on success, or an int error code from both
     * the status check and the exception path.
     */
    private final NetworkOperationResponseListener mUafResponseListener;
    private final Intent mResponseData;
    /**
     * The same operation type is passed to both UafClient calls, so the JSON that is built and the
     * reply that is parsed are handled as the same operation.
     */
    private final String mFidoOperationType;

    public UafResponse(UafResponseArguments arguments,
            NetworkOperationResponseListener uafResponseListener) {
        // The arguments are not validated here. In the shown code UafResponseArguments instances
        // are created only by Builder.build(), which runs validate() first.
        super(UafResponseArguments.getAppId(arguments),
                UafResponseArguments.getAppVersion(arguments), UafResponseArguments.getAppHash(arguments),
                UafResponseArguments.getSamsungEventId(arguments),
                UafResponseArguments.getVerificationType(arguments));

        mFidoOperationType = UafResponseArguments.getFidoOperationType(arguments);
        mResponseData = UafResponseArguments.getResponseData(arguments);

        mUafResponseListener = uafResponseListener;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void parseResponse(String postData) {
        try {
            // The original Intent is passed again alongside the server text and the application
            // context, so the reply is interpreted together with the data that produced the
            // request.
            ServerResponse serverResponse = UafClient.getServerResponse(mFidoOperationType,
                    mResponseData, postData, PassInjection.getAppContext());
            Checks.checkArgument("serverResponse is invalid",
                    serverResponse != null);
            PSLog.v(getTag(), serverResponse.toString());

            // A non-zero value from checkFidoResponse is forwarded unchanged as the error; only
            // zero counts as success.
            int error = checkFidoResponse(serverResponse.getStatusCode());
            if (error != 0) {
                sendError(error);
            } else {
                // The listener receives the post data extracted from the parsed ServerResponse,
                // not the raw postData string this method was given.
                String responseToPass = serverResponse.getPostData();
                mUafResponseListener.onResult(responseToPass);
            }
        } catch (Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendError(255);
        }
    }

    @Override
    public void request() {
        // Unlike parseResponse, this method has no try/catch, so an exception from building the
        // JSON or from the check reaches the caller of request() instead of the listener.
        String uafResponse = UafClient.getUafResponseJson(mFidoOperationType, mResponseData, getRpContext());
        Checks.checkArgument("uafResponse is null",
                uafResponse != null);
        PSLog.d(getTag(), "uafResponse : " + uafResponse);

        // Both the app identity and the event and verification details come from the constructor
        // arguments. The reply is delivered through the UafOperationListener that wraps this
        // instance.
        SamsungPassNetworkOperations.postUafResponse(getAppId(), getAppVersion(), getAppCertHash(),
                uafResponse, getSamsungEventId(), getVerificationType(), new UafOperationListener(this));
    }

    @Override
    public void sendError(int error) {
        mUafResponseListener.onError(error);
    }

    /**
     * An immutable bundle of the seven constructor inputs. Each value is read through a static
     * getter that takes the instance.
     */
    public final static class UafResponseArguments {
        private final String appId;
        private final String appVersion;
        private final String appHash;
        private final String samsungEventId;
        private final int verificationType;
        private final String fidoOperationType;
        private final Intent responseData;

        private UafResponseArguments(Builder builder) {
            this.appId = Builder.getAppId(builder);
            this.appVersion = Builder.getAppVersion(builder);
            this.appHash = Builder.getAppHash(builder);
            this.samsungEventId = Builder.getSamsungEventId(builder);
            this.verificationType = Builder.getVerificationType(builder);
            this.fidoOperationType = Builder.getFidoOperationType(builder);
            this.responseData = Builder.getResponseData(builder);
        }

        public static String getAppHash(UafResponseArguments arguments) {
            return arguments.appHash;
        }

        public static String getAppId(UafResponseArguments arguments) {
            return arguments.appId;
        }

        public static String getAppVersion(UafResponseArguments arguments) {
            return arguments.appVersion;
        }

        public static String getFidoOperationType(UafResponseArguments arguments) {
            return arguments.fidoOperationType;
        }

        public static Intent getResponseData(UafResponseArguments arguments) {
            return arguments.responseData;
        }

        public static String getSamsungEventId(UafResponseArguments arguments) {
            return arguments.samsungEventId;
        }

        public static int getVerificationType(UafResponseArguments arguments) {
            return arguments.verificationType;
        }

        /**
         * Requires appId, appVersion, appHash, samsungEventId and fidoOperationType to be neither
         * null nor empty. verificationType and responseData are not checked, so a null Intent
         * passes.
         */
        public void validate() {
            Checks.checkArgument("appId is invalid : " + appId,
                    !TextUtils.isEmpty(appId));

            Checks.checkArgument("appVersion is invalid : " + appVersion,
                    !TextUtils.isEmpty(appVersion));

            Checks.checkArgument("appHash is invalid : " + appHash,
                    !TextUtils.isEmpty(appHash));

            Checks.checkArgument("samsungEventId is invalid : " + samsungEventId,
                    !TextUtils.isEmpty(samsungEventId));

            Checks.checkArgument("fidoOperationType is invalid : " + fidoOperationType,
                    !TextUtils.isEmpty(fidoOperationType));
        }

        /**
         * Takes every value up front. The Builder has no setters, so build() is the only further
         * step.
         */
        public static Builder newBuilder(String appId, String appVersion, String appHash, String samsungEventId,
                int verificationType, String fidoOperationType, Intent responseData) {
            return new Builder(appId, appVersion, appHash, samsungEventId, verificationType, fidoOperationType,
                    responseData);
        }

        public final static class Builder {
            private final String appId;
            private final String appVersion;
            private final String appHash;
            private final String samsungEventId;
            private final int verificationType;
            private final String fidoOperationType;
            private final Intent responseData;

            private Builder(String appId, String appVersion, String appHash, String samsungEventId,
                    int verificationType, String fidoOperationType, Intent responseData) {
                this.appId = appId;
                this.appVersion = appVersion;
                this.appHash = appHash;
                this.samsungEventId = samsungEventId;
                this.verificationType = verificationType;
                this.fidoOperationType = fidoOperationType;
                this.responseData = responseData;
            }

            public static String getAppHash(Builder builder) {
                return builder.appHash;
            }

            public static String getAppId(Builder builder) {
                return builder.appId;
            }

            public static String getAppVersion(Builder builder) {
                return builder.appVersion;
            }

            public static String getFidoOperationType(Builder builder) {
                return builder.fidoOperationType;
            }

            public static Intent getResponseData(Builder builder) {
                return builder.responseData;
            }

            public static String getSamsungEventId(Builder builder) {
                return builder.samsungEventId;
            }

            public static int getVerificationType(Builder builder) {
                return builder.verificationType;
            }

            /**
             * Validation happens here, so a Builder holding empty strings can exist, but turning
             * it into arguments runs every check in validate().
             */
            public UafResponseArguments build() {
                UafResponseArguments arguments = new UafResponseArguments(this);
                arguments.validate();

                return arguments;
            }
        }
    }
}
