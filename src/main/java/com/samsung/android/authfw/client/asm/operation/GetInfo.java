/*
 * ASM GetInfo operation: a request with no arguments or extensions and the default 5-second wait.
 */
package com.samsung.android.authfw.client.asm.operation;

import com.samsung.android.authfw.client.OxygenMessenger;

class GetInfo extends UafAsmOperation {
    private static final String TAG = "GetInfo";

    public GetInfo(OxygenMessenger oxygenMessenger) {
        super(oxygenMessenger);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getType() {
        return "GetInfo";
    }
}
