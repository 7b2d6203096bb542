/*
 * Declares initialize and terminate flags around byte-array request and process methods.
 */
package com.samsung.android.authfw.trustzone;

public interface CommandGeneratorWithInitAndTerm {
    byte[] getRequest();

    boolean initialize();

    byte[] process(byte[] input);

    boolean terminate();
}
