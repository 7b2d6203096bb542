/*
 * Static factory that builds the package-private operation types and returns them as AsmOperation,
 * so callers outside the package depend only on the interface. Register and Authenticate also take
 * an extension list; GetInfo and GetRegistrations need only the messenger.
 */
package com.samsung.android.authfw.client.asm.operation;

import com.samsung.android.authfw.client.OxygenMessenger;
import com.sec.android.fido.uaf.message.asm.AuthenticateIn;
import com.sec.android.fido.uaf.message.asm.DeregisterIn;
import com.sec.android.fido.uaf.message.asm.RegisterIn;
import com.sec.android.fido.uaf.message.protocol.Extension;

import java.util.List;

public final class AsmOperations {
    private AsmOperations() {
        // Throwing here keeps the class non-instantiable, even through reflection.
        throw new AssertionError();
    }

    public static AsmOperation newAuthenticate(AuthenticateIn authenticateIn, OxygenMessenger oxygenMessenger, List<Extension> list) {
        return new Authenticate(authenticateIn, oxygenMessenger, list);
    }

    public static AsmOperation newDeregister(DeregisterIn deregisterIn, OxygenMessenger oxygenMessenger) {
        return new Deregister(deregisterIn, oxygenMessenger);
    }

    public static AsmOperation newGetInfo(OxygenMessenger oxygenMessenger) {
        return new GetInfo(oxygenMessenger);
    }

    public static AsmOperation newGetRegistrations(OxygenMessenger oxygenMessenger) {
        return new GetRegistrations(oxygenMessenger);
    }

    public static AsmOperation newRegister(RegisterIn registerIn, OxygenMessenger oxygenMessenger, List<Extension> list) {
        return new Register(registerIn, oxygenMessenger, list);
    }
}
