package com.samsung.android.authfw.pass.permission;

/**
 * Receives the result code when a whitelist update run ends, 0 meaning success.
 */
interface IWhiteListListener {
	void isComplete(int r);
}
