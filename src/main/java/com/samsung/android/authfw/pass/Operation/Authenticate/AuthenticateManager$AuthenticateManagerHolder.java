package com.samsung.android.authfw.pass.Operation.Authenticate;

/**
 * INSTANCE is created when this class first loads, on the first getInstance call.
 */
class AuthenticateManager$AuthenticateManagerHolder {
    static final AuthenticateManager INSTANCE = new AuthenticateManager();
    // no instantiation
    private AuthenticateManager$AuthenticateManagerHolder() {
    }
}
