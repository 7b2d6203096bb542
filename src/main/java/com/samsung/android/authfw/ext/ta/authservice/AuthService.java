/*
 * Declares a coroutine-style command interface: each method takes a Kotlin Continuation that
 * receives the result, byte[] for both execute overloads and getWrappedObj and Boolean for
 * setChallenge, and returns Object.
 */
package com.samsung.android.authfw.ext.ta.authservice;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.CommandGeneratorWithInitAndTerm;

import kotlin.coroutines.Continuation;

public interface AuthService {
    Object execute(CommandGeneratorWithInitAndTerm commandGeneratorWithInitAndTerm, Continuation<? super byte[]> resumableCallback);

    Object execute(byte[] command, Continuation<? super byte[]> resumableCallback);

    Object getWrappedObj(byte[] hash, Continuation<? super byte[]> resumableCallback);

    Object setChallenge(byte[] hash, Continuation<? super Boolean> resumableCallback);
}
