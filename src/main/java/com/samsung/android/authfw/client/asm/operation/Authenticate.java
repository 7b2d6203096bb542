/*
 * ASM Authenticate operation that sends the given AuthenticateIn arguments together with the
 * extension list. It waits up to 600 seconds for the ASM reply instead of the base class default
 * of 5.
 */
package com.samsung.android.authfw.client.asm.operation;

import com.samsung.android.authfw.client.OxygenMessenger;
import com.sec.android.fido.uaf.message.asm.AuthenticateIn;
import com.sec.android.fido.uaf.message.protocol.Extension;

import java.util.List;

class Authenticate extends UafAsmOperation {
    private static final String TAG = "Authenticate";

    public Authenticate(AuthenticateIn authenticateIn, OxygenMessenger oxygenMessenger, List<Extension> list) {
        super(authenticateIn, oxygenMessenger);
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
        return "Authenticate";
    }
}
