package com.samsung.android.authfw.pass.Operation.Authenticate;

import com.samsung.android.authfw.pass.Operation.authenticate.AuthenticateManager;

/**
 * INSTANCE is the manager's single instance, taken when this class first loads.
 */
class AuthenticateManager$AuthenticateManagerHolder {
    static final AuthenticateManager INSTANCE = AuthenticateManager.getInstance();
    // no instantiation
    private AuthenticateManager$AuthenticateManagerHolder() {
    }
}
