/*
 * Single-method contract that sends a command code and input bytes and gets back response bytes.
 */
package com.samsung.android.authfw.asm.authenticator;

import android.content.Context;

public interface AuthenticatorPluginCommandOperation {
    /**
     * @return the response bytes
     */
    public byte[] processTlv(Context context, short cmd, byte[] input);
}
