package com.samsung.android.authfw.asm.authenticator.op.device;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.authenticator.AuthenticatorDeviceOperation;

/**
 * Reports every capability as absent. Each operation returns 4, the code IrisDeviceOperation
 * returns when the feature is disabled.
 */
final class NoDeviceOperation implements AuthenticatorDeviceOperation {
	public NoDeviceOperation(Context context) {
		
	}

	@Override
	public boolean isFeatureEnabled(Context context) {
		return false;
	}

	@Override
	public boolean isEnrolled(Context context) {
		return false;
	}

	@Override
	public int enroll(Context context, Handler handler) {
		return 4;
	}

	@Override
	public int identify(Context context, Handler handler, byte[] challenge) {
		return 4;
	}

	@Override
	public int cancelIdentify(Context context) {
		return 4;
	}

}
