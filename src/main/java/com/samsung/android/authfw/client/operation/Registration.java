/*
 * Runs a UAF registration request from parsing through to the serialized response. validateArgs
 * parses the caller's message and channel binding. run then picks a supported request version,
 * resolves the facet ID and final challenge, and filters authenticators by policy. After that it
 * either registers the only match group directly, tries a multimodal registration, or sends the
 * match list to a selector. Both processSelectedAuthenticators and processMultimodalAuthenticators
 * build ASM register operations with extensions, run them per AAID after an access-control check,
 * and turn the responses into a RegistrationResponseList JSON string. They read fields that run
 * sets, so run must have passed its checks before either is called.
 */
package com.samsung.android.authfw.client.operation;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.asm.AuthenticatorManager;
import com.samsung.android.authfw.client.asm.operation.AsmOperation;
import com.samsung.android.authfw.client.asm.operation.AsmOperations;
import com.samsung.android.authfw.client.common.message.UafMessageAdditionalDataEx;
import com.samsung.android.authfw.client.policy.MatchedAuthenticators;
import com.samsung.android.authfw.common.onpremise.acl.AccessControlPolicy;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.pass.common.args.JsonHelper;
import com.sec.android.fido.uaf.message.asm.AsmResponse;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.asm.RegisterIn;
import com.sec.android.fido.uaf.message.asm.RegisterOut;
import com.sec.android.fido.uaf.message.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.sec.android.fido.uaf.message.protocol.AuthenticatorRegistrationAssertion;
import com.sec.android.fido.uaf.message.protocol.ChannelBinding;
import com.sec.android.fido.uaf.message.protocol.Extension;
import com.sec.android.fido.uaf.message.protocol.MatchCriteria;
import com.sec.android.fido.uaf.message.protocol.OperationHeader;
import com.sec.android.fido.uaf.message.protocol.RegistrationRequest;
import com.sec.android.fido.uaf.message.protocol.RegistrationRequestList;
import com.sec.android.fido.uaf.message.protocol.RegistrationResponse;
import com.sec.android.fido.uaf.message.protocol.RegistrationResponseList;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Operation that handles registration requests; the fields below are filled step by step by
 * validateArgs and run, then read by the registration steps.
 */
class Registration extends UafClientOperation {
    /**
     * Package permission names checked against the caller in isPermissionGranted; each B2B
     * constant is accepted as an alternative to its B2C counterpart.
     */
    private static final String KNOX_B2B_FINGER = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2B_USE_FINGERPRINT";
    private static final String KNOX_B2B_IRIS = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2B_USE_IRIS";
    private static final String KNOX_B2B_PASS = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2B_USE_PASS";
    private static final String KNOX_B2C_FINGER = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2C_USE_FINGERPRINT";
    private static final String KNOX_B2C_IRIS = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2C_USE_IRIS";
    private static final String KNOX_B2C_PASS = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2C_USE_PASS";
    private static final String REGISTRATION_TAG = "Registration";

    /**
     * Parsed in validateArgs and holds every version entry of the request; run narrows it to one
     * entry.
     */
    private RegistrationRequestList mUafRegRequest;
    /**
     * The single version-matched request; its header, username and policy feed the ASM calls and
     * the final response.
     */
    private RegistrationRequest mRegRequest;
    /**
     * Parsed in validateArgs and used only to build the final challenge.
     */
    private ChannelBinding mChannelBinding;
    /**
     * Taken from the chosen request header; run replaces it with the facet ID when it is null or
     * empty.
     */
    private String mAppId;
    /**
     * Built once in run, passed into every RegisterIn and echoed in the response.
     */
    private String mFinalChallenge;
    /**
     * Indexes into this list are what processSelectedAuthenticators and
     * processMultimodalAuthenticators receive.
     */
    private List<MatchedAuthenticators> mMatchedAuthenticatorsList;
    private Context mContext;

    public Registration(OperationArgs args) {
        super(args);
    }

    @Override
    public String getTag() {
        return REGISTRATION_TAG;
    }

    @Override
    public void run() {
        CSLog.v(REGISTRATION_TAG, "Run Registration(" + this.getArgs() + ")");

        // validateArgs also fills mUafRegRequest and mChannelBinding, so it must run before the
        // version choice below reads them.
        if (!validateArgs()) {
            sendErrorCode((short) 6, "OperationArgs is invalid");
            return;
        }

        // Null means no entry in the list has a supported protocol version.
        mRegRequest = (RegistrationRequest) chooseMessageAsVersion(mUafRegRequest.getRegistrationRequestList());
        if (mRegRequest == null) {
            sendErrorCode((short) 4, "There is no supported version in RegistrationRequestList");
            return;
        }

        mContext = this.getArgs().getContext();
        mAppId = mRegRequest.getOperationHeader().getAppId();

        // A parse failure is only printed here, so uafMessage may be null for the facet and
        // selection checks that follow.
        UafMessage uafMessage = null;
        try {
            uafMessage = UafMessage.fromJson(this.getArgs().getUafMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }

        // Both validation paths take the same app ID, origin, caller package and protocol version;
        // which one is used depends on the caller, the message and the app ID, and a null result
        // means the caller's facet did not match.
        String mFacetId = null;
        if(canUseGetValidatedFacetIdExtended(mContext, this.getArgs().getCallerPackageName(), uafMessage, mAppId)) {
            CSLog.v(REGISTRATION_TAG,"canUseGetValidatedFacetIdExtended is true");
            mFacetId = getValidatedFacetIdEx(
                    mContext, mAppId, this.getArgs().getOrigin(),this.getArgs().getCallerPackageName(), mRegRequest.getOperationHeader().getUpv());
        } else {
            CSLog.v(REGISTRATION_TAG,"canUseGetValidatedFacetIdExtended is false");
            mFacetId = getValidatedFacetId(
                    mContext, mAppId, this.getArgs().getOrigin(),this.getArgs().getCallerPackageName(), mRegRequest.getOperationHeader().getUpv());
        }

        if (mFacetId == null) {
            sendErrorCode((short) 7, "The caller's calculated Facet ID was not found in the trusted list."
            );
            return;
        }

        // This runs after facet validation, so an empty app ID is replaced by the validated facet
        // ID before the challenge and the authenticator filtering use it.
        if (null == mAppId || mAppId.isEmpty()) {
            mAppId = mFacetId;
        }

        // Combines the possibly substituted app ID, the server challenge, the facet ID and the
        // channel binding parsed in validateArgs.
        mFinalChallenge = createFinalChallenge(mAppId, mRegRequest.getServerChallenge(), mFacetId, mChannelBinding);
        if (null == mFinalChallenge) {
            sendErrorCode((short) 255, "createFinalChallenge() is failed ");
            return;
        }

        // The list is filtered by the request policy for the resolved app ID; null or empty ends
        // the operation with error 5.
        mMatchedAuthenticatorsList = filterMatchedAuthenticators(mRegRequest.getPolicy(), mAppId, null);
        if (mMatchedAuthenticatorsList == null || mMatchedAuthenticatorsList.isEmpty()) {
            sendErrorCode((short) 5, "There is no available authenticators");
            return;
        }

        // These two checks come before the count-based branching; when either reports true, run
        // returns without sending anything itself.
        boolean canUseUserSelectedAuthenticator =
                canUseSelectedAuthenticator(uafMessage, mMatchedAuthenticatorsList );

        if(canUseUserSelectedAuthenticator) {
            CSLog.v(REGISTRATION_TAG,"User authenticate with selected authenticator");
            return;
        }

        boolean canUseAuthenticatorSelectData =
                useAuthenticatorSelectData(uafMessage, mMatchedAuthenticatorsList);

        if(canUseAuthenticatorSelectData) {
            CSLog.v(REGISTRATION_TAG,"User AuthenticatorSelectData with selected authenticator");
            return;
        }

        // when authenticator criteria list has only ONE authenticator
        if (1 == mMatchedAuthenticatorsList.size()) { // has only ONE authenticator
            CSLog.v(getTag(), "mMatchedAuthenticatorsList size is 1");

            // The && short-circuits, so tryMultimodalRegistration runs only when both feature
            // checks pass. With one match group it cannot register multimodally, which needs two
            // or more single-authenticator groups. It can still return true by sending the
            // disallowed-list error.
            boolean canUseMultimodalRegistration = Feature.isSupportMultimodalAuthentication() && Feature.isDAccountAppId(mAppId) && tryMultimodalRegistration();

            if (canUseMultimodalRegistration) {
                return;
            }

            // Index 0 is the only match group, so registration proceeds without a selector.
            processSelectedAuthenticators(0);
        } else {
            boolean canUseMultimodalRegistration = Feature.isSupportMultimodalAuthentication() && Feature.isDAccountAppId(mAppId) && tryMultimodalRegistration();

            if(canUseMultimodalRegistration) {
                return;
            }

            // Send List of AuthenticatorInfo to Selector
            boolean sendSuccess = sendAuthenticatorInfosToSelector(mMatchedAuthenticatorsList);
            // A failed hand-off to the selector is reported the same way as having no matches.
            if (!sendSuccess) {
                sendErrorCode((short) 5, "There is no available authenticators");
            }
        }
    }

    @Override
    public void processSelectedAuthenticators(Integer index) {
        CSLog.v(REGISTRATION_TAG, "Enter processSelectedAuthenticators(" + index + ")");

        // A null index means no group was chosen.
        if (null == index) {
            sendErrorCode((short) 3, "No Authenticator selected");
            return;
        }

        // executeAsmOperations returns an empty map on any failure, including when every
        // authenticator in the group was skipped for lacking permission.
        Map<String, AsmResponse> asmResponseMap = executeAsmOperations(index);
        if ( asmResponseMap == null || asmResponseMap.isEmpty() ) {
            handleAsmOperationExecutionFailure(mAppId);
            return;
        }
        String uafResponse = generateUafResponse(asmResponseMap, mRegRequest.getOperationHeader(), mFinalChallenge);
        if (uafResponse == null) {
            sendErrorCode((short) 255, "Generating UafResponse is failed");
            return;
        }
        sendResponse(uafResponse);
    }

    /**
     * Needs at least two indices; a null, empty or one-element list is rejected with error 3
     * before any ASM call.
     */
    public void processMultimodalAuthenticators(List<Integer> selectedIndices){
        CSLog.v(REGISTRATION_TAG,"processMultimodalAuthenticators(selectedIndices) is called");
        if(selectedIndices == null || 1 >= selectedIndices.size()){
            CSLog.e(REGISTRATION_TAG,"No Authenticator selected : selectedIndices are invalid");
            sendErrorCode((short) 3, "No Authenticator selected : selectedIndices are invalid");
            return;
        }

        Map<String, AsmResponse> asmResponseMap = executeMultimodalAsmOperations(selectedIndices);
        if(asmResponseMap == null || asmResponseMap.isEmpty()){
            handleAsmOperationExecutionFailure(mAppId);
            return;
        }

        // The multimodal map holds at most one entry, so the response carries a single assertion.
        String uafResponse = generateUafResponse(asmResponseMap, mRegRequest.getOperationHeader(), mFinalChallenge);
        if(uafResponse == null){
            sendErrorCode((short) 255, "Generating UafResponse is failed");
            return;
        }

        sendResponse(uafResponse);
    }

    /**
     * Every selected group must contain exactly one authenticator. For indices [0, 2] with group
     * sizes 1 and 1, two infos are collected. A size of 0 or 2 in any selected group returns an
     * empty map before any ASM call.
     */
    private Map<String, AsmResponse> executeMultimodalAsmOperations(List<Integer> selectedIndices) {
        CSLog.v(REGISTRATION_TAG,"executeMultimodalAsmOperations(selectedIndices) is called");
        Map<String, AsmResponse> multimodalAuthenticatorsResponseMap = new HashMap<>();

        if(selectedIndices == null || 1 >= selectedIndices.size()){
            return multimodalAuthenticatorsResponseMap;
        }

        ArrayList<AuthenticatorInfo> authenticatorInfoList = new ArrayList<>();

        for(int selectedIndex : selectedIndices){
            AbstractCollection<AuthenticatorInfo> authenticatorInfoSet = mMatchedAuthenticatorsList.get(selectedIndex).getAuthenticatorInfoSet();
            int size = authenticatorInfoSet.size();
            if(1 != size){
                CSLog.e(REGISTRATION_TAG,"selectedIndices is invalid");
                return multimodalAuthenticatorsResponseMap;
            }

            Iterator<AuthenticatorInfo> iterator = authenticatorInfoSet.iterator();
            authenticatorInfoList.add(iterator.next());
        }

        // Every collected authenticator must pass the access-control check before anything runs;
        // one denial returns an empty map.
        for(AuthenticatorInfo authenticatorInfo : authenticatorInfoList){
            if(!isPermissionGranted(authenticatorInfo)){
                CSLog.e(REGISTRATION_TAG,"access denied");
                return multimodalAuthenticatorsResponseMap;
            }
        }

        final String jsonKey = "SEC_EXT_MULTIMODAL_INDICES";
        ArrayList<Extension> extensions = new ArrayList<>();
        List<Short> selectedMultimodalIndices = new ArrayList<>();

        // The loop starts at 1 because the first authenticator is the one actually registered. The
        // others contribute only their registered indices, and lookups that return null are
        // dropped. If the second and third map to 4 and 7, the JSON is "[4,7]", then
        // base64url-encoded without padding.
        for(int i = 1 ; i < authenticatorInfoList.size() ; i++){
            AuthenticatorInfo authenticatorInfo = authenticatorInfoList.get(i);
            Short selectedRegisteredIndex = AuthenticatorManager.getInstance().getAuthenticatorIndex(authenticatorInfo.getAaid());

            if(selectedRegisteredIndex != null){
                selectedMultimodalIndices.add(selectedRegisteredIndex);
            }
        }

        String selectedMultimodalIndicesJson = JsonHelper.getGson().toJson(selectedMultimodalIndices);
        Extension multimodalIndicesExtension =
                Extension.newBuilder(jsonKey, BaseEncoding.base64Url().omitPadding().encode(selectedMultimodalIndicesJson.getBytes(StandardCharsets.UTF_8)), false).build();
        extensions.add(multimodalIndicesExtension);

        // Parsed again from the arguments, with the same print-only handling of failures as in
        // run.
        UafMessage uafMessage = null;
        try {
            uafMessage = UafMessage.fromJson(this.getArgs().getUafMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
        // When allowed, the caller's additional data is re-serialized into one extension, and its
        // wrapped data, when present, into a second. Both are base64url-encoded without padding.
        boolean canUseAddData = canUseCustomVerificationUi(uafMessage);

        if(canUseAddData){
            CSLog.v(REGISTRATION_TAG,"canUseCustomVerificationUi is true");
            UafMessageAdditionalDataEx uafMessageAdditionalDataEx = UafMessageAdditionalDataEx.fromJson((String) uafMessage.getAdditionalData());
            CSLog.v(REGISTRATION_TAG,"UafMessageAdditionalDataEx is("+uafMessageAdditionalDataEx+")");
            String samRegReqData = uafMessageAdditionalDataEx.toJson();
            String encodeSamRegReqData = BaseEncoding.base64Url().omitPadding().encode(samRegReqData.getBytes(StandardCharsets.UTF_8));

            Extension samRegReqDataEx = Extension.newBuilder(
                    "SAMREGREQDATA", encodeSamRegReqData, false).build();

            extensions.add(samRegReqDataEx);

            if (null != uafMessageAdditionalDataEx.getWrappedData()) {
                String encodedWrappedData = BaseEncoding.base64Url().omitPadding().encode(uafMessageAdditionalDataEx.getWrappedData());
                Extension wrappedDataEx =
                        Extension.newBuilder("SAMWRAPPEDDATA", encodedWrappedData, false)
                                .build();

                extensions.add(wrappedDataEx);
            }
        } else {
            CSLog.v(REGISTRATION_TAG,"canUseCustomVerificationUi is false");
        }

        // The caller package name is always appended, after any additional-data extensions.
        Extension callingPackageNameEx = Extension.newBuilder(
                "SEC_EXT_CALLING_PACKAGE_NAME",
                BaseEncoding.base64Url().omitPadding().encode(
                        this.getArgs().getCallerPackageName().getBytes(StandardCharsets.UTF_8)),
                false)
                .build();

        extensions.add(callingPackageNameEx);

        // The attestation type comes from the group at selectedIndices.get(0) for the first
        // collected authenticator; a null type throws NullPointerException instead of returning an
        // error code.
        AuthenticatorInfo authenticatorInfo = authenticatorInfoList.get(0);
        Short attestationType =
                mMatchedAuthenticatorsList.get(selectedIndices.get(0)).getAttestationType(authenticatorInfo);

        Objects.requireNonNull(attestationType, "attestationType is null");

        RegisterIn registerIn =
                RegisterIn.newBuilder(mAppId, mRegRequest.getUsername(), mFinalChallenge, attestationType).build();

        // A single register operation carries all extensions. On success the map gets one entry
        // keyed by the first authenticator's AAID; a null response leaves it empty.
        AsmOperation operation = AsmOperations.newRegister(registerIn, this.getArgs().getOxygenMessenger(), extensions);

        String aaid = authenticatorInfo.getAaid();
        AsmResponse response = executeAsmOperation(operation,aaid);
        if (response == null) {
            CSLog.d(REGISTRATION_TAG, "executeAsmOperation(" + operation + ", " + aaid + ") return NULL");
            multimodalAuthenticatorsResponseMap.clear();
            return multimodalAuthenticatorsResponseMap;
        }

        multimodalAuthenticatorsResponseMap.put(aaid, response);

        return multimodalAuthenticatorsResponseMap;
    }

    @Override
    public boolean validateArgs() {
        // Checks run in order: basic argument validation, required non-null fields, message
        // parsing, operation type, request list parsing, then channel binding parsing. Fields set
        // by earlier steps stay set when a later step fails.
        OperationArgs args = this.getArgs();
        if (args == null || !args.validate()) {
            CSLog.e(getTag(), "Invalid OperationArgs: " + args);
            return false;
        }
        if (args.getUafMessage() == null || args.getChannelBindings() == null || args.getCallerPackageName() == null) {
            CSLog.e(getTag(), "OperationArgs is invalid: " + args);
            return false;
        }
        UafMessage uafMessage = null;
        try {
            uafMessage = UafMessage.fromJson(args.getUafMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(REGISTRATION_TAG, "UafMessage.fromJson(" + args.getUafMessage() + ") is failed");
            return false;
        }
        // The comparison is case-sensitive, so only the exact value "Reg" passes.
        if (!uafMessage.getOperationType().equals("Reg")) {
            CSLog.w(REGISTRATION_TAG, "args.getOperationType() is NOT 'REG'");
            return false;
        }
        try {
            mUafRegRequest = RegistrationRequestList.fromJson(uafMessage.getUafProtocolMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(REGISTRATION_TAG, "RegistrationRequestList.fromJson(" + uafMessage.getUafProtocolMessage() + ") is failed");
            return false;
        }
        try {
            mChannelBinding = ChannelBinding.fromJson(args.getChannelBindings());
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(REGISTRATION_TAG, "ChannelBinding.fromJson(" + args.getChannelBindings() + ") is failed");
            return false;
        }
        return true;
    }


    private boolean isPermissionGranted(AuthenticatorInfo authenticatorInfo){
        OperationArgs args = this.getArgs();

        // Privileged callers skip every policy and permission check below.
        if (args.isAccessControlPrivileged()) {
            return true;
        }

        AccessControlPolicy acl = args.getAccessControlPolicy();
        int methods = authenticatorInfo.getUserVerification();
        CSLog.v(REGISTRATION_TAG, "[R]" + acl.getMethodSet() + methods);

        // The authenticator's user verification value must be in the policy's method set. Only the
        // first matching type in the order 1, 2, 3, 4 is evaluated. For example, a type set of {2,
        // 4} is decided by the type 2 branch alone.
        if (acl.containsMethod(methods)) {
            if (acl.containsType(1)) {
                CSLog.v(REGISTRATION_TAG, "Allowed");
            } else if (acl.containsType(2)) {
                // Type 2 allows only when isPassAvail reports true.
                boolean passAvail = isPassAvail();
                if (!passAvail) {
                    CSLog.i(REGISTRATION_TAG, "[R][2][1]" + acl.getTypeSet() + passAvail);
                    return false;
                }
            } else if(acl.containsType(3)) {
                CSLog.i(REGISTRATION_TAG, "[R][2][2]" + acl.getTypeSet());
                return false;
            } else if(acl.containsType(4)) {
                // Type 4 first requires either the B2B or the B2C pass permission for the caller
                // package. Further permissions are checked only for verification values 2 and 64.
                PackageManager packageManager = this.getArgs().getContext().getPackageManager();
                CSLog.v(REGISTRATION_TAG,"B2B Permission check : "+ args.getCallerPackageName());
                if(packageManager.checkPermission(KNOX_B2B_PASS , args.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    if(packageManager.checkPermission(KNOX_B2C_PASS , args.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED) {
                        CSLog.i(REGISTRATION_TAG, "[R][2][4]" + acl.getTypeSet());
                        return false;
                    }
                }

                // fingerprint
                if (methods == 2) {
                    // For value 2, any one of the four finger or iris permissions is enough to
                    // pass.
                    if (packageManager.checkPermission(KNOX_B2B_FINGER,args.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED
                            && packageManager.checkPermission(KNOX_B2C_FINGER,args.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED
                            && packageManager.checkPermission(KNOX_B2B_IRIS,args.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED
                            && packageManager.checkPermission(KNOX_B2C_IRIS,args.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED){/*Did not find permission*/
                        CSLog.i(REGISTRATION_TAG, "[R][2][4][1]" + acl.getMethodSet());
                        return false;
                    }else{/*found*/
                        CSLog.v(REGISTRATION_TAG, "B2B Finger allowed");
                    }
                }

                // iris
                if (methods == 64) {
                    // For value 64, either iris permission is enough; any other verification value
                    // needs only the pass permission checked above.
                    if (packageManager.checkPermission(KNOX_B2B_IRIS,args.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED
                            && packageManager.checkPermission(KNOX_B2C_IRIS,args.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED) {
                        CSLog.i(REGISTRATION_TAG, "[R][2][4][2]" + acl.getMethodSet());
                        return false;
                    } else {/*found*/
                        CSLog.v(REGISTRATION_TAG, "B2B Iris allowed");
                    }
                }

                CSLog.v(REGISTRATION_TAG, "B2B Allowed ");
            } else {
                CSLog.i(REGISTRATION_TAG, "[R][2][3]" + acl.getTypeSet());
                return false;
            }
        } else {
            CSLog.i(REGISTRATION_TAG, "[R][1]" + acl.getMethodSet() + methods);
            return false;
        }

        return true;
    }

    /**
     * Returns true only when it has fully handled the request, either by starting a multimodal
     * registration or by sending an error; false tells run to continue normally.
     */
    private boolean tryMultimodalRegistration(){
        boolean canUseMM = true;
        List<Integer> indicesOfFingerFaceAuthenticators = new ArrayList<>();

        for(int i = 0; i < mMatchedAuthenticatorsList.size() ; i++){
            MatchedAuthenticators matchedAuthenticators = mMatchedAuthenticatorsList.get(i);
            AbstractCollection<AuthenticatorInfo> authInfos = matchedAuthenticators.getAuthenticatorInfoSet();

            // Groups with zero authenticators are ignored, and the first group with more than one
            // stops the scan and disables multimodal. Sizes [1, 1] give indices [0, 1], while [1,
            // 1, 2] gives false.
            if(1 == authInfos.size()){
                indicesOfFingerFaceAuthenticators.add(i);
            } else if (1 < authInfos.size()) {
                CSLog.w(getTag(), "mm is not allowed");
                canUseMM = false;
                break;
            }
        }

        // Two or more single-authenticator groups are registered together through
        // processMultimodalAuthenticators.
        if(canUseMM && 1 < indicesOfFingerFaceAuthenticators.size()) {
            processMultimodalAuthenticators(indicesOfFingerFaceAuthenticators);
            return true;
        } else if (canUseMM && 1 == indicesOfFingerFaceAuthenticators.size()) {
            int authenticatorIndex = indicesOfFingerFaceAuthenticators.get(0);
            MatchedAuthenticators matchedAuthenticators = mMatchedAuthenticatorsList.get(authenticatorIndex);
            AbstractCollection<AuthenticatorInfo> authInfos = matchedAuthenticators.getAuthenticatorInfoSet();
            AuthenticatorInfo authenticatorInfo = authInfos.iterator().next();
            List<MatchCriteria> disallowedList = mRegRequest.getPolicy().getDisallowedList();

            if (null != disallowedList) {
                for ( MatchCriteria matchCriteria : disallowedList) {
                    List<String> restrictedAaids = matchCriteria.getAaidList();
                    List<String> restrictedKeyIds = matchCriteria.getKeyIdList();

                    if ((null != restrictedAaids && 1 == restrictedAaids.size())
                            && restrictedAaids.contains(authenticatorInfo.getAaid())
                            && (null != restrictedKeyIds && !restrictedKeyIds.isEmpty())) {
                        CSLog.w(REGISTRATION_TAG,"mr");
                        sendErrorCode((short) 5, "There is no available authenticators");
                        return true;
                    }
                }
            }
        }

        CSLog.w(getTag(), "mm is not required");
        return false;
    }


    private Map<String, AsmResponse> executeAsmOperations(int selectedIndex) {
        CSLog.v(REGISTRATION_TAG, "executeAsmOperations( selectedIndex: " + selectedIndex + ") is called");

        // One extension list is built here and shared by every register operation in the group.
        Map<String, AsmResponse> asmResponseMap = new HashMap<>();

        // Only a null element returns early; an index outside the list makes get throw instead.
        MatchedAuthenticators matchedAuthenticators = mMatchedAuthenticatorsList.get(selectedIndex);
        if (null == matchedAuthenticators) {
            CSLog.d(REGISTRATION_TAG, "selectedIndex is out of selectedIndex");
            return asmResponseMap; // EMPTY MAP
        }

        AbstractCollection<AuthenticatorInfo> authInfos = matchedAuthenticators.getAuthenticatorInfoSet();

        UafMessage uafMessage = null;
        try {
            uafMessage = UafMessage.fromJson(this.getArgs().getUafMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }

        List<Extension> additionalExtensions = null;
        boolean canUseAddData = canUseCustomVerificationUi(uafMessage);

        if (canUseAddData) {
            CSLog.v(REGISTRATION_TAG,"canUseCustomVerificationUi is true");
            UafMessageAdditionalDataEx uafMessageAdditionalDataEx = UafMessageAdditionalDataEx.fromJson((String) uafMessage.getAdditionalData());
            CSLog.v(REGISTRATION_TAG,"UafMessageAdditionalDataEx is("+uafMessageAdditionalDataEx+")");
            String samRegReqData = uafMessageAdditionalDataEx.toJson();
            String encodeSamRegReqData = BaseEncoding.base64Url().omitPadding().encode(samRegReqData.getBytes(StandardCharsets.UTF_8));

            additionalExtensions = new ArrayList<>();
            Extension samRegReqDataEx = Extension.newBuilder(
                        "SAMREGREQDATA", encodeSamRegReqData, false).build();
            additionalExtensions.add(samRegReqDataEx);

            if (null != uafMessageAdditionalDataEx.getWrappedData()) {
                String encodedWrappedData = BaseEncoding.base64Url().omitPadding().encode(uafMessageAdditionalDataEx.getWrappedData());
                Extension wrappedDataEx = Extension.newBuilder("SAMWRAPPEDDATA", encodedWrappedData, false)
                                .build();

                additionalExtensions.add(wrappedDataEx);
            }

            // Caller-supplied authenticator extensions are added only for privileged callers, each
            // tag becoming an extension ID whose value is passed on without base64 encoding.
            Map<String, String> authnrExts = uafMessageAdditionalDataEx.getAuthnrExtensions();
            if (null != authnrExts && isPrivileged(getArgs().getContext(), getArgs().getCallerPackageName())) {
                Set<String> tagSet = uafMessageAdditionalDataEx.getAuthnrExtensions().keySet();
                for (String tag : tagSet) {
                    Extension ext = Extension.newBuilder(tag, authnrExts.get(tag),false).build();
                    additionalExtensions.add(ext);
                }
            }
        } else {
            CSLog.v(REGISTRATION_TAG,"canUseCustomVerificationUi is false");
        }

        Extension callingPackageNameEx = Extension
                .newBuilder("SEC_EXT_CALLING_PACKAGE_NAME", BaseEncoding.base64Url().omitPadding().encode(this.getArgs().getCallerPackageName().getBytes(StandardCharsets.UTF_8)), false)
                .build();

        // Created when the additional-data path was skipped, so the calling-package extension is
        // always present and always last.
        if (null == additionalExtensions) {
            additionalExtensions = new ArrayList<>();
        }

        additionalExtensions.add(callingPackageNameEx);

        // Each authenticator in the group gets its own RegisterIn, built with the attestation type
        // that the group records for it.
        for (AuthenticatorInfo authInfo : authInfos) {
            Short attestationType = matchedAuthenticators.getAttestationType(authInfo);

            Objects.requireNonNull(attestationType, "attestationType is null");

            RegisterIn registerIn = RegisterIn.newBuilder(mAppId, mRegRequest.getUsername(), mFinalChallenge, attestationType)
                    .build();

            AsmOperation operation = AsmOperations.newRegister(registerIn, this.getArgs().getOxygenMessenger(), additionalExtensions);

            String aaid = authInfo.getAaid();
            // authenticators the caller may not use are skipped
            if (!isPermissionGranted(authInfo)) continue;

            // A null response discards earlier successes, so the group registers all-or-nothing as
            // far as the response map is concerned.
            AsmResponse response = executeAsmOperation(operation,aaid);
            if (response == null) {
                CSLog.d(REGISTRATION_TAG, "executeAsmOperation(" + operation + ", " + aaid + ") return NULL");
                asmResponseMap.clear();
                return asmResponseMap; // EMPTY MAP
            }
            asmResponseMap.put(aaid, response);
        }

        return asmResponseMap;
    }

    /**
     * Builds one assertion per map entry. The order follows HashMap iteration rather than the
     * order in which authenticators were run.
     */
    private String generateUafResponse(Map<String, AsmResponse> asmResponseMap, OperationHeader clonedOperationHeader,
                                       String mFinalChallenge) {
        CSLog.v(REGISTRATION_TAG, "generateUafResponse(" + asmResponseMap + ", " + clonedOperationHeader + ", " + mFinalChallenge + ") is called");
        List<AuthenticatorRegistrationAssertion> authenticatorRegistrationAssertionList = new ArrayList<>();
        for (Map.Entry<String, AsmResponse> entrySet : asmResponseMap.entrySet()) {
            String aaid = entrySet.getKey();
            AsmResponse asmResponse = entrySet.getValue();
            // The AAID key must still resolve through the authenticator manager; a null result
            // throws instead of returning null.
            AuthenticatorInfo authInfo = getAuthenticatorManager().getAuthenticatorInfo(aaid);

            Objects.requireNonNull(authInfo, "authenticatorInfo is null");

            List<DisplayPngCharacteristicsDescriptor> tcDisplayPngCharacteristicList = authInfo.getTcDisplayPngCharacteristicList();
            RegisterOut registerOut = null;
            try {
                // One unparseable response makes the whole result null, which callers report as
                // error 255.
                registerOut = RegisterOut.fromJson(asmResponse.getResponseData());
            } catch (IllegalArgumentException | IllegalStateException e) {
                CSLog.w(REGISTRATION_TAG, "RegisterOut.fromJson(" + asmResponse.getResponseData() + ") is failed");
                return null;
            }
            // Runs for each AAID as soon as its response parses, so entries handled before a later
            // parse failure have already been purged.
            AuthenticatorManager.getInstance().purgeKeyIdAll(aaid);
            AuthenticatorRegistrationAssertion assertion =
                    AuthenticatorRegistrationAssertion
                            .newBuilder(registerOut.getAssertionScheme(), registerOut.getAssertion())
                            .setTcDisplayPNGCharacteristicList(tcDisplayPngCharacteristicList)
                            .setExtensionList(asmResponse.getExtensionList())
                            .build();
            authenticatorRegistrationAssertionList.add(assertion);
        }
        // build UafResponse
        RegistrationResponse uafResponse =
                RegistrationResponse.newBuilder(clonedOperationHeader, mFinalChallenge, authenticatorRegistrationAssertionList).build();
        List<RegistrationResponse> registrationResponseList = new ArrayList<>();
        registrationResponseList.add(uafResponse);
        return RegistrationResponseList.newBuilder(registrationResponseList).build().toJson();
    }

}
