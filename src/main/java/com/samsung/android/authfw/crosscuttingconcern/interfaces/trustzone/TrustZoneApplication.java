/*
 * Declares suspending calls into a TrustZone application: running raw or generator-driven
 * commands, a separate CTAP command path, wrapping data, and setting a challenge that reports a
 * Boolean.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone;

import kotlin.coroutines.Continuation;

public interface TrustZoneApplication {
    Object execute(CommandGeneratorWithInitAndTerm commandGeneratorWithInitAndTerm, Continuation<? super byte[]> continuation);

    Object execute(byte[] command, Continuation<? super byte[]> continuation);

    Object executeCtap(byte[] command, Continuation<? super byte[]> continuation);

    Object getWrappedObject(byte[] data, Continuation<? super byte[]> continuation);

    Object setChallenge(byte[] challenge, Continuation<? super Boolean> continuation);
}
