/*
 * Picks the device operation for an authenticator from its metadata. The transaction bit in the
 * authenticator type takes precedence; otherwise the user verification method chooses fingerprint,
 * face or iris, and any other method yields null.
 */
package com.samsung.android.authfw.asm.authenticator.op.device;

import android.content.Context;

import com.samsung.android.authfw.asm.authenticator.AuthenticatorDeviceOperation;
import com.samsung.android.authfw.asm.authenticator.op.sign.AuthenticatorSignOperations;
import com.samsung.android.authfw.common.AsmLog;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorInfo;

/**
 * A wrapper to create appropriate {@link AuthenticatorDeviceOperation}.
 */
public class AuthenticatorDeviceOperations {
    private static final String TAG = AuthenticatorSignOperations.class.getSimpleName();

    /**
     * Throwing here keeps the class uninstantiable even through reflection, so it is reached only
     * through the static factory.
     */
    private AuthenticatorDeviceOperations() {
        throw new AssertionError();
    }

    /**
     * Returns null for an unsupported verification method, so callers must check the result. Both
     * metadata values are narrowed to short before they are tested.
     */
    public static AuthenticatorDeviceOperation create(TlvAuthenticatorInfo authenticatorInfo, Context context) {
        AuthenticatorDeviceOperation temp = null;

        short authenticatorType = (short) authenticatorInfo.getTlvAuthenticatorMetadata().getAuthenticatorType();
        short userVerificationMethod = (short) authenticatorInfo.getTlvAuthenticatorMetadata().getUserVerification();

        // Authenticator type bit 0x08 selects the operation without device interaction
        boolean isTransaction = (authenticatorType & 8) != 0;

        if (isTransaction) {
            temp = new NoDeviceOperation(context);
        } else {
            // Each case matches one exact value, so a combined method such as 2 | 16 = 18 falls to
            // the default and logs an error. Example: type 0x01 with method 2 gives a fingerprint
            // operation, while type 0x09 gives the no-device operation whatever the method.
            switch (userVerificationMethod) {
                case 2: // fingerprint
                    temp = new FingerprintDeviceOperation(context);
                    break;
                case 16: // face
                    temp = new FaceDeviceOperation(context);
                    break;
                case 64: // iris
                    temp = new IrisDeviceOperation(context);
                    break;
                default:
                    AsmLog.e(TAG, "Not Supported userVerificationMethod = " + userVerificationMethod);
                    break;
            }
        }
        return temp;
    }
}
