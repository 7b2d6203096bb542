/*
 * Turns an authentication request in JSON form into a partner operation and starts it. When the
 * channel whitelist data has expired, it refreshes that data first and runs the same call again.
 * The request type and authenticator id pick a prepare or final auth, bind or unbind operation.
 * For "type_pre" and "type_post", results go straight to the caller's listener through
 * AuthCallbackForCustomUi. For "type_all", AuthCallbackForSystemUi takes the prepare result and
 * posts a UserAuthenticationRunner onto the main looper. That runner runs UserIdentifier, and
 * UserAuthenticationListener then rebuilds the request as "type_post" with the pre-token and the
 * response data, and calls authenticate again to finish.
 */
package com.samsung.android.authfw.pass.authentication;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.authfw.pass.authentication.identify.UserIdentifier;
import com.samsung.android.authfw.pass.authentication.partner.PartnerOperations;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.ChannelAppInfo;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.permission.whitelist.WhiteListManager;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationRequest;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.ChannelInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPostInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPreInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SamsungPassRequest;
import com.samsung.android.authfw.pass.storage.ChannelAppInfoStorage;

public class AuthenticateOperations {
    private static final String TAG = AuthenticateOperations.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns false when the outer request, its nested operation or the pre/post info cannot be
     * parsed, or when the type or authenticator id is not supported; nothing is sent to the
     * listener in those cases. Returns true when an operation was started or a whitelist refresh
     * was scheduled, and the outcome then arrives through the listener.
     */
    public static boolean authenticate(
            int samsungPassRequestCode,
            String requestString,
            String authenticatorId,
            int callingUid,
            RpInfo rpInfo,
            IAuthenticateListener listener) {
        PSLog.i(TAG, "authenticate");
        SamsungPassRequest samsungPassRequest;
        AuthenticationRequest authRequest;

        try {
            samsungPassRequest = SamsungPassRequest.fromJson(requestString);
            // The operation field holds a second JSON document, so the request is parsed in two
            // levels; a failure at either level takes the same false path.
            authRequest = AuthenticationRequest.fromJson(samsungPassRequest.getOperation());
        } catch (Exception e) {
            PSLog.e(TAG, "authenticate - Json fail");
            e.printStackTrace();
            return false;
        }

        // On expiry no operation is started in this call: refreshChannelInfo later calls back into
        // authenticate with the same arguments, and true is returned so the caller waits for the
        // listener.
        if (WhiteListManager.isChannelInfoExpired()) {
            PSLog.d(TAG, "authenticate - Update ChannelInfo DB");
            // The request type is captured so that a refresh failure can be reported through the
            // listener method that matches the stage being run.
            WhiteListManager.refreshChannelInfo(getWhiteListCallback(
                    samsungPassRequestCode, authRequest.getType(),
                    requestString, authenticatorId, callingUid, rpInfo, listener));
            return true;
        }

        // Each branch of the switch below either assigns this or returns false, so it is always
        // set by the time start() is reached, even for the post operations that also use it.
        AuthenticateOperation authenticateOperationForPre;

        switch (authRequest.getType()) {
            // Full flow: a prepare operation whose result drives user identification on this
            // device, and then an automatic post step.
            case "type_all":
                SaasPreInfo preInfo = getSaasPreInfo(authRequest.getRequest());
                if (preInfo == null) {
                    return false;
                }

                // When the request carries channel info, the caller's RpInfo is replaced by one
                // whose package name comes from the channel app store.
                final RpInfo finalRpInfo = replacePackageNameRpInfo(callingUid, preInfo.getChannelInfo(), rpInfo);
                final AdditionalData additionalData = preInfo.getAdditionalData();
                final AuthenticationInfo authInfo = preInfo.getAuthenticationInfo();
                // Each supported id builds the same AuthCallbackForSystemUi; only the prepare
                // operation differs. It gets the request code read from the JSON rather than
                // samsungPassRequestCode, and it compares that code with the code of each prepare
                // result.
                switch (authenticatorId) {
                    case "authentication_saas_auth":
                         // The verification type is turned into the bioType string that
                         // UserIdentifier later uses to pick how the user is identified.
                         authenticateOperationForPre = PartnerOperations.getPrepareSaasAuthenticate(
                                samsungPassRequestCode,
                                callingUid,
                                finalRpInfo,
                                preInfo,
                                new AuthCallbackForSystemUi(
                                        requestString,
                                        samsungPassRequest.getRequestCode(),
                                        finalRpInfo.getPackageName(),
                                        authInfo,
                                        additionalData,
                                        authenticatorId, callingUid,
                                        preInfo.getChannelInfo(),
                                        AuthenticatorType.stringValueOf(preInfo.getAuthenticationInfo().getVerificationType()),
                                        listener));
                        break;
                    case "authentication_saas_bind":
                         authenticateOperationForPre = PartnerOperations.getPrepareSaasBind(
                                samsungPassRequestCode,
                                callingUid,
                                finalRpInfo,
                                preInfo,
                                new AuthCallbackForSystemUi(
                                        requestString,
                                        samsungPassRequest.getRequestCode(),
                                        finalRpInfo.getPackageName(),
                                        authInfo,
                                        additionalData,
                                        authenticatorId, callingUid,
                                        preInfo.getChannelInfo(),
                                        AuthenticatorType.stringValueOf(preInfo.getAuthenticationInfo().getVerificationType()),
                                        listener));
                        break;
                    case "authentication_saas_unbind":
                         authenticateOperationForPre = PartnerOperations.getPrepareSaasUnbind(
                                samsungPassRequestCode,
                                callingUid,
                                finalRpInfo,
                                preInfo,
                                new AuthCallbackForSystemUi(
                                        requestString,
                                        samsungPassRequest.getRequestCode(),
                                        finalRpInfo.getPackageName(),
                                        authInfo,
                                        additionalData,
                                        authenticatorId, callingUid,
                                        preInfo.getChannelInfo(),
                                        AuthenticatorType.stringValueOf(preInfo.getAuthenticationInfo().getVerificationType()),
                                        listener));
                        break;
                    default:
                        PSLog.e(TAG, "authenticate - Not supported[1] : " + authenticatorId);
                        return false;
                }
                break;
            // Prepare only: the prepare result reaches the caller unchanged, and no user
            // identification is run here.
            case "type_pre":
                SaasPreInfo preInfoOnlyPrepare = getSaasPreInfo(authRequest.getRequest());
                if (preInfoOnlyPrepare == null) {
                    return false;
                }

                final RpInfo finalRpInfoForPre = replacePackageNameRpInfo(callingUid, preInfoOnlyPrepare.getChannelInfo(), rpInfo);
                // Same three ids as the full flow, but each result goes through
                // AuthCallbackForCustomUi, which only forwards it.
                switch (authenticatorId) {
                    case "authentication_saas_auth":
                        authenticateOperationForPre = PartnerOperations.getPrepareSaasAuthenticate(
                                samsungPassRequestCode,
                                callingUid,
                                finalRpInfoForPre,
                                preInfoOnlyPrepare,
                                new AuthCallbackForCustomUi(listener));
                        break;
                    case "authentication_saas_bind":
                        authenticateOperationForPre = PartnerOperations.getPrepareSaasBind(
                                samsungPassRequestCode,
                                callingUid,
                                finalRpInfoForPre,
                                preInfoOnlyPrepare,
                                new AuthCallbackForCustomUi(listener));
                        break;
                    case "authentication_saas_unbind":
                        authenticateOperationForPre = PartnerOperations.getPrepareSaasUnbind(
                                samsungPassRequestCode,
                                callingUid,
                                finalRpInfoForPre,
                                preInfoOnlyPrepare,
                                new AuthCallbackForCustomUi(listener));
                        break;
                    default:
                        PSLog.e(TAG, "authenticate - Not supported[2] : " + authenticatorId);
                        return false;
                }
                break;
            // Final stage: parses SaasPostInfo, which carries the pre-token and response data, and
            // runs the final auth, bind or unbind operation. This is also the type that
            // UserAuthenticationListener builds when it calls back in.
            case "type_post":
                SaasPostInfo postInfo = getSaasPostInfo(authRequest.getRequest());
                if (postInfo == null) {
                    return false;
                }

                final RpInfo finalRpInfoForPost = replacePackageNameRpInfo(callingUid, postInfo.getChannelInfo(), rpInfo);
                switch (authenticatorId) {
                    case "authentication_saas_auth":
                        authenticateOperationForPre = PartnerOperations.getSaasAuthenticate(
                                samsungPassRequestCode,
                                callingUid,
                                finalRpInfoForPost,
                                postInfo,
                                new AuthCallbackForCustomUi(listener));
                        break;
                    case "authentication_saas_bind":
                        authenticateOperationForPre = PartnerOperations.getSaasBind(
                                samsungPassRequestCode,
                                callingUid,
                                finalRpInfoForPost,
                                postInfo,
                                new AuthCallbackForCustomUi(listener));
                        break;
                    case "authentication_saas_unbind":
                        authenticateOperationForPre = PartnerOperations.getSaasUnbind(
                                samsungPassRequestCode,
                                callingUid,
                                finalRpInfoForPost,
                                postInfo,
                                new AuthCallbackForCustomUi(listener));
                        break;
                    default:
                        PSLog.e(TAG, "authenticate - Not supported[3] : " + authenticatorId);
                        return false;
                }
                break;
            // Any other type fails synchronously with false and no listener call.
            default:
                PSLog.e(TAG, "authenticate - Not supported[4] : " + authRequest.getType());
                return false;
        }

        // The result is reported through the callback wrapper given to the chosen operation, not
        // through this method's return value.
        authenticateOperationForPre.start();
        return true;
    }

    /**
     * Looks up the stored channel app by channel id and app id, recomputes the certificate hash of
     * the stored package and compares it with the saved hash. Returns the stored package name on a
     * match; returns an empty string, not null, when the app is unknown or the hashes differ.
     * callingUid is used only in the log message.
     */
    private static String getMatchedChannelAppPackageName(int callingUid, String channelId, String appId) {
        final ChannelAppInfo channelAppInfo = ChannelAppInfoStorage.get(channelId, appId);
        if (channelAppInfo == null) {
            PSLog.w(TAG, "getMatchedChannelAppPackageName - Invalid channel app("+callingUid+") : " + appId + " / " + channelId);
            return "";
        }
        final String savedHash = channelAppInfo.getAppCertHash();
        final String calculatedHash = PackageVerifier.getAppCertificationHash(channelAppInfo.getPackageName());
        if (!calculatedHash.equals(savedHash)) {
            PSLog.w(TAG, "getMatchedChannelAppPackageName - Channel Hash is not matched");
            return "";
        }

        PSLog.i(TAG, "getMatchedChannelAppPackageName - package name : " + channelAppInfo.getPackageName());
        return channelAppInfo.getPackageName();
    }

    /**
     * Returns null on any parse exception; each caller treats null as an unsupported request and
     * returns false.
     */
    private static SaasPostInfo getSaasPostInfo(String requestString) {
        SaasPostInfo postInfo;
        try {
            postInfo = SaasPostInfo.fromJson(requestString);
        } catch (Exception e) {
            PSLog.e(TAG, "getSaasPostInfo - Json fail");
            postInfo = null;
            e.printStackTrace();
        }
        return postInfo;
    }

    /**
     * Same contract as getSaasPostInfo, for the prepare-stage info.
     */
    private static SaasPreInfo getSaasPreInfo(String requestString) {
        SaasPreInfo preInfo;
        try {
            preInfo = SaasPreInfo.fromJson(requestString);
        } catch (Exception e) {
            PSLog.e(TAG, "getSaasPreInfo - Json fail");
            preInfo = null;
            e.printStackTrace();
        }
        return preInfo;
    }

    /**
     * Captures every argument of authenticate so the call can be repeated unchanged after a
     * refresh. The authenticatorId arrives here as authRequestAuthCode and goes back in that same
     * position.
     */
    private static WhiteListManager.WhiteListCallback getWhiteListCallback(
            int samsungPassRequestCode,
            String authRequestType,
            String requestString,
            String authRequestAuthCode,
            int callingUid, RpInfo rpInfo,
            IAuthenticateListener listener) {
        return new WhiteListManager.WhiteListCallback() {
            @Override
            public void onSuccess() {
                requestAuthenticate();
            }

            @Override
            public void onError(int errorCode) {
                PSLog.e(TAG, "getWhiteListCallback  - onError : " + errorCode);
                switch (authRequestType) {
                    case "type_all":
                    case "type_pre":
                        listener.onPrepareFinished(samsungPassRequestCode, 16, null);
                        break;
                    case "type_post":
                        listener.onAuthenticationFinished(samsungPassRequestCode, 16, null);
                        break;
                    default:
                        PSLog.e(TAG, "getWhiteListCallback - Not supported");
                        listener.onPrepareFinished(samsungPassRequestCode, errorCode, null);
                        break;
                }
            }

            // Runs the whole of authenticate again, including the expiry check and the parsing;
            // its boolean result is not looked at here.
            private void requestAuthenticate() {
                PSLog.i(TAG, "getWhiteListCallback - requestAuthenticate");
                AuthenticateOperations.authenticate(samsungPassRequestCode, requestString, authRequestAuthCode, callingUid, rpInfo, listener);
            }
        };
    }

    /**
     * With channel info present, builds a new RpInfo that keeps the app id and version but takes
     * the package name from the channel app lookup. That name may be empty when the lookup or hash
     * check fails. Without channel info, the given rpInfo is returned as is. For example, a
     * request with a channel id and app id gets the package name that is stored for that pair.
     * calledUid is used only for logging.
     */
    private static RpInfo replacePackageNameRpInfo(int calledUid, ChannelInfo channelInfo, RpInfo rpInfo) {
        if (channelInfo != null) {
            PSLog.i(TAG, "replacePackageNameRpInfo - is for channel // " + rpInfo.getPackageName());

            // package name should be replaced for channel
            return RpInfo.newBuilder(rpInfo.getAppId(), rpInfo.getAppVersion(),
                    getMatchedChannelAppPackageName(calledUid, channelInfo.getChannelId(), rpInfo.getAppId())).build();
        }

        return rpInfo;
    }

    /**
     * Runs on the main looper after a full-flow prepare step. It forwards failures, or starts user
     * identification using the challenge from the prepare result.
     */
    public static final class UserAuthenticationRunner implements Runnable {
        private final int requestCode;
        private final String samsungPassRequestJson;
        private final String packageName;
        private final String bioType;
        private final AuthenticationInfo authInfo;
        private final AdditionalData additionalData;
        private final String authRequestAuthCode;
        private final int callingUid;
        private final ChannelInfo channelInfo;
        /**
         * Holds the result code of the prepare step; any value other than 0 means that step
         * failed.
         */
        private final int errorCode;
        private final IAuthenticateListener listener;
        private final PrepareAuthResult prepareAuthResult;

        public UserAuthenticationRunner(
                int requestCode,
                String samsungPassRequestJson,
                String packageName,
                AuthenticationInfo authInfo,
                AdditionalData additionalData,
                String authRequestAuthCode,
                int callingUid,
                ChannelInfo channelInfo,
                String bioType,
                int errorCode,
                PrepareAuthResult prepareAuthResult,
                IAuthenticateListener listener) {
            this.requestCode = requestCode;
            this.samsungPassRequestJson = samsungPassRequestJson;
            this.packageName = packageName;
            this.bioType = bioType;
            this.authInfo = authInfo;
            this.additionalData = additionalData;
            this.authRequestAuthCode = authRequestAuthCode;
            this.callingUid = callingUid;
            this.channelInfo = channelInfo;
            this.errorCode = errorCode;
            this.listener = listener;
            this.prepareAuthResult = prepareAuthResult;
        }

        @Override
        public void run() {
            // Checked first so that a failed prepare is forwarded with its own code and result
            // object, before the null checks below can replace the code with 255.
            if (errorCode != 0) {
                PSLog.e(TAG, "run - errorCode : " + errorCode);
                listener.onPrepareFinished(requestCode, errorCode, prepareAuthResult);
                return;
            }

            // 255 is the generic failure code used throughout this class when no more specific
            // code is available.
            if (prepareAuthResult == null) {
                PSLog.e(TAG, "run - prepareAuthResult is null");
                listener.onPrepareFinished(requestCode, 255, null);
                return;
            }

            // Only null is rejected here; an empty package name passes on to UserIdentifier.
            if (packageName == null) {
                PSLog.e(TAG, "run - packageName is null");
                listener.onPrepareFinished(requestCode, 255, prepareAuthResult);
                return;
            }

            try {
                final UserAuthenticationListener userAuthenticationListener = new UserAuthenticationListener(
                        samsungPassRequestJson,
                        authInfo,
                        additionalData,
                        authRequestAuthCode,
                        callingUid,
                        channelInfo,
                        prepareAuthResult,
                        listener);
                // The challenge from the prepare result and the package name go to the identifier.
                // Its outcome comes back asynchronously through userAuthenticationListener, not as
                // a return value.
                final UserIdentifier userIdentifier = new UserIdentifier(
                        bioType, prepareAuthResult.getChallenge(),
                        packageName, userAuthenticationListener);
                userIdentifier.identify();
            } catch (Exception e) {
                PSLog.e(TAG, "UserAuthenticationRunner - run - exception");
                listener.onPrepareFinished(requestCode, 255, prepareAuthResult);
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the outcome of user identification in the full flow and turns a success into a
     * "type_post" request. Only UserAuthenticationRunner builds it, and only after checking that
     * prepareAuthResult is not null.
     */
    public static final class UserAuthenticationListener implements UserIdentifier.UserAuthenticationCallback {
        private final String samsungPassRequestJson;
        private final AuthenticationInfo authInfo;
        private final AdditionalData additionalData;
        private final String authRequestAuthCode;
        private final int callingUid;
        private final ChannelInfo channelInfo;
        private final PrepareAuthResult prepareAuthResult;
        private final IAuthenticateListener listener;

        private UserAuthenticationListener(
                String samsungPassRequestJson,
                AuthenticationInfo authInfo,
                AdditionalData additionalData,
                String authRequestAuthCode,
                int callingUid,
                ChannelInfo channelInfo,
                PrepareAuthResult prepareAuthResult,
                IAuthenticateListener listener) {
            this.samsungPassRequestJson = samsungPassRequestJson;
            this.authInfo = authInfo;
            this.additionalData = additionalData;
            this.authRequestAuthCode = authRequestAuthCode;
            this.callingUid = callingUid;
            this.channelInfo = channelInfo;
            this.prepareAuthResult = prepareAuthResult;
            this.listener = listener;
        }

        @Override
        public void onError(int errorCode) {
            PSLog.e(TAG, "UserAuthenticationListener - onError - errorCode : " + errorCode);
            try {
                final SamsungPassRequest samsungPassRequest = SamsungPassRequest.fromJson(samsungPassRequestJson);
                listener.onPrepareFinished(samsungPassRequest.getRequestCode(), errorCode, null);
            } catch (Exception e) {
                PSLog.e(TAG, "onError - exception");
                e.printStackTrace();
                listener.onPrepareFinished(-1, 255, null);
            }
        }

        @Override
        public void onSuccess(String packageName, byte[] responseData) {
            PSLog.i(TAG, "UserAuthenticationListener - onSuccess");
            SamsungPassRequest samsungPassRequest;
            AuthenticationRequest authenticationRequest;
            try {
                samsungPassRequest = SamsungPassRequest.fromJson(samsungPassRequestJson);
                authenticationRequest = AuthenticationRequest.fromJson(samsungPassRequest.getOperation());
            } catch (Exception e) {
                PSLog.e(TAG, "UserAuthenticationRunner - run - exception");
                e.printStackTrace();
                // -1 because the request code could not be read from the stored JSON.
                listener.onPrepareFinished(-1, 255, null);
                return;
            }

            try {
                // Already ensured by the runner before this listener was built, so this branch
                // only guards against later changes.
                if (prepareAuthResult != null) {
                    SaasPostInfo newInfo = SaasPostInfo.newBuilder(
                            channelInfo, authInfo,
                            prepareAuthResult.getPreToken(), responseData)
                            .setAdditionalData(additionalData)
                            .build();

                    authenticationRequest = AuthenticationRequest.newBuilder(
                            authenticationRequest.getAuthenticationCode(),
                            "type_post",
                            newInfo.toJson())
                            .build();

                    SamsungPassRequest requestAgain = SamsungPassRequest.newBuilder(
                            "operation_authentication",
                            authenticationRequest.toJson(),
                            samsungPassRequest.getRpInfo()).build();

                    // Calling back in with "type_post" makes the second pass use
                    // AuthCallbackForCustomUi, so onAuthenticationFinished reaches the original
                    // listener. The RpInfo passed is the one carried in the rebuilt request, and
                    // replacePackageNameRpInfo applies to it again because the post info keeps the
                    // channel info.
                    AuthenticateOperations.authenticate(samsungPassRequest.getRequestCode(), requestAgain.toJson(),
                            authRequestAuthCode, callingUid, requestAgain.getRpInfo(), listener);
                } else {
                    PSLog.e(TAG, "onSuccess - prepareAuthResult is null");
                    listener.onPrepareFinished(samsungPassRequest.getRequestCode(), 255, null);
                }
            } catch (Exception e) {
                PSLog.e(TAG, "onSuccess - exception");
                e.printStackTrace();
                listener.onPrepareFinished(samsungPassRequest.getRequestCode(), 255, null);
            }
        }
    }

    /**
     * Passes both callbacks on to the wrapped listener unchanged and only adds a log line; used
     * for the prepare-only and final-only types.
     */
    public static final class AuthCallbackForCustomUi implements IAuthenticateListener {
        private final IAuthenticateListener callback;

        private AuthCallbackForCustomUi(IAuthenticateListener callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthenticationFinished(int requestCode, int result, AuthenticationResult authResult) {
            PSLog.i(TAG, "AuthCallbackForCustomUi - onAuthenticationFinished");
            callback.onAuthenticationFinished(requestCode, result, authResult);
        }

        @Override
        public void onPrepareFinished(int requestCode, int result, PrepareAuthResult prepareAuthResult) {
            PSLog.i(TAG, "AuthCallbackForCustomUi - onPrepareFinished");
            callback.onPrepareFinished(requestCode, result, prepareAuthResult);
        }
    }

    /**
     * Prepare-stage callback for the full flow: it keeps everything needed to run user
     * identification, and later the post step, once the prepare result arrives. Final results are
     * only forwarded.
     */
    public static final class AuthCallbackForSystemUi implements IAuthenticateListener {
        private final String samsungPassRequestJson;
        /**
         * The request code read from the request JSON, compared with the code of each prepare
         * result.
         */
        private final int samsungPassRequestCode;
        private final String packageName;
        private final String bioType;
        private final AuthenticationInfo authInfo;
        private final AdditionalData additionalData;
        private final String authRequestAuthCode;
        private final int callingUid;
        private final ChannelInfo channelInfo;
        private final IAuthenticateListener listener;

        private AuthCallbackForSystemUi(
                String samsungPassRequestJson,
                int samsungPassRequestCode,
                String packageName,
                AuthenticationInfo authInfo,
                AdditionalData additionalData,
                String authRequestAuthCode,
                int callingUid,
                ChannelInfo channelInfo,
                String bioType,
                IAuthenticateListener listener) {
            this.samsungPassRequestJson = samsungPassRequestJson;
            this.samsungPassRequestCode = samsungPassRequestCode;
            this.packageName = packageName;
            this.authInfo = authInfo;
            this.additionalData = additionalData;
            this.authRequestAuthCode = authRequestAuthCode;
            this.callingUid = callingUid;
            this.channelInfo = channelInfo;
            this.bioType = bioType;

            this.listener = listener;
        }

        @Override
        public void onAuthenticationFinished(int requestCode, int result, AuthenticationResult authResult) {
            PSLog.i(TAG, "AuthCallbackForSystemUi - onAuthenticationFinished");
            listener.onAuthenticationFinished(requestCode, result, authResult);
        }

        @Override
        public void onPrepareFinished(int requestCode, int result, PrepareAuthResult prepareAuthResult) {
            PSLog.i(TAG, "AuthCallbackForSystemUi - onPrepareFinished");
            try {
                // A result for a different request code is not used for identification. It is
                // reported as 255 under the incoming code, together with its prepare result.
                if (samsungPassRequestCode != requestCode) {
                    PSLog.w(TAG, "onPrepareFinished - request code is invalid");
                    listener.onPrepareFinished(requestCode, 255, prepareAuthResult);
                    return;
                }
                // user authentication
                final Handler handler = new Handler(Looper.getMainLooper());
                // The prepare result code is passed as the runner's errorCode, so a non-zero
                // result is forwarded by the runner rather than here.
                final UserAuthenticationRunner userAuthenticationRunner = new UserAuthenticationRunner(
                        samsungPassRequestCode,
                        samsungPassRequestJson,
                        packageName,
                        authInfo,
                        additionalData,
                        authRequestAuthCode,
                        callingUid,
                        channelInfo,
                        bioType,
                        result,
                        prepareAuthResult,
                        listener);

                handler.post(userAuthenticationRunner);
            } catch (Exception e) {
                PSLog.e(TAG, "onPrepareFinished - exception");
                listener.onPrepareFinished(requestCode, 255, prepareAuthResult);
                e.printStackTrace();
            }
        }
    }
}
