/*
 * Signs in as the last step of the shared account chain: it passes the SA DSK and the wrapped KEK
 * to a secure command and, on success, replaces the key storage with the returned device key
 * handle, Base64Url-encoded. The result carries no data secret key; secure status 2 is reported as
 * 160 and other failures as 255.
 */
package com.samsung.android.authfw.pass.Account;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvProvisionAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignInCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignInResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrappedKey;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.passservice.PassCallback;

public class SamsungPassSignIn extends SamsungPassAccountOperation {

    private static final String TAG = SamsungPassSignIn.class.getSimpleName();

    /**
     * Kept as given; a null value is rejected only when doOperation runs.
     */
    private final byte[] mSaDSK;

    public SamsungPassSignIn(byte[] saDSK, PassCallback passListener) {
        super(passListener);
        mSaDSK = saDSK;
    }

    @Override
    int getOperationCode() {
        // Operation code 2 labels this operation's JSON result.
        return 2;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    void doOperation(byte[] wrappedKek) {
        PSLog.i(getTag(), "sii");
        if (mSaDSK == null) {
            PSLog.e(getTag(), "SaDSK is null");
            sendFailure(255);
            return;
        }

        // Set only once the response holds a non-empty handle, so the storage update below runs
        // only on full success.
        byte[] deviceKeyHandle = null;
        try {
            // The SA DSK goes in as a provision assertion built from its raw bytes, followed by
            // the wrapped KEK.
            TlvProvisionAssertion tlvSaDSK = new TlvProvisionAssertion(mSaDSK);
            TlvWrappedKey tlvWrappedKey = TlvWrappedKey.newBuilder(wrappedKek).build();
            TlvSaSignInCommand tlvSaSignInCommand = TlvSaSignInCommand.newBuilder(
                    tlvSaDSK, tlvWrappedKey).build();
            byte[] tlvSaSignInCommandByte = tlvSaSignInCommand.encode();

            if (tlvSaSignInCommandByte == null || tlvSaSignInCommandByte.length == 0) {
                PSLog.e(getTag(), "getting tlvSaSignInCommand failed");
                sendFailure(255);
                return;
            }

            byte[] tlvSaSignInResponseByte = TzApp.getInstance().execSecurely(tlvSaSignInCommandByte);
            if (tlvSaSignInResponseByte.length == 0) {
                PSLog.e(getTag(), "failed to securely tz-execute");
                sendFailure(255);
                return;
            }
            TlvSaSignInResponse tlvSaSignInResponse =
                    new TlvSaSignInResponse(tlvSaSignInResponseByte);
            short statusCode = tlvSaSignInResponse.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                PSLog.e(getTag(), "process failed : " + statusCode);

                // Status 2 maps to 160 and every other nonzero status to 255.
                if (statusCode == 2) {
                    sendFailure(160);
                } else {
                    sendFailure(255);
                }
                return;
            }

            deviceKeyHandle = tlvSaSignInResponse.getTlvDeviceKeyHandle().getDeviceKeyHandle();
            if (deviceKeyHandle == null || deviceKeyHandle.length == 0) {
                PSLog.e(getTag(), "deviceKeyHandle is null");
                sendFailure(255);
                return;
            }
        } catch (Exception e) {
            PSLog.e(getTag(), "sii failed: " + e.getMessage());
            sendFailure(255);
        }

        if (deviceKeyHandle != null) {
            String deviceKeyHandleStr = Encoding.Base64Url.encode(deviceKeyHandle);

            // The storage is cleared before the new handle is written, in the same order as in the
            // PIN confirmation.
            KeyStorage.removeKeyStorage();
            KeyStorage.setDeviceKeyHandle(deviceKeyHandleStr);

            // Success passes null, so sendResult adds no data secret key to the result.
            sendSuccess(null);
        }
    }
}
