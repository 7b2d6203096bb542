/*
 * Handles the server's verdict on a finished UAF operation. validateArgs parses the forwarded UAF
 * message, records its operation type and, for a registration, keeps the parsed registration
 * response list. run then checks the server response code and, only when a registration was
 * refused, asks the ASM to deregister every key named in those registration assertions. It ends
 * with an empty protocol response via finish, or with an error code if validation or a
 * deregistration fails.
 */
package com.samsung.android.authfw.client.operation;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.OxygenMessenger;
import com.samsung.android.authfw.client.asm.operation.AsmOperations;
import com.sec.android.fido.uaf.message.asm.AsmResponse;
import com.sec.android.fido.uaf.message.asm.DeregisterIn;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponseList;
import com.sec.android.fido.uaf.message.protocol.AuthenticatorRegistrationAssertion;
import com.sec.android.fido.uaf.message.protocol.RegistrationResponse;
import com.sec.android.fido.uaf.message.protocol.RegistrationResponseList;
import com.sec.android.fido.uaf.message.protocol.UafMessage;
import com.sec.android.fido.uaf.message.tag.uafv1tlv.RegAssertion;
import com.sec.android.fido.uaf.message.transport.UafStatusCode;

import com.google.common.io.BaseEncoding;

import java.util.Arrays;

class ResultNotification extends UafClientOperation {
    private static final String TAG = "ResultNotification";
    /**
     * Set by validateArgs from the parsed UafMessage; run reads it, so validateArgs must run
     * first.
     */
    private String mOperationType;
    /**
     * Filled only when the operation type is "Reg"; run reads it only under that same condition.
     */
    private RegistrationResponseList mUafRegResponse;

    public ResultNotification(OperationArgs args) {
        super(args);
    }

    /**
     * OK and ACCEPTED count as success; any other code is treated as a refusal. validateArgs has
     * already limited the code to the known UafStatusCode set.
     */
    private boolean isSuccess() {
        int responseCode = getArgs().getResponseCode();
        if (responseCode == UafStatusCode.OK || responseCode == UafStatusCode.ACCEPTED) {
            CSLog.v(TAG, "Peration successful: " + getArgs().getResponseCode());
            return true;
        }
        CSLog.w(TAG, "FIDO Server refused to register because of " + this.getArgs().getResponseCode());
        return false;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        CSLog.v(TAG, "Run ResultNotification()");
        // Validation also fills mOperationType and mUafRegResponse, which the branch below depends
        // on.
        if (!validateArgs()) {
            sendErrorCode((short) 6, "OperationArgs is invalid");
            return;
        }
        // Authentication results and accepted registrations need no local work and go straight to
        // finish.
        if (!isSuccess() && this.mOperationType.equals("Reg")) {
            OxygenMessenger messenger = getArgs().getOxygenMessenger();
            for (RegistrationResponse regResponse : this.mUafRegResponse.getRegistrationResponseList()) {
                String appId = regResponse.getOperationHeader().getAppId();
                for (AuthenticatorRegistrationAssertion assertion : regResponse.getAuthRegAssertionList()) {
                    // Each assertion is base64url text; the decoded bytes are what RegAssertion
                    // parses to reach the key registration data.
                    byte[] assertionBytes = BaseEncoding.base64Url().decode(assertion.getAssertion());
                    RegAssertion parsedAssertion;
                    try {
                        parsedAssertion = new RegAssertion(assertionBytes);
                    } catch (IllegalStateException e) {
                        CSLog.w(TAG, "new RegAssertion(" + Arrays.toString(assertionBytes) + ") is failed");
                        continue;
                    }
                    // The request goes to the authenticator named by the KRD's AAID and identifies
                    // the key by appId plus the KRD's encoded key ID.
                    AsmResponse asmResponse = executeAsmOperation(AsmOperations.newDeregister(DeregisterIn.newBuilder(appId, parsedAssertion.getKrd().getEncodedKeyId()).build(), messenger), parsedAssertion.getKrd().getAaid());
                    // executeAsmOperation gives null for a missing response or any non-zero ASM
                    // status. The first such failure sends error 6 and returns, so later keys are
                    // not processed and finish is not called.
                    if (asmResponse == null) {
                        sendErrorCode((short) 6, "AsmResponse which received from Asm has ERROR");
                        return;
                    }
                }
            }
        }
        // finish sends a null protocol response to signal completion.
        finish();
    }

    @Override
    public boolean validateArgs() {
        OperationArgs args = getArgs();
        if (args == null || !args.validate()) {
            CSLog.e(getTag(), "Invalid OperationArgs: " + args);
            return false;
        } else if (args.getUafMessage() == null) {
            CSLog.e(getTag(), "OperationArgs is invalid");
            return false;
        } else if (!UafStatusCode.contains(getArgs().getResponseCode())) {
            CSLog.e(getTag(), "ResponseCode is UNSUPPORTED");
            return false;
        } else {
            UafMessage uafMessage = UafMessage.fromJson(args.getUafMessage());
            this.mOperationType = uafMessage.getOperationType();
            try {
                // 0 = "Reg", 1 = "Auth", anything else is unsupported
                char c = 65535;
                int hashCode = this.mOperationType.hashCode();
                // The hash comparison only narrows the candidates; equals makes the final
                // decision, so only the exact strings "Reg" and "Auth" select a branch.
                if (hashCode != 82036) {
                    if (hashCode == 2052552 && this.mOperationType.equals("Auth")) {
                        c = 1;
                    }
                } else if (this.mOperationType.equals("Reg")) {
                    c = 0;
                }
                if (c == 0) {
                    this.mUafRegResponse = RegistrationResponseList.fromJson(uafMessage.getUafProtocolMessage());
                } else if (c != 1) {
                    CSLog.e(TAG, "Unsupported responseType on notifyOperationResult operation: " + uafMessage.getOperationType());
                    return false;
                } else {
                    // The parsed list is discarded. Parsing only confirms that the protocol
                    // message is well formed; a parse failure lands in the catch below.
                    AuthenticationResponseList.fromJson(uafMessage.getUafProtocolMessage());
                }
                return true;
            } catch (IllegalArgumentException | IllegalStateException e) {
                CSLog.e(TAG, "UafProtocolMessage.fromJson(" + uafMessage.getUafProtocolMessage() + ") is failed");
                return false;
            }
        }
    }
}
