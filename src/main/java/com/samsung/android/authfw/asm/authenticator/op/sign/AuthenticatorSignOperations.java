/*
 * Maps the authentication algorithm id in an authenticator's metadata to a sign operation, whose
 * hash method prepares the bytes to be signed. Each call builds a new operation, and an unknown id
 * yields null.
 */
package com.samsung.android.authfw.asm.authenticator.op.sign;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorSignOperation;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorInfo;

public class AuthenticatorSignOperations
{
    private static final String TAG = AuthenticatorSignOperations.class.getSimpleName();

    private AuthenticatorSignOperations()
    {
        throw new AssertionError();
    }

    public static AuthenticatorSignOperation create(TlvAuthenticatorInfo tlvAuthenticatorInfo)
    {
        // The id is a short. Ids 1, 2, 5 and 6 give the Secp256r1 ECDSA operation, and ids 3 and 4
        // give the RSASSA-PSS operation. Odd ids pass 1 to the constructor and even ids pass 2.
        short authenticatorAlgId = tlvAuthenticatorInfo.getTlvAuthenticatorMetadata().getAuthenticationAlg();

        switch(authenticatorAlgId) {
        case 1:
            return new SignSecp256r1EcdsaWithSha256SignOperation((short) 1);

        case 2:
            return new SignSecp256r1EcdsaWithSha256SignOperation((short) 2);

        case 3:
            return new SignRsaSsaPssWithSha256SignOperation((short) 1);

        case 4:
            return new SignRsaSsaPssWithSha256SignOperation((short) 2);

        case 5:
            return new SignSecp256r1EcdsaWithSha256SignOperation((short) 1);

        case 6:
            return new SignSecp256r1EcdsaWithSha256SignOperation((short) 2);

        // Any other id, such as 0 or 7, is logged and falls through to the null return.
        default:
            AsmLog.e(TAG, "Not supported authenticationAlogrithm = " + authenticatorAlgId);
            break;
        }

        return null;
    }
}
