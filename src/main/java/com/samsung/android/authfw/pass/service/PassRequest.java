/*
 * Runs each pass operation as one of two calls from the same uid: a prepare call and a later call
 * that completes it. The prepare handlers clear the uid's cached state in PassOperationsV1, parse
 * the JSON arguments, may store an OperationArgs, and start a PassOperations prepare call. The
 * completing handlers take the prepare token stored for the uid with removePrepareToken, fail when
 * there is none, and pass it with additionalData to the matching PassOperations call. Results go
 * back through an AuthenticateListener tied to the uid, operation and a fresh random request id,
 * and each failure a handler detects is reported as result 255 through PassOperationsV1.sendError.
 */
package com.samsung.android.authfw.pass.service;

import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.authfw.pass.authentication.pass.PassOperations;
import com.samsung.android.authfw.pass.authentication.pass.WebAuthOperation;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.permission.PartnerManager;
import com.samsung.android.pass.PassCallback;

import java.security.SecureRandom;

/**
 * Holds only static handlers; the constructor throws AssertionError so even reflective
 * instantiation fails.
 */
class PassRequest {
    private static final String TAG = PassRequest.class.getSimpleName();

    private PassRequest() {
        throw new AssertionError();
    }

    /**
     * The permission check runs before any parsing or cache change. Ids 16, 18, 20, 4096, 4101,
     * 4103 and 4105 go to handlers that clear the cache and start a flow; 17, 19, 4097, 4102, 4104
     * and 4112 go to handlers that consume the prepare token. An id with no case throws
     * IllegalArgumentException rather than calling back.
     */
    public static void doPassRequest(int operation, String arguments, int callingUid, PassCallback callback,
                                     byte[] additionalData) {
        PartnerManager.enforceCallingManagerPermission(callingUid);

        switch (operation) {
            case 4102:
            case 4104:
            case 4112:
                doWebBindOperation(operation, arguments, callingUid, additionalData, callback);
                break;
            case 4097:
                doWebCiOperation(operation, arguments, callingUid, additionalData, callback);
                break;
            case 17:
            case 19:
                doPassOperation(operation, callingUid, additionalData, callback);
                break;

            case 16:
            case 20:
            case 18:
                doPreparePassOperation(operation, arguments, callingUid, callback);
                break;

            case 4103:
            case 4101:
            case 4105:
                doPrepareWebBindOperation(operation, arguments, callingUid, callback);
                break;

            case 4096:
                doPrepareWebCiOperation(operation, arguments, callingUid, callback);
                break;
            default:
                throw new IllegalArgumentException("Not supported pass operation");
        }
    }

    /**
     * Needs both the OperationArgs stored by an earlier prepare call and the prepare token, and
     * takes the verification type from the stored args rather than from new input.
     */
    private static void doPassOperation(int operation, int callingUid, byte[] additionalData,
                                        PassCallback callback) {
        SecureRandom random = new SecureRandom();
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so the request id is never negative;
        // each handler uses the same pattern.
        int requestId = random.nextInt(Integer.MAX_VALUE);

        OperationArgs operationArgs = PassOperationsV1.getOperationArgs(callingUid);
        if(operationArgs == null){
            PSLog.w(TAG, "OperationArgs is not exist");
            PassOperationsV1.sendError(callingUid, operation, 255, callback);
            return;
        }
        int userVerificationType = AuthenticatorType.integerValueOf(operationArgs.getVerificationType());
        // Removing the token makes it single use: a second 17 or 19 without a new prepare call
        // fails here with 255.
        String prepareToken = PassOperationsV1.removePrepareToken(callingUid);
        if(prepareToken == null) {
            PSLog.w(TAG, "prepareToken is null");
            PassOperationsV1.sendError(callingUid, operation, 255, callback);
            return;
        }

        switch (operation) {
            case 17:
                PassOperations.register(requestId, userVerificationType, prepareToken, additionalData,
                        new AuthenticateListener(callingUid, operation, requestId, callback));
                break;
            case 19:
                PassOperations.authenticate(requestId, userVerificationType, prepareToken, additionalData,
                        new AuthenticateListener(callingUid, operation, requestId, callback));
                break;
            default:
                PSLog.w(TAG, "Not supported pre saas operation");
                PassOperationsV1.sendError(callingUid, operation, 255, callback);
        }
    }

    /**
     * clearCache comes first so nothing a half-finished earlier flow left for the uid carries into
     * this one. The parsed args are stored before the PassOperations call so that doPassOperation
     * and setAuthenticatorType can find them later.
     */
    private static void doPreparePassOperation(int operation, String operationArgs, int callingUid, PassCallback callback) {
        PassOperationsV1.clearCache(callingUid);
        SecureRandom random = new SecureRandom();
        int requestId = random.nextInt(Integer.MAX_VALUE);
        FidoAuthenticateArgs args = getFidoAuthenticateArgs(operationArgs);
        if(args == null){
            PSLog.w(TAG, "FidoAuthenticateArgs is null ");
            PassOperationsV1.sendError(callingUid, operation, 255, callback);
            return;
        }

        OperationArgs opArgs = new OperationArgs(callingUid, args);
        PassOperationsV1.setOperationArgs(callingUid, opArgs);

        String preferableAuthenticatorType = args.getAuthenticator();
        int userVerificationType = AuthenticatorType.integerValueOf(preferableAuthenticatorType);

        switch (operation) {
            case 16:
                PassOperations.prepareForRegister(requestId, userVerificationType, new AuthenticateListener(callingUid,
                        operation, requestId, callback));
                break;
            case 18:
                int authTypeNone = AuthenticatorType.integerValueOf("None");
                // This case ignores the requested authenticator and uses the type named None; the
                // overload taking an event id is chosen only when the args carry one.
                if(args.getSamsungEventId()!=null) {
                    PassOperations.prepareForAuthenticate(requestId, args.getSamsungEventId(), authTypeNone, new AuthenticateListener(callingUid,
                            operation, requestId, callback));
                }
                else {
                    PassOperations.prepareForAuthenticate(requestId, authTypeNone, new AuthenticateListener(callingUid,
                            operation, requestId, callback));
                }
                break;
            case 20:
                PassOperations.deregister(requestId, userVerificationType, new AuthenticateListener(callingUid,
                        operation, requestId, callback));
                break;
            default:
                PSLog.w(TAG, "Not supported pre saas operation");
                PassOperationsV1.sendError(callingUid, operation, 255, callback);
        }
    }

    /**
     * Returns null instead of throwing on any parse failure, which doPreparePassOperation turns
     * into result 255; the log line includes the whole argument string.
     */
    private static FidoAuthenticateArgs getFidoAuthenticateArgs(String operationArgs) {
        FidoAuthenticateArgs args = null;
        try {
            PSLog.v(TAG, "make FidoAuthenticateArgs");
            args = FidoAuthenticateArgs.fromJson(operationArgs);

        } catch (Exception e) {
            String log = "FidoAuthenticateArgs.fromJson{" + operationArgs + "} failed";
            PSLog.w(TAG, log);
        }
        return args;
    }

    /**
     * Unlike doPreparePassOperation this stores no OperationArgs, so after clearCache the uid has
     * none; the completing web handler parses its own arguments again. Any exception from parsing
     * or from mapping the authenticator name ends the call with 255.
     */
    private static void doPrepareWebBindOperation(int operation, String arguments, int callingUid, PassCallback callback) {
        PassOperationsV1.clearCache(callingUid);
        SecureRandom random = new SecureRandom();
        int requestId = random.nextInt(Integer.MAX_VALUE);
        int preferableAuthenticatorType = 0;
        WebAuthenticateArgs webPassProcessArgs = null;

        try {
            webPassProcessArgs = WebAuthenticateArgs.fromJson(arguments);
            preferableAuthenticatorType = AuthenticatorType.integerValueOf(webPassProcessArgs.getAuthenticator());

        } catch (Exception e) {
            PSLog.w(TAG, "Exception : " + e);
            PassOperationsV1.sendError(callingUid, operation, 255, callback);
            return;
        }

        switch (operation) {
            case 4101:

                PassOperations.prepareForWebBind(
                        requestId,
                        webPassProcessArgs.getSeId(),
                        preferableAuthenticatorType,
                        new AuthenticateListener(callingUid, operation, requestId, callback));
                break;
            case 4103:

                PassOperations.prepareForWebAuthenticate(
                        requestId,
                        webPassProcessArgs.getSeId(),
                        preferableAuthenticatorType,
                        new AuthenticateListener(callingUid, operation, requestId, callback));

                break;
            case 4105:

                PassOperations.prepareForWebUnbind(
                        requestId,
                        webPassProcessArgs.getSeId(),
                        preferableAuthenticatorType,
                        new AuthenticateListener(callingUid, operation, requestId, callback));
                break;
            default:
                PSLog.w(TAG, "Not supported pre web operation");
                PassOperationsV1.sendError(callingUid, operation, 255, callback);
        }
    }

    /**
     * The pushed arguments must pass SimpleLogInPushArgs.validate in full, though this step reads
     * only the app fields, event id, business code, additional data and seId. The stored
     * OperationArgs is built with an empty string and the literal "None" in place of input values,
     * and the prepare call uses the None type; the input's authenticator is validated but not
     * used.
     */
    private static void doPrepareWebCiOperation(int operation, String arguments, int callingUid,
                                                PassCallback callback) {
        PassOperationsV1.clearCache(callingUid);
        SecureRandom random = new SecureRandom();
        int requestId = random.nextInt(Integer.MAX_VALUE);
        SimpleLogInPushArgs simpleArgs = null;
        int authTypeNone;

        try {
            simpleArgs = SimpleLogInPushArgs.fromJson(arguments);
            // Assigned inside the try, and the catch returns, so the compiler sees it definitely
            // set at the call below.
            authTypeNone = AuthenticatorType.integerValueOf("None");

            OperationArgs operationArgs = new OperationArgs(callingUid, simpleArgs.getAppId(), simpleArgs.getAppVer(),
                                                            "", simpleArgs.getSvcEventId(), simpleArgs.getSvcBizCode(),
                                                            "None",
                                                            simpleArgs.getAdditionalData());
            PassOperationsV1.setOperationArgs(callingUid, operationArgs);

        } catch (Exception e) {
            PSLog.w(TAG, "Exception : " + e);
            PassOperationsV1.sendError(callingUid, operation, 255, callback);
            return;
        }

        PassOperations.prepareForSimpleLogIn(
                requestId,
                simpleArgs.getSeId(),
                authTypeNone,
                new AuthenticateListener(callingUid, operation, requestId, callback));
    }

    /**
     * Parsing runs before the token is taken, yet a parse failure still loses the token because
     * sendError removes it.
     */
    private static void doWebBindOperation(int operation, String operationArgs, int callingUid, byte[] additionalData,
                                           PassCallback callback) {
        SecureRandom random = new SecureRandom();
        int requestId = random.nextInt(Integer.MAX_VALUE);
        WebAuthenticateArgs webPassProcessArgs = null;
        WebAuthOperation.PartnerInfo partnerInfo;
        int preferableAuthenticatorType = 0;

        try {
            webPassProcessArgs = WebAuthenticateArgs.fromJson(operationArgs);
            preferableAuthenticatorType = AuthenticatorType.integerValueOf(webPassProcessArgs.getAuthenticator());
            partnerInfo = WebAuthOperation.PartnerInfo.newBuilder(webPassProcessArgs.getSiteId(),
                    webPassProcessArgs.getSiteUrlHashEnc(),
                    webPassProcessArgs.getSvcEventId(),
                    webPassProcessArgs.getSvcBizCode()).build();

        } catch (Exception e) {
            PSLog.w(TAG, "Exception : " + e);
            PassOperationsV1.sendError(callingUid, operation, 255, callback);
            return;
        }

        String prepareToken = PassOperationsV1.removePrepareToken(callingUid);
        if(prepareToken == null) {
            PSLog.w(TAG, "prepareToken is null");
            PassOperationsV1.sendError(callingUid, operation, 255, callback);
            return;
        }

        switch (operation) {
            case 4102:
                PassOperations.webBind(requestId, partnerInfo, preferableAuthenticatorType,
                        prepareToken, additionalData, new AuthenticateListener(callingUid, operation, requestId, callback));
                break;
            case 4104:
                PassOperations.webAuthenticate(requestId, partnerInfo, preferableAuthenticatorType,
                        prepareToken, additionalData, new AuthenticateListener(callingUid, operation, requestId, callback));
                break;
            case 4112:
                PassOperations.webUnbind(requestId, partnerInfo, preferableAuthenticatorType,
                        prepareToken, additionalData, new AuthenticateListener(callingUid, operation, requestId, callback));
                break;
            default:
                PSLog.w(TAG, "Not supported pre web operation");
                PassOperationsV1.sendError(callingUid, operation, 255, callback);
        }
    }

    /**
     * operationArgs is JSON whose getArguments value is itself the SimpleLogInPushArgs JSON, and
     * the authenticator type comes from the outer used verification type, not the inner
     * authenticator field. The OperationArgs stored by doPrepareWebCiOperation is not read here.
     */
    private static void doWebCiOperation(int operation, String operationArgs, int callingUid, byte[] additionalData,
                                         PassCallback callback) {
        SecureRandom random = new SecureRandom();
        int requestId = random.nextInt(Integer.MAX_VALUE);
        WebAuthOperation.PartnerInfo partnerInfo;
        int preferableAuthenticatorType = 0;

        try {
            ArgumentVerifyArgs verifyArgs = ArgumentVerifyArgs.fromJson(operationArgs);
            SimpleLogInPushArgs simpleArgs= SimpleLogInPushArgs.fromJson(verifyArgs.getArguments());
            preferableAuthenticatorType = AuthenticatorType.integerValueOf(verifyArgs.getUsedVerificationType());
            partnerInfo = WebAuthOperation.PartnerInfo.newBuilder(simpleArgs.getSiteId(),
                    simpleArgs.getSiteUrlHashEnc(),
                    simpleArgs.getSvcEventId(),
                    simpleArgs.getSvcBizCode()).build();

        } catch (Exception e) {
            PSLog.w(TAG, "Exception : " + e);
            PassOperationsV1.sendError(callingUid, operation, 255, callback);
            return;
        }

        String prepareToken = PassOperationsV1.removePrepareToken(callingUid);
        if(prepareToken == null) {
            PSLog.w(TAG, "prepareToken is null");
            PassOperationsV1.sendError(callingUid, operation, 255, callback);
            return;
        }

        PassOperations.simpleLogIn(requestId, partnerInfo, preferableAuthenticatorType,
                prepareToken, additionalData, new AuthenticateListener(callingUid, operation, requestId, callback));
    }
}
