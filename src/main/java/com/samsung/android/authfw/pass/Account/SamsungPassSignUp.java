/*
 * Performs sign-up as account operation code 1. The request bytes are parsed as a wrapped key, and
 * a secure-world command is built from that key plus a DRK key handle that TzApp supplies. The TLV
 * response is then checked field by field. Every failed check or caught exception reports 255
 * through sendFailure and gives no success. When all checks pass, KeyStorage is cleared, the
 * device key handle is stored Base64Url-encoded, and the provision assertion, rebuilt with the
 * returned certificates, is sent through sendSuccess.
 */
package com.samsung.android.authfw.pass.Account;

import com.samsung.android.auth.client.AuthServiceClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.CommandGenerator;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignUpCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignUpResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvServerProvisionAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrappedKey;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.passservice.PassCallback;

import java.util.List;

public class SamsungPassSignUp extends SamsungPassAccountOperation {

    private static final String TAG = SamsungPassSignUp.class.getSimpleName();


    public SamsungPassSignUp(PassCallback callback) {
        super(callback);
    }

    @Override
    void doOperation(final byte[] requestData) {
        PSLog.i(TAG, "siu");

        // Both stay null unless the try block runs to its end, and the block after the catch tests
        // them. An exception therefore leaves at least serverProvisionAssertion null, and no
        // success is sent after the failure.
        byte[] deviceKeyHandle = null;
        TlvServerProvisionAssertion serverProvisionAssertion = null;
        try {
            // Built before the generator so the anonymous class can capture it as a final local;
            // if parsing throws, the catch below reports failure.
            final TlvWrappedKey tlvWrappedKek = TlvWrappedKey.newBuilder(requestData).build();


            // execSecurelyWithDrk calls getCommand with DRK TLV data and runs the command bytes
            // this returns.
            CommandGenerator generator = new CommandGenerator() {
                @Override
                public byte[] getCommand(AuthServiceClient authServiceClient, byte[] drkTlvData) {

                    TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(drkTlvData).build();
                    byte[] signUpCommand = TlvSaSignUpCommand.newBuilder(tlvWrappedKek, tlvDrkKeyHandle).build().encode();

                    if ((signUpCommand == null) || (signUpCommand.length == 0)) {
                        PSLog.e(TAG, "getting tlvSaSignUpCommand failed");
                        // An empty array, never null, is handed back to signal that no command
                        // could be encoded.
                        signUpCommand = new byte[0];
                    }

                    return signUpCommand;
                }
            };

            byte[] responseData = TzApp.getInstance().execSecurelyWithDrk(generator);
            // An empty result means the secure execution failed, so nothing in the response is
            // parsed.
            if (responseData.length == 0) {
                PSLog.e(TAG, "execSecurelyWithDrk() failed");
                sendFailure(255);
                return;
            }

            TlvSaSignUpResponse response = new TlvSaSignUpResponse(responseData);

            short statusCode = response.getTlvStatusCode().getStatusCode();
            // Any nonzero status from the secure side counts as failure, whatever its value.
            if (statusCode != 0) {
                PSLog.e(TAG, "process failed : " + statusCode);
                sendFailure(255);
                return;
            }

            deviceKeyHandle = response.getTlvDeviceKeyHandle().getDeviceKeyHandle();
            if ((deviceKeyHandle == null) || (deviceKeyHandle.length == 0)) {
                PSLog.e(TAG, "deviceKeyHandle is null");
                sendFailure(255);
                return;
            }
            // The encoded assertion is only checked here for being non-empty; the decoded
            // assertion object is reused below to build the result.
            byte[] serverKeyHandle = response.getTlvProvisionAssertion().encode();
            if ((serverKeyHandle == null) || (serverKeyHandle.length == 0)) {
                PSLog.e(TAG, "serverKeyHandle is null");
                sendFailure(255);
                return;
            }

            List<TlvCertificate> tlvCertificates = response.getTlvCertificates();
            if( tlvCertificates == null || tlvCertificates.size() == 0 ) {
                PSLog.e(TAG, "tlvCertificates is null");
                sendFailure(255);
                return;
            }

            // The response's assertion is rebuilt with the certificate list attached, so the
            // single encoded value sent to the caller carries both.
            serverProvisionAssertion = TlvServerProvisionAssertion.newBuilder(response.getTlvProvisionAssertion())
                    .setTlvCertificates(tlvCertificates).build();

        } catch (Exception e) {
            PSLog.e(TAG, "siu failed: " + e.getMessage());
            sendFailure(255);
        }

        if ((deviceKeyHandle != null) && (serverProvisionAssertion != null)) {
            String deviceKeyHandleStr = Encoding.Base64Url.encode(deviceKeyHandle);
            // Stored key state is cleared before the new device handle is written.
            KeyStorage.removeKeyStorage();
            KeyStorage.setDeviceKeyHandle(deviceKeyHandleStr);

            sendSuccess(serverProvisionAssertion.encode());
        }

    }

	@Override
	String getTag() {
		return TAG;
	}
	@Override
	int getOperationCode(){
		// Reports this operation to the base class as code 1.
		return 1;
	}

}
