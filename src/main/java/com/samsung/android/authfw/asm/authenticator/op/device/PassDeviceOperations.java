/*
 * Non-instantiable factory that maps a user verification method to a device operation. Only method
 * 2 is handled, yielding FingerprintDeviceOperationNoIdentifyDialog. Any other value is logged and
 * raises UnsupportedOperationException.
 */
package com.samsung.android.authfw.asm.authenticator.op.device;

import android.content.Context;

import com.samsung.android.authfw.asm.authenticator.AuthenticatorDeviceOperation;
import com.samsung.android.authfw.common.AsmLog;

public class PassDeviceOperations {
	private static final String TAG = PassDeviceOperations.class.getSimpleName();
	
	private PassDeviceOperations() {
		// Throwing here blocks instantiation even through reflection.
		throw new AssertionError();
	}
	
	public static AuthenticatorDeviceOperation create(int userVerificationMethod, Context context) {
		switch(userVerificationMethod) {
		case 2:
			return new FingerprintDeviceOperationNoIdentifyDialog(context);
		default:
			AsmLog.e(TAG, "Not supported userVerificationMethod = " + userVerificationMethod);
			throw new UnsupportedOperationException();
		}
	}
}
