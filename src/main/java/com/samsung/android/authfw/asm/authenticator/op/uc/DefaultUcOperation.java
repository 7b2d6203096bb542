/*
 * Opens the user confirmation screen with the given list and returns at once; the outcome later
 * reaches the caller's Handler as a message. The Handler is registered with AsmManager under its
 * hash code, and the JSON request carries that code so the reply can be matched back.
 */
package com.samsung.android.authfw.asm.authenticator.op.uc;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorUcOperation;
import com.samsung.android.authfw.asm.authenticator.ui.AsmHelperActivity;
import com.samsung.android.authfw.asm.authenticator.ui.AsmUi;
import com.samsung.android.authfw.asm.authenticator.ui.UcActivity;
import com.samsung.android.authfw.asm.authenticator.ui.UcActivityIn;
import com.sec.android.fido.uaf.message.internal.Message;

import java.util.List;

final class DefaultUcOperation implements AuthenticatorUcOperation
{
	private static final String TAG = DefaultUcOperation.class.getSimpleName();

	private Context mContext;

	public DefaultUcOperation(Context context)
	{
		mContext = context;
	}

	@Override
	public int userConfirmation(Context context, List<String> ucDisplayPngCharacteristicsList, Handler handler)
	{
		AsmLog.v(TAG, "userConfirmation");

		// This must happen before the launch: AsmHelperActivity finds the Handler by this hash
		// code and drops the result when it is missing.
		AsmManager.getInstance().registerAcitivityResultHandler(handler);

		Message activityIn = UcActivityIn.newBuilder(ucDisplayPngCharacteristicsList, handler.hashCode()).build();

		// From a Service there is no activity to receive a result, so AsmHelperActivity is started
		// in a new task with OPCODE 2 and relays to UcActivity.
		if ((context instanceof Service)) {
			AsmLog.v(TAG, "using AsmUafService for userConfirmation");
			Intent ti = new Intent(mContext, AsmHelperActivity.class);
			ti.putExtra(AsmUi.EXTRA_ACTIVITY_IN, activityIn.toJson());
			ti.putExtra("OPCODE", (short) 2);
			ti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(ti);
		} else {

			// Here the context must be an Activity, or the cast throws ClassCastException. The
			// request code 2 is what routes the reply to the user confirmation handling.
			Intent ti = new Intent(mContext, UcActivity.class);
			ti.putExtra(AsmUi.EXTRA_ACTIVITY_IN, activityIn.toJson());
			((Activity) context).startActivityForResult(ti, 2);
		}

		// 0 only reports that the screen was started; the choice arrives later through the
		// Handler.
		return 0;
	}
}
