package com.samsung.android.authfw.client.sdk;

import android.content.Context;

import app.trusted.AuthManager;

/**
 * The fingerprint challenge on devices that carry the platform authenticator service: there the
 * final challenge hash goes to the service (app.trusted.AuthManager) instead of the pass SDK's
 * fingerprint process.
 */
final class AuthServiceVariant {
    private AuthServiceVariant() {
    }

    /**
     * False when the device has no authenticator service, so the caller goes on with the pass
     * SDK; true when the service took the challenge. A service that gives no answer throws
     * IllegalStateException.
     */
    static boolean tryInvokeAuthServiceSetChallenge(Context context, byte[] challengeHash) {
        if (!AuthManager.isSupported(context)) {
            return false;
        }
        if (AuthManager.getInstance(context).processBytes(challengeHash) == null) {
            throw new IllegalStateException("authenticator service set no challenge");
        }
        return true;
    }
}
