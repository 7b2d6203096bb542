/*
 * Sign operation built for ids 3 and 4, whose hash step returns the SHA-256 digest that HashUtil
 * computes over the given bytes.
 */
package com.samsung.android.authfw.asm.authenticator.op.sign;

import com.samsung.android.authfw.asm.authenticator.AuthenticatorSignOperation;
import com.samsung.android.authfw.common.utils.HashUtil;

public final class SignRsaSsaPssWithSha256SignOperation implements AuthenticatorSignOperation
{
    public SignRsaSsaPssWithSha256SignOperation(short authenticatorAlgId)
    {
    }

    @Override
    public byte[] hash(byte[] bsHashedFinalChallengeParam)
    {
        return HashUtil.digest(bsHashedFinalChallengeParam, "SHA-256");
    }
}
