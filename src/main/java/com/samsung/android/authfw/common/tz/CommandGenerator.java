/*
 * Single-method contract that builds a command byte array from a service client and input bytes.
 */
package com.samsung.android.authfw.common.tz;

import com.samsung.android.auth.client.AuthServiceClient;

public interface CommandGenerator {
    byte[] getCommand(AuthServiceClient serviceClient, byte[] input);
}
