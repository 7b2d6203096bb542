/*
 * ASM Register operation that sends RegisterIn arguments plus the extension list. Like
 * Authenticate, it allows 600 seconds for the ASM to answer.
 */
package com.samsung.android.authfw.client.asm.operation;

import com.samsung.android.authfw.client.OxygenMessenger;
import com.sec.android.fido.uaf.message.asm.RegisterIn;
import com.sec.android.fido.uaf.message.protocol.Extension;

import java.util.List;

class Register extends UafAsmOperation {
    private static final String TAG = "Register";

    public Register(RegisterIn registerIn, OxygenMessenger oxygenMessenger, List<Extension> list) {
        super(registerIn, oxygenMessenger);
        // The extensions are placed in the request's extension list each time the request is
        // built.
        setExts(list);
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
        return "Register";
    }
}
