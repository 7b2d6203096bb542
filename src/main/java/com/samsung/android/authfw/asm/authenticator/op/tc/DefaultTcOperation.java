/*
 * Opens a transaction confirmation screen and returns at once; the user's answer arrives later as
 * a message to the caller's Handler. The Handler is registered with AsmManager under its hash
 * code, and that hash code travels in the JSON request so AsmHelperActivity can find the Handler
 * again.
 */
package com.samsung.android.authfw.asm.authenticator.op.tc;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorTcOperation;
import com.samsung.android.authfw.asm.authenticator.ui.AsmHelperActivity;
import com.samsung.android.authfw.asm.authenticator.ui.AsmUi;
import com.samsung.android.authfw.asm.authenticator.ui.TcActivity;
import com.samsung.android.authfw.asm.authenticator.ui.TcActivityIn;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.internal.Message;

final class DefaultTcOperation implements AuthenticatorTcOperation
{
    private Context mContext;

    public DefaultTcOperation(Context context )
    {
        mContext = context;
    }
    
    @Override
    public int transactionConfirmation(Context context, Transaction transaction, Handler handler)
    {
        // Registration must come before the launch, because the result side looks the Handler up
        // by this hash code and drops the result when nothing is registered.
        AsmManager.getInstance().registerAcitivityResultHandler(handler);

        Message activityIn = TcActivityIn.newBuilder(transaction, handler.hashCode()).build();
        
        // A Service cannot get an activity result, so it starts AsmHelperActivity in a new task
        // with OPCODE 1, which relays to TcActivity. Any other context must be an Activity, or the
        // cast throws ClassCastException.
        if ((context instanceof Service)) {
            Intent ti = new Intent(mContext, AsmHelperActivity.class);
            ti.putExtra(AsmUi.EXTRA_ACTIVITY_IN, activityIn.toJson());
            ti.putExtra("OPCODE", (short) 1);
            ti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(ti);
        }
        else {
            Intent ti = new Intent(mContext, TcActivity.class);
            ti.putExtra(AsmUi.EXTRA_ACTIVITY_IN, activityIn.toJson());
            ((Activity)context).startActivityForResult(ti, 1);
        }
        
        // 0 only means the screen was launched; the answer comes later through the Handler.
        return 0;
    }

}
