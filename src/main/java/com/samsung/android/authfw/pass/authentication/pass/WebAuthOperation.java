/*
 * Shared base for the web operations in this package: SimpleLogIn, WebAuthenticate, WebBind and
 * WebUnbind differ only in which server post their doPassOperation makes. doFidoClientOperation
 * sends the prepare token's UAF request and the wrapped data to ClientAuthenticate. Each subclass
 * posts its result with a PassServerRequestListener. That listener parses the server reply and
 * sends message 14 carrying the encrypted auth token. doPostPassOperation turns a result string
 * into an AuthenticationResult and sends it as message 1. PartnerInfo carries the four site
 * values, which are checked to be non-empty when built.
 */
package com.samsung.android.authfw.pass.authentication.pass;

import util.KeyUtil;

import android.os.Message;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.fido.ClientAuthenticate;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.WebAuthResponse;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;

public abstract class WebAuthOperation extends AuthOperation {
    /**
     * Fixed at construction; subclasses pass it to the server post in doPassOperation.
     */
    private final PartnerInfo mPartnerInfo;
    /**
     * Passed unchanged to ClientAuthenticate.
     */
    private final byte[] mWrappedData;

    /**
     * Initialize a web authentication operation
     *
     * @param appVersion       SDK client app version
     * @param partnerInfo      partner information to proceed
     * @param verificationType authenticator type to verify
     * @param appId            App id
     * @param wrappedData      wrapped data
     * @param authenticateListener       The listener to get operation result
     */
    public WebAuthOperation(int appVersion, PartnerInfo partnerInfo, int verificationType,
                            String appId, byte[] wrappedData, IAuthenticateListener authenticateListener) {
        super(appVersion, verificationType, appId, authenticateListener);
        mPartnerInfo = partnerInfo;
        mWrappedData = wrappedData;
    }

    public PartnerInfo getPartnerInfo() {
        return mPartnerInfo;
    }

    @Override
    public String getFidoOperationType() {
        return "Auth";
    }

    @Override
    public void doFidoClientOperation() {
        String uafRequest;
        try {
            // A malformed prepare token ends the operation here with error codes 255 and 3, and no
            // client request is made.
            uafRequest = getPrepareToken().getUafRequest();
        } catch (IllegalArgumentException e) {
            PSLog.e(getTag(), "IllegalArgumentException : " + e.getMessage());
            KeyUtil.sendError(255, getEventHandler(), 3);
            return;
        }
        AuthenticateOperation.FidoClientOperationCallback fidoClientCallback =
                new AuthenticateOperation.FidoClientOperationCallback(this);
        // Same argument order as the registration request, with one extra argument, given as null
        // here, before the callback.
        new ClientAuthenticate(
                getAppId(),
                getAppVersion(),
                getAppCertHash(),
                getPrepareToken().getSamsungEventId(),
                getVerificationType(),
                uafRequest,
                mWrappedData,
                null,
                fidoClientCallback
        ).request();
    }

    @Override
    public void doPostPassOperation(String resultInfo) {
        // The result string is handed to the builder as is, and the built result becomes the
        // object of message 1.
        final AuthenticationResult.Builder authResultBuilder = AuthenticationResult.newBuilder(resultInfo);
        final AuthenticationResult result = authResultBuilder.build();
        final Message message = getEventHandler().obtainMessage(1, result);
        message.sendToTarget();
    }

    /**
     * Immutable; instances come only from Builder.build, which runs validate on each new object.
     */
    public static final class PartnerInfo {
        private final String siteId;
        private final String siteUrlHash;
        private final String svcEventId;
        private final String svcBizCode;

        private PartnerInfo(Builder builder) {
            siteId = builder.siteId;
            siteUrlHash = builder.siteUrlHash;
            svcEventId = builder.svcEventId;
            svcBizCode = builder.svcBizCode;
        }

        public static Builder newBuilder(String siteId, String siteUrlHash, String svcEventId, String svcBizCode) {
            return new Builder(siteId, siteUrlHash, svcEventId, svcBizCode);
        }

        /**
         * Each field is tested with TextUtils.isEmpty, so null and "" both fail. The order is
         * siteId, siteUrlHash, svcBizCode, svcEventId; for example, an empty siteUrlHash fails the
         * second check with "siteUrl is invalid".
         */
        private void validate() {
            Checks.checkArgument("siteId is invalid", !TextUtils.isEmpty(siteId));
            Checks.checkArgument("siteUrl is invalid", !TextUtils.isEmpty(siteUrlHash));
            Checks.checkArgument("svcBizCode is invalid", !TextUtils.isEmpty(svcBizCode));
            Checks.checkArgument("svcEventId is invalid", !TextUtils.isEmpty(svcEventId));
        }

        public String getSiteId() {
            return siteId;
        }

        public String getSiteUrlHash() {
            return siteUrlHash;
        }

        public String getSvcBizCode() {
            return svcBizCode;
        }

        public String getSvcEventId() {
            return svcEventId;
        }

        public static final class Builder {
            private final String siteId;
            private final String siteUrlHash;
            private final String svcEventId;
            private final String svcBizCode;

            /**
             * Stores the arguments without checking them; validation waits until build.
             */
            public Builder(String siteId, String siteUrlHash, String svcEventId, String svcBizCode) {
                this.siteId = siteId;
                this.siteUrlHash = siteUrlHash;
                this.svcEventId = svcEventId;
                this.svcBizCode = svcBizCode;
            }

            /**
             * Validation runs on the built PartnerInfo, so no unchecked instance leaves this
             * method.
             */
            public PartnerInfo build() {
                PartnerInfo partnerInfo = new PartnerInfo(this);
                partnerInfo.validate();
                return partnerInfo;
            }
        }
    }

    public static final class PassServerRequestListener
            extends AuthenticateOperation.SamsungPassNetworkOperationListener {

        public PassServerRequestListener(WebAuthOperation authOperation) {
            super(authOperation, 12);
        }

        /**
         * Both an invalid reply (IllegalArgumentException) and a null one (NullPointerException)
         * lead to the same error message. A parsed reply is sent on as message 14, whose object is
         * the encrypted auth token.
         */
        @Override
        public void onResult(String res) {
            // If it does not satisfy WebAuthentication Result, IllegalArgumentException is raised.
            WebAuthResponse resInfo;
            try {
                resInfo = WebAuthResponse.fromJson(res);
            } catch (IllegalArgumentException | NullPointerException e) {
                // The whole raw reply is written to the error log.
                PSLog.e(getTag(), "WebAuthentication Result {" + res + "} is invalid");
                KeyUtil.sendError(255,
                        getEventHandler(),
                        3);
                return;
            }
            final Message message = getEventHandler().obtainMessage(14,
                    resInfo.getAuthTokenEnc());
            message.sendToTarget();
        }
    }
}
