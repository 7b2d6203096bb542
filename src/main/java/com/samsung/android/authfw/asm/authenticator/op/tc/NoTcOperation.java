/*
 * Transaction confirmation used when the metadata shows no confirmation display: it shows nothing
 * and returns status 4 straight away.
 */
package com.samsung.android.authfw.asm.authenticator.op.tc;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.authenticator.AuthenticatorTcOperation;
import com.sec.android.fido.uaf.message.common.Transaction;

final class NoTcOperation implements AuthenticatorTcOperation
{

    public NoTcOperation(Context context )
    {
    }
    
    @Override
    public int transactionConfirmation(Context context, Transaction transaction, Handler handler)
    {
        return 4;
    }

}
