/*
 * Confirms a PIN as the last step of the shared account chain: with the wrapped KEK it builds a
 * secure command from the PIN code, the PIN DSK and the KEK, then checks the response. On success
 * it clears the key storage, stores the returned device key handle Base64Url-encoded, and reports
 * the encoded provision assertion as the result's data secret key. Secure status 2 is reported as
 * 160 and every other failure as 255.
 */
package com.samsung.android.authfw.pass.Account;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvPassCode;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvProvisionAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignInConfirmPinCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignInConfirmPinResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrappedKey;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.passservice.PassCallback;

public class SamsungPassConfirmPin extends SamsungPassAccountOperation {
    private static final String TAG = SamsungPassConfirmPin.class.getSimpleName();

    /**
     * Both values are kept as given; they are checked for null only when the final step runs, not
     * in the constructor.
     */
    private final byte[] mPinDSK;
    private final byte[] mPinCode;

    public SamsungPassConfirmPin(byte[] pinDSK, byte[] pinCode, PassCallback passListener) {
        super(passListener);
        this.mPinDSK = pinDSK;
        this.mPinCode = pinCode;
    }

    @Override
    int getOperationCode() {
        // Operation code 3 labels this operation's JSON result.
        return 3;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    void doOperation(byte[] wrappedKek) {
        try {
            doConfirmPinOperation(wrappedKek);
        } catch (Exception e) {
            PSLog.e(getTag(), "confirmPinOperation failed : " + e.getMessage());
            sendFailure(255);
        }
    }

    private void doConfirmPinOperation(byte[] wrappedKek) {
        PSLog.i(getTag(), "sii-cp");
        if (mPinDSK == null) {
            PSLog.e(getTag(), "PinDSK is null");
            sendFailure(255);
            return;
        }

        if (mPinCode == null) {
            PSLog.e(getTag(), "Pin is null");
            sendFailure(255);
            return;
        }

        TlvPassCode tlvPassCode = TlvPassCode.newBuilder(mPinCode).build();
        // The PIN DSK is wrapped as a provision assertion directly from its bytes, not through a
        // builder.
        TlvProvisionAssertion tlvPinDSK = new TlvProvisionAssertion(mPinDSK);
        TlvWrappedKey tlvWrappedKey = TlvWrappedKey.newBuilder(wrappedKek).build();
        // The command holds the pass code, the PIN DSK, then the wrapped KEK, in that order.
        TlvSaSignInConfirmPinCommand tlvSaSignInConfirmPinCommand = TlvSaSignInConfirmPinCommand.newBuilder(
                tlvPassCode, tlvPinDSK, tlvWrappedKey).build();
        byte[] tlvSaSignInConfirmPinCommandByte = tlvSaSignInConfirmPinCommand.encode();

        if (tlvSaSignInConfirmPinCommandByte == null || tlvSaSignInConfirmPinCommandByte.length == 0) {
            PSLog.e(getTag(), "getting tlvSaSignInConfirmPinCommand failed");
            sendFailure(255);
            return;
        }

        byte[] tlvSaSignInConfirmPinResponseByte = TzApp.getInstance().execSecurely(tlvSaSignInConfirmPinCommandByte);
        if (tlvSaSignInConfirmPinResponseByte.length == 0) {
            PSLog.e(getTag(), "failed to securely tz-execute");
            sendFailure(255);
            return;
        }
        TlvSaSignInConfirmPinResponse tlvSaSignInConfirmPinResponse =
                new TlvSaSignInConfirmPinResponse(tlvSaSignInConfirmPinResponseByte);
        short statusCode = tlvSaSignInConfirmPinResponse.getTlvStatusCode().getStatusCode();
        if (statusCode != 0) {
            PSLog.e(getTag(), "process failed : " + statusCode);

            // Status 2 is the only case reported differently, as 160; for example, status 5 gives
            // 255.
            if (statusCode == 2) {
                sendFailure(160);
            } else {
                sendFailure(255);
            }
            return;
        }

        TlvProvisionAssertion tlvAssertionStatus = tlvSaSignInConfirmPinResponse.getTlvProvisionAssertion();
        // The assertion is encoded back to bytes, and these bytes, not the handle, become the
        // result's data secret key.
        byte[] tlvAssertionStatusByte = tlvAssertionStatus.encode();
        if (tlvAssertionStatusByte == null || tlvAssertionStatusByte.length == 0) {
            PSLog.e(getTag(), "provisionAssertion is null");
            sendFailure(255);
            return;
        }

        byte[] deviceKeyHandle = tlvSaSignInConfirmPinResponse.getTlvDeviceKeyHandle().getDeviceKeyHandle();
        if (deviceKeyHandle == null || deviceKeyHandle.length == 0) {
            PSLog.e(getTag(), "deviceKeyHandle is null");
            sendFailure(255);
            return;
        }
        String deviceKeyHandleStr = Encoding.Base64Url.encode(deviceKeyHandle);

        // Order matters here: the storage is cleared first, and then the new device key handle is
        // written.
        KeyStorage.removeKeyStorage();
        KeyStorage.setDeviceKeyHandle(deviceKeyHandleStr);

        // Posts the success result, which sends the JSON and then quits the thread.
        sendSuccess(tlvAssertionStatusByte);

        PSLog.i(getTag(), "sii-cp completed");
    }
}
