package com.samsung.android.authfw.ext.ta.authservice;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.CommandGeneratorWithInitAndTerm;

import o7.d_2;

/**
 * Every call takes a resumable callback and returns an untyped Object result.
 */
public interface AuthService {
    Object execute(CommandGeneratorWithInitAndTerm commandGeneratorWithInitAndTerm, d_2 resumableCallback);

    Object execute(byte[] bArr, d_2 resumableCallback);

    Object getWrappedObj(byte[] bArr, d_2 resumableCallback);

    Object setChallenge(byte[] bArr, d_2 resumableCallback);
}
