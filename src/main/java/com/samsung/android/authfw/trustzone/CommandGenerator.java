/*
 * Declares one mapping from an AuthManager and input bytes to command bytes.
 */
package com.samsung.android.authfw.trustzone;

import app.trusted.AuthManager;

public interface CommandGenerator {
    byte[] getCommand(AuthManager authManager, byte[] data);
}
