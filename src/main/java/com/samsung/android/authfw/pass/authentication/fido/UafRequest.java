/*
 * Asks the server for a UAF request. request() builds the UAF request JSON for the configured FIDO
 * operation type and posts it with the app identity and event id. parseResponse() then checks the
 * server's reply through UafClient and maps its status code via checkFidoResponse(). On 0 it
 * passes the raw response string on to the caller's listener; otherwise it reports an error code.
 * UafRequestArguments and its Builder carry the constructor inputs, and build() refuses empty
 * strings before a UafRequest can be made.
 */
package com.samsung.android.authfw.pass.authentication.fido;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;

public class UafRequest extends UafOperation {
    private static final String TAG;
    private final String mFidoOperationType;
    /**
     * Caller's listener; it receives the unmodified server response on success or a result code on
     * failure.
     */
    private final NetworkOperationResponseListener mUafRequestListener;

    /**
     * Immutable bundle of the constructor inputs; verificationType is a primitive int and is not
     * validated.
     */
    public static final class UafRequestArguments {
        private final String appHash;
        private final String appId;
        private final String appVersion;
        private final String fidoOperationType;
        private final String samsungEventId;
        private final int verificationType;

        // Delegates to the private constructor; the int argument is unused.
        public UafRequestArguments(Builder builder, int i) {
            this(builder);
        }

        private UafRequestArguments(Builder builder) {
            this.appId = Builder.getAppId(builder);
            this.appVersion = Builder.getAppVersion(builder);
            this.appHash = Builder.getAppHash(builder);
            this.samsungEventId = Builder.getSamsungEventId(builder);
            this.verificationType = Builder.getVerificationType(builder);
            this.fidoOperationType = Builder.getFidoOperationType(builder);
        }

        public static String getAppHash(UafRequestArguments arguments) {
            return arguments.appHash;
        }

        public static String getAppId(UafRequestArguments arguments) {
            return arguments.appId;
        }

        public static String getAppVersion(UafRequestArguments arguments) {
            return arguments.appVersion;
        }

        public static String getFidoOperationType(UafRequestArguments arguments) {
            return arguments.fidoOperationType;
        }

        public static String getSamsungEventId(UafRequestArguments arguments) {
            return arguments.samsungEventId;
        }

        public static int getVerificationType(UafRequestArguments arguments) {
            return arguments.verificationType;
        }

        public static Builder newBuilder(String appId, String appVersion, String appCertHash, String samsungEventId, int verificationType, String fidoOperationType) {
            // The cast byte 0 widens to the trailing int parameter, which selects the public
            // constructor that delegates to the private one.
            return new Builder(appId, appVersion, appCertHash, samsungEventId, verificationType, fidoOperationType, (byte) 0);
        }

        /**
         * Each string field is checked in turn with TextUtils.isEmpty, so null and empty both
         * fail. The first failing field stops validation and its value appears in the message.
         * isValid is reused for every field.
         */
        public void validate() {
            boolean isValid;
            boolean isOperationTypeValid = true;
            if (TextUtils.isEmpty(this.appId)) {
                isValid = false;
            } else {
                isValid = true;
            }
            Checks.checkArgument("appId is invalid : " + this.appId, isValid);
            if (TextUtils.isEmpty(this.appVersion)) {
                isValid = false;
            } else {
                isValid = true;
            }
            Checks.checkArgument("appVersion is invalid : " + this.appVersion, isValid);
            if (TextUtils.isEmpty(this.appHash)) {
                isValid = false;
            } else {
                isValid = true;
            }
            Checks.checkArgument("appHash is invalid : " + this.appHash, isValid);
            if (TextUtils.isEmpty(this.samsungEventId)) {
                isValid = false;
            } else {
                isValid = true;
            }
            Checks.checkArgument("samsungEventId is invalid : " + this.samsungEventId, isValid);
            if (TextUtils.isEmpty(this.fidoOperationType)) {
                isOperationTypeValid = false;
            }
            Checks.checkArgument("fidoOperationType is invalid : " + this.fidoOperationType, isOperationTypeValid);
        }

        public static final class Builder {
            private final String appHash;
            private final String appId;
            private final String appVersion;
            private final String fidoOperationType;
            private final String samsungEventId;
            private final int verificationType;

            // Delegates to the private constructor; the last int argument is unused.
            public Builder(String appId, String appVersion, String appHash, String samsungEventId, int verificationType, String fidoOperationType, int i) {
                this(appId, appVersion, appHash, samsungEventId, verificationType, fidoOperationType);
            }

            private Builder(String appId, String appVersion, String appHash, String samsungEventId, int verificationType, String fidoOperationType) {
                this.appId = appId;
                this.appVersion = appVersion;
                this.appHash = appHash;
                this.samsungEventId = samsungEventId;
                this.verificationType = verificationType;
                this.fidoOperationType = fidoOperationType;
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

            public static String getSamsungEventId(Builder builder) {
                return builder.samsungEventId;
            }

            public static int getVerificationType(Builder builder) {
                return builder.verificationType;
            }

            /**
             * Validation runs after the fields are copied, so the Builder itself never rejects
             * input; only build() does.
             */
            public UafRequestArguments build() {
                UafRequestArguments arguments = new UafRequestArguments(this, 0);
                arguments.validate();
                return arguments;
            }
        }
    }

    static {
        TAG = UafRequest.class.getSimpleName();
    }

    public UafRequest(UafRequestArguments requestArguments, NetworkOperationResponseListener uafRequestListener) {
        super(UafRequestArguments.getAppId(requestArguments), UafRequestArguments.getAppVersion(requestArguments), UafRequestArguments.getAppHash(requestArguments), UafRequestArguments.getSamsungEventId(requestArguments), UafRequestArguments.getVerificationType(requestArguments));
        this.mFidoOperationType = UafRequestArguments.getFidoOperationType(requestArguments);
        this.mUafRequestListener = uafRequestListener;
    }

    public String getTag() {
        return TAG;
    }

    public void request() {
        // getRpContext() supplies a default RpContext JSON; a null result from UafClient is
        // rejected before any network call.
        String uafRequestJson = UafClient.getUafRequestJson(this.mFidoOperationType, getRpContext());
        Checks.checkArgument("uafRequest is null", uafRequestJson != null);
        PSLog.d(getTag(), "uafRequest : " + uafRequestJson);
        // The listener passed is a UafOperationListener wrapping this object, so the server reply
        // comes back through parseResponse() and network errors through sendError().
        SamsungPassNetworkOperations.postUafRequest(getAppId(), getAppVersion(), getAppCertHash(), uafRequestJson, getSamsungEventId(), getVerificationType(), new UafOperationListener(this));
    }

    public void parseResponse(String uafResponse) {
        try {
            // The verification type is passed as its AuthenticatorType string form.
            ReturnUafRequest returnUafRequest = UafClient.getReturnUafRequestEx(uafResponse, PassInjection.getAppContext(), AuthenticatorType.stringValueOf(getVerificationType()));
            boolean isValid = returnUafRequest != null;
            // A null parse result leads to the catch block below and error 255.
            Checks.checkArgument("returnUafRequest is invalid", isValid);
            PSLog.v(getTag(), returnUafRequest.toString());
            // Example: OK or ACCEPTED maps to 0, and the original response string is forwarded;
            // NOT_FOUND maps to 33, which is sent as an error.
            int resultCode = checkFidoResponse(returnUafRequest.getStatusCode());
            if (resultCode != 0) {
                sendError(resultCode);
            } else {
                this.mUafRequestListener.onResult(uafResponse);
            }
        } catch (Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendError(255);
        }
    }

    /**
     * Errors go straight to the caller's listener without changing any local state.
     */
    public void sendError(int errorCode) {
        this.mUafRequestListener.onError(errorCode);
    }
}
