/*
 * Relays confirmation screens for callers that are Services. onCreate reads OPCODE from its intent
 * and starts TcActivity for 1 or UcActivity for 2 for a result, passing the JSON request through
 * unchanged. When the screen returns, onActivityResult routes by request code, parses the JSON
 * reply, and finds the caller's Handler in AsmManager by the reply's hash code. It then
 * unregisters that Handler and sends it the status, and the helper finishes itself once a result
 * arrives.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;

public class AsmHelperActivity extends AuthFwPortraitBaseActivity
{
	private static final String TAG = AsmHelperActivity.class.getSimpleName();

	/**
	 * finish() is called first so the helper closes even for an unknown request code or a dropped
	 * result. The processing below still runs, because finish only schedules the close.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		AsmLog.v(TAG, "onActivityResult");

		finish();

		switch (requestCode) {
		case 1:
			processTcResult(requestCode, resultCode, data);
			break;
		case 2:
			processUcResult(requestCode, resultCode, data);
			break;
		default:
			AsmLog.e(TAG, "Not supported requestCode" + requestCode);
			break;
		}

	}

	private void processTcResult(int requestCode, int resultCode, Intent data)
	{
		AsmLog.v(TAG, "processTcResult start");

		// A cancelled result carries no reply to read, so this returns before touching data; the
		// Handler stays registered and gets no message.
		if (requestCode != 1 || resultCode == Activity.RESULT_CANCELED) {
			AsmLog.e(TAG, "Do not matched opcode or canceled");
			return;
		}

		// fromJson also runs validate on the reply, which checks that the status code and hash
		// code are both present.
		String msgString = data.getStringExtra(AsmUi.EXTRA_ACTIVITY_OUT);
		TcActivityOut tcOut = TcActivityOut.fromJson(msgString);

		int hashCode = tcOut.getHandlerHashcode();
		short confirmationResult = tcOut.getStatusCode();

		// A null Handler means none was registered under this hash code, so the result is dropped.
		Handler handler = AsmManager.getInstance().getAcitivityResultHandler(hashCode);
		if (handler == null) {
			AsmLog.v(TAG, "processTcResult canceled - handler null");
			AsmLog.e(TAG, "Handler is null");
			return;
		}

		// The entry is removed before sending, so the registry does not keep the Handler after its
		// one reply.
		AsmManager.getInstance().unregisterAcitivityResultHandler(hashCode);

		AsmLog.v(TAG, "handler - sendmessage");
		// The status becomes the message's what field, for example 96 from the confirm button or
		// 98 from cancel or back in TcActivity.
		handler.sendEmptyMessage(confirmationResult);

		finish();
	}

	private void processUcResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != 2 || resultCode == Activity.RESULT_CANCELED) {
			AsmLog.e(TAG, "Do not matched opcode or canceled");
			return;
		}

		String msgString = data.getStringExtra(AsmUi.EXTRA_ACTIVITY_OUT);
		UcActivityOut ucOut = UcActivityOut.fromJson(msgString);

		int hashCode = ucOut.getHandlerHashcode();
		short confirmationResult = ucOut.getStatusCode();
		// Unlike the transaction path, this reply also carries a result name, sent as the
		// message's obj with the status in what.
		String selectedKeyID = ucOut.getResultName();

		Handler handler = AsmManager.getInstance().getAcitivityResultHandler(hashCode);
		if (handler == null) {
			AsmLog.e(TAG, "Handler is null");
			return;
		}

		AsmManager.getInstance().unregisterAcitivityResultHandler(hashCode);

		Message msg = handler.obtainMessage();
		msg.what = confirmationResult;
		msg.obj = selectedKeyID;

		handler.sendMessage(msg);

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AsmLog.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing OPCODE defaults to 0, which matches neither branch, so no screen starts and
		// only an error is logged.
		short opcode = intent.getShortExtra("OPCODE", (short) 0);

		AsmLog.v(TAG, "opcode is " + opcode);

		Intent ti = new Intent();

		if (opcode == 1) {
			ti.setClass(this, TcActivity.class);
			ti.putExtra(AsmUi.EXTRA_ACTIVITY_IN, intent.getStringExtra(AsmUi.EXTRA_ACTIVITY_IN));
			// The opcode doubles as the request code, so onActivityResult later sees 1 and calls
			// processTcResult.
			startActivityForResult(ti, opcode);
		} else if (opcode == 2) {
			ti.setClass(this, UcActivity.class);
			ti.putExtra(AsmUi.EXTRA_ACTIVITY_IN, intent.getStringExtra(AsmUi.EXTRA_ACTIVITY_IN));
			startActivityForResult(ti, opcode);
		} else {
			AsmLog.e(TAG, "OP Code is null");
		}
	}

	@Override
	public void onDestroy() {
		AsmLog.v(TAG, "onDestroy");
		super.onDestroy();
	}



}
