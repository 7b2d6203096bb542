/*
 * Builds the four operation objects used by DefaultAuthenticatorInfoImpl for one reported
 * authenticator, from its TLV description and an Android context. Each create method hands the
 * stored TLV info, and the context where needed, to a separate static factory. All four operations
 * therefore derive from the same authenticator record. The device operation additionally receives
 * the verification method and a capability flag taken from the authenticator type.
 */
package com.samsung.android.authfw.asm.authenticator.basic;

import android.content.Context;

import com.samsung.android.authfw.asm.authenticator.AuthenticatorInfoOperationFactory;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorSignOperation;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorTcOperation;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorUcOperation;
import com.samsung.android.authfw.asm.authenticator.op.sign.AuthenticatorSignOperations;
import com.samsung.android.authfw.asm.authenticator.op.tc.AuthenticatorTcOperations;
import com.samsung.android.authfw.asm.authenticator.op.uc.AuthenticatorUcOperations;
import com.samsung.android.authfw.common.authenticator.operation.AuthenticatorDeviceOperation;
import com.samsung.android.authfw.common.authenticator.operation.AuthenticatorDeviceOperations;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorInfo;

public class DefaultAuthenticatorInfoOperationFactory implements AuthenticatorInfoOperationFactory
{
    // The member variables
    private Context                mContext;
    /**
     * The TLV record this factory was built for; every create method reads from it, so it must not
     * be null when they run.
     */
    TlvAuthenticatorInfo           mTlvAuthenticatorInfo;

    /**
     * The constructor
     * @param context a context
     * @param tlvAuthenticatorInfo a TlvAuthenticatorInfo instance
     */
    public DefaultAuthenticatorInfoOperationFactory(Context context,
                                                    TlvAuthenticatorInfo tlvAuthenticatorInfo)
    {
        mContext = context;
        mTlvAuthenticatorInfo = tlvAuthenticatorInfo;
    }

    @Override
    public AuthenticatorDeviceOperation createAuthenticatorDeviceOperation()
    {
        // The verification value is narrowed to short for the device factory. Bit 8 of the type
        // sets the multi-device flag: type 0x09 gives true, and type 0x01 gives false.
        short authenticatorType     = mTlvAuthenticatorInfo.getTlvAuthenticatorMetadata().getAuthenticatorType();
        short userVerifier          = (short) mTlvAuthenticatorInfo.getTlvAuthenticatorMetadata().getUserVerification();
        boolean multiDeviceCapability = (short) (authenticatorType & 8) != 0;

        return AuthenticatorDeviceOperations.create(mContext, userVerifier, multiDeviceCapability);
    }

    @Override
    public AuthenticatorSignOperation createAuthenticatorSignOperation()
    {
        // The sign operation is chosen from the full TLV record alone, without the context.
        return AuthenticatorSignOperations.create(mTlvAuthenticatorInfo);
    }

    @Override
    public AuthenticatorTcOperation createAuthenticatorTcOperation()
    {
        return AuthenticatorTcOperations.create(mTlvAuthenticatorInfo, mContext);
    }

    @Override
    public AuthenticatorUcOperation createAuthenticatorUcOperation()
    {
        return AuthenticatorUcOperations.create(mTlvAuthenticatorInfo, mContext);
    }
}
