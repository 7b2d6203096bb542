/*
 * Shared base for UAF client operations. Subclasses supply getTag, validateArgs and run. This
 * class provides direct or background execution and ASM calls with status tracking. It also
 * provides facet ID lookup through TrustedFacetManager, authenticator matching through
 * PolicyEngine and selection, and result delivery through the OxygenMessenger held in the
 * OperationArgs. executeAsmOperation records the last ASM status, which
 * handleAsmOperationExecutionFailure later turns into a client error code, so both must run in
 * that order on the same instance. Several helpers parse the message's additionalData as
 * UafMessageAdditionalDataEx to decide on a custom UI, an extended facet lookup or a preselected
 * authenticator.
 */
package com.samsung.android.authfw.client.operation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.asm.AuthenticatorManager;
import com.samsung.android.authfw.client.asm.operation.AsmOperation;
import com.samsung.android.authfw.client.common.message.AuthenticatorSelectData;
import com.samsung.android.authfw.client.common.message.UafMessageAdditionalDataEx;
import com.samsung.android.authfw.client.policy.MatchedAuthenticators;
import com.samsung.android.authfw.client.policy.PolicyEngine;
import com.samsung.android.authfw.client.trustedfacet.TrustedFacetManager;
import com.samsung.android.authfw.client.ui.AuthenticatorInfoMessage;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.asm.AsmResponse;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.protocol.ChannelBinding;
import com.sec.android.fido.uaf.message.protocol.FinalChallengeParams;
import com.sec.android.fido.uaf.message.protocol.Policy;
import com.sec.android.fido.uaf.message.protocol.ProtocolMessage;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import com.google.common.collect.ImmutableList;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import auth.AuthStateReader;
import auth.PassLog;
import auth.PassManager;

abstract class UafClientOperation implements ClientOperation {
    private static final String CLIENT_PACKAGE_NAME = "com.samsung.android.authfw";
    public static final String FINGERPRINT = "Fingerprint";
    public static final String IRIS = "Iris";
    private static final String PERMISSION_PRIVILEGED_CLIENT = "com.samsung.android.fido.uaf.client.permissions.FIDO_UAF_CLIENT_PRIVILEGED";
    private static final String PERMISSION_PRIVILEGED_FINGERPRINT = "com.samsung.android.permission.FINGERPRINT_PRIVILEGED";
    /**
     * Created lazily by getAuthenticatorManager on first use and reused afterwards.
     */
    private AuthenticatorManager mAuthenticatorManager;
    private OperationArgs mArgs;
    /**
     * Status of the most recent ASM response seen by executeAsmOperation. It stays 0 until a
     * response arrives and keeps its earlier value when the ASM returns no response at all.
     */
    private short mLastAsmStatusCode = 0;

    public UafClientOperation(OperationArgs mArgs) {
        // Null args are rejected here, so getArgs returns non-null on any constructed instance.
        Checks.checkArgument("args is NULL", mArgs != null);
        this.mArgs = mArgs;
    }

    public abstract String getTag();

    public abstract boolean validateArgs();

    /**
     * A message counts as version one only when its header's upv equals 1.0; a null message gives
     * false.
     */
    public static boolean isVersionOne(ProtocolMessage message) {
        if (message == null) {
            return false;
        }
        return message.getOperationHeader().getUpv().equals(Version.newBuilder(1, 0).build());
    }

    /**
     * Returns the first message in list order whose version is 1.0, or null when none is.
     */
    public ProtocolMessage chooseMessageAsVersion(List<? extends ProtocolMessage> messageList) {
        CSLog.v(getTag(), "chooseMessageAsVersion(" + messageList + ") is called");
        Iterator<? extends ProtocolMessage> iterator = messageList.iterator();
        while (iterator.hasNext()) {
            ProtocolMessage protocolMessage = iterator.next();
            if (isVersionOne(protocolMessage)) {
                return protocolMessage;
            }
        }
        return null;
    }

    /**
     * Builds FinalChallengeParams from the inputs, serialises it to JSON and returns its UTF-8
     * bytes as unpadded base64url. If the builder rejects the inputs, the result is null, and
     * callers must handle that.
     */
    public String createFinalChallenge(String appId, String serverChallenge, String facetId, ChannelBinding channelBinding) {
        FinalChallengeParams finalChallengeParams;
        CSLog.v(getTag(), "createFinalChallenge(" + appId + ", " + serverChallenge + ", " + facetId + ", " + channelBinding + ") is called");
        try {
            finalChallengeParams = FinalChallengeParams.newBuilder(appId, serverChallenge, facetId, channelBinding).build();
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(getTag(), "FinalChallengeParams.newBuilder(" + appId + ", " + serverChallenge + ", " + facetId + ", " + channelBinding + ") is failed");
            return null;
        }
        return BaseEncoding.base64Url().omitPadding().encode(finalChallengeParams.toJson().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void execute() {
        CSLog.v(getTag(), "Enter execute()");
        run();
        CSLog.v(getTag(), "Exit execute()");
    }

    /**
     * Returns the response only for status 0; any other status, or no response for the AAID,
     * yields null.
     */
    public AsmResponse executeAsmOperation(AsmOperation operation, String aaid) {
        CSLog.v(getTag(), "executeAsmOperation(" + operation + ", " + aaid + ") is called");
        AsmResponse respose = operation.execute(aaid);
        if (respose == null) {
            CSLog.w(getTag(), "There is no AsmResponse as given AAID");
            return null;
        }
        // Recorded before the switch, so failing statuses are also remembered for
        // handleAsmOperationExecutionFailure.
        this.mLastAsmStatusCode = respose.getStatusCode();
        switch (respose.getStatusCode()) {
            case 0:
                return respose;
            case 1:
                CSLog.w(getTag(), "ASMResponse has StatusCode.UAF_ASM_STATUS_ERROR");
                return null;
            case 2:
                CSLog.w(getTag(), "ASMResponse has StatusCode.UAF_ASM_STATUS_ACCESS_DENIED");
                return null;
            case 3:
                CSLog.w(getTag(), "ASMResponse has StatusCode.UAF_ASM_STATUS_USER_CANCELLED");
                return null;
            case 16:
                CSLog.w(getTag(), "ASMResponse has StatusCode.UAF_ASM_STATUS_USER_LOCKED_OUT");
                return null;
            default:
                CSLog.w(getTag(), "ASMResponse has unsupported StatusCode");
                return null;
        }
    }

    @Override
    public void executeAsync() {
        CSLog.v(getTag(), "Enter executeAsync()");
        // Each call starts a new single-thread executor that runs this operation as a Runnable in
        // the background.
        Executors.newSingleThreadExecutor().execute(this);
    }

    /**
     * A null protocol response tells the messenger that the operation ended without a message
     * body.
     */
    public void finish() {
        getArgs().getOxygenMessenger().sendProtocolResponse(null);
    }

    public OperationArgs getArgs() {
        return this.mArgs;
    }

    public AuthenticatorManager getAuthenticatorManager() {
        // getStartedInstance is called at most once per operation instance; later calls return the
        // cached manager.
        if (this.mAuthenticatorManager == null) {
            this.mAuthenticatorManager = AuthenticatorManager.getStartedInstance(getArgs().getContext(), getArgs().getOxygenMessenger());
        }
        return this.mAuthenticatorManager;
    }

    /**
     * pkgName is the calling package; the decision is delegated entirely to
     * TrustedFacetManager.determineFacetId.
     */
    public String getValidatedFacetId(Context context, String uafClientInfo, String appId, String pkgName, Version version) {
        CSLog.v(getTag(), "getValidatedFacetId(context, " + uafClientInfo + ", " + appId + ", " + pkgName + ") is called");
        CSLog.v(getTag(), "Caller: " + pkgName);
        return TrustedFacetManager.getInstance().determineFacetId(context, pkgName, uafClientInfo, appId, version);
    }

    /**
     * True only when the additionalData JSON parses and its local challenge token is one of the
     * three accepted strings. A null message, missing data, a parse failure or a null token all
     * give false.
     */
    public boolean canUseCustomVerificationUi(UafMessage message) {
        UafMessageAdditionalDataEx additionalData;
        if (message == null) {
            CSLog.e(getTag(), "uafMessage is null");
            return false;
        } else if (message.getAdditionalData() == null) {
            CSLog.v(getTag(), "additionalData is null");
            return false;
        } else {
            try {
                additionalData = UafMessageAdditionalDataEx.fromJson((String) message.getAdditionalData());
            } catch (IllegalArgumentException e) {
                CSLog.v(getTag(), "Invalid argument");
                return false;
            }
        }
        String localChallangeData = additionalData.getLocalChallangeData();
        if (localChallangeData == null) {
            CSLog.v(getTag(), "token is null");
            return false;
        }
        CSLog.v(getTag(), "canUseCustomVerificationUi: token = " + localChallangeData);
        return "TEST_LOCAL_CHALLENGE".equals(localChallangeData) || "PRIVILEGED_SPEC_1".equals(localChallangeData) || "NORMAL_SPEC_1".equals(localChallangeData);
    }

    /**
     * Only privileged callers qualify. Header and query data from additionalData are stored in
     * TrustedFacetManager under clientPackage before the token is checked, so they stay set even
     * when the result is false. "NORMAL_SPEC_1" is accepted by canUseCustomVerificationUi but not
     * here.
     */
    public boolean canUseGetValidatedFacetIdExtended(Context context, String callerPackage, UafMessage message, String clientPackage) {
        UafMessageAdditionalDataEx additionalData;
        if (isPrivileged(context, callerPackage)) {
            if (message == null) {
                CSLog.e(getTag(), "uafMessage is null");
                return false;
            } else if (message.getAdditionalData() == null) {
                CSLog.v(getTag(), "additionalData is null");
                return false;
            } else {
                try {
                    additionalData = UafMessageAdditionalDataEx.fromJson((String) message.getAdditionalData());
                    if (additionalData.getHeaderData() != null) {
                        CSLog.v(getTag(), "appId : " + clientPackage + ", data :" + additionalData.getHeaderData());
                        TrustedFacetManager.getInstance().setHeaderData(clientPackage, additionalData.getHeaderData());
                    }
                    if (additionalData.getQueryData() != null) {
                        CSLog.v(getTag(), "appId : " + clientPackage + ", data :" + additionalData.getQueryData());
                        TrustedFacetManager.getInstance().setQueryData(clientPackage, additionalData.getQueryData());
                    }
                } catch (IllegalArgumentException e) {
                    CSLog.v(getTag(), "Invalid argument");
                    return false;
                }
            }
            String localChallangeData = additionalData.getLocalChallangeData();
            if (localChallangeData == null) {
                CSLog.v(getTag(), "token is null");
                return false;
            }
            CSLog.v(getTag(), "canUseGetValidatedFacetIdExtended: token = " + localChallangeData);
            return "TEST_LOCAL_CHALLENGE".equals(localChallangeData) || "PRIVILEGED_SPEC_1".equals(localChallangeData);
        }
        CSLog.v(getTag(), "isPrivileged is false");
        return false;
    }

    /**
     * Checks context, caller package and version for presence, then returns the first facet ID
     * TrustedFacetManager lists for the caller and client package. uafClientInfo is only logged,
     * and the version only gates the call.
     */
    public String getValidatedFacetIdEx(Context context, String uafClientInfo, String clientPackage, String callerPackage, Version uafMessageVersion) {
        CSLog.v(getTag(), "getValidatedFacetIdEx(context, " + uafClientInfo + ", " + clientPackage + ", " + callerPackage + ") is called");
        CSLog.v(getTag(), "Caller: " + callerPackage);
        String callerFacetId = null;
        if (context == null) {
            CSLog.w(getTag(), "context is null.");
            return callerFacetId;
        } else if (callerPackage == null || callerPackage.isEmpty()) {
            CSLog.w(getTag(), "pkgName is invalid.");
            return callerFacetId;
        } else if (uafMessageVersion == null) {
            CSLog.w(getTag(), "uafMessageVersion is null.");
            return callerFacetId;
        } else {
            Set<String> callerFacetIdList = TrustedFacetManager.getInstance().getCallerFacetIdList(context, callerPackage, clientPackage);
            if (callerFacetIdList == null || callerFacetIdList.isEmpty()) {
                CSLog.w(getTag(), "callerFacetId is empty.");
                return null;
            }
            // When several facet IDs exist, the set's iteration order decides which one is
            // returned.
            return callerFacetIdList.iterator().next();
        }
    }

    /**
     * Same lookup as getValidatedFacetIdEx, but uafClientInfo is passed as the second package
     * argument and no version is required.
     */
    public String getFacetId(Context context, String uafClientInfo, String pkgName) {
        CSLog.v(getTag(), "getFacetId(context, " + uafClientInfo + ", " + pkgName + ") is called");
        if (context == null) {
            CSLog.w(getTag(), "context is null.");
            return null;
        } else if (pkgName == null || pkgName.isEmpty()) {
            CSLog.w(getTag(), "pkgName is invalid.");
            return null;
        } else {
            Set<String> callerFacetIdList = TrustedFacetManager.getInstance().getCallerFacetIdList(context, pkgName, uafClientInfo);
            if (callerFacetIdList == null || callerFacetIdList.isEmpty()) {
                CSLog.w(getTag(), "callerFacetId is empty.");
                return null;
            }
            return callerFacetIdList.iterator().next();
        }
    }

    /**
     * Builds one AuthenticatorInfoMessage per matched group and skips any group whose construction
     * throws. With none left it returns false; with one, index 0 is chosen at once. With several,
     * the selector UI is shown, and the choice returns through processSelectedAuthenticators with
     * this operation as the callback.
     */
    public boolean sendAuthenticatorInfosToSelector(List<MatchedAuthenticators> matchedAuthenticatorList) {
        CSLog.v(getTag(), "sendAuthenticatorInfosToSelector(" + matchedAuthenticatorList + ") is called");
        ArrayList<AuthenticatorInfoMessage> infoList = new ArrayList<>();
        for (MatchedAuthenticators matchedAuthenticator : matchedAuthenticatorList) {
            try {
                infoList.add(new AuthenticatorInfoMessage(matchedAuthenticator.getAuthenticatorInfoSet()));
            } catch (IllegalArgumentException | IllegalStateException e) {
                CSLog.w(getTag(), "new AuthenticatorInfoMessage(matchedAuthenticators=" + matchedAuthenticator.getAuthenticatorInfoSet() + ") occurred Exception.");
            }
        }
        if (infoList.isEmpty()) {
            CSLog.w(getTag(), "infoList is empty.");
            return false;
        } else if (1 == infoList.size()) {
            CSLog.v(getTag(), "infoList size is 1");
            processSelectedAuthenticators(Integer.valueOf(0));
            return true;
        } else {
            this.mArgs.getOxygenMessenger().showAuthenticatorSelector(infoList, this);
            return true;
        }
    }

    @Override
    public void processSelectedAuthenticators(Integer selectedAuthenticatorIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * The error code is sent to the messenger first; the switch only picks the log level for
     * errMessage.
     */
    public void sendErrorCode(short errCode, String errMessage) {
        Checks.checkArgument("errMessage is NULL", errMessage != null);
        this.mArgs.getOxygenMessenger().sendErrorCode(errCode);
        switch (errCode) {
            case 0:
                CSLog.v(getTag(), errMessage);
                return;
            case 1:
                CSLog.d(getTag(), errMessage);
                return;
            case 2:
                CSLog.w(getTag(), errMessage);
                return;
            case 3:
                CSLog.d(getTag(), errMessage);
                return;
            default:
                CSLog.w(getTag(), errMessage);
                return;
        }
    }

    /**
     * Wraps the protocol message string in a UafMessage and sends its JSON form.
     */
    public void sendResponse(String response) {
        CSLog.v(getTag(), "sendResponse(" + response + ") is called");
        UafMessage uafMessage = UafMessage.newBuilder(response).build();
        CSLog.v(getTag(), "Invoke sendProtocolResponse(" + uafMessage + ")");
        this.mArgs.getOxygenMessenger().sendProtocolResponse(uafMessage.toJson());
    }

    /**
     * PolicyEngine, given appId and the transactions, filters every authenticator known to the
     * manager against the policy.
     */
    public List<MatchedAuthenticators> filterMatchedAuthenticators(Policy policy, String appId, List<Transaction> transaction) {
        CSLog.v(getTag(), "filterMatchedAuthenticators(" + policy + ") is called");
        ImmutableList<AuthenticatorInfo> getAuthenticatorInfoList = getAuthenticatorManager().getAuthenticatorInfos();
        return new PolicyEngine(appId, transaction, getArgs().getOxygenMessenger()).getAvailableAuthenticators(getAuthenticatorInfoList, policy);
    }

    /**
     * Maps the last ASM status to a client error. Status 3 becomes user-cancelled. Status 16
     * becomes locked-out only when lockout is supported and Feature.isDAccountAppId accepts the
     * appId. Everything else becomes 255, so a status of 16 for an appId that fails that check
     * also yields 255.
     */
    public void handleAsmOperationExecutionFailure(String appId) {
        if (this.mLastAsmStatusCode == ((short) 3)) {
            sendErrorCode((short) 3, "User cancelled");
            return;
        }
        if (Feature.isSupportLockOut() && Feature.isDAccountAppId(appId) && this.mLastAsmStatusCode == ((short) 16)) {
            sendErrorCode((short) 16, "User locked out");
        } else {
            sendErrorCode((short) 255, "There is no available responseList");
        }
    }

    /**
     * Reads the is_signed_in attribute from PassManager's state; a false value is also logged as a
     * warning.
     */
    public boolean isPassAvail() {
        AuthStateReader state = PassManager.getInstance(getArgs().getContext()).getState();
        PassLog.logInfo("p", "isSignedIn");
        boolean isSignedIn = state.getBooleanAttribute("is_signed_in");
        if (!isSignedIn) {
            PassLog.logWarn("p", "Signed Out");
        }
        CSLog.i(getTag(), "isPassAvail = " + isSignedIn);
        return isSignedIn;
    }

    /**
     * Maps the requested bio type to a userVerification value and selects the first matched group
     * holding an authenticator with exactly that value. It returns false only when the request
     * cannot be read. Once an AuthenticatorSelectData is present it returns true, even if nothing
     * matched, after sending error 5.
     */
    public boolean useAuthenticatorSelectData(UafMessage message, List<MatchedAuthenticators> matchedAuthenticatorList) {
        UafMessageAdditionalDataEx additionalData;
        if (message == null) {
            CSLog.e(getTag(), "uafMessage is null");
            return false;
        } else if (message.getAdditionalData() == null) {
            CSLog.v(getTag(), "additionalData is null");
            return false;
        } else {
            try {
                additionalData = UafMessageAdditionalDataEx.fromJson((String) message.getAdditionalData());
                CSLog.i(getTag(), "parseAuthenticatorSelectData UafMessageAdditionalDataEx:" + additionalData.toJson().toString());
            } catch (IllegalArgumentException e) {
                CSLog.v(getTag(), "Invalid argument");
                return false;
            }
            AuthenticatorSelectData authSelector = additionalData.getAuthSelector();
            if (authSelector == null) {
                CSLog.v(getTag(), "AuthenticatorSelectData is null");
                return false;
            }
            // An unlisted bio type keeps -1, and the search then matches only an authenticator
            // reporting that same value.
            int userVerification = -1;
            switch (authSelector.getBioTypeToUse()) {
                case Face:
                    userVerification = 16;
                    break;
                case Finger:
                    userVerification = 2;
                    break;
                case Iris:
                    userVerification = 64;
                    break;
            }
            // List order decides: for a Finger request (2) with matches in groups 1 and 2, index 1
            // is selected.
            for (int authenticator = 0; authenticator < matchedAuthenticatorList.size(); authenticator++) {
                for (AuthenticatorInfo authenticatorInfo : matchedAuthenticatorList.get(authenticator).getAuthenticatorInfoSet()) {
                    if (authenticatorInfo.getUserVerification() == userVerification) {
                        processSelectedAuthenticators(Integer.valueOf(authenticator));
                        return true;
                    }
                }
            }
            sendErrorCode((short) 5, "There is no available authenticators");
            return true;
        }
    }

    /**
     * Same search as useAuthenticatorSelectData, but the wanted value comes from
     * AuthenticatorType.integerValueOf on authSelectionMode. False means the mode was absent or
     * unreadable; true means either a selection was made or error 5 was sent.
     */
    public boolean canUseSelectedAuthenticator(UafMessage message, List<MatchedAuthenticators> matchedAuthenticatorList) {
        UafMessageAdditionalDataEx additionalData;
        int authenticator = 0;
        if (message == null) {
            CSLog.e(getTag(), "uafMessage is null");
            return false;
        } else if (message.getAdditionalData() == null) {
            CSLog.v(getTag(), "additionalData is null");
            return false;
        } else {
            try {
                additionalData = UafMessageAdditionalDataEx.fromJson((String) message.getAdditionalData());
            } catch (IllegalArgumentException e) {
                CSLog.v(getTag(), "Invalid argument");
                return false;
            }
        }
        if (additionalData.getAuthSelectionMode() == null) {
            CSLog.v(getTag(), "AuthSelectionMode is null");
            return false;
        }
        CSLog.v(getTag(), "User selected authenticator is " + additionalData.getAuthSelectionMode());
        int userVerification = AuthenticatorType.integerValueOf(additionalData.getAuthSelectionMode());
        CSLog.v(getTag(), "User verification method is " + Integer.toHexString(userVerification));
        while (authenticator < matchedAuthenticatorList.size()) {
            for (AuthenticatorInfo authenticatorInfo : matchedAuthenticatorList.get(authenticator).getAuthenticatorInfoSet()) {
                if (authenticatorInfo.getUserVerification() == userVerification) {
                    processSelectedAuthenticators(Integer.valueOf(authenticator));
                    return true;
                }
            }
            authenticator++;
        }
        sendErrorCode((short) 5, "There is no available authenticators");
        return true;
    }

    /**
     * A package counts as privileged if it holds either privileged permission or matches the
     * client package's signature. 0 is PERMISSION_GRANTED for checkPermission and SIGNATURE_MATCH
     * for checkSignatures, and the checks stop at the first success.
     */
    public boolean isPrivileged(Context context, String pkgName) {
        if (context == null) {
            CSLog.e(getTag(), "context is null");
            return false;
        } else if (pkgName == null) {
            CSLog.e(getTag(), "pkgName is null");
            return false;
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                CSLog.e(getTag(), "pm is null");
                return false;
            } else if (pm.checkPermission(PERMISSION_PRIVILEGED_FINGERPRINT, pkgName) == 0) {
                CSLog.v(getTag(), "granted operation 1");
                return true;
            } else if (pm.checkPermission(PERMISSION_PRIVILEGED_CLIENT, pkgName) == 0) {
                CSLog.v(getTag(), "granted operation 2");
                return true;
            } else if (pm.checkSignatures(CLIENT_PACKAGE_NAME, pkgName) == 0) {
                CSLog.v(getTag(), "granted operation 3");
                return true;
            } else {
                CSLog.v(getTag(), "Not granted operation");
                return false;
            }
        }
    }
}
