/*
 * Declares a command builder with initialize, per-input getCommand and boolean terminate steps,
 * taking no service client.
 */
package com.samsung.android.authfw.common.tz;

public interface CommandGeneratorWithInitAndTerm {
    byte[] initialize();
    byte[] getCommand(byte[] input);
    boolean terminate();
}
