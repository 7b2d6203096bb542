/*
 * Picks the transaction confirmation strategy from an authenticator's metadata: either one that
 * opens a confirmation screen, or one that answers at once without any UI.
 */
package com.samsung.android.authfw.asm.authenticator.op.tc;

import android.content.Context;

import com.samsung.android.authfw.asm.authenticator.AuthenticatorTcOperation;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorInfo;

public class AuthenticatorTcOperations
{
    private static final String TAG = AuthenticatorTcOperations.class.getSimpleName();

    private AuthenticatorTcOperations()
    {
        throw new AssertionError();
    }

    public static AuthenticatorTcOperation create(TlvAuthenticatorInfo tlvAuthenticatorInfo, Context context)
    {   
        // No transaction confirmation display supported by the authenticator
        if ((tlvAuthenticatorInfo
                .getTlvAuthenticatorMetadata().getTransactionConfirmationDisplay()
                & 3) == 0) {
            // Masking with 3 keeps only the two low bits. A value such as 4 masks to 0 and lands
            // here, while 1, 2 or 6 go to the default operation.
            return new NoTcOperation(context);
        }
        else {
            return new DefaultTcOperation(context);
        }
    }
}
