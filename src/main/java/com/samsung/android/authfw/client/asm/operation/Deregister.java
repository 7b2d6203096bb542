/*
 * ASM Deregister operation carrying DeregisterIn arguments. It sends no extensions and keeps the
 * base class wait of 5 seconds.
 */
package com.samsung.android.authfw.client.asm.operation;

import com.samsung.android.authfw.client.OxygenMessenger;
import com.sec.android.fido.uaf.message.asm.DeregisterIn;

class Deregister extends UafAsmOperation {
    private static final String TAG = "Deregister";

    public Deregister(DeregisterIn deregisterIn, OxygenMessenger oxygenMessenger) {
        super(deregisterIn, oxygenMessenger);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getType() {
        return "Deregister";
    }
}
