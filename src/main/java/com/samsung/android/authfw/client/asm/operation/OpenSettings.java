/*
 * ASM OpenSettings operation without arguments. Unlike GetInfo and GetRegistrations, it allows 600
 * seconds for the ASM reply.
 */
package com.samsung.android.authfw.client.asm.operation;

import com.samsung.android.authfw.client.OxygenMessenger;

public class OpenSettings extends UafAsmOperation {
    private static final String TAG = "OpenSettings";

    public OpenSettings(OxygenMessenger oxygenMessenger) {
        super(oxygenMessenger);
    }

    @Override
    public int getAsmTimeOut() {
        return 600;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getType() {
        return "OpenSettings";
    }
}
