/*
 * ASM GetRegistrations operation that sends no arguments or extensions and uses the default
 * 5-second wait for the reply.
 */
package com.samsung.android.authfw.client.asm.operation;

import com.samsung.android.authfw.client.OxygenMessenger;

class GetRegistrations extends UafAsmOperation {
    private static final String TAG = "GetRegistrations";

    public GetRegistrations(OxygenMessenger oxygenMessenger) {
        super(oxygenMessenger);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getType() {
        return "GetRegistrations";
    }
}
