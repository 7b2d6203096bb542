/*
 * Turns a partner app's request, given as an operation code and JSON arguments, into an
 * authentication operation and reports the outcome to the app's PassCallback. doPartnerRequest
 * checks that sign-up is complete and that the whitelist data is current, then routes the code to
 * a prepare step, a post step, a system-UI chain or the mobile-app manager. Prepare steps clear
 * the per-uid cache, store OperationArgs under the calling uid and start a prepare operation. Post
 * steps read those stored args back and need a prepare token held for the uid, so a prepare must
 * come before its post for the same uid. In the system-UI chain, PreOperationListenerForSDUI posts
 * a UserAuthenticationRunner to the main thread. That runner stores the prepare token and runs
 * UserIdentifier, and on success UserAuthenticationListener calls startSaasOperation with the new
 * challenge.
 */
package com.samsung.android.authfw.pass.service;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.samsung.android.authfw.pass.Operation.authenticate.AuthenticateManager;
import com.samsung.android.authfw.pass.Operation.authenticate.IOperationAuthListener;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.identify.UserIdentifier;
import com.samsung.android.authfw.pass.authentication.partner.PartnerOperations;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.ChannelAuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.ChannelAppInfo;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.permission.whitelist.WhiteListManager;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.ChannelInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPostInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPreInfo;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.ChannelAppInfoStorage;
import com.samsung.android.authfw.pass.tools.SettingHelper;
import com.samsung.android.pass.PassCallback;

import java.security.SecureRandom;

class PartnerRequest {
    private static final String TAG = "PartnerRequest";

    /**
     * Throws so that the class cannot be instantiated, even through reflection; every entry point
     * is static.
     */
    private PartnerRequest() {
        throw new AssertionError();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Runs the post step directly and skips the activation and whitelist checks in
     * doPartnerRequest. UserAuthenticationListener calls it once the user has been verified on the
     * device, passing the challenge that the prepare result supplied.
     */
    public static void startSaasOperation(int operation, int callingUid, byte[] challenge, PassCallback listener) {
        doSaasOperation(operation, callingUid, challenge, listener);
    }

    /**
     * Each gate ends the request as soon as it fails: first the sign-up flag (error 20), then app
     * info freshness, then channel info freshness, and only then dispatch. A failing gate reports
     * its error through the listener, or hands the request to a refresh callback.
     */
    public static void doPartnerRequest(int operationCode, String argsJson, int callingUid, PassCallback listener, byte[] challenge) {

        if (!SettingHelper.getFlagUserSignUpComplete()) {
            PSLog.w(TAG, "Samsung Pass is not activated");
            PassOperationsV1.sendError(callingUid, operationCode, 20, listener);
            return;
        }

        // Check app info is valid
        if (WhiteListManager.isAppInfoExpired()) {
            PSLog.d(TAG, "Update AppInfo DB");
            // The request stops here and is resumed only by the refresh callback, which resubmits
            // the same code, JSON, uid, listener and challenge through PassOperationsV1.request.
            // If the refresh fails, the caller receives error 16.
            WhiteListManager.refreshAppInfo(getWhiteListCallback(operationCode, argsJson, callingUid, listener, challenge));
            return;
        }

        // Check channel app info is valid
        if (WhiteListManager.isChannelInfoExpired()) {
            PSLog.d(TAG, "Update ChannelInfo DB");
            WhiteListManager.refreshChannelInfo(getWhiteListCallback(operationCode, argsJson, callingUid, listener, challenge));
            return;
        }

        // Codes 32/34/36 and 12288/12290/12292 run prepare steps. Codes 33/35/37/38 and
        // 12289/12291/12293 run post steps. Codes 39–41 start the system-UI chain, and 4098/4099
        // go to the mobile-app manager. An unknown code throws IllegalArgumentException to the
        // caller and sends nothing through the listener.
        switch (operationCode) {
            case 32:
            case 34:
            case 36:
                doPrepareSaasOperation(operationCode, argsJson, callingUid, listener);
                break;
            case 33:
            case 35:
            case 37:
            case 38:
                doSaasOperation(operationCode, callingUid, challenge, listener);
                break;
            case 39:
            case 40:
            case 41:
                doSaasOperationUsingSystemUI(operationCode, argsJson, callingUid, listener);
                break;
            case 12288:
            case 12290:
            case 12292:
                doPrepareChannelOperation(operationCode, argsJson, callingUid, listener);
                break;
            case 12289:
            case 12291:
            case 12293:
                doChannelOperation(operationCode, callingUid, argsJson, challenge, listener);
                break;
            case 4098:
            case 4099:
                doMobileAppOperation(operationCode, callingUid, argsJson, challenge, listener);
                break;
            default:
                throw new IllegalArgumentException("Not supported partner operation");
        }
    }

    /**
     * Post step for channel requests. It needs both a fresh ChannelAuthenticateArgs from argsJson,
     * which supplies the channel id and secret, and the OperationArgs stored by
     * doPrepareChannelOperation for this uid, which supply the app and service fields. Every
     * failed check sends 255 and returns before any operation starts.
     */
    private static void doChannelOperation(int operation, int callingUid, String argsJson, byte[] challenge, PassCallback listener) {
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, never negative. The listener compares
        // this value with the one each callback reports.
        int requestCode = new SecureRandom().nextInt(Integer.MAX_VALUE);

        // Checked before parsing, so a missing payload fails with 255 without going through
        // getChannelAuthenticateArgs.
        if (argsJson == null) {
            PSLog.e(TAG, "ChannelAuthenticateArgs is null");
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        ChannelAuthenticateArgs argsChannel = getChannelAuthenticateArgs(argsJson);

        if (argsChannel == null) {
            PSLog.e(TAG, "ChannelAuthenticateArgs is null");
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        OperationArgs args = PassOperationsV1.getOperationArgs(callingUid);

        if (args == null) {
            PSLog.w(TAG, "OperationArgs is not exist");
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        // The channel id comes from the current JSON and the app id from the stored prepare args,
        // so both calls must name the same registered channel/app pair.
        ChannelAppInfo channelAppInfo = getMatchedChannelAppInfo(callingUid, argsChannel.getChannelId(), args.getAppId());
        if (channelAppInfo == null) {
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        RpInfo partnerInfo;
        AuthenticationInfo authenticationInfo;
        ChannelInfo channelInfo;
        try {
            partnerInfo = RpInfo.newBuilder(args.getAppId(), args.getAppVer(), channelAppInfo.getPackageName()).build();
            channelInfo = ChannelInfo.newBuilder(argsChannel.getChannelId(), argsChannel.getChannelSecret()).build();
        } catch (IllegalArgumentException ie) {
            PSLog.e(TAG, "Create ChannelPartnerInfo failed : " + ie.getMessage());
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        try {
            authenticationInfo = AuthenticationInfo.newBuilder(args.getSvcUserId(), args.getSvcEventId(), args.getSvcBizCode(), AuthenticatorType.integerValueOf(args.getVerificationType())).build();
        } catch (IllegalArgumentException ie) {
            PSLog.e(TAG, "Create AuthenticationInfo failed : " + ie.getMessage());
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        // A null token ends the request with 255, so this post step cannot go on without a prepare
        // token held for the calling uid.
        String prepareToken = PassOperationsV1.removePrepareToken(callingUid);

        if (prepareToken == null) {
            PSLog.w(TAG, "prepareToken is null");
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        AuthenticateOperation operationObj;

        // Additional data is optional. A parse failure is logged and treated as absent rather than
        // failing the request.
        AdditionalData additionalData = null;
        if (args.getAdditionalData() != null) {
            try {
                additionalData = AdditionalData.fromJson(args.getAdditionalData());
            } catch (IllegalArgumentException ie) {
                PSLog.w(TAG, "AdditionalData.fromJson {" + args.getAdditionalData() + "} failed");
            }
        }

        // Unlike the plain SaaS post step, this one carries the channel info, so the channel id
        // and secret go along with the token and challenge.
        SaasPostInfo saasInfo = SaasPostInfo.newBuilder(channelInfo,
                authenticationInfo, prepareToken, challenge)
                .setAdditionalData(additionalData)
                .build();

        // Each code that doPartnerRequest routes here has a case. The default branch sends 255
        // instead of leaving operationObj unassigned.
        switch (operation) {
            case 12289:
                operationObj = PartnerOperations.getSaasBind(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            case 12293:
                operationObj = PartnerOperations.getSaasUnbind(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            case 12291:
                operationObj = PartnerOperations.getSaasAuthenticate(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            default:
                PSLog.w(TAG, "Not supported channel operation");
                PassOperationsV1.sendError(callingUid, operation, 255, listener);
                return;
        }

        operationObj.start();
    }

    /**
     * Leaves argument parsing, validation and the whole flow to AuthenticateManager. Results come
     * back through OperationAuthCallbackListener, which accepts only callbacks carrying this
     * requestCode.
     */
    private static void doMobileAppOperation(final int operation, int callingUid, String argJson, byte[] challenge, PassCallback listener) {
        final int requestCode = new SecureRandom().nextInt(Integer.MAX_VALUE);
        AuthenticateManager.getInstance().startAuthenticate(requestCode, operation, argJson, callingUid, new OperationAuthCallbackListener(operation, requestCode, 0, listener), challenge);
    }

    /**
     * Prepare step for channel requests. Clearing the uid's cache first means args or tokens left
     * by an earlier request cannot be mixed into this one.
     */
    private static void doPrepareChannelOperation(int operation, String argJson, int callingUid, PassCallback listener) {
        PassOperationsV1.clearCache(callingUid);

        int requestCode = new SecureRandom().nextInt(Integer.MAX_VALUE);

        ChannelAuthenticateArgs argsChannel = getChannelAuthenticateArgs(argJson);

        if (argsChannel == null) {
            PSLog.e(TAG, "ChannelAuthenticateArgs is null");
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        OperationArgs args = new OperationArgs(callingUid, argsChannel);

        // The args are stored before the channel app is verified, so they stay stored even when
        // verification below fails. doChannelOperation reads them back by uid.
        PassOperationsV1.setOperationArgs(callingUid, args);

        ChannelAppInfo channelAppInfo = getMatchedChannelAppInfo(callingUid, argsChannel.getChannelId(), args.getAppId());

        if (channelAppInfo == null) {
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        RpInfo partnerInfo;
        ChannelInfo channelInfo;

        try {
            partnerInfo = RpInfo.newBuilder(args.getAppId(), args.getAppVer(), channelAppInfo.getPackageName()).build();
            channelInfo = ChannelInfo.newBuilder(argsChannel.getChannelId(), argsChannel.getChannelSecret()).build();
        } catch (IllegalArgumentException ie) {
            PSLog.e(TAG, "Create ChannelPartnerInfo failed : " + ie.getMessage());
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        AuthenticateArgs authArgs = argsChannel.getAuthenticateArgs();

        // The prepare steps take the authenticator type from getAuthenticator(), while the post
        // steps take it from the stored args' getVerificationType().
        AuthenticationInfo authenticationInfo = AuthenticationInfo.newBuilder(authArgs.getSvcUserId(), authArgs.getSvcEventId(), authArgs.getSvcBizCode(), AuthenticatorType.integerValueOf(authArgs.getAuthenticator())).build();

        AdditionalData additionalData = null;
        if (authArgs.getAdditionalData() != null) {
            try {
                additionalData = AdditionalData.fromJson(authArgs.getAdditionalData());
            } catch (IllegalArgumentException ie) {
                PSLog.w(TAG, "AdditionalData is invalid");
            }
        }

        // Channel info is included so that the prepare operation is bound to the channel id and
        // secret.
        SaasPreInfo saasInfo = SaasPreInfo.newBuilder(channelInfo, authenticationInfo)
                .setAdditionalData(additionalData)
                .build();

        AuthenticateOperation operationObj;

        switch (operation) {
            case 12288:
                operationObj = PartnerOperations.getPrepareSaasBind(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            case 12292:
                operationObj = PartnerOperations.getPrepareSaasUnbind(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            case 12290:
                operationObj = PartnerOperations.getPrepareSaasAuthenticate(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            default:
                PSLog.w(TAG, "Not supported pre channel operation");
                PassOperationsV1.sendError(callingUid, operation, 255, listener);
                return;
        }

        operationObj.start();
    }

    /**
     * Prepare step for direct SaaS requests (32, 34, 36). It follows the channel prepare step but
     * checks the app against AppInfoStorage and passes no channel info.
     */
    private static void doPrepareSaasOperation(int operation, String argsJson, int callingUid, PassCallback listener) {
        PassOperationsV1.clearCache(callingUid);
        int requestCode = new SecureRandom().nextInt(Integer.MAX_VALUE);

        AuthenticateArgs args = getAuthenticateArgs(argsJson);

        if (args == null) {
            PSLog.w(TAG, "AuthenticateArgs is null ");
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        // Stored before the whitelist check. doSaasOperation later reads these args by uid for
        // codes 33, 35 and 37.
        PassOperationsV1.setOperationArgs(callingUid, new OperationArgs(callingUid, args));

        WhiteListAppInfo appInfo = getMatchedAppInfo(callingUid, args.getAppId());

        if (appInfo == null) {
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        RpInfo partnerInfo;
        try {
            partnerInfo = RpInfo.newBuilder(args.getAppId(), args.getAppVer(), appInfo.getPackageName()).build();
        } catch (IllegalArgumentException ie) {
            PSLog.e(TAG, "Create PartnerInfo failed : " + ie.getMessage());
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        AuthenticationInfo authenticationInfo = AuthenticationInfo.newBuilder(args.getSvcUserId(), args.getSvcEventId(), args.getSvcBizCode(), AuthenticatorType.integerValueOf(args.getAuthenticator())).build();

        AdditionalData additionalData = null;
        if (args.getAdditionalData() != null) {
            try {
                additionalData = AdditionalData.fromJson(args.getAdditionalData());
            } catch (IllegalArgumentException ie) {
                PSLog.w(TAG, "AdditionalData is invalid");
            }
        }

        // A null channel marks this as a non-channel prepare; the same holds for the null in the
        // post step.
        SaasPreInfo saasInfo = SaasPreInfo.newBuilder(null, authenticationInfo)
                .setAdditionalData(additionalData)
                .build();

        AuthenticateOperation operationObj;

        switch (operation) {
            case 32:
                operationObj = PartnerOperations.getPrepareSaasBind(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            case 36:
                operationObj = PartnerOperations.getPrepareSaasUnbind(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            case 34:
                operationObj = PartnerOperations.getPrepareSaasAuthenticate(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            default:
                PSLog.w(TAG, "Not supported pre saas operation");
                PassOperationsV1.sendError(callingUid, operation, 255, listener);
                return;
        }

        operationObj.start();

    }

    /**
     * Post step for SaaS requests. It is reached from the dispatcher for codes 33/35/37/38, and
     * through startSaasOperation after system-UI verification for 39/40/41. For the direct codes,
     * the challenge is the caller's own. For 39–41 it is the one UserIdentifier returned.
     */
    private static void doSaasOperation(int operation, int callingUid, byte[] challenge, PassCallback listener) {
        int requestCode = new SecureRandom().nextInt(Integer.MAX_VALUE);

        OperationArgs args = PassOperationsV1.getOperationArgs(callingUid);

        if (args == null) {
            PSLog.w(TAG, "OperationArgs is not exist");
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        WhiteListAppInfo appInfo = getMatchedAppInfo(callingUid, args.getAppId());

        if (appInfo == null) {
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        RpInfo partnerInfo;
        AuthenticationInfo authenticationInfo;
        try {
            partnerInfo = RpInfo.newBuilder(args.getAppId(), args.getAppVer(), appInfo.getPackageName()).build();
        } catch (IllegalArgumentException ie) {
            PSLog.e(TAG, "Create PartnerInfo failed : " + ie.getMessage());
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        try {
            authenticationInfo = AuthenticationInfo.newBuilder(args.getSvcUserId(), args.getSvcEventId(), args.getSvcBizCode(), AuthenticatorType.integerValueOf(args.getVerificationType())).build();
        } catch (IllegalArgumentException ie) {
            PSLog.e(TAG, "Create AuthenticationInfo failed : " + ie.getMessage());
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        String prepareToken = PassOperationsV1.removePrepareToken(callingUid);

        if (prepareToken == null) {
            PSLog.w(TAG, "prepareToken is null");
            PassOperationsV1.sendError(callingUid, operation, 255, listener);
            return;
        }

        AuthenticateOperation operationObj;

        AdditionalData additionalData = null;
        if (args.getAdditionalData() != null) {
            try {
                additionalData = AdditionalData.fromJson(args.getAdditionalData());
            } catch (IllegalArgumentException ie) {
                PSLog.w(TAG, "AdditionalData.fromJson {" + args.getAdditionalData() + "} failed");
            }
        }

        SaasPostInfo saasInfo = SaasPostInfo.newBuilder(null,
                authenticationInfo, prepareToken, challenge)
                .setAdditionalData(additionalData)
                .build();

        // The system-UI codes share the post builders: 39 binds, 41 unbinds, and 38 and 40
        // authenticate, the same as 33, 37 and 35.
        switch (operation) {
            case 33:
            case 39:
                operationObj = PartnerOperations.getSaasBind(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            case 37:
            case 41:
                operationObj = PartnerOperations.getSaasUnbind(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            case 35:
            case 38:
            case 40:
                operationObj = PartnerOperations.getSaasAuthenticate(requestCode, callingUid, partnerInfo, saasInfo, new AuthenticateListener(callingUid, operation, requestCode, listener));
                break;
            default:
                PSLog.w(TAG, "Not supported saas operation");
                PassOperationsV1.sendError(callingUid, operation, 255, listener);
                return;
        }

        operationObj.start();
    }

    /**
     * Prepare step for the system-UI codes 39–41. It uses PreOperationListenerForSDUI instead of
     * AuthenticateListener, so the prepare result drives on-device user verification rather than
     * going back to the app.
     */
    private static void doSaasOperationUsingSystemUI(int operationCode, String argsJson, int callingUid, PassCallback listener) {
        PassOperationsV1.clearCache(callingUid);
        int requestCode = new SecureRandom().nextInt(Integer.MAX_VALUE);

        AuthenticateArgs args = getAuthenticateArgs(argsJson);

        if (args == null) {
            PSLog.w(TAG, "AuthenticateArgs is null ");
            PassOperationsV1.sendError(callingUid, operationCode, 255, listener);
            return;
        }

        // The uid-keyed args stored here are what UserAuthenticationRunner and then
        // doSaasOperation read back later in the chain.
        OperationArgs operationArgs = new OperationArgs(callingUid, args);

        PassOperationsV1.setOperationArgs(callingUid, operationArgs);

        WhiteListAppInfo appInfo = getMatchedAppInfo(callingUid, operationArgs.getAppId());

        if (appInfo == null) {
            PassOperationsV1.sendError(callingUid, operationCode, 255, listener);
            return;
        }

        RpInfo partnerInfo;
        try {
            partnerInfo = RpInfo.newBuilder(args.getAppId(), args.getAppVer(), appInfo.getPackageName()).build();
        } catch (IllegalArgumentException ie) {
            PSLog.e(TAG, "Create PartnerInfo failed : " + ie.getMessage());
            PassOperationsV1.sendError(callingUid, operationCode, 255, listener);
            return;
        }

        AuthenticationInfo authenticationInfo = AuthenticationInfo.newBuilder(args.getSvcUserId(), args.getSvcEventId(), args.getSvcBizCode(), AuthenticatorType.integerValueOf(args.getAuthenticator())).build();

        AdditionalData additionalData = null;
        if (args.getAdditionalData() != null) {
            try {
                additionalData = AdditionalData.fromJson(args.getAdditionalData());
            } catch (IllegalArgumentException ie) {
                PSLog.w(TAG, "AdditionalData is invalid");
            }
        }

        SaasPreInfo saasInfo = SaasPreInfo.newBuilder(null, authenticationInfo)
                .setAdditionalData(additionalData)
                .build();

        AuthenticateOperation operationObj;

        switch (operationCode) {
            case 39:
                operationObj = PartnerOperations.getPrepareSaasBind(requestCode, callingUid, partnerInfo, saasInfo, new PreOperationListenerForSDUI(callingUid, operationCode, requestCode, listener));
                break;
            case 41:
                operationObj = PartnerOperations.getPrepareSaasUnbind(requestCode, callingUid, partnerInfo, saasInfo, new PreOperationListenerForSDUI(callingUid, operationCode, requestCode, listener));
                break;
            case 40:
                operationObj = PartnerOperations.getPrepareSaasAuthenticate(requestCode, callingUid, partnerInfo, saasInfo, new PreOperationListenerForSDUI(callingUid, operationCode, requestCode, listener));
                break;
            default:
                PSLog.w(TAG, "Not supported pre saas operation");
                PassOperationsV1.sendError(callingUid, operationCode, 255, listener);
                return;
        }

        operationObj.start();

    }

    /**
     * Any exception from parsing, whatever the input, becomes null, and each caller turns that
     * null into error 255.
     */
    private static AuthenticateArgs getAuthenticateArgs(String argsJson) {
        try {
            PSLog.v(TAG, "make authenticateArgs");
            return AuthenticateArgs.fromJson(argsJson);
        } catch (Exception e) {
            PSLog.w(TAG, "AuthenticateArgs.fromJson{" + argsJson + "} failed");
            return null;
        }
    }

    private static ChannelAuthenticateArgs getChannelAuthenticateArgs(String argsJson) {
        ChannelAuthenticateArgs args = null;
        try {
            PSLog.v(TAG, "make ChannelAuthenticateArgs");
            args = ChannelAuthenticateArgs.fromJson(argsJson);
        } catch (Exception e) {
            // The JSON carries the channel secret, so it is not logged
            PSLog.w(TAG, "ChannelAuthenticateArgs.fromJson failed");
        }
        return args;
    }

    /**
     * The app must pass two checks: it must be registered under appId, and the signing-certificate
     * hash of the calling uid must equal the stored hash. An app that claims another app's id
     * fails the second check.
     */
    private static WhiteListAppInfo getMatchedAppInfo(final int callingUid, final String appId) {
        final WhiteListAppInfo appInfo = AppInfoStorage.get(appId);
        if (appInfo == null) {
            PSLog.w(TAG, "Invalid app(" + callingUid + ") : " + appId);
            return null;
        }

        if (!PackageVerifier.getAppCertificationHash(callingUid).equals(appInfo.getAppCertHash())) {
            PSLog.w(TAG, "Hash is not matched");
            return null;
        }

        return appInfo;
    }

    /**
     * Same two checks as getMatchedAppInfo, but the registration is looked up by the channel id
     * and app id pair.
     */
    private static ChannelAppInfo getMatchedChannelAppInfo(final int callingUid, final String channelId, final String appId) {
        ChannelAppInfo channelAppInfo = ChannelAppInfoStorage.get(channelId, appId);
        if (channelAppInfo == null) {
            PSLog.w(TAG, "Invalid channel app(" + callingUid + ") : " + appId + "/" + channelId);
            return null;
        }

        if (!PackageVerifier.getAppCertificationHash(callingUid).equals(channelAppInfo.getAppCertHash())) {
            PSLog.w(TAG, "Channel Hash is not matched");
            return null;
        }

        return channelAppInfo;
    }

    /**
     * Captures the whole request so that a successful refresh can replay it unchanged.
     */
    private static WhiteListManager.WhiteListCallback
    getWhiteListCallback(final int operationCode, final String argsJson, final int callingUid, final PassCallback listener, final byte[] challenge) {
        return new WhiteListManager.WhiteListCallback() {
            @Override
            public void onError(int errorCode) {
                PSLog.e(TAG, "WhiteList update fail : " + errorCode);
                PassOperationsV1.sendError(callingUid, operationCode, 16, listener);
            }

            @Override
            public void onSuccess() {
                requestAuthenticate();
            }

            private void requestAuthenticate() {
                PSLog.d(TAG, "doRequest");
                PassOperationsV1.request(operationCode, argsJson, callingUid, listener, challenge);
            }
        };
    }

    /**
     * Handles only the prepare result of the system-UI chain. A request code other than the one
     * given at construction is answered with 255.
     */
    public static final class PreOperationListenerForSDUI implements IAuthenticateListener {
        private final int mCallingUid;
        private final int mRequestCode;
        private final PassCallback mAppListener;
        private final int mOperationCode;

        public PreOperationListenerForSDUI(int callingUid, int operationCode, int requestCode, PassCallback appListener) {
            this.mAppListener = appListener;
            this.mCallingUid = callingUid;
            this.mRequestCode = requestCode;
            this.mOperationCode = operationCode;
        }

        @Override
        public void onAuthenticationFinished(int requestCode, int status, AuthenticationResult result) {
            throw new IllegalStateException("");
        }

        @Override
        public void onPrepareFinished(int requestCode, int status, PrepareAuthResult result) {
            if (requestCode != mRequestCode) {
                PSLog.w(TAG, "request code is invalid");
                PassOperationsV1.sendError(mCallingUid, mOperationCode, 255, mAppListener);
                return;
            }

            // The next steps run on the main looper. The prepare status goes along as the runner's
            // error code, so a nonzero status reaches the app unchanged.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new UserAuthenticationRunner(mCallingUid, mOperationCode, status, result, mAppListener));
        }
    }

    /**
     * Runs on the main thread after a system-UI prepare. It checks in this order: status, result,
     * stored args, token, challenge, app info. Each failure other than the status sends 255; only
     * after every check passes does it start UserIdentifier with the prepare challenge.
     */
    public static final class UserAuthenticationRunner implements Runnable {
        private final int mCallingUid;
        private final PrepareAuthResult mPrepareAuthResult;
        private final int mOperationCode;
        private final int mErrorCode;
        private final PassCallback mAppListener;

        public UserAuthenticationRunner(int callingUid, int operationCode, int errorCode, PrepareAuthResult prepareAuthResult, PassCallback appListener) {
            this.mPrepareAuthResult = prepareAuthResult;
            this.mAppListener = appListener;
            this.mErrorCode = errorCode;
            this.mOperationCode = operationCode;
            this.mCallingUid = callingUid;
        }

        @Override
        public void run() {
            if (mErrorCode != 0) {
                PassOperationsV1.sendError(mCallingUid, mOperationCode, mErrorCode, mAppListener);
                return;
            }

            if (mPrepareAuthResult == null) {
                PSLog.w(TAG, "PrepareAuthResult is null");
                sendErrorCode();
                return;
            }

            OperationArgs operationArgs = PassOperationsV1.getOperationArgs(mCallingUid);

            if (operationArgs == null) {
                PSLog.w(TAG, "OperationArgs is null");
                sendErrorCode();
                return;
            }

            PassOperationsV1.setOperationArgs(mCallingUid, operationArgs);

            String preToken = mPrepareAuthResult.getPreToken();
            if (preToken == null) {
                PSLog.w(TAG, "PrepareToken is null");
                sendErrorCode();
                return;
            }

            // doSaasOperation later takes this token back for the same uid when verification
            // succeeds.
            PassOperationsV1.setPrepareToken(mCallingUid, preToken);

            byte[] challenge = mPrepareAuthResult.getChallenge();
            if (challenge == null) {
                PSLog.w(TAG, "challenge is null");
                sendErrorCode();
                return;
            }
            try {
                UserIdentifier.UserAuthenticationCallback listener = new UserAuthenticationListener(mCallingUid, mOperationCode, 0, mAppListener);

                // The package name comes from the whitelist entry for the stored app id, not from
                // the caller. UserIdentifier receives it together with the verification type and
                // challenge.
                WhiteListAppInfo appInfo = AppInfoStorage.get(operationArgs.getAppId());

                if (appInfo == null) {
                    PSLog.w(TAG, "AppInfo is null");
                    sendErrorCode();
                    return;
                }

                String packageName = appInfo.getPackageName();
                UserIdentifier userIdentifier = new UserIdentifier(operationArgs.getVerificationType(), challenge, packageName, listener);
                userIdentifier.identify();

            } catch (Exception e) {
                PSLog.w(TAG, "Exception : " + e.getMessage());
                sendErrorCode();
            }
        }

        private void sendErrorCode() {
            PassOperationsV1.sendError(mCallingUid, mOperationCode, 255, mAppListener);
        }
    }

    /**
     * Connects the outcome of user verification to the post step: errors are forwarded with their
     * own code, and success starts doSaasOperation with the challenge that verification returned.
     */
    public static final class UserAuthenticationListener implements UserIdentifier.UserAuthenticationCallback {
        private final int mCallingUid;
        private final int mOperationCode;
        private final PassCallback mAppListener;

        public UserAuthenticationListener(int callingUid, int operationCode, int requestCode, PassCallback appListener) {
            this.mCallingUid = callingUid;
            this.mOperationCode = operationCode;
            this.mAppListener = appListener;
        }

        @Override
        public void onError(int errorCode) {
            PassOperationsV1.sendError(mCallingUid, mOperationCode, errorCode, mAppListener);
        }

        @Override
        public void onSuccess(String svcEventId, byte[] challenge) {
            PartnerRequest.startSaasOperation(mOperationCode, mCallingUid, challenge, mAppListener);
        }
    }

    /**
     * Delivers a result JSON string to the app through PassCallback.onResult. A RemoteException
     * from the binder call is logged and the result is dropped.
     */
    public static final class MobileAppResultRunner implements Runnable {
        private final PassCallback mPassListener;
        private final String mResultDataArgsJson;

        public MobileAppResultRunner(int s, PassCallback listener, String json) {
            this.mPassListener = listener;
            this.mResultDataArgsJson = json;
        }

        @Override
        public void run() {
            try {
                mPassListener.onResult(mResultDataArgsJson);
            } catch (RemoteException e) {
                PSLog.e(TAG, "send certificate result error : " + e.getMessage());
            }
        }
    }

    /**
     * Result listener for the mobile-app codes 4098/4099. Both success and error results are
     * posted to the main looper as JSON.
     */
    public static final class OperationAuthCallbackListener implements IOperationAuthListener {
        private final PassCallback mPassListener;
        private final int mOpCode;
        private final int mRequestCode;

        public OperationAuthCallbackListener(int operationCode, int requestCode, int errorCode, PassCallback listener) {
            this.mPassListener = listener;
            this.mOpCode = operationCode;
            this.mRequestCode = requestCode;
        }

        private void sendResult(PassCallback listener, String json) {
            // A new main-looper Handler is created for each result, so delivery happens on the
            // main thread whichever thread invoked the callback.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new MobileAppResultRunner(0, listener, json));
        }

        /**
         * Wraps the status and this listener's operation code in a ResultDataArgs JSON. If
         * building it throws IllegalArgumentException, the error is only logged and the app
         * receives nothing.
         */
        public void onError(int status) {
            ResultDataArgs result;
            try {
                result = ResultDataArgs.newBuilder(mOpCode, status).build();
            } catch (IllegalArgumentException e) {
                PSLog.e(TAG, "Create result for certificate failed : " + e.getMessage());
                return;
            }
            sendResult(mPassListener, result.toJson());
        }

        @Override
        public void onFinished(int requestCode, int operationCode, String resultJson) {
            // Drops callbacks from other requests: with mRequestCode 1234 and a callback carrying
            // 99, the mismatch is logged and nothing is sent.
            if (mRequestCode != requestCode) {
                PSLog.e(TAG, "RequestCode is not matched [" + mRequestCode + ":" + requestCode + "]");
                return;
            }

            sendResult(mPassListener, resultJson);
        }
    }


}
