/*
 * Checks whether a UAF request could be served on this device without running it. It parses the
 * UAF message, picks a supported protocol version, checks the caller's facet ID and then looks for
 * at least one authenticator that satisfies the request's policy. validateArgs must run first,
 * because it fills mOperationType and the one request list that run later reads. For Auth the
 * candidates come from filterAuthenticators, which also drops authenticators holding no key for
 * the app ID; Reg uses the inherited filterMatchedAuthenticators, and Dereg reports code 0 as soon
 * as a supported version exists. The outcome is reported only as finish() or an error code.
 */
package com.samsung.android.authfw.client.operation;

import android.content.Context;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.OxygenMessenger;
import com.samsung.android.authfw.client.policy.MatchedAuthenticators;
import com.samsung.android.authfw.client.policy.PolicyEngine;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.protocol.AuthenticationRequest;
import com.sec.android.fido.uaf.message.protocol.AuthenticationRequestList;
import com.sec.android.fido.uaf.message.protocol.DeregistrationRequestList;
import com.sec.android.fido.uaf.message.protocol.Policy;
import com.sec.android.fido.uaf.message.protocol.ProtocolMessage;
import com.sec.android.fido.uaf.message.protocol.RegistrationRequest;
import com.sec.android.fido.uaf.message.protocol.RegistrationRequestList;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

public class CheckPolicy extends UafClientOperation {
    private static final String CHECK_POLICY_TAG = "CheckPolicy";
    /**
     * Operation type read from the UAF message ("Reg", "Auth" or "Dereg"); it stays null until
     * validateArgs reads it, and run switches on it.
     */
    private String mOperationType = null;

    /**
     * validateArgs fills exactly one of these three lists, the one matching mOperationType; the
     * other two stay null, and run never reads them.
     */
    private RegistrationRequestList mUafRegRequest;
    private AuthenticationRequestList mUafAuthRequest;
    private DeregistrationRequestList mUafDeregRequest;

    public CheckPolicy(OperationArgs args) {
        super(args);
    }

    /**
     * Builds one single-entry MatchedAuthenticators for each usable authenticator of an Auth
     * request. Example: A, B and C are installed, B has no key for appId, no accepted groups are
     * given and C is disallowed; the key check drops B, the disallowed list drops C, and the
     * result is [A], or [] if transactions are given and matchTransaction returns null for A.
     */
    private List<MatchedAuthenticators> filterAuthenticators(Policy policy, String appId,
                                                             List<Transaction> transactions) {
        CSLog.v(getTag(), "filterAuthenticators(" + policy + ") is called");

        final OxygenMessenger oxygenMessenger = getArgs().getOxygenMessenger();
        // Copied into a new ArrayList so that removeIf prunes this copy rather than the list
        // returned by the manager.
        List<AuthenticatorInfo> authenticators =
                new ArrayList<>(getAuthenticatorManager().getAuthenticatorInfos());

        // Drop authenticators that hold no key for this app id
        Iterables.removeIf(authenticators, info -> checkNoKeyIds(appId, oxygenMessenger, info));

        PolicyEngine policyEngine = new PolicyEngine(appId, transactions, oxygenMessenger);
        List<MatchedAuthenticators> result;

        // With accepted groups, all matching is handed to PolicyEngine, which receives an
        // immutable snapshot of the authenticators that hold keys.
        if (!policy.getAcceptedGroups().isEmpty()) {
            result = policyEngine.getAvailableAuthenticators(ImmutableList.copyOf(authenticators), policy);
        } else {
            List<AuthenticatorInfo> acceptedAuthenticators;
            // Without accepted groups, every authenticator that holds a key counts unless the
            // disallowed list removes it.
            if (policy.getDisallowedList() != null) {
                acceptedAuthenticators = policyEngine.removeDisallowedAuthenticators(authenticators,
                        policy.getDisallowedList());
            } else {
                acceptedAuthenticators = authenticators;
            }
            result = new ArrayList<>();
            // Without transactions there is nothing to match, so each remaining authenticator is
            // taken as is.
            if (transactions == null) {
                for (AuthenticatorInfo acceptedAuthenticator : acceptedAuthenticators) {
                    result.add(new MatchedAuthenticators().add(acceptedAuthenticator));
                }
                return result;
            }
            for (AuthenticatorInfo acceptedAuthenticator : acceptedAuthenticators) {
                // With transactions, an authenticator is kept only if
                // PolicyEngine.matchTransaction returns non-null for it.
                if (policyEngine.matchTransaction(acceptedAuthenticator) != null) {
                    result.add(new MatchedAuthenticators().add(acceptedAuthenticator));
                }
            }
        }
        return result;
    }

    /**
     * Removal predicate for filterAuthenticators: it returns true when the info is null or the
     * manager lists no key IDs for this app ID and AAID, so such entries never reach the policy
     * engine.
     */
    boolean checkNoKeyIds(String appId, OxygenMessenger oxygenMessenger, AuthenticatorInfo matchAuthenticator) {
        if (matchAuthenticator == null) {
            return true;
        }
        return getAuthenticatorManager().getKeyIds(appId, matchAuthenticator.getAaid(),
                oxygenMessenger).isEmpty();
    }

    @Override
    public String getTag() {
        return CHECK_POLICY_TAG;
    }

    @Override
    public void run() {
        // validateArgs also loads mOperationType and the request list, so it has to run before the
        // switch below.
        if (!validateArgs()) {
            sendErrorCode((short) 6, "OperationArgs is invalid");
            return;
        }

        Policy policy = null;
        ProtocolMessage protocolMessage;
        List<Transaction> transactions = null;

        // Any type other than the three cases is already rejected by validateArgs; the default
        // branch still leaves protocolMessage null, so code 4 would be sent.
        switch (mOperationType) {
            default:
                protocolMessage = null;
                break;
            case "Reg":
                // A null result means no entry in the list has a usable version, and the request
                // falls through to code 4.
                RegistrationRequest regRequest =
                        (RegistrationRequest) chooseMessageAsVersion(mUafRegRequest.getRegistrationRequestList());
                if(regRequest == null) {
                    protocolMessage = null;
                } else {
                    policy = regRequest.getPolicy();
                    protocolMessage = regRequest;
                }
                break;
            case "Auth":
                AuthenticationRequest authRequest =
                        (AuthenticationRequest) chooseMessageAsVersion(mUafAuthRequest.getAuthenticationRequestList());
                if(authRequest == null) {
                    protocolMessage = null;
                } else {
                    policy = authRequest.getPolicy();
                    // Only Auth carries transactions; for Reg they stay null when passed to
                    // filterMatchedAuthenticators.
                    transactions = authRequest.getTransactionList();
                    protocolMessage = authRequest;
                }
                break;
            case "Dereg":
                // Dereg has no policy to check, so once a supported version is found it sends code
                // 0 and skips the facet and authenticator checks below.
                protocolMessage = chooseMessageAsVersion(mUafDeregRequest.getDeregistrationRequestList());
                if(protocolMessage != null) {
                    sendErrorCode((short) 0, "Send result of " + CHECK_POLICY_TAG);
                    return;
                }
                break;
        }

        if (protocolMessage == null) {
            sendErrorCode((short) 4,
                    "There is no supported version in ProtocolMessage");
            return;
        }

        Context context = getArgs().getContext();
        // Read from the chosen message's header and may be null or empty; the facet check receives
        // this raw value before the substitution below.
        String appID = protocolMessage.getOperationHeader().getAppId();
        String origin = getArgs().getOrigin();
        String callerPackageName = getArgs().getCallerPackageName();
        Version upv = protocolMessage.getOperationHeader().getUpv();
        String facetID = getValidatedFacetId(context, appID, origin, callerPackageName, upv);

        if (facetID == null) {
            sendErrorCode((short) 7,
                    "The caller's calculated Facet ID was not found in the trusted list.");
            return;
        }

        // As in Registration, an empty AppID stands for the caller's facet ID from here on.
        if (appID == null || appID.isEmpty()) {
            appID = facetID;
        }

        List<MatchedAuthenticators> matchedAuthenticators;
        // Only Reg and Auth reach this point. Auth goes through filterAuthenticators and its
        // key-ID pruning, and Reg uses the inherited filter.
        if (mOperationType.equals("Auth")) {
            matchedAuthenticators =
                    filterAuthenticators(policy, appID, transactions);
        } else {
            matchedAuthenticators =
                    filterMatchedAuthenticators(policy, appID, transactions);
        }

        // Only whether at least one authenticator matched matters; the list itself is not sent
        // back, and finish() reports the positive outcome.
        if (matchedAuthenticators == null || matchedAuthenticators.isEmpty()) {
            sendErrorCode((short) 5,
                    "There is no available authenticators");
            return;
        }
        finish();
    }

    @Override
    public boolean validateArgs() {
        OperationArgs args = getArgs();
        if (args == null || !args.validate()) {
            CSLog.e(getTag(), "Invalid OperationArgs: " + args);
            return false;
        }
        // Unlike Deregistration, channel bindings are not required here, but the caller package
        // name is, because the facet check in run uses it.
        if (args.getUafMessage() == null || args.getCallerPackageName() == null) {
            CSLog.e(getTag(), "OperationArgs is invalid");
            return false;
        }

        UafMessage uafMessage;
        // Malformed JSON is reported as invalid args, which run turns into code 6, instead of
        // escaping as an exception.
        try {
            uafMessage = UafMessage.fromJson(args.getUafMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(CHECK_POLICY_TAG, "UafMessage.fromJson() is failed");
            return false;
        }
        try {
            mOperationType = uafMessage.getOperationType();
            // The protocol payload is parsed with the list type that matches the operation; any
            // other type makes the args invalid.
            switch (mOperationType) {
                case "Reg":
                    mUafRegRequest = RegistrationRequestList.fromJson(uafMessage.getUafProtocolMessage());
                    break;
                case "Auth":
                    mUafAuthRequest = AuthenticationRequestList.fromJson(uafMessage.getUafProtocolMessage());
                    break;
                case "Dereg":
                    mUafDeregRequest = DeregistrationRequestList.fromJson(uafMessage.getUafProtocolMessage());
                    break;
                default:
                    CSLog.w(CHECK_POLICY_TAG, "Unsupported operation type on " + CHECK_POLICY_TAG
                            + "(" + uafMessage.getOperationType() + ")");
                    return false;
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(CHECK_POLICY_TAG, "uafMessage.getUafProtocolMessage().fromJson(" + uafMessage.getUafProtocolMessage()
                    + ") is failed");
            return false;
        }
        return true;
    }
}
