/*
 * Runs the client side of a UAF authentication request. It parses and checks the request, picks a
 * supported request version and validates the caller's facet ID. It then builds the final
 * challenge, filters authenticators by policy and stored key IDs, and either authenticates with
 * one chosen entry, hands several to a selector, or makes one combined multimodal call.
 * validateArgs fills mUafAuthRequest and mChannelBinding for run, and run sets mAuthRequest,
 * mAppId, mFinalChallenge and mMatchedAuthenticatorsList, which the process and execute methods
 * read, so those must follow a completed run. Each authenticator passes the same access-control
 * rules before its ASM call, and failures are reported as numeric error codes.
 */
package com.samsung.android.authfw.client.operation;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.OxygenMessenger;
import com.samsung.android.authfw.client.asm.AuthenticatorManager;
import com.samsung.android.authfw.client.asm.operation.AsmOperation;
import com.samsung.android.authfw.client.asm.operation.AsmOperations;
import com.samsung.android.authfw.client.common.message.UafMessageAdditionalDataEx;
import com.samsung.android.authfw.client.policy.MatchedAuthenticators;
import com.samsung.android.authfw.client.policy.PolicyEngine;
import com.samsung.android.authfw.common.onpremise.acl.AccessControlPolicy;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.pass.common.args.JsonHelper;
import com.sec.android.fido.uaf.message.asm.AsmResponse;
import com.sec.android.fido.uaf.message.asm.AuthenticateIn;
import com.sec.android.fido.uaf.message.asm.AuthenticateOut;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.protocol.AuthenticationRequest;
import com.sec.android.fido.uaf.message.protocol.AuthenticationRequestList;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponse;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponseList;
import com.sec.android.fido.uaf.message.protocol.AuthenticatorSignAssertion;
import com.sec.android.fido.uaf.message.protocol.ChannelBinding;
import com.sec.android.fido.uaf.message.protocol.Extension;
import com.sec.android.fido.uaf.message.protocol.MatchCriteria;
import com.sec.android.fido.uaf.message.protocol.OperationHeader;
import com.sec.android.fido.uaf.message.protocol.Policy;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import com.google.common.collect.ImmutableList;

import com.google.common.io.BaseEncoding;

import com.google.common.collect.Iterables;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class Authentication extends UafClientOperation {
    /**
     * Pairs an authenticator index with its key IDs; executeMultimodalAsmOperations serializes a
     * list of these with the shared Gson instance into the multimodal extension.
     */
    public static class AdditionalAuthenticator {
        private final Short authenticatorIndex;
        private final List<String> keyIdList;

        public AdditionalAuthenticator(Short authenticatorIndex, List<String> keyIdList) {
            this.authenticatorIndex = authenticatorIndex;
            this.keyIdList = keyIdList;
        }

        public Short getAuthenticatorIndex() {
            return authenticatorIndex;
        }

        public List<String> getKeyIdList() {
            return keyIdList;
        }
    }

    /**
     * Logging tag, equal to the simple class name.
     */
    private final static String AUTHENTICATION_TAG = Authentication.class.getSimpleName();
    /**
     * Permission names checked in the type-4 access-control branch: one of the two PASS
     * permissions is required first, then the finger or iris permissions depending on the
     * authenticator's user verification value.
     */
    private final static String KNOX_B2B_PASS = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2B_USE_PASS";
    private final static String KNOX_B2B_FINGER = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2B_USE_FINGERPRINT";
    private final static String KNOX_B2B_IRIS = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2B_USE_IRIS";
    private final static String KNOX_B2C_PASS = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2C_USE_PASS";
    private final static String KNOX_B2C_FINGER = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2C_USE_FINGERPRINT";
    private final static String KNOX_B2C_IRIS = "com.samsung.android.authfw.pass.permission.SEM_PASS_B2C_USE_IRIS";
    /**
     * One entry per selectable choice; each entry holds a set of authenticators with their key IDs
     * and matched transactions. Set in run, read by the selection and execution methods by index.
     */
    private List<MatchedAuthenticators> mMatchedAuthenticatorsList;
    /**
     * Parsed request list, set by validateArgs; run picks one request from it by version.
     */
    private AuthenticationRequestList mUafAuthRequest;
    private AuthenticationRequest mAuthRequest;
    /**
     * Built in run from the app ID, server challenge, facet ID and channel binding; sent unchanged
     * to every ASM call and into the response.
     */
    private String mFinalChallenge;
    /**
     * Taken from the request header, or replaced by the validated facet ID when the header leaves
     * it null or empty.
     */
    private String mAppId;
    private ChannelBinding mChannelBinding;
    public static final String AuthUsingFinger = "AuthUsingFinger";
    public static final String AuthUsingIris = "AuthUsingIris";
    public static final String AuthUsingAll = "AuthUsingAll";

    public Authentication(OperationArgs args) {
        super(args);
    }

    /**
     * Wraps one response into a single-element response list and returns its JSON, so the output
     * is always a list of length one.
     */
    private String generateUafResponse(OperationHeader header, String finalChallenge, List<AuthenticatorSignAssertion> authenticatorSignAssertions) {
        CSLog.v(AUTHENTICATION_TAG, "generateUafResponse(" + header + ", " + finalChallenge + ", " + authenticatorSignAssertions + ") is called");

        AuthenticationResponse rsp = AuthenticationResponse.newBuilder(header, finalChallenge, authenticatorSignAssertions).build();
        List<AuthenticationResponse> rspList = new ArrayList<>();
        rspList.add(rsp);

        AuthenticationResponseList rspListMsg = AuthenticationResponseList.newBuilder(rspList).build();
        return rspListMsg.toJson();
    }

    /**
     * Decides whether the caller may use this authenticator. A privileged caller always passes.
     * Otherwise the policy's method set must contain the authenticator's user verification value,
     * and the first type found in the order 1, 2, 3, 4 decides. Example: a type set of {2, 4} is
     * decided by type 2 alone, so only isPassAvail() matters and the type-4 permission checks
     * never run.
     */
    private boolean isPermissionGranted(AuthenticatorInfo authenticator) {
        OperationArgs mOperationArgs = getArgs();
        /*------------------------------------------------*
         * Access Control
         *------------------------------------------------*/
        boolean isAccessGranted = false;
        if (mOperationArgs.isAccessControlPrivileged() == true) {
            isAccessGranted = true;
        } else {
            AccessControlPolicy acl = mOperationArgs.getAccessControlPolicy();
            int authenticatorType = authenticator.getUserVerification();

            CSLog.v(AUTHENTICATION_TAG, "[A]" + acl.getMethodSet() + authenticatorType);

            // A method not listed in the policy denies access whatever the type set holds.
            if (!acl.containsMethod(authenticatorType)) {
                CSLog.i(AUTHENTICATION_TAG, "[A][1]" + acl.getMethodSet() + authenticatorType);
            } else {
                if (acl.containsType(1)) {
                    CSLog.v(AUTHENTICATION_TAG, "Allowed");
                    isAccessGranted = true;
                } else if (acl.containsType(2)) {
                    boolean passAvail = isPassAvail();
                    if (!passAvail) {
                        CSLog.i(AUTHENTICATION_TAG, "[A][2][1]" + acl.getTypeSet() + passAvail);
                    } else
                        isAccessGranted = true;
                } else if (acl.containsType(3)) {
                    CSLog.i(AUTHENTICATION_TAG, "[A][2][2]" + acl.getTypeSet());
                } else if (acl.containsType(4)) {

                    PackageManager pkgManager = getArgs().getContext().getPackageManager();

                    CSLog.v(AUTHENTICATION_TAG, "B2B Permission check : " + mOperationArgs.getCallerPackageName());
                    if (pkgManager.checkPermission(KNOX_B2B_PASS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED &&
                        pkgManager.checkPermission(KNOX_B2C_PASS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED) {
                        CSLog.i(AUTHENTICATION_TAG, "[A][2][4]" + acl.getTypeSet());
                    } else {
                        // For verification value 2, any one of the four finger or iris permissions
                        // is enough; only when all four are missing is access refused at once.
                        if (authenticatorType == 2) {
                            if (pkgManager.checkPermission(KNOX_B2B_FINGER, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED &&
                                pkgManager.checkPermission(KNOX_B2C_FINGER, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED &&
                                pkgManager.checkPermission(KNOX_B2B_IRIS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED &&
                                pkgManager.checkPermission(KNOX_B2C_IRIS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED) {
                                CSLog.i(AUTHENTICATION_TAG, "[A][2][4][1]" + acl.getMethodSet());
                                return false;
                            }
                            CSLog.v(AUTHENTICATION_TAG, "B2B Finger allowed");
                        }
                        // For verification value 64, only the two iris permissions count.
                        if (authenticatorType == 64) {
                            if (pkgManager.checkPermission(KNOX_B2B_IRIS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED &&
                                pkgManager.checkPermission(KNOX_B2C_IRIS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED){
                                CSLog.i(AUTHENTICATION_TAG, "[A][2][4][2]" + acl.getMethodSet());
                                return false;
                            }
                            CSLog.v(AUTHENTICATION_TAG, "B2B Iris allowed");
                        }

                        CSLog.v(AUTHENTICATION_TAG, "B2B Allowed");
                        isAccessGranted = true;
                    }
                } else {
                    CSLog.i(AUTHENTICATION_TAG, "[A][2][3]" + acl.getTypeSet());
                }
            }
        }
        return isAccessGranted;
    }

    /**
     * Used as the removal predicate in filterMatchedAuthenticators. A null info counts as having
     * no keys. Keys are looked up for the field mAppId, not a parameter, so mAppId must be set
     * before filtering.
     */
    private boolean hasNoKeyIds(OxygenMessenger oxygenMessenger, AuthenticatorInfo authenticatorInfo) {
        if (authenticatorInfo == null) {
            return true;
        }
        return getAuthenticatorManager().getKeyIds(
                this.mAppId, authenticatorInfo.getAaid(), oxygenMessenger
        ).isEmpty();
    }

    /**
     * Returns true when it has handled the request itself, either by starting a multimodal
     * authentication or by sending an error; false tells run to continue normally. Only entries
     * holding exactly one authenticator are collected, and any entry with more than one stops the
     * search. Example: entry sizes [1, 1] give indices [0, 1] and start multimodal; [1, 2] stops
     * at index 1 and returns false; [1, 0] collects just index 0.
     */
    private boolean tryMultimodalAuthentication() {
        List<Integer> selectedIndices = new ArrayList<Integer>();
        boolean found = true;
        for (int i = 0; i < mMatchedAuthenticatorsList.size(); i++) {
            int mMatchedAuthenticatorsSize = mMatchedAuthenticatorsList.get(i).getAuthenticatorInfoSet().size();
            // Entries with zero authenticators are skipped without affecting the outcome.
            if (1 == mMatchedAuthenticatorsSize) {
                selectedIndices.add(i);
            } else if (1 < mMatchedAuthenticatorsSize) {
                CSLog.w(getTag(), "mm is not allowed");
                found = false;
                break;
            }
        }

        if (found && 1 < selectedIndices.size()) {
            processMultimodalAuthenticators(selectedIndices);
            return true;
        } else if (found && 1 == selectedIndices.size()) {
            // check to raise an authenticator not found error
            AuthenticatorInfo authenticatorInfo = mMatchedAuthenticatorsList.get(selectedIndices.get(0)).getAuthenticatorInfoSet().iterator().next();
            for (List<MatchCriteria> matchCriteriaList : mAuthRequest.getPolicy().getAcceptedGroups()) {
                if (matchCriteriaList.size() != 1) {
                    continue;
                }
                MatchCriteria matchCriteria = matchCriteriaList.get(0);
                List<String> aaids = matchCriteria.getAaidList();
                List<String> keyIds = matchCriteria.getKeyIdList();

                // Skips groups whose AAID list is missing, does not hold exactly one AAID, or
                // already names the chosen authenticator.
                if (null == aaids || 1 != aaids.size() || aaids.contains(authenticatorInfo.getAaid())) {
                    continue;
                }
                if (keyIds == null || keyIds.isEmpty()) {
                    continue;
                }
                for (AuthenticatorInfo regAuthenticatorInfo : getAuthenticatorManager().getAuthenticatorInfos()) {
                    if (regAuthenticatorInfo.getAaid().equals(aaids.get(0))) {
                        CSLog.w(AUTHENTICATION_TAG, "mr");
                        // Returns true so that run stops after the error instead of going on to
                        // authenticate.
                        sendErrorCode((short) 5, "There is no available authenticators");
                        return true;
                    }
                }
            }
        }

        CSLog.w(getTag(), "mm is not required");
        return false;
    }

    /**
     * Runs one ASM authenticate call per authenticator in the chosen entry and collects their
     * assertions. Authenticators refused by access control are skipped, so an empty result can
     * mean all were refused. A null ASM response or an unparsable one discards all assertions
     * gathered so far and returns an empty list, which the caller treats as failure.
     */
    public List<AuthenticatorSignAssertion> executeAsmOperations(int selectedIndex) {
        CSLog.v(AUTHENTICATION_TAG, "executeAsmOperations(" + selectedIndex + ") is called");

        List<AuthenticatorSignAssertion> authenticatorSignAssertions = new ArrayList<>();
        MatchedAuthenticators selectedMatchedAuthenticators = mMatchedAuthenticatorsList.get(selectedIndex);
        if (selectedMatchedAuthenticators == null) {
            CSLog.d(AUTHENTICATION_TAG, "selectedIndex is out of selectedIndex");
            return authenticatorSignAssertions;
        }

        List<Extension> additionalExtensions = null;

        UafMessage uafMessage = null;
        try {
            // A parse failure leaves uafMessage null; it is still passed to
            // canUseCustomVerificationUi.
            uafMessage = UafMessage.fromJson(getArgs().getUafMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }

        // When custom verification UI applies, the additional data is re-sent to the authenticator
        // as extensions: the whole data as SAMAUTHREQDATA, any wrapped bytes as SAMWRAPPEDDATA,
        // both base64url without padding.
        if (canUseCustomVerificationUi(uafMessage)) {
            CSLog.v(AUTHENTICATION_TAG, "canUseCustomVerificationUi is true");
            UafMessageAdditionalDataEx uafMessageAdditionalDataEx = UafMessageAdditionalDataEx.fromJson((String) uafMessage.getAdditionalData());
            CSLog.v(AUTHENTICATION_TAG, "UafMessageAdditionalDataEx is(" + uafMessageAdditionalDataEx + ")");

            additionalExtensions = new ArrayList<>();
            BaseEncoding encoder = BaseEncoding.base64Url().omitPadding();

            additionalExtensions.add(
                    Extension.newBuilder(
                            "SAMAUTHREQDATA",
                            encoder.encode(uafMessageAdditionalDataEx.toJson().getBytes(StandardCharsets.UTF_8)),
                            false
                    ).build()
            );

            if (uafMessageAdditionalDataEx.getWrappedData() != null) {
                additionalExtensions.add(
                        Extension.newBuilder(
                                "SAMWRAPPEDDATA",
                                encoder.encode(uafMessageAdditionalDataEx.getWrappedData()),
                                false
                        ).build()
                );
            }

            Map<String, String> requestData = uafMessageAdditionalDataEx.getAuthnrExtensions();

            // Authenticator extensions from the request are copied as given, without encoding, and
            // only for a caller that isPrivileged accepts.
            if (requestData != null && isPrivileged(getArgs().getContext(), getArgs().getCallerPackageName())) {
                for (String key : uafMessageAdditionalDataEx.getAuthnrExtensions().keySet()) {
                    additionalExtensions.add(
                            Extension.newBuilder(
                                    key,
                                    requestData.get(key),
                                    false
                            ).build()
                    );
                }
            }

        } else {
            CSLog.v(AUTHENTICATION_TAG, "canUseCustomVerificationUi is false");
        }

        // The caller package name always goes along, UTF-8 and base64url without padding. Example:
        // a 10-byte name becomes 14 characters, as 9 bytes give 12 and the last byte gives 2.
        Extension callerPkgName = Extension.newBuilder("SEC_EXT_CALLING_PACKAGE_NAME",
                BaseEncoding.base64Url().omitPadding().encode(getArgs().getCallerPackageName().getBytes(StandardCharsets.UTF_8)), false).build();

        // The list is still null when custom verification UI did not apply.
        if (additionalExtensions == null) {
            additionalExtensions = new ArrayList<>();
        }
        additionalExtensions.add(callerPkgName);


        // The same extensions list object is passed to every ASM operation built in this loop.
        for (AuthenticatorInfo authenticatorInfo : selectedMatchedAuthenticators.getAuthenticatorInfoSet()) {
            AuthenticateIn.Builder authenticateInBuilder = AuthenticateIn.newBuilder(mAppId, mFinalChallenge);

            // Key IDs and transactions are taken per authenticator from the entry, so each
            // authenticator receives only its own matches.
            authenticateInBuilder.setKeyIdList(selectedMatchedAuthenticators.getKeyIdList(authenticatorInfo));
            authenticateInBuilder.setTransaction(selectedMatchedAuthenticators.getTransactions(authenticatorInfo));

            AsmOperation asmOperation = AsmOperations.newAuthenticate(authenticateInBuilder.build(), getArgs().getOxygenMessenger(), additionalExtensions);
            String aaid = authenticatorInfo.getAaid();

            /*------------------------------------------------*
             * Access Control
             *------------------------------------------------*/
            boolean isAccessGranted = false;
            OperationArgs mOperationArgs = getArgs();
            if (mOperationArgs.isAccessControlPrivileged() == true) {
                isAccessGranted = true;
            } else {
                AccessControlPolicy acl = mOperationArgs.getAccessControlPolicy();
                int authenticatorType = authenticatorInfo.getUserVerification();

                CSLog.v(AUTHENTICATION_TAG, "[A]" + acl.getMethodSet() + authenticatorType);

                if (!acl.containsMethod(authenticatorType)) {
                    CSLog.i(AUTHENTICATION_TAG, "[A][1]" + acl.getMethodSet() + authenticatorType);
                } else {
                    if (acl.containsType(1)) {
                        CSLog.v(AUTHENTICATION_TAG, "Allowed");
                        isAccessGranted = true;
                    } else if (acl.containsType(2)) {
                        boolean passAvail = isPassAvail();
                        if (!passAvail) {
                            CSLog.i(AUTHENTICATION_TAG, "[A][2][1]" + acl.getTypeSet() + passAvail);
                        } else
                            isAccessGranted = true;
                    } else if (acl.containsType(3)) {
                        CSLog.i(AUTHENTICATION_TAG, "[A][2][2]" + acl.getTypeSet());
                    } else if (acl.containsType(4)) {
                        PackageManager pkgManager = getArgs().getContext().getPackageManager();

                        CSLog.v(AUTHENTICATION_TAG, "B2B Permission check : " + mOperationArgs.getCallerPackageName());
                        if (pkgManager.checkPermission(KNOX_B2B_PASS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED &&
                            pkgManager.checkPermission(KNOX_B2C_PASS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED) {
                            CSLog.i(AUTHENTICATION_TAG, "[A][2][4]" + acl.getTypeSet());
                        } else {
                            if (authenticatorType == 2) {
                                if (pkgManager.checkPermission(KNOX_B2B_FINGER, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED &&
                                    pkgManager.checkPermission(KNOX_B2C_FINGER, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED &&
                                    pkgManager.checkPermission(KNOX_B2B_IRIS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED &&
                                    pkgManager.checkPermission(KNOX_B2C_IRIS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED) {
                                    CSLog.i(AUTHENTICATION_TAG, "[A][2][4][1]" + acl.getMethodSet());
                                    // continue moves on to the next authenticator without running
                                    // the ASM operation already built for this one.
                                    continue;
                                }
                                CSLog.v(AUTHENTICATION_TAG, "B2B Finger allowed");
                            }
                            if (authenticatorType == 64) {
                                if (pkgManager.checkPermission(KNOX_B2B_IRIS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED &&
                                    pkgManager.checkPermission(KNOX_B2C_IRIS, mOperationArgs.getCallerPackageName()) != PackageManager.PERMISSION_GRANTED) {
                                    CSLog.i(AUTHENTICATION_TAG, "[A][2][4][2]" + acl.getMethodSet());
                                    continue;
                                }
                                CSLog.v(AUTHENTICATION_TAG, "B2B Iris allowed");
                            }

                            CSLog.v(AUTHENTICATION_TAG, "B2B Allowed");
                            isAccessGranted = true;
                        }
                    } else {
                        CSLog.i(AUTHENTICATION_TAG, "[A][2][3]" + acl.getTypeSet());
                    }
                }
            }
            if (isAccessGranted == false)
                continue;

            AsmResponse asmResponse = executeAsmOperation(asmOperation, aaid);
            // One failed call ends the loop; clearing the list makes the whole selection fail
            // rather than return a partial set of assertions.
            if (asmResponse == null) {
                CSLog.d(AUTHENTICATION_TAG, "executeAsmOperation(" + asmOperation + ", " + aaid + ") return NULL");
                authenticatorSignAssertions.clear();
                return authenticatorSignAssertions;
            }

            AuthenticateOut asmAuthnrOut;
            try {
                asmAuthnrOut = AuthenticateOut.fromJson(asmResponse.getResponseData());
            } catch (IllegalArgumentException | IllegalStateException e) {
                CSLog.e(AUTHENTICATION_TAG, "AuthenticateOut.fromJson(" + asmResponse.getResponseData() + ") is failed");
                authenticatorSignAssertions.clear();
                return authenticatorSignAssertions;
            }
            // The ASM response's extension list is carried into the assertion unchanged.
            authenticatorSignAssertions.add(AuthenticatorSignAssertion.newBuilder(asmAuthnrOut.getAssertionScheme(),
                    asmAuthnrOut.getAssertion()).setExtensionList(asmResponse.getExtensionList()).build());
        }
        return authenticatorSignAssertions;
    }

    /**
     * Performs one combined authentication across several single-authenticator entries. It needs
     * at least two indices, each naming an entry with exactly one authenticator, and every
     * authenticator must pass isPermissionGranted; otherwise it returns an empty list. The indices
     * and key IDs of all selected authenticators travel in one extension, while the ASM call
     * itself targets the first selected authenticator.
     */
    public List<AuthenticatorSignAssertion> executeMultimodalAsmOperations(List<Integer> selectedIndices) {
        CSLog.v(AUTHENTICATION_TAG, "executeMultimodalAsmOperations(selectedIndices) is called");

        List<AuthenticatorSignAssertion> authenticatorSignAssertions = new ArrayList<>();
        // One or zero indices is not multimodal; an empty result makes
        // processMultimodalAuthenticators report a failure.
        if (selectedIndices == null || 1 >= selectedIndices.size()) {
            return authenticatorSignAssertions;
        }

        // check the selected authenticators
        List<AuthenticatorInfo> selectedAuthenticatorInfos = new ArrayList<>();
        for (Integer selectedIndex : selectedIndices) {
            Collection<AuthenticatorInfo> authenticatorInfoSet = mMatchedAuthenticatorsList.get(selectedIndex).getAuthenticatorInfoSet();
            if (1 != authenticatorInfoSet.size()) {
                CSLog.e(AUTHENTICATION_TAG, "selectedIndices is invalid");
                return authenticatorSignAssertions;
            } else {
                AuthenticatorInfo authenticatorInfo = authenticatorInfoSet.iterator().next();
                selectedAuthenticatorInfos.add(authenticatorInfo);
            }
        }

        // Unlike the single-entry path, one refused authenticator aborts the whole multimodal
        // call.
        for (AuthenticatorInfo authenticatorInfo : selectedAuthenticatorInfos) {
            /*------------------------------------------------*
             * Access Control
             *------------------------------------------------*/
            boolean isAccessGranted = isPermissionGranted(authenticatorInfo);

            if (isAccessGranted == false) {
                CSLog.e(AUTHENTICATION_TAG, "access denied");
                return authenticatorSignAssertions;
            }
        }

        List<Extension> additionalExtensions = new ArrayList<>();

        List<AdditionalAuthenticator> additionalAuthenticators = new ArrayList<>();
        for (Integer selectedIndex : selectedIndices) {
            MatchedAuthenticators selectedMatchedAuthenticators = mMatchedAuthenticatorsList.get(selectedIndex);
            Collection<AuthenticatorInfo> selectedAuthenticatorInfos_ = selectedMatchedAuthenticators.getAuthenticatorInfoSet();
            if (1 != selectedAuthenticatorInfos_.size()) {
                CSLog.e(AUTHENTICATION_TAG, "selectedIndices is invalid");
                return authenticatorSignAssertions;
            }
            AuthenticatorInfo authenticatorInfo = selectedAuthenticatorInfos_.iterator().next();
            // Authenticators without an index in the manager are left out of the extension but
            // stay in the ASM request built below.
            Short idx = AuthenticatorManager.getInstance().getAuthenticatorIndex(authenticatorInfo.getAaid());
            if (idx == null) {
                continue;
            }

            List<String> keyIdList = selectedMatchedAuthenticators.getKeyIdList(authenticatorInfo);
            AdditionalAuthenticator additionalAuthenticator = new AdditionalAuthenticator(idx, keyIdList);
            additionalAuthenticators.add(additionalAuthenticator);
        }
        // Example: indices [0, 2] produce a two-element JSON array of index and key-ID pairs,
        // encoded in UTF-8 and base64url without padding, as SEC_EXT_MULTIMODAL_INDICES.
        byte[] indices = JsonHelper.getGson().toJson(additionalAuthenticators)
                .getBytes(StandardCharsets.UTF_8);

        additionalExtensions.add(Extension.newBuilder("SEC_EXT_MULTIMODAL_INDICES",
                BaseEncoding.base64Url().omitPadding().encode(indices), false).build());

        UafMessage uafMessage = null;
        try {
            uafMessage = UafMessage.fromJson(getArgs().getUafMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }

        // Adds the same custom-verification extensions as executeAsmOperations, after the
        // multimodal indices extension.
        if (canUseCustomVerificationUi(uafMessage)) {
            CSLog.v(AUTHENTICATION_TAG, "canUseCustomVerificationUi is true");
            UafMessageAdditionalDataEx uafMessageAdditionalDataEx = UafMessageAdditionalDataEx.fromJson((String) uafMessage.getAdditionalData());
            CSLog.v(AUTHENTICATION_TAG, "UafMessageAdditionalDataEx is(" + uafMessageAdditionalDataEx + ")");

            BaseEncoding encoder = BaseEncoding.base64Url().omitPadding();

            additionalExtensions.add(
                    Extension.newBuilder(
                            "SAMAUTHREQDATA",
                            encoder.encode(uafMessageAdditionalDataEx.toJson().getBytes(StandardCharsets.UTF_8)),
                            false
                    ).build()
            );

            if (uafMessageAdditionalDataEx.getWrappedData() != null) {
                additionalExtensions.add(
                        Extension.newBuilder(
                                "SAMWRAPPEDDATA",
                                encoder.encode(uafMessageAdditionalDataEx.getWrappedData()),
                                false
                        ).build()
                );
            }

            Map<String, String> requestData = uafMessageAdditionalDataEx.getAuthnrExtensions();

            if (requestData != null && isPrivileged(getArgs().getContext(), getArgs().getCallerPackageName())) {
                for (String key : uafMessageAdditionalDataEx.getAuthnrExtensions().keySet()) {
                    additionalExtensions.add(
                            Extension.newBuilder(
                                    key,
                                    requestData.get(key),
                                    false
                            ).build()
                    );
                }
            }

        } else {
            CSLog.v(AUTHENTICATION_TAG, "canUseCustomVerificationUi is false");
        }

        Extension callerPkgName = Extension.newBuilder("SEC_EXT_CALLING_PACKAGE_NAME",
                BaseEncoding.base64Url().omitPadding().encode(getArgs().getCallerPackageName().getBytes(StandardCharsets.UTF_8)), false).build();
        additionalExtensions.add(callerPkgName);

        // Only the first selected entry supplies the AAID, key IDs and transactions for the single
        // ASM call; the others reach the authenticator only through the indices extension.
        MatchedAuthenticators selectedMatchedAuthenticators = mMatchedAuthenticatorsList.get(selectedIndices.get(0));
        AuthenticatorInfo authenticatorInfo = selectedAuthenticatorInfos.get(0);

        AuthenticateIn.Builder authenticateInBuilder = AuthenticateIn.newBuilder(mAppId, mFinalChallenge);

        authenticateInBuilder.setKeyIdList(selectedMatchedAuthenticators.getKeyIdList(authenticatorInfo));
        authenticateInBuilder.setTransaction(selectedMatchedAuthenticators.getTransactions(authenticatorInfo));

        AsmOperation asmOperation = AsmOperations.newAuthenticate(authenticateInBuilder.build(), getArgs().getOxygenMessenger(), additionalExtensions);
        String aaid = authenticatorInfo.getAaid();

        // A null response or parse failure yields an empty list, so
        // processMultimodalAuthenticators reports the failure.
        AsmResponse asmResponse = executeAsmOperation(asmOperation, aaid);
        if (asmResponse == null) {
            CSLog.d(AUTHENTICATION_TAG, "executeAsmOperation(" + asmOperation + ", " + aaid + ") return NULL");
            authenticatorSignAssertions.clear();
            return authenticatorSignAssertions;
        }

        AuthenticateOut asmAuthnrOut;
        try {
            asmAuthnrOut = AuthenticateOut.fromJson(asmResponse.getResponseData());
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(AUTHENTICATION_TAG, "AuthenticateOut.fromJson(" + asmResponse.getResponseData() + ") is failed");
            authenticatorSignAssertions.clear();
            return authenticatorSignAssertions;
        }
        authenticatorSignAssertions.add(AuthenticatorSignAssertion.newBuilder(asmAuthnrOut.getAssertionScheme(),
                asmAuthnrOut.getAssertion()).setExtensionList(asmResponse.getExtensionList()).build());

        return authenticatorSignAssertions;
    }

    @Override
    public List<MatchedAuthenticators> filterMatchedAuthenticators(Policy policy, String appId, List<Transaction> transactions) {
        CSLog.v(getTag(), "filterMatchedAuthenticators(" + policy + ") is called");

        OxygenMessenger oxygenMessenger = getArgs().getOxygenMessenger();
        // A copy is filtered so the manager's own collection is not altered by removeIf.
        List<AuthenticatorInfo> availableAuthenticatorInfos = new ArrayList<>(getAuthenticatorManager().getAuthenticatorInfos());
        Iterables.removeIf(availableAuthenticatorInfos, authenticatorInfo -> hasNoKeyIds(oxygenMessenger, authenticatorInfo));

        PolicyEngine policyEngine = new PolicyEngine(appId, transactions, oxygenMessenger);

        if (!policy.getAcceptedGroups().isEmpty()) {
            return policyEngine.getAvailableAuthenticators(ImmutableList.copyOf(availableAuthenticatorInfos), policy);
        }
        if (policy.getDisallowedList() != null) {
            availableAuthenticatorInfos = policyEngine.removeDisallowedAuthenticators(availableAuthenticatorInfos, policy.getDisallowedList());
        }
        List<MatchedAuthenticators> matchedAuthenticatorsList = new ArrayList<>();
        // With no transactions, every remaining authenticator is kept and its entry carries null
        // transactions.
        if (null == transactions) {
            for (AuthenticatorInfo authenticatorInfo : availableAuthenticatorInfos) {
                matchedAuthenticatorsList.add(
                        new MatchedAuthenticators().add(
                                authenticatorInfo, null, getAuthenticatorManager().getKeyIds(
                                        this.mAppId,
                                        authenticatorInfo.getAaid(),
                                        oxygenMessenger
                                )
                        )
                );
            }
            return matchedAuthenticatorsList;
        } else {
            for (AuthenticatorInfo authenticatorInfo : availableAuthenticatorInfos) {
                List<Transaction> matchedTransactions = policyEngine.matchTransaction(authenticatorInfo);

                if (matchedTransactions != null) {
                    matchedAuthenticatorsList.add(
                            new MatchedAuthenticators().add(
                                    authenticatorInfo, matchedTransactions, getAuthenticatorManager().getKeyIds(
                                            this.mAppId,
                                            authenticatorInfo.getAaid(),
                                            oxygenMessenger
                                    )
                            )
                    );
                }
            }
            return matchedAuthenticatorsList;
        }
    }

    @Override
    public String getTag() {
        return AUTHENTICATION_TAG;
    }

    /**
     * Requires at least two indices; fewer sends error 3. An empty assertion list goes to
     * handleAsmOperationExecutionFailure, otherwise the JSON response list is sent.
     */
    public void processMultimodalAuthenticators(List<Integer> selectedIndices) {
        CSLog.v(AUTHENTICATION_TAG, "processMultimodalAuthenticators(selectedIndices) is called");

        if (selectedIndices == null || 1 >= selectedIndices.size()) {
            CSLog.e(AUTHENTICATION_TAG, "No Authenticator selected : selectedIndices are invalid");
            sendErrorCode((short) 3, "No Authenticator selected : selectedIndices are invalid");
            return;
        }
        List<AuthenticatorSignAssertion> authenticatorSignAssertions = executeMultimodalAsmOperations(selectedIndices);

        if (authenticatorSignAssertions == null || authenticatorSignAssertions.isEmpty()) {
            handleAsmOperationExecutionFailure(mAppId);
            return;
        }

        sendResponse(generateUafResponse(mAuthRequest.getOperationHeader(), mFinalChallenge, authenticatorSignAssertions));
    }

    @Override
    public void processSelectedAuthenticators(Integer selectedIndex) {
        CSLog.v(AUTHENTICATION_TAG, "Enter processSelectedAuthenticators(" + selectedIndex + ")");

        if (selectedIndex == null) {
            sendErrorCode((short) 3, "No Authenticator selected");
            return;
        }
        List<AuthenticatorSignAssertion> authenticatorSignAssertions = executeAsmOperations(selectedIndex);

        if (authenticatorSignAssertions == null || authenticatorSignAssertions.isEmpty()) {
            handleAsmOperationExecutionFailure(mAppId);
            return;
        }

        sendResponse(generateUafResponse(mAuthRequest.getOperationHeader(), mFinalChallenge, authenticatorSignAssertions));
    }

    @Override
    public void run() {
        CSLog.v(AUTHENTICATION_TAG, "Run Authentication(" + getArgs() + ")");

        // validateArgs also fills mUafAuthRequest and mChannelBinding, which are read below.
        if (!validateArgs()) {
            sendErrorCode((short) 6, "OperationArgs is invalid");
            return;
        }
        mAuthRequest = (AuthenticationRequest) chooseMessageAsVersion(mUafAuthRequest.getAuthenticationRequestList());
        if (mAuthRequest == null) {
            sendErrorCode((short) 4, "There is no supported version in AuthenticationRequestList");
            return;
        }
        Context context = getArgs().getContext();

        mAppId = mAuthRequest.getOperationHeader().getAppId();

        // A parse failure leaves uafMessage null, which is passed on to the checks below.
        UafMessage uafMessage = null;
        try {
            uafMessage = UafMessage.fromJson(getArgs().getUafMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
        String validatedFacetId;
        if (canUseGetValidatedFacetIdExtended(context, getArgs().getCallerPackageName(), uafMessage, mAppId)) {
            CSLog.v(AUTHENTICATION_TAG, "canUseGetValidatedFacetIdExtended is true");
            validatedFacetId = getValidatedFacetIdEx(context, mAppId, getArgs().getOrigin(), getArgs().getCallerPackageName(), mAuthRequest.getOperationHeader().getUpv());
        } else {
            CSLog.v(AUTHENTICATION_TAG, "canUseGetValidatedFacetIdExtended is false");
            validatedFacetId = getValidatedFacetId(context, mAppId, getArgs().getOrigin(), getArgs().getCallerPackageName(), mAuthRequest.getOperationHeader().getUpv());
        }

        // An empty or null app ID from the request is replaced by the validated facet ID, so later
        // key lookups use the facet ID.
        if (validatedFacetId != null) {
            if (mAppId == null || mAppId.isEmpty()) {
                mAppId = validatedFacetId;
            }
        } else {
            sendErrorCode((short) 7, "The caller's calculated Facet ID was not found in the trusted list.");
            return;
        }

        mFinalChallenge = createFinalChallenge(mAppId, mAuthRequest.getServerChallenge(), validatedFacetId, mChannelBinding);
        if (mFinalChallenge == null) {
            sendErrorCode((short) 255, "createFinalChallenge() is failed ");
            return;
        }
        mMatchedAuthenticatorsList = filterMatchedAuthenticators(mAuthRequest.getPolicy(), mAppId, mAuthRequest.getTransactionList());
        if (mMatchedAuthenticatorsList == null || mMatchedAuthenticatorsList.isEmpty()) {
            sendErrorCode((short) 5, "There is no available authenticators");
            return;
        }

        // The selection order is: a selected authenticator named in the message, then selection
        // data from the message, then a single entry, then multimodal, and last the selector. When
        // either of the first two checks returns true, run does nothing more here.
        if (canUseSelectedAuthenticator(uafMessage, mMatchedAuthenticatorsList)) {
            CSLog.v(AUTHENTICATION_TAG, "User authenticate with selected authenticator");
        } else if (useAuthenticatorSelectData(uafMessage, mMatchedAuthenticatorsList)) {
            CSLog.v(AUTHENTICATION_TAG, "User AuthenticatorSelectData with selected authenticator");
        } else if (1 == mMatchedAuthenticatorsList.size()) {
            CSLog.v(getTag(), "mMatchedAuthenticatorsList size is 1");
            // With only one entry, tryMultimodalAuthentication collects at most one index, so it
            // can only end in error 5 or return false; false falls through to authenticating with
            // entry 0.
            if (Feature.isSupportMultimodalAuthentication() && Feature.isDAccountAppId(mAppId) && tryMultimodalAuthentication()) {
                return;
            }
            processSelectedAuthenticators(0);
        } else if (Feature.isSupportMultimodalAuthentication() && Feature.isDAccountAppId(mAppId) && tryMultimodalAuthentication()) {
            return;
        } else {
            // A false return from the selector hand-off is reported as error 5.
            if (!sendAuthenticatorInfosToSelector(mMatchedAuthenticatorsList)) {
                sendErrorCode((short) 5, "There is no available authenticators");
            }
        }
    }

    @Override
    public boolean validateArgs() {
        OperationArgs args = getArgs();
        if (args != null && args.validate()) {
            if (args.getUafMessage() == null || args.getChannelBindings() == null || args.getCallerPackageName() == null) {
                CSLog.e(getTag(), "OperationArgs is invalid");
                return false;
            }
        } else {
            CSLog.e(getTag(), "Invalid OperationArgs: " + args);
            return false;
        }

        UafMessage uafMessage = UafMessage.fromJson(args.getUafMessage());
        if (!uafMessage.getOperationType().equals("Auth")) {
            CSLog.w(AUTHENTICATION_TAG, "args." + "getOperationType() is NOT 'AUTH'");
            return false;
        }

        // Parse failures of the request list or channel bindings are logged and turned into a
        // false result, which run reports as error 6.
        try {
            mUafAuthRequest = AuthenticationRequestList.fromJson(uafMessage.getUafProtocolMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(AUTHENTICATION_TAG, "AuthenticationRequestList.fromJson(" + uafMessage.getUafProtocolMessage() + ") is failed");
            return false;
        }
        try {
            mChannelBinding = ChannelBinding.fromJson(args.getChannelBindings());
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(AUTHENTICATION_TAG, "ChannelBinding.fromJson(" + args.getChannelBindings() + ") is failed");
            return false;
        }
        return true;
    }
}
