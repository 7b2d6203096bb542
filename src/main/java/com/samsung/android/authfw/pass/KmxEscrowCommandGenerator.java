/*
 * Supplies the command bytes for a trusted-zone call by building a pre-recover command from the
 * given AuthManager and data.
 */
package com.samsung.android.authfw.pass;

import app.trusted.AuthManager;

import com.samsung.android.authfw.trustzone.CommandGenerator;

public final class KmxEscrowCommandGenerator implements CommandGenerator {
    @Override
    public final byte[] getCommand(AuthManager authManager, byte[] data) {
        return PassKmxEscrowOperation.buildPreRecoverCommand(authManager, data);
    }
}
