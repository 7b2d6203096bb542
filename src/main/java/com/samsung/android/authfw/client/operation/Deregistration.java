/*
 * Carries out a UAF deregistration request. After checking the args and picking a supported
 * protocol version, it resolves the app ID and checks the caller's facet. Then, for each listed
 * authenticator, it purges the stored key ID and asks that authenticator's ASM to deregister it.
 * validateArgs must run first because it fills mUafDeregRequest, which run reads. The outcome is
 * finish() only when every ASM call returned a response; otherwise a single error code covers the
 * whole batch.
 */
package com.samsung.android.authfw.client.operation;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.asm.operation.AsmOperations;
import com.sec.android.fido.uaf.message.asm.DeregisterIn;
import com.sec.android.fido.uaf.message.protocol.ChannelBinding;
import com.sec.android.fido.uaf.message.protocol.DeregisterAuthenticator;
import com.sec.android.fido.uaf.message.protocol.DeregistrationRequest;
import com.sec.android.fido.uaf.message.protocol.DeregistrationRequestList;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import java.util.List;

class Deregistration extends UafClientOperation {
    private static final String DEREGISTRATION_TAG = "Deregistration";
    /**
     * Filled by validateArgs and null until validateArgs succeeds.
     */
    private DeregistrationRequestList mUafDeregRequest;

    public Deregistration(OperationArgs args) {
        super(args);
    }

    @Override
    public String getTag() {
        return DEREGISTRATION_TAG;
    }

    @Override
    public void run() {
        CSLog.v(DEREGISTRATION_TAG, "Run " + DEREGISTRATION_TAG + "(" + getArgs() + ")");
        if (!validateArgs()) {
            sendErrorCode((short) 6, "OperationArgs is invalid");
            return;
        }

        DeregistrationRequest deregRequest =
                (DeregistrationRequest) chooseMessageAsVersion(mUafDeregRequest.getDeregistrationRequestList());
        if (deregRequest == null) {
            sendErrorCode((short) 4,
                    "There is no supported version in DeregistrationRequestList");
            return;
        }
        String appId = deregRequest.getOperationHeader().getAppId();
        // A missing app ID is replaced by the caller's own facet ID (null there gives code 6);
        // only an app ID supplied in the header goes through getValidatedFacetId, where failure
        // gives code 7.
        if (appId == null || appId.isEmpty()) {
            appId = getFacetId(getArgs().getContext(), getArgs().getOrigin(),
                    getArgs().getCallerPackageName());
            if (appId == null) {
                sendErrorCode((short) 6, "appId is invalid");
                return;
            }
        } else if (getValidatedFacetId(getArgs().getContext(), appId, getArgs().getOrigin(),
                getArgs().getCallerPackageName(), deregRequest.getOperationHeader().getUpv()) == null) {
            sendErrorCode((short) 7,
                    "The caller's calculated Facet ID was not found in the trusted list.");
            return;
        }

        // Becomes false when any ASM call in the loop returns null; the loop keeps going, so every
        // entry is still attempted.
        boolean firstResultOk = true;
        List<DeregisterAuthenticator> deregAuthenticatorList = deregRequest.getDeregAuthenticatorList();
        for (DeregisterAuthenticator deregAuthenticator : deregAuthenticatorList) {
            final String aaid = deregAuthenticator.getAaid();
            final String keyID = deregAuthenticator.getKeyID();
            // The key ID is purged from the local manager before the ASM call, so it is gone even
            // if that call fails. Example: with two entries where the second ASM call returns
            // null, both key IDs are purged and code 6 is sent.
            getAuthenticatorManager().purgeKeyId(appId, aaid, keyID);

            DeregisterIn deregisterIn = DeregisterIn.newBuilder(appId, keyID).build();
            // A null result from executeAsmOperation for this AAID counts as a failed
            // deregistration.
            if (executeAsmOperation(AsmOperations.newDeregister(deregisterIn,
                    getArgs().getOxygenMessenger()), aaid) == null) {
                firstResultOk = false;
            }
        }

        if (firstResultOk) {
            finish();
        } else {
            sendErrorCode((short) 6,
                    "AsmResponse which received from Asm has ERROR");
        }
    }

    @Override
    public boolean validateArgs() {
        OperationArgs args = getArgs();
        if (args == null || !args.validate()) {
            CSLog.e(getTag(), "Invalid OperationArgs: " + args);
            return false;
        }
        // Channel bindings are required and must parse below, although the parsed value is
        // discarded; the parse serves only as a format check.
        if (args.getUafMessage() == null || args.getChannelBindings() == null) {
            CSLog.e(getTag(), "OperationArgs is invalid");
            return false;
        }

        UafMessage uafMessage = UafMessage.fromJson(args.getUafMessage());
        // Only the Dereg type passes; any other operation type fails validation.
        if (!uafMessage.getOperationType().equals("Dereg")) {
            CSLog.w(DEREGISTRATION_TAG, "args.getOperationType() is NOT 'DEREG'");
            return false;
        }

        try {
            mUafDeregRequest = DeregistrationRequestList
                    .fromJson(uafMessage.getUafProtocolMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(DEREGISTRATION_TAG, "DeregistrationRequestList.fromJson("
                    + uafMessage.getUafProtocolMessage() + ") is failed");
            return false;
        }

        try {
            ChannelBinding.fromJson(args.getChannelBindings());
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(DEREGISTRATION_TAG, "ChannelBinding.fromJson(" + args.getChannelBindings()
                    + ") is failed");
            return false;
        }
        return true;
    }
}
