/*
 * Produces command bytes through getRequest and process, with boolean initialize and terminate
 * hooks.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone;

public interface CommandGeneratorWithInitAndTerm {
    byte[] getRequest();

    boolean initialize();

    byte[] process(byte[] response);

    boolean terminate();
}
