/*
 * Carries the wrapped private key bytes from BaseTeeKeyPair into BaseTeeSigner.engineInit, storing
 * the array exactly as it is passed in.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.samsung.android.authfw.pass.logger.PSLog;

public class BaseTeePrivateKey {
    private static final String TAG = "BaseTeePrivateKey";
    protected byte[] mWrappedPrivateKey;

    public BaseTeePrivateKey(byte[] wrappedPrivateKey) {
        PSLog.v(TAG, "TEEPrivateKey");
        this.mWrappedPrivateKey = wrappedPrivateKey;
    }

    public byte[] getWrappedPrivateKey() {
        return this.mWrappedPrivateKey;
    }
}
