/*
 * Sign operation for Secp256k1 ECDSA with SHA-256. Its hash step passes the given bytes to
 * HashUtil with "SHA-256" and returns that digest.
 */
package com.samsung.android.authfw.asm.authenticator.op.sign;

import com.samsung.android.authfw.asm.authenticator.AuthenticatorSignOperation;
import com.samsung.android.authfw.common.utils.HashUtil;

public final class SignSecp256k1EcdsaWithSha256SignOperation implements AuthenticatorSignOperation
{
    public SignSecp256k1EcdsaWithSha256SignOperation(short authenticatorAlgId)
    {
    }

    @Override
    public byte[] hash(byte[] bsHashedFinalChallengeParam)
    {
        return HashUtil.digest(bsHashedFinalChallengeParam, "SHA-256");
    }
}
